/*
 * Calls the server for a video's chapters and for its purchases. Chapter fetches and auto-buy
 * answer through request, so their callbacks run whether or not the screen lives. A purchase reply
 * is delivered only to a living view.
 */
package presenter

import com.tortetia.novel.db.entity.VideoChapter
import com.tortetia.novel.entity.SimpleReturn
import com.tortetia.novel.ui.VideoPlayerActivity
import network.request

class VideoPlayerPresenter : BasePresenter<VideoPlayerActivity>() {
    fun fetchChapters(videoId: Int, cb: (List<VideoChapter>) -> Unit) {
        api.getVideoChapters(args("App.Video.Chapter", "video_id" to videoId)).request { cb(it.list) }
    }

    fun fetchChapter(id: Int, cb: (VideoChapter) -> Unit) {
        api.getVideoChapterDetail(args("App.VideoChapter.Detail", "chapter_id" to id)).request(onNext = cb)
    }

    /** A failed call comes back as a "fail" SimpleReturn, so the caller's loading state ends either way. */
    fun purchaseChapter(id: Int, cb: (VideoPlayerActivity, SimpleReturn) -> Unit) {
        api.buySingleVideoChapter(args("App.VideoChapter.SingleBuy", "chapter_id" to id))
            .onErrorReturn { SimpleReturn("fail", it.toString()) }.toView(cb)
    }

    fun setAutoBuy(videoId: Int, auto: Int) {
        // The reply is ignored; a failure is only logged.
        api.autoBuyVideo(args("App.User.AutoBuyVideo", "video_id" to videoId, "auto" to auto)).request { }
    }
}
