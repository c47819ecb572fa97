/*
 * Removes a book from the shelf after the user confirms it in a dialog.
 */
package com.tortetia.novel

import android.app.Activity
import android.app.AlertDialog
import app.novel.api.NovelRequest
import network.ApiFactory
import network.request

object BookshelfHelper {
    /** Asks first, then removes the book from the user's shelf (App.Book.DelBookshelf). */
    fun showRemoveDialog(activity: Activity, novelId: String, onRemoved: () -> Unit) {
        // The cancel button only closes the dialog; onRemoved runs from the request's callback,
        // after the server has been asked to remove the book.
        AlertDialog.Builder(activity).setMessage(R.string.read_remove_ask).setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                ApiFactory.novelApi().deleteBookshelf(NovelRequest.createUserRequest("App.Book.DelBookshelf")
                    .apply { add("novel_id", novelId) }.build()).request { onRemoved() }
            }.show()
    }
}
