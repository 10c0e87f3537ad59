/*
 * Sends RESULT_CANCELED with errorCode "511" back to the caller, then finishes the client-details
 * fragment's host activity.
 */
package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.content.Intent

class DetailErrorExit511(
    val fragment : ClientDetailsFragment
):() -> Unit{
    private  fun exitWithError(){
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
        // Finishing only after setResult makes sure the caller receives the code.
        fragment.requireActivity().finish()
    }

    override fun invoke() {
        exitWithError()
    }
}
