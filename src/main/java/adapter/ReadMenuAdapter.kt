/*
 * Supplies the rows of the reader's more-menu, each a TextView that is reused when possible. It
 * colours each row by night mode and greys the bookmark row once it is set.
 */
package adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import ext.DimenUtils

/** The reader's more-menu rows; the bookmark row greys out once the chapter has a bookmark. */
class ReadMenuAdapter(private val context: Context, private val items: List<String>, isHideDownload: Boolean) : BaseAdapter() {
    /**
     * The bookmark row is 0 when the download row is hidden and 1 when it is shown.
     */
    private val bookmarkRow = if (isHideDownload) 0 else 1
    private var bookmarked = false
    private var night = false

    fun setBookmarked(bookmarked: Boolean) {
        this.bookmarked = bookmarked
        // Redraws the rows, so the bookmark row's colour follows at once.
        notifyDataSetChanged()
    }

    fun setNightMode(night: Boolean) {
        this.night = night
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?) =
        ((convertView ?: TextView(context)) as TextView).apply {
            text = items[position]
            setPadding(DimenUtils.toPx(16), DimenUtils.toPx(12), 0, DimenUtils.toPx(12))
            setBackgroundColor(if (night) 0xFF252525.toInt() else 0xFFFFFFFF.toInt())
            // The bookmark row's grey wins over both day and night text colours; every other row
            // uses the night or day colour.
            setTextColor(if (position == bookmarkRow && bookmarked) 0xFF9F9F9F.toInt() else if (night) 0xFFABABAB.toInt() else 0xFF1A1A1A.toInt())
        }
}
