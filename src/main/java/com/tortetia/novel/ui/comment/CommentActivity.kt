/*
 * Shows a book's comments page, titled with the comments string and the book's name, and is
 * started from a book's detail info.
 */
package com.tortetia.novel.ui.comment

import android.content.Context
import com.tortetia.novel.R
import com.tortetia.novel.entity.NovelDetailInfo
import com.tortetia.novel.ui.read.TextPageActivity
import com.tortetia.novel.ui.read.openPage

/** The comments page of a book. */
class CommentActivity : TextPageActivity() {
    /**
     * The name comes from the string extra; when it is absent the template prints "null".
     */
    override fun pageText() = "${getString(R.string.read_comment)} · ${intent.getStringExtra("name")}"

    companion object {
        fun start(context: Context, info: NovelDetailInfo) =
            context.openPage(CommentActivity::class.java, "novel_id" to info.id, "name" to info.name)
    }
}
