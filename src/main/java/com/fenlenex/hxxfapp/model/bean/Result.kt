/*
 * Wraps an outcome as either a Success carrying data or an Error carrying an exception.
 */
package com.fenlenex.hxxfapp.model.bean

sealed class Result<out T : Any> {
    /**
     * The when needs no else branch because Result is sealed and has only these two subclasses.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }

    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

}
