/*
 * Lets the user write a report about a chapter and sends it with the chapter id and type taken
 * from the starting intent. The input and the send button go under the page text, and a reply
 * closes the page.
 */
package com.tortetia.novel.ui.comment

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.tortetia.novel.R
import com.tortetia.novel.ui.read.TextPageActivity
import com.tortetia.novel.ui.read.openPage
import common.CommonUtils
import presenter.ReadPresenter

/** Reports a chapter (type 3) with the user's words to App.User.Report. */
class ReportActivity : TextPageActivity() {
    override fun pageText() = getString(R.string.report)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = EditText(this).apply { setHint(R.string.read_report_hint) }
        // Added after super.onCreate, which builds page.
        page.addView(input)
        page.addView(Button(this).apply {
            setText(R.string.read_send)
            setOnClickListener {
                // The presenter has no view and report delivers through request, so this runs on
                // any reply whatever its status; a failed call is only logged and the page stays
                // open.
                ReadPresenter<Any>().report(extra("chapter_id"), extra("type"), input.text.toString()) {
                    CommonUtils.showToast(getString(R.string.read_report_sent))
                    finish()
                }
            }
        })
    }

    companion object {
        fun start(context: Context, chapterId: Int, type: Int) =
            context.openPage(ReportActivity::class.java, "chapter_id" to chapterId, "type" to type)
    }
}
