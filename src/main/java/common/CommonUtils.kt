/*
 * Small app-wide helpers: short toasts on the application context and the default MMKV store.
 */
package common

import android.widget.Toast
import com.tencent.mmkv.MMKV
import com.tortetia.novel.MyApplication

object CommonUtils {
    fun showToast(text: String?) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show()
    }

    fun getCache(): MMKV = MMKV.defaultMMKV()
}
