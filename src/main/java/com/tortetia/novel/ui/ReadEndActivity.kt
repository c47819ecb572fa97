package com.tortetia.novel.ui

import com.tortetia.novel.R
import com.tortetia.novel.ui.read.TextPageActivity

/** Shown past the last page of a book (extras novel_id, chapter_id). */
class ReadEndActivity : TextPageActivity() {
    /**
     * The same text for every book; pageText does not use the extras.
     */
    override fun pageText() = getString(R.string.read_end)
}
