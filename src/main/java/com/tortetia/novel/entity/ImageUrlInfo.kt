/*
 * Holds one image URL, empty until it is set.
 */
package com.tortetia.novel.entity

class ImageUrlInfo(var url: String = "")
