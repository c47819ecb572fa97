/*
 * A user id and token, as a sign-up reply gives them.
 */
package com.tortetia.novel.entity

class UidReturn(var user_id: String = "", var token: String = "")
