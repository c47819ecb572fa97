/*
 * Reads status and navigation bar heights from the framework's android dimen resources, giving 0
 * when absent, and converts pixels to rounded dp.
 */
package reader

import android.content.res.Resources

object ScreenUtils {
    private fun dimen(name: String) = Resources.getSystem().run {
        getIdentifier(name, "dimen", "android").let { if (it > 0) getDimensionPixelSize(it) else 0 }
    }

    fun getStatusBarHeight() = dimen("status_bar_height")

    fun getNavigationBarHeight() = dimen("navigation_bar_height")

    fun pxToDp(px: Int) = (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
