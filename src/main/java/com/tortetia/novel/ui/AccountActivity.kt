/*
 * Shows the session's account id under the account title.
 */
package com.tortetia.novel.ui

import account.UserManager
import android.os.Bundle
import com.tortetia.novel.R
import com.tortetia.novel.ui.read.TextPageActivity

/** The account's page: the session's account id. */
class AccountActivity : TextPageActivity() {
    /**
     * A guest has an empty id, so the page shows only "ID: ".
     */
    override fun pageText() = "ID: ${UserManager.getUserId()}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.set_account)
    }
}
