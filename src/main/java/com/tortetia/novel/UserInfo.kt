/*
 * A user's id, token, coins and VIP flag; an empty id means a guest.
 */
package com.tortetia.novel

class UserInfo(var id: String = "", var token: String = "", var coins: Int = 0, var isVip: Boolean = false)
