package com.tortetia.novel.db.entity

/** A chapter as App.Book.Chapter lists it; content comes only from App.BookChapter.Detail. */
class BookChapter(
    var id: Int = 0,
    var novel_id: Int = 0,
    var name: String = "",
    var coins: Int = 0,
    var progress: Int = 0,
    var content: String? = null,
    var can_read: Int = 0,
    var is_bookmark: Int = 0
) {
    /** Set by the reader when the whole book is free for a while. */
    @Transient
    var isFree = false
    /**
     * Readable when the server allows it or while the book is free.
     */
    val isCanRead get() = can_read == 1 || isFree
    val isAddBookmark get() = is_bookmark == 1

    fun set_is_bookmark(v: Int) {
        is_bookmark = v
    }
}
