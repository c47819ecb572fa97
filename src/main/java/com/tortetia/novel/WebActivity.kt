/*
 * Shows one web page in a WebView, under a title, both taken from the intent's extras.
 */
package com.tortetia.novel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** A web page (extra "url") under its title (extra "title"). */
class WebActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        // Wraps the base context in the stored app language, like the other screens.
        super.attachBaseContext(MyApplication.getInstance().localized(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "title" extra leaves the title null.
        title = intent.getStringExtra("title")
        // A missing url loads the empty string.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("url") ?: "") })
    }

    companion object {
        @JvmStatic
        fun start(context: Context, title: String, url: String) {
            // The only way shown to fill both extras this activity reads.
            context.startActivity(Intent(context, WebActivity::class.java).putExtra("title", title).putExtra("url", url))
        }
    }
}
