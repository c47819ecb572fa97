package m00

import app.novel.api.NovelRequest
import com.tortetia.novel.db.entity.VideoChapter
import com.tortetia.novel.entity.SimpleReturn
import com.tortetia.novel.ui.VideoPlayerActivity
import network.ApiFactory
import network.request
import presenter.BasePresenter

class VideoPlayerPresenter : BasePresenter<VideoPlayerActivity>() {
    private fun args(service: String, vararg pairs: Pair<String, Int>) =
        NovelRequest.createUserRequest(service).apply { pairs.forEach { add(it.first, it.second) } }.build()

    fun fetchChapters(videoId: Int, cb: (List<VideoChapter>) -> Unit) {
        ApiFactory.novelApi().getVideoChapters(args("App.Video.Chapter", "video_id" to videoId)).request { cb(it.list) }
    }

    fun fetchChapter(id: Int, cb: (VideoChapter) -> Unit) {
        ApiFactory.novelApi().getVideoChapterDetail(args("App.VideoChapter.Detail", "chapter_id" to id)).request(onNext = cb)
    }

    /** A failed call comes back as a "fail" SimpleReturn, so the caller's loading state ends either way. */
    fun purchaseChapter(id: Int, cb: (VideoPlayerActivity, SimpleReturn) -> Unit) {
        val done: (SimpleReturn) -> Unit = { r -> view?.let { cb(it, r) } }
        ApiFactory.novelApi().buySingleVideoChapter(args("App.VideoChapter.SingleBuy", "chapter_id" to id))
            .request({ done(SimpleReturn("fail", it.toString())) }, done)
    }

    fun setAutoBuy(videoId: Int, auto: Int) {
        ApiFactory.novelApi().autoBuyVideo(args("App.User.AutoBuyVideo", "video_id" to videoId, "auto" to auto)).request { }
    }
}
