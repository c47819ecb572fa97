/*
 * Binds the reading screen's views by id once, when bind is called on the inflated root. Every
 * property is looked up at construction, so a view missing from the layout fails at bind time
 * rather than at first use. Callers reach the page view, the menus, the pay panel and their
 * controls as fields.
 */
package databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.tortetia.novel.R
import com.tortetia.novel.ui.view.read.PageView

/** The views of res/layout/activity_read.xml (written by hand: no Gradle view binding here). */
class ActivityReadBinding private constructor(val root: View) {
    /**
     * The !! turns a missing id into a NullPointerException during construction.
     */
    private fun <T : View> v(id: Int): T = root.findViewById<T>(id)!!

    /**
     * Throws ClassCastException if root is not a ViewGroup.
     */
    val layout = root as ViewGroup
    val pageView: PageView = v(R.id.pageView)
    val topMenu: View = v(R.id.topMenu)
    val readLlBottomMenu: View = v(R.id.readLlBottomMenu)
    val autoPagerMenu: View = v(R.id.autoPagerMenu)
    val payLayout: View = v(R.id.payLayout)
    val guideView: View = v(R.id.guideView)
    val tvBookName: TextView = v(R.id.tvBookName)
    val ivBack: ImageView = v(R.id.ivBack)
    val ivDetail: ImageView = v(R.id.ivDetail)
    val ivMore: ImageView = v(R.id.ivMore)
    val moreLayout: View = v(R.id.moreLayout)
    val menuAnchor: View = v(R.id.menuAnchor)
    val tvComment: TextView = v(R.id.tvComment)
    val tvAddBookshelf: TextView = v(R.id.tvAddBookshelf)
    val chapterSeekBar: SeekBar = v(R.id.chapterSeekBar)
    val tvPreChapter: TextView = v(R.id.tvPreChapter)
    val tvNextChapter: TextView = v(R.id.tvNextChapter)
    val tvCatalogue: TextView = v(R.id.tvCatalogue)
    val tvNightMode: TextView = v(R.id.tvNightMode)
    val tvSetting: TextView = v(R.id.tvSetting)
    val tvExitAutoPager: TextView = v(R.id.tvExitAutoPager)
    val tvPlus: TextView = v(R.id.tvPlus)
    val tvMinus: TextView = v(R.id.tvMinus)
    val tvSize: TextView = v(R.id.tvSize)
    val tvReset: TextView = v(R.id.tvReset)
    val tvPayTitle: TextView = v(R.id.tvPayTitle)
    val tvBalance: TextView = v(R.id.tvBalance)
    val tvPayTip: TextView = v(R.id.tvPayTip)
    val tvPayChapter: TextView = v(R.id.tvPayChapter)
    val tvOpenVip: TextView = v(R.id.tvOpenVip)
    val tvBatchPay: TextView = v(R.id.tvBatchPay)
    val ivAutoPayOff: ImageView = v(R.id.ivAutoPayOff)
    val ivAutoPayOn: ImageView = v(R.id.ivAutoPayOn)

    companion object {
        // Static for Java callers; the private constructor leaves bind as the only way to build
        // one.
        @JvmStatic
        fun bind(root: View) = ActivityReadBinding(root)
    }
}
