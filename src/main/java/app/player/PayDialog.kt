/*
 * Shows a locked chapter's price next to the stored coin balance and offers buy, cancel and an
 * auto-buy switch. Buying checks the balance first, then asks the activity's presenter to
 * purchase. On success it refreshes the user, reports the page, closes and confirms. The switch
 * writes the video's flag both to the presenter and to the video auto-pay table. The dialog has to
 * be hosted by VideoPlayerActivity, since both buying and the switch cast the activity to reach
 * its presenter.
 */
package app.player

import account.UserManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.db.entity.VideoChapter
import com.tortetia.novel.entity.AutoPayChapter
import com.tortetia.novel.ui.VideoPlayerActivity
import common.CommonUtils

/**
 * Asks to buy a locked chapter, showing its price and the balance; cancel goes back to the
 * previous page. The auto-buy switch makes the next locked chapters of the video buy at once.
 */
class PayDialog(
    private val chapter: VideoChapter,
    private val videoPickedListener: VideoPlayerListeners.VideoPickedListener,
    private val videoPayedListener: VideoPlayerListeners.VideoPayedListener,
    private val previousIndex: Int?,
    private val position: Int?,
    private val showAutoBuy: Boolean,
    private val callback: VideoPlayerFragment.ConfirmCallback,
    private val cancelable: Boolean
) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_video_pay, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set in onViewCreated, so it applies to the dialog that is already built.
        isCancelable = cancelable
        val coins = UserManager.getUserInfo().coins
        view.findViewById<TextView>(R.id.video_pay_price).text = getString(R.string.video_price, chapter.coins)
        view.findViewById<TextView>(R.id.video_pay_balance).text = getString(R.string.video_balance, coins)
        view.findViewById<Switch>(R.id.video_pay_auto).apply {
            visibility = if (showAutoBuy) View.VISIBLE else View.GONE
            // The stored flag is set before the listener is attached, so restoring it neither
            // writes it back nor calls setAutoBuy.
            isChecked = MyApplication.getInstance().videoAutoPayDao.findId(chapter.video_id).isAuto == 1
            setOnCheckedChangeListener { _, on ->
                val flag = if (on) 1 else 0
                (requireActivity() as VideoPlayerActivity).presenter.setAutoBuy(chapter.video_id, flag)
                // The flag is stored under the video's id, not the chapter's id, so it covers
                // every chapter of the video.
                MyApplication.getInstance().videoAutoPayDao.insert(AutoPayChapter(chapter.video_id, flag))
            }
        }
        view.findViewById<View>(R.id.video_pay_buy).setOnClickListener { buy() }
        view.findViewById<View>(R.id.video_pay_cancel).setOnClickListener {
            dismiss()
            // Cancelling goes back to the previous page only when one was given, and passes this
            // chapter's id along.
            previousIndex?.let { videoPickedListener.onVideoPicked(it, chapter.id) }
        }
    }

    private fun buy() {
        // Checks the stored balance before sending anything: with 30 coins and a 50-coin chapter,
        // the toast shows and no request is made.
        if (UserManager.getUserInfo().coins < chapter.coins) {
            CommonUtils.showToast(getString(R.string.video_coins_short))
            return
        }
        (requireActivity() as VideoPlayerActivity).presenter.purchaseChapter(chapter.id) { _, r ->
            if (r.status != "success") {
                CommonUtils.showToast(r.desc)
            } else {
                // Fetches the new balance, which is then stored and published through GlobalState.
                UserManager.refreshUserInfo()
                videoPayedListener.onVideoPayed(position)
                dismiss()
                // The page is reported and the dialog closed before the confirm callback runs.
                callback.onConfirm()
            }
        }
    }
}
