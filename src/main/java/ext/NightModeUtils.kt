package ext

import common.CommonUtils

/** The reader's theme (1 night, 0 day), kept for the app's other screens. */
object NightModeUtils {
    fun setMode(mode: Int) {
        // Stored in the default MMKV under "night_mode"; readers must use the same key.
        CommonUtils.getCache().putInt("night_mode", mode)
    }
}
