package com.tortetia.novel.ui

import account.UserManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R

/** The account's page: the session's account id. */
class AccountActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(MyApplication.getInstance().localized(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.set_account)
        setContentView(TextView(this).apply { text = "ID: ${UserManager.getUserId()}" })
    }
}
