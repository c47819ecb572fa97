package com.tortetia.novel

import android.util.Log

/** Usage events go to the log; the app reports them to no analytics service. */
object Tracker {
    fun onEvent(name: String) {
        Log.i("Tracker", name)
    }

    fun onPayEvent(name: String) {
        // Shares the tag; the "pay: " prefix tells pay events apart.
        Log.i("Tracker", "pay: $name")
    }
}
