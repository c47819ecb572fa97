/*
 * Hides and shows an activity's system bars through its window's insets controller.
 */
package ext

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat.Type
import androidx.core.view.WindowInsetsControllerCompat

object SystemBarUtils {
    private fun bars(activity: Activity) = WindowCompat.getInsetsController(activity.window, activity.window.decorView)

    /** Hides both bars; a swipe shows them for a moment. */
    fun hideSystemBar(activity: Activity) = bars(activity).run {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // The behavior is set before hiding, so a swipe brings the hidden bars back only briefly.
        hide(Type.systemBars())
    }

    fun showStatusBar(activity: Activity) = bars(activity).show(Type.statusBars())

    /**
     * Shows only the navigation bar; after hideSystemBar the status bar stays hidden.
     */
    fun showNavigationBar(activity: Activity) = bars(activity).show(Type.navigationBars())
}
