package com.tortetia.novel

import com.tortetia.novel.entity.NovelDetailInfo

/** The details of the books that the app has fetched, by book id. */
class BookRepository {
    private val books = HashMap<Int, NovelDetailInfo>()

    fun getBook(id: Int): NovelDetailInfo? = books[id]

    fun put(info: NovelDetailInfo) {
        // A later put with the same id replaces the earlier details.
        books[info.id] = info
    }
}
