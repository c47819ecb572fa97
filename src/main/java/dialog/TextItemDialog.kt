package dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortetia.novel.R
import com.tortetia.novel.entity.TextItem
import ext.DimenUtils

/**
 * A list of texts; a tap hands the item to its listener, which decides whether to dismiss. The
 * rows carry the ids text_item_0.. so that they can be tapped by name.
 */
class TextItemDialog(activity: Activity, items: List<TextItem>) : Dialog(activity) {
    init {
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        for ((index, item) in items.withIndex()) {
            list.addView(TextView(activity).apply {
                // Only the first three rows get ids; any further rows have NO_ID.
                id = ROW_IDS.getOrElse(index) { View.NO_ID }
                text = item.text
                textSize = 16f
                gravity = Gravity.CENTER
                // 14 dp converted to pixels, used on every side.
                val pad = DimenUtils.toPx(14)
                setPadding(pad, pad, pad, pad)
                // A null colorRes keeps the theme's text colour.
                item.colorRes?.let { setTextColor(ContextCompat.getColor(activity, it)) }
                // Nothing is dismissed here; the item's listener has to do that.
                setOnClickListener { item.listener.click(item) }
            })
        }
        setContentView(list)
    }

    private companion object {
        val ROW_IDS = intArrayOf(R.id.text_item_0, R.id.text_item_1, R.id.text_item_2)
    }
}
