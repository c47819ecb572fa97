/*
 * Declares the Retrofit service interface for the book and video backend. Each method pairs one
 * service name, used as the relative path of a POST request, with the RxJava Observable type that
 * its response is read into. Except for the two upload methods, every call takes a single string
 * that is sent in the "data" HTTP header, so those requests carry no form or JSON body. The
 * uploads instead send one multipart file part and put their arguments in URL query parameters.
 * Retrofit generates the implementation at runtime, and no request is sent until a returned
 * Observable is subscribed.
 */
package app.novel.api

import com.android.baselib.network.protocol.BaseListInfo
import com.tortetia.novel.UserInfo
import com.tortetia.novel.db.entity.BookChapter
import com.tortetia.novel.db.entity.VideoChapter
import com.tortetia.novel.entity.AuthorInfo
import com.tortetia.novel.entity.AutoPayLastChapterInfo
import com.tortetia.novel.entity.BookCategoryIndexInfo
import com.tortetia.novel.entity.BookIsFreeInfo
import com.tortetia.novel.entity.BookmarkInfo
import com.tortetia.novel.entity.CategoryInfo
import com.tortetia.novel.entity.CommentInfo
import com.tortetia.novel.entity.ConsumeRecordInfo
import com.tortetia.novel.entity.EmailInfo
import com.tortetia.novel.entity.FeedbackTypeInfo
import com.tortetia.novel.entity.FreeLimitInfo
import com.tortetia.novel.entity.GiftInfo
import com.tortetia.novel.entity.GoogsInfo
import com.tortetia.novel.entity.HomeBannerInfo
import com.tortetia.novel.entity.HomeChannelInfo
import com.tortetia.novel.entity.ImageUrlInfo
import com.tortetia.novel.entity.MsgInfo
import com.tortetia.novel.entity.NovelDetailInfo
import com.tortetia.novel.entity.NovelInfo
import com.tortetia.novel.entity.NumInfo
import com.tortetia.novel.entity.OrderInfo
import com.tortetia.novel.entity.PaymentInfo
import com.tortetia.novel.entity.RechargeRecordInfo
import com.tortetia.novel.entity.ServiceConfig
import com.tortetia.novel.entity.SignListInfo
import com.tortetia.novel.entity.SimilarInfo
import com.tortetia.novel.entity.SimpleReturn
import com.tortetia.novel.entity.StatusInfo
import com.tortetia.novel.entity.TaskListInfo
import com.tortetia.novel.entity.TaskRecordInfo
import com.tortetia.novel.entity.UidReturn
import com.tortetia.novel.entity.VideoCategoryIndexInfo
import com.tortetia.novel.entity.VideoCategoryInfo
import com.tortetia.novel.entity.VideoConsumeRecordInfo
import com.tortetia.novel.entity.VideoDetailInfo
import com.tortetia.novel.entity.VideoHomeBannerInfo
import com.tortetia.novel.entity.VideoInfo
import com.tortetia.novel.entity.VipOpenRecordInfo

import network.BaseApi

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit implements this interface when an instance is created from it. With Retrofit's standard
 * RxJava 2 call adapter, each subscription to a returned Observable runs its own copy of the call,
 * so retrying or resubscribing sends the request again. A non-2xx reply then reaches the
 * subscriber as an HttpException through onError.
 */
interface NovelApi : BaseApi {
    @POST("App.Login.Oauth")
    fun loginOauth(
        @Header("data") args: String
    ):Observable<UserInfo>

    /**
     * Login, edit and cancelUser all answer with UserInfo, so the three account calls share one
     * response model rather than the SimpleReturn that most action calls use.
     */
    @POST("App.User.Edit")
    fun editUser(
        @Header("data") args: String
    ):Observable<UserInfo>

