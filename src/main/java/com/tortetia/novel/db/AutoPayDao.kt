package com.tortetia.novel.db

import com.tortetia.novel.entity.AutoPayChapter

/** The auto-pay flag of each book or video, kept in one table of NovelDatabase. */
class AutoPayDao(private val database: NovelDatabase, private val table: String) {
    /** A book or video with no stored flag has auto-pay off (flag 0). */
    fun findId(id: Int): AutoPayChapter =
        database.readableDatabase.rawQuery("SELECT flag FROM $table WHERE id = ?", arrayOf(id.toString())).use {
            AutoPayChapter(id, if (it.moveToFirst()) it.getInt(0) else 0)
        }

    fun insert(chapter: AutoPayChapter) {
        // OR REPLACE on the primary key overwrites an earlier flag instead of adding a row.
        database.writableDatabase.execSQL("INSERT OR REPLACE INTO $table (id, flag) VALUES (?, ?)",
            arrayOf<Any>(chapter.id, chapter.flag))
    }
}
