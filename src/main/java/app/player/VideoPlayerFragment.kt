/*
 * Plays one video chapter inside a pager page and only starts playback once the chapter may be
 * watched. onResume calls initPlayer, which plays a chapter that is already watchable, buys it
 * automatically when auto-pay is on and coins suffice, asks through a PayDialog, or re-fetches the
 * chapter once purchased is set. The purchase and confirm paths set purchased and call initPlayer
 * again. onPause, onStop, onDestroyView and onDestroy each call releasePlayer, which saves the
 * playback position for the next player and sets paused so a late fetch answer does nothing. When
 * a video ends, the next index in videos goes to the picked listener.
 */
package app.player

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import account.UserManager
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.tortetia.novel.MyApplication
import com.tortetia.novel.db.entity.VideoChapter
import com.tortetia.novel.entity.SimpleReturn
import com.tortetia.novel.ui.VideoPlayerActivity
import databinding.VideoPlayerBinding

/**
 * All inputs come through the constructor; videos is indexed by the position argument, so that
 * argument must lie within its bounds or videos[it1] throws.
 */
class VideoPlayerFragment(private val videos: ArrayList<VideoChapter>, private val videoPickedListener: VideoPlayerListeners.VideoPickedListener, private val videoPayedListener: VideoPlayerListeners.VideoPayedListener, private val playerViewClickListener: VideoPlayerListeners.PlayerClickListener, private val viewPager2: ViewPager2) :
    Fragment() {
    private var videoId: Int? = null
    private var position: Int? = null
    private var videoUrl: String? = null
    private var title: String? = null
    private var thumbUrl: String? = null
    private var player: ExoPlayer? = null
    /**
     * Resume point for the next player that is built; it starts at window 0, 0 ms and is
     * overwritten by releasePlayer from the player it releases.
     */
    private var windowIndex: Int = 0
    private var positionMs: Long = 0L
    private var chapter: VideoChapter? = null
    private var payDialog: PayDialog? = null
    private lateinit var viewBinding: VideoPlayerBinding
    /**
     * Set to false when initPlayer starts and to true by releasePlayer; onChapterReady checks it,
     * so a fetch answer arriving after the page was released builds neither a player nor a dialog.
     */
    private var paused = false
    /**
     * Nothing sets this back to false, so every later initPlayer, including each onResume, takes
     * the fetchChapter branch instead of reading chapter.isCanWatch locally.
     */
    private var purchased = false
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // viewBinding is lateinit and only assigned here, so onViewCreated and initPlayer depend
        // on the view having been created first.
        viewBinding = VideoPlayerBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are read only when a position key exists; without it chapter stays null and
        // initPlayer only hides the transport buttons. A missing videoId reads as 0, the
        // Bundle.getInt default.
        arguments?.takeIf { it.containsKey("position") }?.let {
            position = it.getInt("position")
            videoUrl = it.getString("video_url")
            title = it.getString("title")
            thumbUrl = it.getString("thumb")
            videoId = it.getInt("videoId")
            position?.let { it1 -> chapter = videos[it1] }
        }

        // The thumbnail covers the player until STATE_READY hides it, bridging the time spent
        // buffering.
        Glide.with(viewBinding.thumbnail)
            .load(thumbUrl)
            .into(viewBinding.thumbnail)

        // 设置播放器控制栏自动消失的时间（以毫秒为单位）
        viewBinding.playerView.setControllerShowTimeoutMs(2000)
        // 禁用自动显示控制栏
        viewBinding.playerView.setControllerAutoShow(false)

        // 点击播放器时回调监听器
        viewBinding.playerView.setOnClickListener {
            playerViewClickListener.onPlayerClick()
        }
    }

    /**
     * Chooses one of four paths for chapter: fetch after purchase, automatic purchase, pay dialog,
     * or direct playback. It runs again from every purchase or confirm result.
     */
    private fun initPlayer() {
        Log.d("test", "初始化播放器")
        paused = false
        viewBinding.progressBar.visibility = View.VISIBLE
        val userInfo = UserManager.getUserInfo()
        chapter?.let { chapter ->
            if (purchased) {
                (requireActivity() as VideoPlayerActivity).presenter.fetchChapter(chapter.id) {
                    onChapterReady(chapter, it)
                }
            } else if (!paused) {
                // A watchable chapter skips purchase entirely; otherwise the price is compared
                // with the user's coins, for example 50 coins against a price of 50 buys, while 49
                // opens the dialog.
                if (!chapter.isCanWatch) {
                    // Auto-purchase when the balance covers the price (equal is enough).
                    if (MyApplication.getInstance().videoAutoPayDao.findId(chapter.video_id).isAuto == 1 && userInfo.coins.toInt() >= chapter.coins) {
                        (requireActivity() as VideoPlayerActivity).showPurchaseLoading()
                        (requireActivity() as VideoPlayerActivity).presenter.purchaseChapter(chapter.id) { activity, sr ->
                            onPurchaseResult(activity, sr)
                        }
                    } else {
                        // When auto-purchase is off or the balance is below the chapter price,
                        // the dialog is shown; confirming sets purchased and
                        // re-runs initPlayer, which then takes the re-fetch branch.
                        payDialog = PayDialog(chapter, videoPickedListener, videoPayedListener, position?.minus(1), position, true, object : ConfirmCallback {
                            override fun onConfirm() {
                                purchased = true
                                initPlayer()
                            }
                        }, false)
                        // Not cancelable, so back or an outside tap cannot close it; releasePlayer
                        // dismisses it when the page is paused.
                        payDialog?.setCancelable(false)
                        payDialog?.show(parentFragmentManager, null)
                    }
                }
                else {
                    // 初始化播放器
                    val player = ExoPlayer.Builder(requireContext()).build()
                    viewBinding.playerView.player = player
                    // 设置视频源
                    val mediaItem = MediaItem.fromUri(videoUrl.toString())
                    player.setMediaItem(mediaItem)
                    // Applies the position saved by releasePlayer, so returning to the page
                    // continues mid-video instead of restarting.
                    player.seekTo(windowIndex, positionMs)
                    player.playWhenReady = true // 自动播放
                    player.prepare()
                    // Kept in the field so releasePlayer can read its position and release it.
                    this.player = player
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(state: Int) {
                            when (state) {
                                Player.STATE_BUFFERING -> {
                                    // 视频正在缓冲，显示加载动画
                                    viewBinding.progressBar.visibility = View.VISIBLE
                                }
                                Player.STATE_READY -> {
                                    // 视频已准备好，隐藏加载动画
                                    viewBinding.progressBar.visibility = View.GONE
                                    viewBinding.thumbnail.visibility = View.GONE
                                }
                                Player.STATE_ENDED -> {
                                    // 视频播放结束
                                    Log.d("test1", "播放结束, position=$position, videos.size=${videos.size}, videoId=${chapter.video_id}, id=${chapter.id}")
                                    position?.let {
                                        // With 5 videos, ending at position 3 picks 4; at position
                                        // 4 nothing is picked and playback simply stops.
                                        if (it < videos.size - 1) {
                                            videoPickedListener.onVideoPicked(it + 1, chapter.id)
                                        }
                                    }
                                }
                            }
                        }

                        // Only a toast is shown; the player stays as it is and the progress bar
                        // keeps its last visibility.
                        override fun onPlayerError(error: PlaybackException) {
                            // 播放器发生错误，显示错误信息
                            Toast.makeText(context, "播放錯誤", Toast.LENGTH_LONG).show();
                        }
                    })
                }
            }
        }

        // 设置播放器控制器
        viewBinding.playerView.setShowNextButton(false)
        // These run on every initPlayer call, whichever branch was taken, so the buttons are
        // hidden even before any player is attached.
        viewBinding.playerView.setShowPreviousButton(false)
        viewBinding.playerView.setShowRewindButton(false)
        viewBinding.playerView.setShowFastForwardButton(false)
    }

    /**
     * sr and activity are not inspected; purchased is set and initPlayer re-runs, so the fetched
     * chapter in onChapterReady decides between playing and showing the dialog again.
     */
    private fun onPurchaseResult(activity: VideoPlayerActivity, sr: SimpleReturn) {
        // Clears the global progress dialog flag once the purchase call has answered.
        MyApplication.getInstance().getGlobalState().showProgressDialog.value = false
        UserManager.refreshUserInfo()
        purchased = true
        initPlayer()
    }

    /**
     * Runs as the fetchChapter callback; chapter is the local entry used for the dialog and the
     * end-of-video step, returnChapter the fetched copy whose isCanWatch gates playback.
     */
    private fun onChapterReady(chapter: VideoChapter, returnChapter: VideoChapter) {
        if (!paused) {
            if (!returnChapter.isCanWatch) {
                // Confirming sets purchased and loops back through initPlayer's fetch, so the
                // check repeats until a fetched copy reports isCanWatch.
                payDialog = PayDialog(chapter, videoPickedListener, videoPayedListener, position?.minus(1), position, true, object : ConfirmCallback {
                    override fun onConfirm() {
                        purchased = true
                        initPlayer()
                    }
                }, false)
                payDialog?.setCancelable(false)
                payDialog?.show(parentFragmentManager, null)
            }
            else {
                // 初始化播放器
                val player = ExoPlayer.Builder(requireContext()).build()
                viewBinding.playerView.player = player
                // 设置视频源
                val mediaItem = MediaItem.fromUri(videoUrl.toString())
                player.setMediaItem(mediaItem)
                player.seekTo(windowIndex, positionMs)
                player.playWhenReady = true // 自动播放
                player.prepare()
                this.player = player
                player.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        when (state) {
                            Player.STATE_BUFFERING -> {
                                // 视频正在缓冲，显示加载动画
                                viewBinding.progressBar.visibility = View.VISIBLE
                            }
                            Player.STATE_READY -> {
                                // 视频已准备好，隐藏加载动画
                                Log.d("test1", "准备播放")
                                viewBinding.progressBar.visibility = View.GONE
                                viewBinding.thumbnail.visibility = View.GONE
                            }
                            // Only this player, not the one built in initPlayer, turns
                            // keepScreenOn off when it goes idle.
                            Player.STATE_IDLE -> {
                                // 播放器处于空闲状态
                                viewBinding.playerView.keepScreenOn = false
                            }
                            Player.STATE_ENDED -> {
                                // 视频播放结束
                                Log.d("test1", "播放结束, position=$position, videos.size=${videos.size}, videoId=${chapter.video_id}, id=${chapter.id}")
                                position?.let {
                                    if (it < videos.size - 1) {
                                        videoPickedListener.onVideoPicked(it + 1, chapter.id)
                                    }
                                }
                            }
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        // 播放器发生错误，显示错误信息
                        Toast.makeText(context, "播放錯誤", Toast.LENGTH_LONG).show();
                    }
                })
            }
        }
    }

    private fun releasePlayer() {
        // Dismisses a dialog still on screen so it does not stay over a paused page; the isAdded
        // check keeps dismiss from running on a dialog that was never shown or is already gone.
        if (payDialog != null && payDialog!!.isAdded) {
            payDialog!!.dismiss()
        }
        paused = true
        player?.let {
            // The window and position are kept, so the next player built by initPlayer plays on
            // from where this one stopped.
            windowIndex = it.currentWindowIndex
            positionMs = it.currentPosition
            it.playWhenReady = it.playWhenReady
            it.pause()
            it.release()
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d("test", "onStart, 开始播放, position=$position")
    }
    override fun onStop() {
        super.onStop()
        Log.d("test", "onStop, 停止播放, position=$position")
        // releasePlayer is called from four lifecycle callbacks, so it can run several times
        // during one teardown.
        releasePlayer()
    }
    override fun onPause() {
        super.onPause()
        releasePlayer()
    }
    override fun onResume() {
        super.onResume()
        Log.d("test", "onResume, 开始播放, position=$position")
        // onResume is the only place playback starts, so each return to the page builds a fresh
        // ExoPlayer from the saved window and position.
        initPlayer()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("test", "onDestroyView, 开始播放")
        releasePlayer()
    }
    override fun onDestroy() {
        super.onDestroy()
        Log.d("test", "onDestroy, 开始播放")
        releasePlayer()
    }

    /**
     * Passed to PayDialog; both dialogs here use it to set purchased and restart initPlayer.
     */
    interface ConfirmCallback {
        fun onConfirm()
    }
}
