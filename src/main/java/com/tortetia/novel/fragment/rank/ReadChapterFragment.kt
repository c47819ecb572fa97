/*
 * Lists a book's chapters and then its bookmarks in one ListView and highlights the current
 * chapter. Both lists are loaded through ReadPresenter, bookmarks only after chapters, and the
 * view is filled once both have arrived. A tap on either kind of row is passed to the listener as
 * a BookChapter, so the reader opens chapters the same way from both. novelId has to be set before
 * onCreateView, which starts the loading.
 */
package com.tortetia.novel.fragment.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.BaseListAdapter
import com.tortetia.novel.R
import com.tortetia.novel.db.entity.BookChapter
import com.tortetia.novel.entity.BookmarkInfo
import presenter.ReadPresenter

/** The reader's catalogue: the book's chapters, then the user's bookmarks; a tap opens the chapter. */
class ReadChapterFragment : Fragment() {
    private var listener: BaseListAdapter.OnItemClickListener<BookChapter>? = null
    private var novelId = 0
    private var chapterId = 0
    private var night = false
    /**
     * Holds BookChapter and BookmarkInfo objects side by side and is the adapter's own backing
     * list, so changing it and then notifying redraws the rows.
     */
    private val items = ArrayList<Any>()
    private var list: ListView? = null

    fun setNovelId(id: Int) {
        novelId = id
    }

    fun setChapterId(id: Int) {
        chapterId = id
    }

    fun setNightMode(night: Boolean) {
        this.night = night
        // Before onCreateView there is no list yet, so only the flag is kept; it is applied once
        // the view exists.
        list?.run {
            setBackgroundColor(if (night) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
            invalidateViews()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = object : ArrayAdapter<Any>(requireContext(), android.R.layout.simple_list_item_1, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
                (super.getView(position, convertView, parent) as TextView).apply {
                    val item = items[position]
                    // A bookmark row shows its chapter name and quoted text through the
                    // read_bookmark_item format.
                    text = if (item is BookmarkInfo) getString(R.string.read_bookmark_item, item.chapter_name, item.text)
                    else (item as BookChapter).name
                    // The current chapter's colour wins over night mode; a bookmark row is never
                    // highlighted.
                    setTextColor(if (item is BookChapter && item.id == chapterId) 0xFFF52B3B.toInt()
                    else if (night) 0xFFABABAB.toInt() else 0xFF1A1A1A.toInt())
                }
        }
        val view = ListView(requireContext())
        list = view
        view.adapter = adapter
        // Applies a night mode set before the view existed.
        setNightMode(night)
        view.setOnItemClickListener { _, sender, position, _ ->
            val item = items[position]
            // A bookmark becomes a BookChapter that carries only its chapter id, with status 0.
            listener?.onItemClick(sender, item as? BookChapter ?: BookChapter(id = (item as BookmarkInfo).chapter_id), 0)
        }
        val presenter = ReadPresenter<Any>()
        // Bookmarks are fetched only once chapters have arrived, so the list fills in one step.
        presenter.getChapterList(novelId) { chapters ->
            presenter.getBookmarkList(novelId) { marks ->
                items.clear()
                items.addAll(chapters)
                items.addAll(marks)
                adapter.notifyDataSetChanged()
                // Scrolls to the current chapter's place in the chapter part of the list.
                view.setSelection(chapters.indexOfFirst { it.id == chapterId })
            }
        }
        return view
    }

    companion object {
        fun newInstance(chapterId: Int, listener: BaseListAdapter.OnItemClickListener<BookChapter>) =
            ReadChapterFragment().apply {
                this.chapterId = chapterId
                this.listener = listener
            }
    }
}
