package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * Stand-in for Tencent's MMKV key-value store, whose native library is built for Android devices
 * and cannot load under Robolectric. It keeps the calls the app makes, on SharedPreferences.
 */
class MMKV private constructor(private val prefs: SharedPreferences) {
    fun getInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = apply { prefs.edit().putInt(key, value).apply() }

    fun getBoolean(key: String, defaultValue: Boolean = false) = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = apply { prefs.edit().putBoolean(key, value).apply() }

    fun getString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String) = apply { prefs.edit().putString(key, value).apply() }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun defaultMMKV() = MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
