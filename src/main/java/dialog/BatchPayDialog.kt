package dialog

import account.UserManager
import android.app.Activity
import android.app.AlertDialog
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.entity.BuyPercent
import com.tortetia.novel.ui.RechargeActivity
import common.CommonUtils
import presenter.ReadPresenter

/**
 * Lists the server's bulk tiers and buys the chosen one (App.BookChapter.BatchBuy). A tier that the
 * balance cannot pay goes to recharge. After a bulk purchase the reader reopens its chapter through
 * GlobalState.isBatchPay; after a download only the balance is refreshed.
 */
object BatchPayDialog {
    fun show(activity: Activity, list: List<BuyPercent>, novelId: Int, chapterId: Int, download: Boolean = false) {
        // chapter_num 0 (the default entry) means every remaining chapter, at the server's price
        fun count(it: BuyPercent) = if (it.chapter_num in 1..it.can_buy_num) it.chapter_num else it.can_buy_num
        // Whole coins, rounded down: 10 chapters at 30 with percent 80 cost 10 * 30 * 80 / 100 =
        // 240.
        fun price(it: BuyPercent) = count(it) * it.unit_price * it.percent / 100
        val labels = list.map {
            // percent 0 marks the all-chapters tier, which is labelled without a count or a price.
            if (it.percent == 0) activity.getString(R.string.read_tier_all)
            else activity.getString(R.string.read_tier, count(it), price(it))
        }
        AlertDialog.Builder(activity).setTitle(if (download) R.string.download_novel else R.string.read_batch_pay)
            .setItems(labels.toTypedArray()) { _, which ->
                val tier = list[which]
                // Checked against the cached balance; the server's status below decides the
                // outcome.
                if (price(tier) > UserManager.getUserInfo().coins) {
                    RechargeActivity.start(activity, novelId, chapterId)
                    return@setItems
                }
                // Sends chapter_num as given, not the capped count, so 0 asks for every chapter.
                ReadPresenter<Any>().batchBuy(novelId, chapterId, tier.chapter_num) {
                    CommonUtils.showToast(it.desc)
                    // desc is shown for any status; only success changes state.
                    if (it.status != "success") return@batchBuy
                    if (download) UserManager.refreshUserInfo()
                    else MyApplication.getInstance().getGlobalState().isBatchPay().value = true
                }
            }.show()
    }
}
