/*
 * Plays a video's chapters in a horizontal pager, one fragment per chapter, after fetching the
 * chapter list for the "video_id" extra. The activity holds that list and hands the same list to
 * every page, together with itself as pick, payment and click listener. Pages report back here: a
 * pick moves the pager, a payment marks the chapter watchable, and a tap toggles the title.
 * Purchase loading goes through the app-wide progress flag, which this screen observes to show its
 * progress view.
 */
package com.tortetia.novel.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.player.VideoPlayerFragment
import app.player.VideoPlayerListeners
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.db.entity.VideoChapter
import presenter.VideoPlayerPresenter

/**
 * Looks the three views up once by id; bind is static for Java callers.
 */
class ActivityVideoPlayerBinding(root: View) {
    val pager: ViewPager2 = root.findViewById(R.id.video_pager)
    val title: TextView = root.findViewById(R.id.tv_title)
    val progress: View = root.findViewById(R.id.video_purchase_progress)

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityVideoPlayerBinding(root)
    }
}

/** The chapters of one video, a page each; started with the video's id. */
class VideoPlayerActivity : NovelBaseActivity<VideoPlayerPresenter, ActivityVideoPlayerBinding>(R.layout.activity_video_player),
    VideoPlayerListeners.VideoPickedListener, VideoPlayerListeners.VideoPayedListener, VideoPlayerListeners.PlayerClickListener {
    private val videos = ArrayList<VideoChapter>()

    override fun initData() {
        val pager = binding.pager
        // The observer follows this activity's lifecycle, so the flag stops touching the view once
        // the screen is destroyed.
        MyApplication.getInstance().getGlobalState().showProgressDialog.observe(this) { binding.progress.isVisible = it }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // videos is filled before the pager gets an adapter, so no page can be selected with
            // an index past its end.
            override fun onPageSelected(position: Int) = initTitle(videos[position].name)
        })
        // A missing extra asks for video id 0.
        presenter.fetchChapters(intent.getIntExtra("video_id", 0)) {
            videos.addAll(it)
            // The adapter is set only after the list is filled, and its count reads the live list
            // size.
            pager.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount() = videos.size

                override fun createFragment(position: Int): Fragment = videos[position].let {
                    // Every page gets the same list object as this activity, so a can_watch change
                    // made here is seen by pages built later.
                    VideoPlayerFragment(videos, this@VideoPlayerActivity, this@VideoPlayerActivity, this@VideoPlayerActivity, pager).apply {
                        arguments = bundleOf("position" to position, "video_url" to it.url, "title" to it.name,
                            "thumb" to it.thumb, "videoId" to it.video_id)
                    }
                }
            }
        }
    }

    /**
     * The pages take the chapters and this activity in their constructor, so the system cannot
     * rebuild them after a configuration change or process death: nothing is kept, and initData
     * fetches the chapters and builds the pages anew.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Cleared after super, because super writes the fragment state into outState; clearing
        // first would leave that state in place.
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    override fun onVideoPicked(position: Int, id: Int) {
        // Setting currentItem fires onPageSelected, which updates the title; id is not used.
        binding.pager.currentItem = position
    }

    /** Later pages of this chapter must not ask to buy it again. */
    override fun onVideoPayed(position: Int?) {
        // A null position changes nothing.
        position?.let { videos[it].can_watch = 1 }
    }

    override fun onPlayerClick() {
        binding.title.isVisible = !binding.title.isVisible
    }

    fun showPurchaseLoading() {
        // Shows binding.progress through the observer registered in initData.
        MyApplication.getInstance().getGlobalState().showProgressDialog.value = true
    }

    companion object {
        fun start(ctx: Context, videoId: Int) =
            ctx.startActivity(Intent(ctx, VideoPlayerActivity::class.java).putExtra("video_id", videoId))
    }
}
