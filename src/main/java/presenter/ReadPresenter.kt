package presenter

import com.tortetia.novel.MyApplication
import com.tortetia.novel.db.entity.BookChapter
import com.tortetia.novel.entity.BookIsFreeInfo
import com.tortetia.novel.entity.BookmarkInfo
import com.tortetia.novel.entity.NovelDetailInfo
import com.tortetia.novel.entity.NumInfo
import com.tortetia.novel.entity.SimpleReturn
import network.request

/**
 * The reader's calls to the server. A two-argument callback gets the view too and is dropped once
 * the view is gone; the request itself is sent either way.
 */
class ReadPresenter<V> : BasePresenter<V>() {
    /**
     * One-argument callback: it runs even after the screen is gone; a failure only logs.
     */
    fun getCanBuyNum(novelId: Int, onResult: (NumInfo) -> Unit) =
        api.getCanBuyChapterNum(args("App.BookChapter.CanBuy", "novel_id" to novelId)).request(onNext = onResult)

    /**
     * The reply is dropped if view is null.
     */
    fun getBookIsFree(novelId: Int, onResult: (V, BookIsFreeInfo) -> Unit) =
        api.isBookFree(args("App.Book.IsFree", "novel_id" to novelId)).toView(onResult)

    /** mode 1 turns auto-pay on, 2 off; onDone runs once the server took it. */
    fun setAutoPay(novelId: Int, mode: Int, onDone: () -> Unit) =
        api.autoBuy(args("App.User.AutoBuy", "novel_id" to novelId, "auto" to mode)).request { onDone() }

    /**
     * Success or failure of the purchase comes in the SimpleReturn status; a failed call only
     * logs.
     */
    fun payChapter(chapterId: Int, onResult: (V, SimpleReturn) -> Unit) =
        api.buySingleBookChapter(args("App.BookChapter.SingleBuy", "chapter_id" to chapterId)).toView(onResult)

    /** Also keeps the detail in the app's book repository (the reader's lang_type comes from there). */
    fun getNovelDetail(novelId: Int, onResult: (V, NovelDetailInfo) -> Unit) =
        api.getBookDetail(args("App.Book.Detail", "novel_id" to novelId)).toView { v, info ->
            MyApplication.getInstance().getGlobalState().getBookRepository().put(info)
            // The repository is written only while view is set, because toView drops the whole
            // reply otherwise.
            onResult(v, info)
        }

    fun addBookshelf(novelId: Int, chapterId: Int, onResult: (V, SimpleReturn) -> Unit) =
        api.addBookshelf(args("App.Book.AddBookshelf", "novel_id" to novelId, "chapter_id" to chapterId)).toView(onResult)

    /** A readable chapter was opened: the server logs it in the user's reading history. */
    fun preloadChapter(chapterId: Int) =
        api.reportBookChapterRead(args("App.BookChapter.ReadLog", "chapter_id" to chapterId)).request { }

    /**
     * minutes, start and end go to the server as given; the caller's units apply.
     */
    fun uploadReadTime(chapterId: Int, novelId: Int, minutes: Long, start: Long, end: Long, onResult: (V, SimpleReturn) -> Unit) =
        api.reportBookChapterReadTime(args("App.BookChapter.ReadTime", "chapter_id" to chapterId, "novel_id" to novelId,
            "read_time" to minutes, "start_time" to start, "end_time" to end)).toView(onResult)

    /** The bookmark list service stores a bookmark when it is given one. */
    fun saveBookmark(chapterId: Int, position: Int, text: String, onResult: (V, SimpleReturn) -> Unit) =
        api.getBookmarkStatus(args("App.BookChapter.BookmarkList", "chapter_id" to chapterId, "position" to position,
            "text" to text)).toView(onResult)

    /**
     * Only the reply's list reaches the caller; a failure only logs and onResult never runs.
     */
    fun getChapterList(novelId: Int, onResult: (List<BookChapter>) -> Unit) =
        api.getBookChapters(args("App.Book.Chapter", "novel_id" to novelId)).request { onResult(it.list) }

    /**
     * Same list-only reply as getChapterList; the request carries the book id, not a chapter.
     */
    fun getBookmarkList(novelId: Int, onResult: (List<BookmarkInfo>) -> Unit) =
        api.getBookmarkList(args("App.BookChapter.BookmarkList", "novel_id" to novelId)).request { onResult(it.list) }

    /** Buys num locked chapters from chapterId on (0: all of them) at the server's tier price. */
    fun batchBuy(novelId: Int, chapterId: Int, num: Int, onResult: (SimpleReturn) -> Unit) =
        api.batchBuyBookChapters(args("App.BookChapter.BatchBuy", "novel_id" to novelId, "chapter_id" to chapterId,
            "num" to num)).request(onNext = onResult)

    /**
     * A failure only logs, so onResult never runs.
     */
    fun report(chapterId: Int, type: Int, content: String, onResult: (SimpleReturn) -> Unit) =
        api.reportUser(args("App.User.Report", "type" to type, "chapter_id" to chapterId, "content" to content))
            .request(onNext = onResult)
}
