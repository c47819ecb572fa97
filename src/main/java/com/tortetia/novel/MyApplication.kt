/*
 * Sets up the app: it records the instance, starts MMKV and opens the two auto-pay tables. It
 * hands out the shared state, the DAOs and the tracker. localized() wraps a Context in the stored
 * language; activities call it from attachBaseContext.
 */
package com.tortetia.novel

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.tencent.mmkv.MMKV
import com.tortetia.novel.db.AutoPayDao
import com.tortetia.novel.db.NovelDatabase
import java.util.Locale

class MyApplication : Application() {
    private val globalState = GlobalState()
    private lateinit var autoPayDao: AutoPayDao
    lateinit var videoAutoPayDao: AutoPayDao

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so getInstance() works for everything that runs after onCreate.
        instance = this
        // MMKV has to be initialized before any defaultMMKV() call, including those in localized()
        // and UserManager.
        MMKV.initialize(this)
        val database = NovelDatabase(this)
        // Book and video ids may be equal, so their auto-pay flags live in separate tables.
        autoPayDao = AutoPayDao(database, "auto_pay")
        videoAutoPayDao = AutoPayDao(database, "video_auto_pay")
    }

    fun getGlobalState() = globalState

    fun getAutoPayDao() = autoPayDao

    fun getBookshelfHelper() = BookshelfHelper

    fun getLocaleContext(): Context = localized(this)

    /**
     * Applies the language stored by NavigationHelper.changeLanguage; with none stored the system
     * language stays.
     */
    fun localized(base: Context): Context {
        val language = MMKV.defaultMMKV().getString(LANGUAGE, "")
        // With no stored language, the given context is returned unchanged.
        if (language.isEmpty()) return base
        val config = Configuration(base.resources.configuration)
        // For example, a stored "zh" and "TW" give Locale zh_TW; an empty country gives a
        // language-only locale.
        config.setLocale(Locale(language, MMKV.defaultMMKV().getString(COUNTRY, "")))
        // Returns a new context, leaving the base context and its configuration as they were.
        return base.createConfigurationContext(config)
    }

    companion object {
        const val LANGUAGE = "language"
        const val COUNTRY = "language_country"
        /**
         * Calling getInstance() before onCreate throws, because this lateinit is still unset.
         */
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getTracker() = Tracker
    }
}
