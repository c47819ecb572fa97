package com.tortetia.novel.entity

/** status is "success" or "fail"; desc is the text to show. */
class SimpleReturn(var status: String = "", var desc: String = "")
