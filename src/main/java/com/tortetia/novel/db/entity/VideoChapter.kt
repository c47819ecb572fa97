/*
 * A video's chapter, its price in coins and whether it may be watched.
 */
package com.tortetia.novel.db.entity

class VideoChapter(
    var id: Int = 0,
    var video_id: Int = 0,
    var name: String = "",
    var url: String = "",
    var thumb: String = "",
    var coins: Int = 0,
    var can_watch: Int = 0
) {
    /**
     * Only can_watch == 1 allows watching.
     */
    val isCanWatch get() = can_watch == 1
}
