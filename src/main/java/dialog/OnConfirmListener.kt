package dialog

import android.app.Activity
import android.app.AlertDialog
import com.tortetia.novel.R

/**
 * onCancel runs only for the cancel button; back or an outside tap calls neither method.
 */
interface OnConfirmListener {
    fun onConfirm()

    fun onCancel()
}

/** Shows the message with confirm and cancel buttons, which answer through listener. */
fun showConfirmDialog(activity: Activity, message: Int, listener: OnConfirmListener): AlertDialog =
    AlertDialog.Builder(activity).setMessage(message)
        .setPositiveButton(R.string.confirm) { _, _ -> listener.onConfirm() }
        .setNegativeButton(R.string.cancel) { _, _ -> listener.onCancel() }
        .show()
