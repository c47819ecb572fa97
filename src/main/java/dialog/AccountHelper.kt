package dialog

import android.app.Activity
import android.app.AlertDialog
import com.tortetia.novel.R

object AccountHelper {
    /** Asks before deleting the account. */
    fun show(activity: Activity, listener: OnConfirmListener) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.set_delete_account_confirm)
            .setPositiveButton(R.string.confirm) { _, _ -> listener.onConfirm() }
            .setNegativeButton(R.string.cancel) { _, _ -> listener.onCancel() }
            .show()
    }
}
