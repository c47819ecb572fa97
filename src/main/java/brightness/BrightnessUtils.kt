/*
 * Sets or clears the window's brightness override; the change takes effect only when the changed
 * attributes are assigned back to the window.
 */
package brightness

import android.app.Activity
import android.view.WindowManager

/** Sets the window's own brightness; value 0..255. */
object BrightnessUtils {
    fun setDefaultBrightness(activity: Activity) = set(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)

    /**
     * For example, 128 gives 128/255 ≈ 0.50, and 0 is raised to 1, so the lowest level is 1/255
     * and not 0.
     */
    fun setBrightness(activity: Activity, value: Int) = set(activity, value.coerceIn(1, 255) / 255f)

    private fun set(activity: Activity, value: Float) {
        activity.window.attributes = activity.window.attributes.apply { screenBrightness = value }
    }
}