    @POST("App.User.Report")
    fun reportUser(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    /**
     * Returns a single ServiceConfig rather than a list wrapper. How the JSON maps onto that type
     * depends on the converter factory registered with Retrofit, which this interface does not
     * choose.
     */
    @POST("App.Start.Config")
    fun getStartConfig(
        @Header("data") args: String
    ):Observable<ServiceConfig>

    @POST("App.User.GetUserInfo")
    fun getUserInfo(
        @Header("data") args: String
    ):Observable<UserInfo>

    @POST("App.UserSign.Lists")
    fun getUserSignLists(
        @Header("data") args: String
    ):Observable<BaseListInfo<SignListInfo>>

    /**
     * Listing and signing are separate endpoints under App.UserSign. Unlike most action calls
     * here, signIn answers with a BaseListInfo wrapper around SimpleReturn instead of a bare
     * SimpleReturn.
     */
    @POST("App.UserSign.SignAction")
    fun signIn(
        @Header("data") args: String
    ):Observable<BaseListInfo<SimpleReturn>>

    @POST("App.UserTask.Lists")
    fun getTaskList(
        @Header("data") args: String
    ):Observable<TaskListInfo>

    @POST("App.UserTask.Log")
    fun getTaskLog(
        @Header("data") args: String
    ):Observable<BaseListInfo<TaskRecordInfo>>

    /**
     * getTaskList, getTaskLog and getTaskReward share the App.UserTask prefix but return three
     * different types: a single TaskListInfo, a list of TaskRecordInfo and a SimpleReturn.
     */
    @POST("App.UserTask.GetTaskReward")
    fun getTaskReward(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.User.GetGift")
    fun getGift(
        @Header("data") args: String
    ):Observable<StatusInfo>

    @POST("App.User.GiftStatus")
    fun getGiftStatus(
        @Header("data") args: String
    ):Observable<GiftInfo>

    /**
     * Position and Banner return the same BaseListInfo<HomeBannerInfo> type, so one list model can
     * hold both. The video home has a matching pair that uses VideoHomeBannerInfo.
     */
    @POST("App.Home.Position")
    fun getHomePosition(
        @Header("data") args: String
    ):Observable<BaseListInfo<HomeBannerInfo>>

    @POST("App.Home.Banner")
    fun getHomeBanner(
        @Header("data") args: String
    ):Observable<BaseListInfo<HomeBannerInfo>>

    /**
     * Click reports return StatusInfo. Because nothing is sent until subscription, a caller that
     * discards the Observable without subscribing reports nothing.
     */
    @POST("App.Home.Click")
    fun reportHomeClick(
        @Header("data") args: String
    ):Observable<StatusInfo>

    /**
     * Each of the four record endpoints returns a BaseListInfo of its own record type. Any paging
     * or filtering they accept is carried entirely inside the header string.
     */
    @POST("App.User.ConsumeVideoLog")
    fun getConsumeVideoLog(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoConsumeRecordInfo>>

    @POST("App.User.ConsumeLog")
    fun getConsumeLog(
        @Header("data") args: String
    ):Observable<BaseListInfo<ConsumeRecordInfo>>

    @POST("App.User.RechargeLog")
    fun getRechargeLog(
        @Header("data") args: String
    ):Observable<BaseListInfo<RechargeRecordInfo>>

    @POST("App.Pay.VipLog")
    fun getVipLog(
        @Header("data") args: String
    ):Observable<BaseListInfo<VipOpenRecordInfo>>


    /**
     * getChannelIndex returns one PaymentInfo object, while getGoods returns a list. Nothing at
     * this layer ties the payment calls together, so the order of channel, goods, order and verify
     * calls is left to the callers.
     */
    @POST("App.Channel.Index")
    fun getChannelIndex(
        @Header("data") args: String
    ):Observable<PaymentInfo>

    @POST("App.Goods.Index")
    fun getGoods(
        @Header("data") args: String
    ):Observable<BaseListInfo<GoogsInfo>>

    /**
     * Under the standard adapter, a retry operator on this Observable posts App.Pay.CreateOrder
     * once more for every attempt, because each subscription is a separate request.
     */
    @POST("App.Pay.CreateOrder")
    fun createOrder(
        @Header("data") args: String
    ):Observable<OrderInfo>

    /**
     * There are two verification endpoints, one of them for PayPal. Both answer SimpleReturn, so
     * the response type cannot tell them apart, and the caller must choose the method that matches
     * the payment path.
     */
    @POST("App.Pay.VerifyOrder")
    fun verifyOrder(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Pay.VerifyOrderByPaypal")
    fun verifyPaypalOrder(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Pay.PayError")
    fun reportPayError(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Home.Channel")
    fun getHomeChannel(
        @Header("data") args: String
    ):Observable<BaseListInfo<HomeChannelInfo>>

    @POST("App.VideoHome.Position")
    fun getVideoHomePosition(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoHomeBannerInfo>>

    @POST("App.VideoHome.Banner")
    fun getVideoHomeBanner(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoHomeBannerInfo>>

    /**
     * The video home category and ForbidTop3 lists return VideoCategoryInfo. They mirror the book
     * home pair at App.Home.ForbidTop3 and App.Home.CategoryBook, which return CategoryInfo.
     */
    @POST("App.VideoHome.CategoryVideo")
    fun getVideoHomeCategoryVideo(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoCategoryInfo>>

    @POST("App.VideoHome.ForbidTop3")
    fun getVideoHomeForbidTop3(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoCategoryInfo>>

    @POST("App.VideoHome.MustRead")
    fun getVideoHomeMustRead(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.VideoHome.Boutique")
    fun getVideoHomeBoutique(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.VideoHome.Click")
    fun reportVideoHomeClick(
        @Header("data") args: String
    ):Observable<StatusInfo>

    @POST("App.VideoHome.ForYourChoice")
    fun getVideoHomeForYourChoice(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.Home.ForbidTop3")
    fun getHomeForbidTop3(
        @Header("data") args: String
    ):Observable<BaseListInfo<CategoryInfo>>

    @POST("App.Home.CategoryBook")
    fun getHomeCategoryBooks(
        @Header("data") args: String
    ):Observable<BaseListInfo<CategoryInfo>>

    /**
     * The book home lists (FirstInMustRead, Forbid18, ForYourChoice, MustRead, Boutique) all
     * return BaseListInfo<NovelInfo>, so they can share one adapter type. They differ only in the
     * service name.
     */
    @POST("App.Home.FirstInMustRead")
    fun getFirstInMustRead(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Home.Forbid18")
    fun getHomeForbid18(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Home.ForYourChoice")
    fun getHomeForYourChoice(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Home.MustRead")
    fun getHomeMustRead(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Home.Boutique")
    fun getHomeBoutique(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    /**
     * getHomeEmail and getGuest return single objects, EmailInfo and UidReturn, rather than lists,
     * so a missing result cannot be signalled by an empty list.
     */
    @POST("App.Home.Email")
    fun getHomeEmail(
        @Header("data") args: String
    ):Observable<EmailInfo>

    @POST("App.Home.Guest")
    fun getGuest(
        @Header("data") args: String
    ):Observable<UidReturn>

    @POST("App.Book.Rank")
    fun getBookRank(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Book.Author")
    fun getBookAuthor(
        @Header("data") args: String
    ):Observable<AuthorInfo>

    @POST("App.Book.AuthorBook")
    fun getAuthorBooks(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Book.History")
    fun getBookHistory(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    /**
     * The shelf add and delete calls answer SimpleReturn. The banner, default and list queries all
     * return NovelInfo lists, the same element type used by the history, rank and search results.
     */
    @POST("App.Book.AddBookshelf")
    fun addBookshelf(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Book.BookshelfBanner")
    fun getBookshelfBanner(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Book.DefaultBookshelf")
    fun getDefaultBookshelf(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Book.DelHistory")
    fun deleteBookHistory(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Book.BookshelfList")
    fun getBookshelfList(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Book.DelBookshelf")
    fun deleteBookshelf(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Book.Detail")
    fun getBookDetail(
        @Header("data") args: String
    ):Observable<NovelDetailInfo>

    @POST("App.Book.IsFree")
    fun isBookFree(
        @Header("data") args: String
    ):Observable<BookIsFreeInfo>

    /**
     * BookChapter comes from the db.entity package and is also what getBookChapterDetail returns,
     * so the chapter list and a single chapter share one model. VideoChapter fills the same role
     * for getVideoChapters and getVideoChapterDetail.
     */
    @POST("App.Book.Chapter")
    fun getBookChapters(
        @Header("data") args: String
    ):Observable<BaseListInfo<BookChapter>>

    @POST("App.Book.HotSearch")
    fun getBookHotSearch(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Book.Search")
    fun searchBook(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.Book.HotSearchBookName")
    fun getHotSearchBookNames(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    /**
     * buyLastChapter returns AutoPayLastChapterInfo instead of the SimpleReturn that the other
     * chapter purchase calls use, so its callers read a different result shape.
     */
    @POST("App.Book.BuyLastChapter")
    fun buyLastChapter(
        @Header("data") args: String
    ):Observable<AutoPayLastChapterInfo>

    @POST("App.User.AutoBuyList")
    fun getAutoBuyList(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @POST("App.BookChapter.Detail")
    fun getBookChapterDetail(
        @Header("data") args: String
    ):Observable<BookChapter>

    @POST("App.BookChapter.SingleBuy")
    fun buySingleBookChapter(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.BookChapter.BatchBuy")
    fun batchBuyBookChapters(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    /**
     * getCanBuyChapterNum returns a NumInfo that a caller can read before calling
     * batchBuyBookChapters. This interface does not enforce that order, and each purchase call is
     * a separate request per subscription.
     */
    @POST("App.BookChapter.CanBuy")
    fun getCanBuyChapterNum(
        @Header("data") args: String
    ):Observable<NumInfo>

    @POST("App.BookChapter.ReadLog")
    fun reportBookChapterRead(
        @Header("data") args: String
    ):Observable<StatusInfo>

    @POST("App.BookChapter.ReadTime")
    fun reportBookChapterReadTime(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.BookChapter.BookmarkList")
    fun getBookmarkList(
        @Header("data") args: String
    ):Observable<BaseListInfo<BookmarkInfo>>

    @POST("App.BookChapter.BookmarkList")
    fun getBookmarkStatus(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.BookChapter.DelBookmark")
    fun deleteBookmark(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.BookCategory.Index")
    fun getBookCategoryIndex(
        @Header("data") args: String
    ):Observable<BookCategoryIndexInfo>

    @POST("App.BookCategory.FilterList")
    fun filterBookCategory(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    /**
     * ChapterOver returns one SimilarInfo object, not a list, even though it sits beside the
     * list-returning category filter.
     */
    @POST("App.BookCategory.ChapterOver")
    fun getBookCategoryChapterOver(
        @Header("data") args: String
    ):Observable<SimilarInfo>

    @POST("App.VideoCategory.FilterList")
    fun filterVideoCategory(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.User.AutoBuyListVideo")
    fun getAutoBuyVideoList(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.BookComment.AddComment")
    fun addComment(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.BookComment.AddCommentWarn")
    fun addCommentWarn(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.BookComment.DelComment")
    fun deleteComment(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.BookComment.MyCommentList")
    fun getMyCommentList(
        @Header("data") args: String
    ):Observable<BaseListInfo<CommentInfo>>

    @POST("App.BookComment.CommentList")
    fun getCommentList(
        @Header("data") args: String
    ):Observable<BaseListInfo<CommentInfo>>

    /**
     * Agreeing and withdrawing agreement are two endpoints rather than one toggle, so the caller
     * picks which to call from the state it already holds.
     */
    @POST("App.BookComment.AgreeComment")
    fun agreeComment(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.BookComment.UnAgreeComment")
    fun unAgreeComment(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    /**
     * The free-limit page returns a single FreeLimitInfo, while the index returns a NovelInfo
     * list.
     */
    @POST("App.FreeLimit.Page")
    fun getFreeLimitPage(
        @Header("data") args: String
    ):Observable<FreeLimitInfo>

    @POST("App.FreeLimit.Index")
    fun getFreeLimitIndex(
        @Header("data") args: String
    ):Observable<BaseListInfo<NovelInfo>>

    @Multipart
    @POST("App.Upload.Index")
    fun uploadImage(
        @Query("service") service: String,
        @Query("lang_type") lang_type: String,
        @Query("version_code") version_code: String,
        @Query("channel") channel: String,
        @Query("os_type") os_type: String,
        @Part file: MultipartBody.Part?,
        @Query("path") path: String,
        @Query("sign") sign: String
    ): Observable<ImageUrlInfo>

    /**
     * Uses the same endpoint but has no channel parameter. Its parameters are ordered differently
     * (file third, os_type and version_code last), so positional callers must follow this
     * signature, and the query string is built in this order.
     */
    @Multipart
    @POST("App.Upload.Index")
    fun uploadImageWithoutChannel(
        @Query("service") service: String,
        @Query("lang_type") lang_type: String,
        @Part file: MultipartBody.Part?,
        @Query("path") path: String,
        @Query("sign") sign: String,
        @Query("os_type") os_type: String,
        @Query("version_code") version_code: String
    ): Observable<ImageUrlInfo>

    /**
     * The feedback type list and feedback submission use the App.Feedback_Main service. The reply
     * count is read from App.User and comes back as a MsgInfo.
     */
    @POST("App.Feedback_Main.Type")
    fun getFeedbackTypes(
        @Header("data") args: String
    ):Observable<BaseListInfo<FeedbackTypeInfo>>

    @POST("App.Feedback_Main.Add")
    fun addFeedback(
        @Header("data") args: String
    ):Observable<StatusInfo>

    @POST("App.User.FeedbackReplyNum")
    fun getFeedbackReplyNum(
        @Header("data") args: String
    ):Observable<MsgInfo>

    @POST("App.Video.Detail")
    fun getVideoDetail(
        @Header("data") args: String
    ):Observable<VideoDetailInfo>

    /**
     * The video shelf, history, rank and search calls mirror the book ones one for one. They swap
     * NovelInfo for VideoInfo and use the App.Video prefix.
     */
    @POST("App.Video.AddVideoshelf")
    fun addVideoshelf(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Video.DefaultVideoshelf")
    fun getDefaultVideoshelf(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.Video.DelVideoshelf")
    fun deleteVideoshelf(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Video.VideoshelfBanner")
    fun getVideoshelfBanner(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.Video.VideoshelfList")
    fun getVideoshelfList(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.Video.DelHistory")
    fun deleteVideoHistory(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.Video.Rank")
    fun getVideoRank(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.Video.Search")
    fun searchVideo(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.Video.HotSearch")
    fun getVideoHotSearch(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.Video.HotSearchVideoName")
    fun getVideoHotSearchNames(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.Video.History")
    fun getVideoHistory(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoInfo>>

    @POST("App.VideoChapter.Detail")
    fun getVideoChapterDetail(
        @Header("data") args: String
    ):Observable<VideoChapter>

    @POST("App.VideoChapter.SingleBuy")
    fun buySingleVideoChapter(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.VideoChapter.ReadLog")
    fun reportVideoChapterRead(
        @Header("data") args: String
    ):Observable<StatusInfo>

    @POST("App.Video.Chapter")
    fun getVideoChapters(
        @Header("data") args: String
    ):Observable<BaseListInfo<VideoChapter>>

    /**
     * Book and video auto-buy use separate services, App.User.AutoBuy and App.User.AutoBuyVideo.
     * This matches the separate list calls getAutoBuyList and getAutoBuyVideoList.
     */
    @POST("App.User.AutoBuy")
    fun autoBuy(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.User.AutoBuyVideo")
    fun autoBuyVideo(
        @Header("data") args: String
    ):Observable<SimpleReturn>

    @POST("App.VideoCategory.Index")
    fun getVideoCategoryIndex(
        @Header("data") args: String
    ):Observable<VideoCategoryIndexInfo>

    @POST("App.User.Cancel")
    fun cancelUser(
        @Header("data") args: String
    ):Observable<UserInfo>
}
