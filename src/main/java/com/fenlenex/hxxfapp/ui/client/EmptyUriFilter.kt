/*
 * True only for pairs whose Uri equals Uri.EMPTY; the String half is ignored.
 */
package com.fenlenex.hxxfapp.ui.client

import android.net.Uri

object EmptyUriFilter: (Pair<String, Uri>) -> Boolean{
    override fun invoke(pair: Pair<String, Uri>): Boolean {
        return pair.second== Uri.EMPTY
    }
}
