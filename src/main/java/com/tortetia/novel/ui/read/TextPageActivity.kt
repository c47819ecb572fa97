/*
 * Gives the simple screens a shared base. The context is localized before creation, and onCreate
 * puts pageText into a vertical layout that subclasses extend through page after super.onCreate.
 * openPage starts any such page with its extras in a Bundle.
 */
package com.tortetia.novel.ui.read

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.tortetia.novel.MyApplication

/** A plain page of text in the chosen language, for the app's simple screens; more views go into page. */
abstract class TextPageActivity : AppCompatActivity() {
    lateinit var page: LinearLayout
    lateinit var textView: TextView

    abstract fun pageText(): CharSequence

    /**
     * Returns 0 when the key is absent.
     */
    fun extra(key: String) = intent.getIntExtra(key, 0)

    override fun attachBaseContext(base: Context) {
        // Wrapping the base context here, before onCreate, makes every getString of the page use
        // the localized resources.
        super.attachBaseContext(MyApplication.getInstance().localized(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        textView = TextView(this).apply {
            // pageText runs inside this onCreate, before a subclass's own code that follows
            // super.onCreate.
            text = pageText()
            textSize = 18f
        }
        page = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(textView)
        }
        setContentView(page)
    }
}

/**
 * Values must be types that bundleOf accepts; any other type makes it throw.
 */
fun Context.openPage(page: Class<*>, vararg extras: Pair<String, Any>) =
    startActivity(Intent(this, page).putExtras(bundleOf(*extras)))
