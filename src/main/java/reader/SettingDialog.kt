/*
 * Builds the reader's bottom settings dialog in code: a text-size stepper, a brightness slider
 * with an auto checkbox, and a row that starts auto paging. Each control writes its value to
 * ReadSettingManager and then applies it, text size through the page loader when there is one and
 * brightness through BrightnessUtils. The dialog keeps no state of its own; controls read the
 * current setting when the dialog is built or clicked.
 */
package reader

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import brightness.BrightnessUtils
import com.tortetia.novel.R

/** Text size, brightness and the auto-page start, at the bottom of the reader. */
class SettingDialog(activity: Activity, pageLoader: PageLoader?, autoPageClick: View.OnClickListener) : Dialog(activity) {
    init {
        val rs = ReadSettingManager
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        val box = LinearLayout(activity)
        box.orientation = LinearLayout.VERTICAL
        box.setBackgroundColor(Color.WHITE)
        fun text(s: String) = TextView(activity).apply {
            text = s
            setPadding(pad, pad, pad, pad)
        }
        fun row(vararg v: View) = box.addView(LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            v.forEach { addView(it) }
        })
        val size = text("${rs.getTextSize()}")
        fun step(label: String, d: Int) = text(label).apply {
            setOnClickListener {
                // Steps of 2 sp, clamped to 12..40: at 40, ＋ gives 42, which stays 40. The size is
                // read back from the settings on each click, so clicks add up.
                val n = (rs.getTextSize() + d).coerceIn(12, 40)
                // With a loader, setTextSize stores the size and lays the chapter out again;
                // without one, only the setting changes.
                pageLoader?.setTextSize(n) ?: rs.setTextSize(n)
                size.text = "$n"
            }
        }
        row(text(activity.getString(R.string.engine_text_size)), step("－", -2), size, step("＋", 2))
        val auto = CheckBox(activity)
        auto.setText(R.string.engine_auto)
        auto.isChecked = rs.isBrightnessAuto()
        auto.setOnCheckedChangeListener { _, on ->
            rs.setAutoBrightness(on)
            if (on) BrightnessUtils.setDefaultBrightness(activity) else BrightnessUtils.setBrightness(activity, rs.getBrightness())
        }
        val seek = SeekBar(activity)
        seek.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
        seek.max = 255
        seek.progress = rs.getBrightness()
        seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar, p: Int, fromUser: Boolean) {
                // Changes made in code are ignored, so only a user drag stores a brightness and
                // turns auto off.
                if (!fromUser) return
                rs.setBrightness(p)
                auto.isChecked = false
                BrightnessUtils.setBrightness(activity, p)
            }

            override fun onStartTrackingTouch(s: SeekBar) {}
            override fun onStopTrackingTouch(s: SeekBar) {}
        })
        row(text(activity.getString(R.string.engine_brightness)), seek, auto)
        row(text(activity.getString(R.string.engine_auto_page)).apply { setOnClickListener(autoPageClick) })
        setContentView(box)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
