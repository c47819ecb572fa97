package dialog

import android.app.Activity
import android.app.AlertDialog
import com.tortetia.novel.R

/** Offers to recharge when auto-pay meets a chapter that the balance cannot pay. */
object CoinsNotEnoughDialog {
    private var dialog: AlertDialog? = null

    fun show(activity: Activity, listener: OnConfirmListener) {
        dialog = AlertDialog.Builder(activity).setMessage(R.string.read_coins_short).setCancelable(false)
            .setPositiveButton(R.string.confirm) { _, _ -> listener.onConfirm() }
            .setNegativeButton(R.string.cancel) { _, _ -> listener.onCancel() }
            .show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
