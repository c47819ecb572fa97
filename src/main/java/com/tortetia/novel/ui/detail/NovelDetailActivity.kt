/*
 * Shows a book's name, author and intro, fetched for the "novel_id" extra after the page opens.
 */
package com.tortetia.novel.ui.detail

import android.content.Context
import android.os.Bundle
import com.tortetia.novel.ui.read.TextPageActivity
import com.tortetia.novel.ui.read.openPage
import presenter.ReadPresenter

/** A book's detail, fetched from App.Book.Detail. */
class NovelDetailActivity : TextPageActivity() {
    /**
     * Empty until the detail arrives and fills textView.
     */
    override fun pageText() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is set so that toView delivers the reply; getNovelDetail also stores the detail
        // in the book repository before calling back.
        ReadPresenter<NovelDetailActivity>().also { it.view = this }.getNovelDetail(extra("novel_id")) { _, info ->
            textView.text = "${info.name}\n${info.author}\n\n${info.intro}"
        }
    }

    companion object {
        fun start(context: Context, novelId: Int) = context.openPage(NovelDetailActivity::class.java, "novel_id" to novelId)
    }
}
