package com.tortetia.novel.ui.launch

import account.ReviewManager
import account.UserManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.novel.api.NovelRequest
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.UserInfo
import manager.ConfigManager
import network.ApiFactory
import network.request

/** The launch page: sets up the session (a guest when no user is stored) and the start config. */
class LaunchActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(MyApplication.getInstance().localized(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.app_name)
        setContentView(TextView(this).apply {
            text = getString(R.string.app_name)
            textSize = 28f
            gravity = Gravity.CENTER
        })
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
            ConfigManager.getInstance().isCloseLanguageSwitch = it.is_close_language_switch == 1
            ReviewManager.inReview = it.is_review == 1
        }
    }
}
