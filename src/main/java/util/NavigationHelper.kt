package util

import android.content.Context
import com.tencent.mmkv.MMKV
import com.tortetia.novel.MyApplication

object NavigationHelper {
    /** Stores the language ("zh", "en") and its country ("HK" or none) that MyApplication.localized applies. */
    @Suppress("UNUSED_PARAMETER")
    fun changeLanguage(context: Context, tag: String?, value: String?) {
        // A null tag or value is stored as an empty string. Both keys are written in one chain.
        MMKV.defaultMMKV().putString(MyApplication.LANGUAGE, tag ?: "").putString(MyApplication.COUNTRY, value ?: "")
    }
}
