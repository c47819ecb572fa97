/*
 * Converts dp to pixels with the system density, rounded: 10dp at density 2.75 gives 28.
 */
package ext

import android.content.res.Resources

object DimenUtils {
    fun toPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
