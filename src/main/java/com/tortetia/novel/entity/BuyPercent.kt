package com.tortetia.novel.entity

/** percent is the price in percent (90 = 10% off); chapter_num 0 means all remaining chapters. */
class BuyPercent(var chapter_num: Int = 0, var percent: Int = 0, var unit_price: Int = 0, var can_buy_num: Int = 0)
