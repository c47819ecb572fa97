package dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortetia.novel.entity.TextItem
import ext.DimenUtils

/** A list of texts; a tap hands the item to its listener, which decides whether to dismiss. */
class TextItemDialog(activity: Activity, items: List<TextItem>) : Dialog(activity) {
    init {
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        for (item in items) {
            list.addView(TextView(activity).apply {
                text = item.text
                textSize = 16f
                gravity = Gravity.CENTER
                val pad = DimenUtils.toPx(14)
                setPadding(pad, pad, pad, pad)
                item.colorRes?.let { setTextColor(ContextCompat.getColor(activity, it)) }
                setOnClickListener { item.listener.click(item) }
            })
        }
        setContentView(list)
    }
}
