package base

import android.view.View

/** Only the click callback of the list adapters is used here. */
abstract class BaseListAdapter {
    interface OnItemClickListener<T> {
        /**
         * ReadChapterFragment always passes status 0.
         */
        fun onItemClick(sender: View, data: T, status: Int)
    }
}
