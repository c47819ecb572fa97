/*
 * Creates the two auto-pay tables, each with one flag row per id.
 */
package com.tortetia.novel.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class NovelDatabase(context: Context) : SQLiteOpenHelper(context, "novel.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // id is the primary key, so INSERT OR REPLACE keeps one row per book.
        db.execSQL("CREATE TABLE auto_pay (id INTEGER PRIMARY KEY, flag INTEGER NOT NULL)")
        // A separate table, so a video's id can equal a book's id.
        db.execSQL("CREATE TABLE video_auto_pay (id INTEGER PRIMARY KEY, flag INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
