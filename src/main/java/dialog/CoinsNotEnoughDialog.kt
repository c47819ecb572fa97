package dialog

import android.app.Activity
import android.app.AlertDialog
import com.tortetia.novel.R

/** Offers to recharge when auto-pay meets a chapter that the balance cannot pay. */
object CoinsNotEnoughDialog {
    private var dialog: AlertDialog? = null

    fun show(activity: Activity, listener: OnConfirmListener) {
        // Not cancelable, so the user has to answer with confirm or cancel.
        dialog = showConfirmDialog(activity, R.string.read_coins_short, listener).apply { setCancelable(false) }
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
