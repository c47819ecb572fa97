/*
 * A book's id, name, author, intro, language type and cover.
 */
package com.tortetia.novel.entity

class NovelDetailInfo(
    var id: Int = 0,
    var name: String = "",
    var author: String = "",
    var intro: String = "",
    var lang_type: Int = 0,
    var cover: String = ""
)
