package com.tortetia.novel.ui

import account.UserManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R

/** The user's page: id and coins of the session. */
class UserInfoActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(MyApplication.getInstance().localized(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.set_user_info)
        val user = UserManager.getUserInfo()
        setContentView(TextView(this).apply { text = "ID: ${user.id}\n${getString(R.string.set_coins)}: ${user.coins}" })
    }
}
