/*
 * Sets up the session and the start config on launch. With no stored user id it asks the server
 * for a guest, stores the guest's id and token, and then refreshes the user's info. Otherwise it
 * refreshes the stored user's info at once. The start config call runs alongside and sets the
 * language-switch and review flags.
 */
package com.tortetia.novel.ui.launch

import account.ReviewManager
import account.UserManager
import android.os.Bundle
import app.novel.api.NovelRequest
import com.tortetia.novel.R
import com.tortetia.novel.UserInfo
import com.tortetia.novel.ui.read.TextPageActivity
import manager.ConfigManager
import network.ApiFactory
import network.request

/** The launch page: sets up the session (a guest when no user is stored) and the start config. */
class LaunchActivity : TextPageActivity() {
    override fun pageText(): String = getString(R.string.app_name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.app_name)
        val api = ApiFactory.novelApi()
        if (UserManager.getUserId().isEmpty()) {
            api.getGuest(NovelRequest.createUserRequest("App.Home.Guest").build()).request {
                UserManager.save(UserInfo(id = it.user_id, token = it.token))
                UserManager.refreshUserInfo()
            }
        } else {
            UserManager.refreshUserInfo()
        }
        api.getStartConfig(NovelRequest.createUserRequest("App.Start.Config").build()).request {
            // Only the value 1 turns either flag on; the two calls are independent, and a failed
            // one is only logged.
            ConfigManager.getInstance().isCloseLanguageSwitch = it.is_close_language_switch == 1
            ReviewManager.inReview = it.is_review == 1
        }
    }
}
