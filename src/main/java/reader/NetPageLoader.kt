/*
 * Loads a book's chapters from the server for the page loader. The first openChapter fetches the
 * list once and keeps it. Each chapter's content, can_read and is_bookmark are then fetched once
 * and cached on the chapter, until clearCache drops the contents. A new open disposes the pending
 * request, so only the latest one delivers.
 */
package reader

import android.app.Activity
import app.novel.api.NovelRequest
import com.tortetia.novel.db.entity.BookChapter
import com.tortetia.novel.ui.view.read.PageView
import io.reactivex.disposables.Disposable
import network.ApiFactory
import network.request

/** Fetches the chapter list and each chapter's content of the host activity's "novel_id" book. */
class NetPageLoader(pageView: PageView, isLangTypeTwo: Boolean) : PageLoader(pageView, isLangTypeTwo) {
    /**
     * Falls back to 1 when the context is not an activity or the intent has no such extra.
     */
    private val novelId = (pageView.context as? Activity)?.intent?.getIntExtra("novel_id", 1) ?: 1
    private var chapters = listOf<BookChapter>()
    private var task: Disposable? = null

    fun findChapter(id: Int) = chapters.find { it.id == id }

    /**
     * getOrNull gives null past either end, for example step -1 from the first chapter.
     */
    override fun sibling(step: Int) = chapters.getOrNull(chapters.indexOfFirst { it.id == getCurChapterId() } + step)

    private fun args(service: String, chapterId: Int = 0) = NovelRequest.createUserRequest(service).apply {
        add("novel_id", novelId)
        if (chapterId != 0) add("chapter_id", chapterId)
    }.build()

    override fun openChapter(chapterId: Int, progress: Int) {
        state = 1
        task?.dispose()
        // The list is already cached, so only the content may need a call.
        if (chapters.isNotEmpty()) return load(chapterId, progress)
        // A failed list call still loads the chapter, as a bare one.
        task = ApiFactory.novelApi().getBookChapters(args("App.Book.Chapter")).request({ load(chapterId, progress) }) {
            chapters = it.list
            load(chapterId, progress)
        }
    }

    /** Shows the chapter from the cache or fetches its content (and readability) first. */
    private fun load(id: Int, progress: Int) {
        // A chapter absent from the list is shown as a new BookChapter that holds only its id.
        val c = findChapter(id) ?: BookChapter(id)
        if (c.content != null) return show(c, progress)
        // On failure the chapter is shown without content, and a later open tries again because
        // content stays null.
        task = ApiFactory.novelApi().getBookChapterDetail(args("App.BookChapter.Detail", id)).request({ show(c, progress) }) {
            c.content = it.content
            c.can_read = it.can_read
            c.is_bookmark = it.is_bookmark
            show(c, progress)
        }
    }

    override fun clearCache() {
        task?.dispose()
        // The list stays; only the contents are dropped, so each chapter is fetched again when
        // opened.
        chapters.forEach { it.content = null }
    }
}
