/*
 * Shows the signed-in session's id and coin balance as a plain text page titled with the user-info
 * string.
 */
package com.tortetia.novel.ui

import account.UserManager
import android.os.Bundle
import com.tortetia.novel.R
import com.tortetia.novel.ui.read.TextPageActivity

/** The user's page: id and coins of the session. */
class UserInfoActivity : TextPageActivity() {
    override fun pageText(): String {
        val user = UserManager.getUserInfo()
        // Read once while the page is built, so a balance change appears only when the page is
        // opened again.
        return "ID: ${user.id}\n${getString(R.string.set_coins)}: ${user.coins}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.set_user_info)
    }
}
