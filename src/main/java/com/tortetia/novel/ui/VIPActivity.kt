package com.tortetia.novel.ui

import android.content.Context
import com.tortetia.novel.R
import com.tortetia.novel.ui.read.TextPageActivity
import com.tortetia.novel.ui.read.openPage

/** The VIP offer that a locked chapter links to; no payment provider here. */
class VIPActivity : TextPageActivity() {
    /**
     * The read_vip string takes the book id, then the chapter id; a missing extra shows as 0.
     */
    override fun pageText() = getString(R.string.read_vip, extra("novel_id"), extra("chapter_id"))

    companion object {
        fun start(context: Context, novelId: Int, chapterId: Int) =
            context.openPage(VIPActivity::class.java, "novel_id" to novelId, "chapter_id" to chapterId)
    }
}
