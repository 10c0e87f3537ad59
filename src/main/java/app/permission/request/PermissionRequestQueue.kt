/*
 * Keeps a list of permission handles and sends Android permission and activity results to the
 * handle whose permission id equals the request code. addHandle lists a handle and starts its
 * request at once, and each permission result then removes the matching handle or the completed
 * ones. The counter is in the companion object, so every queue shares it, and setCurrentHandle
 * moves it past the given handle's id.
 */
package app.permission.request

import android.content.Intent
import app.attributes.logDebug

class PermissionRequestQueue {

    val handles: MutableList<PermissionTrigger> = mutableListOf()

    fun clearHandles() {
        handles.clear()
    }

    fun getPendingHandles() = handles.filter { !it.isCompleted }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //这里需要重新写一个获取handle的方法
        logDebug("handleRequestPermissionsResult(requestCode:$requestCode)", TAG)
        // Only the first handle with a matching id gets the result; if none matches, nothing
        // happens.
        val handle = handles.firstOrNull { (it.getPermissionId() == requestCode) }
        handle?.onActivityResult(requestCode, resultCode, data)

    }

    fun handlePermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        logDebug(
            "handleRequestPermissionsResult(requestCode:$requestCode, permissions: ${permissions.contentToString()}, grantResults: ${grantResults.contentToString()})",
            TAG
        )
        handles.forEach { logDebug(it.toString(), TAG) }
        // If no handle matches, nextStep is 0, so the else branch only drops completed handles.
        val handle = handles.firstOrNull { it.getPermissionId() == requestCode }

        //刚好为外部设置的requestCode
        val nextStep =
            handle?.onRequestPermissionsResult(requestCode, permissions, grantResults) ?: 0

        // a result of 2 removes this handle; anything else only drops completed handles
        if (nextStep == 2) {
            removeHandle(handle)
        } else {
            removeCompletedHandles()
        }
    }


    fun nextRequestCode(): Int {
        // Returns the current value and then increments it, so the first call returns 0 and the
        // next returns 1.
        return requestCounter++
    }

    fun setCurrentHandle(currHandle: PermissionTrigger) {
        handles.clear()
        handles.add(currHandle)
        requestCounter = currHandle.getPermissionId() + 1
    }

    fun removeHandle(handle: PermissionTrigger?) {
        if (null == handle) {
            return
        }
        removeHandlesWithCode(handle.getPermissionId())
    }

    fun removeHandlesWithCode(code: Int) {
        // Every handle with this id is removed, duplicates included, and the same list object is
        // refilled.
        val list = handles.filterNot { it.getPermissionId() == code }.toMutableList()
        handles.clear()
        handles.addAll(list)
    }

    fun removeCompletedHandles() {
        val list = handles.filterNot { it.isCompleted }.toMutableList()
        handles.clear()
        handles.addAll(list)
    }

    fun addHandle(permissionTrigger: PermissionTrigger, permissionHint: PermissionHint? = null) {
        handles.add(permissionTrigger)
        permissionTrigger.requestWithConfig(permissionHint)
    }

    companion object {
        private const val TAG = "PermissionChecker"

        private var requestCounter = 0
    }


}
