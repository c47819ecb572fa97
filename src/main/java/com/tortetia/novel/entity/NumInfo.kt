package com.tortetia.novel.entity

/** How many locked chapters can be bought, at which unit price, and the discount tiers that fit. */
class NumInfo(var can_buy_num: Int = 0, var unit_price: Int = 0, var buy_percent: ArrayList<BuyPercent> = ArrayList())
