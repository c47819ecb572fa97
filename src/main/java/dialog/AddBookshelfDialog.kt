package dialog

import android.app.Activity
import android.app.AlertDialog
import com.tortetia.novel.R

/** Asked on leaving a book that is not on the shelf: "1" add and leave, "0" leave. */
object AddBookshelfDialog {
    /**
     * Dismissing by back or an outside tap calls onResult with nothing.
     */
    fun show(activity: Activity, onResult: (String) -> Unit) {
        AlertDialog.Builder(activity).setMessage(R.string.read_shelf_ask)
            .setPositiveButton(R.string.add_to_bookshelf) { _, _ -> onResult("1") }
            .setNegativeButton(R.string.read_leave) { _, _ -> onResult("0") }
            .show()
    }
}
