package com.tortetia.novel.ui

import account.UserManager
import android.content.Context
import com.tortetia.novel.R
import com.tortetia.novel.ui.read.TextPageActivity
import com.tortetia.novel.ui.read.openPage

/** Where a reader short of coins is sent; no payment provider here, so it only shows the balance. */
class RechargeActivity : TextPageActivity() {
    /**
     * The balance is read from the stored session when the text is built.
     */
    override fun pageText() =
        getString(R.string.read_recharge, UserManager.getUserInfo().coins, extra("novel_id"), extra("chapter_id"))

    companion object {
        // The ids travel as the extras novel_id and chapter_id, which pageText shows.
        fun start(context: Context, novelId: Int, chapterId: Int) =
            context.openPage(RechargeActivity::class.java, "novel_id" to novelId, "chapter_id" to chapterId)
    }
}
