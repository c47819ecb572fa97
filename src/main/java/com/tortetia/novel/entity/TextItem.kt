package com.tortetia.novel.entity

/** A row of TextItemDialog: tag and value travel to the listener with the item. */
class TextItem(
    val text: String,
    val listener: TextItemClickListener,
    val tag: String?,
    val colorRes: Int? = null,
    val value: String? = null,
)

/**
 * Gets the whole item, so its tag and value are at hand.
 */
interface TextItemClickListener {
    fun click(item: TextItem)
}
