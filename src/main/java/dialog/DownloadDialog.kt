package dialog

import android.app.Activity
import com.tortetia.novel.entity.BuyPercent

/** Download = buying the chapters of a tier ahead, like a bulk purchase. */
object DownloadDialog {
    /**
     * download true: a success refreshes the balance instead of reopening the chapter.
     */
    fun show(activity: Activity, list: List<BuyPercent>, novelId: Int, chapterId: Int) =
        BatchPayDialog.show(activity, list, novelId, chapterId, true)
}
