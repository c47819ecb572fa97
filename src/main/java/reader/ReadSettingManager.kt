package reader

import com.tencent.mmkv.MMKV

/** The reader's settings, kept in MMKV. */
object ReadSettingManager {
    /**
     * Looked up on every access rather than held.
     */
    private val kv get() = MMKV.defaultMMKV()

    fun getInstance() = this

    fun isBrightnessAuto() = kv.getBoolean("read_brightness_auto", true)

    fun setAutoBrightness(auto: Boolean) {
        kv.putBoolean("read_brightness_auto", auto)
    }

    /**
     * Default 128 on the 0..255 scale of the brightness bar.
     */
    fun getBrightness() = kv.getInt("read_brightness", 128)

    fun setBrightness(value: Int) {
        kv.putInt("read_brightness", value)
    }

    /** The reader has no full-screen setting: back closes the menus first. */
    fun isFullScreen() = false

    /**
     * Default 18 sp; the setting dialog keeps changes within 12..40.
     */
    fun getTextSize() = kv.getInt("read_text_size", 18)

    fun setTextSize(sp: Int) {
        kv.putInt("read_text_size", sp)
    }

    /**
     * No default given, so the day colours apply until the flag is set.
     */
    fun isNightMode() = kv.getBoolean("read_night")

    fun setNightMode(night: Boolean) {
        kv.putBoolean("read_night", night)
    }
}
