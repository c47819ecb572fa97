/*
 * Shows the delete-account confirmation through the shared confirm dialog.
 */
package dialog

import android.app.Activity
import com.tortetia.novel.R

object AccountHelper {
    /** Asks before deleting the account. */
    fun show(activity: Activity, listener: OnConfirmListener) {
        showConfirmDialog(activity, R.string.set_delete_account_confirm, listener)
    }
}
