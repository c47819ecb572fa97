/*
 * A bookmark: its id, chapter, position, quoted text and chapter name.
 */
package com.tortetia.novel.entity

class BookmarkInfo(var id: Int = 0, var chapter_id: Int = 0, var position: Int = 0, var text: String = "", var chapter_name: String = "")
