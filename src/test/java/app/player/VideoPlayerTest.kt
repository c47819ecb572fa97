/*
 * Drives VideoPlayerActivity under Robolectric against a local NovelServer, opened on video 1 with
 * a fresh guest holding 20 coins. Pager pages are found as fragments tagged f0, f1 and so on, and
 * a page counts as playing once its player has a media item. Replies arrive off the main thread,
 * so until polls with main-looper idling before each check. Coin balances are set on both the
 * server and the saved user.
 */
package app.player

import account.UserManager
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import app.novel.api.NovelRequest
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.ListenerSet
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.UserInfo
import com.tortetia.novel.ui.VideoPlayerActivity
import network.ApiFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.NovelServer

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val server = NovelServer.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The intent names video 1; setup waits for open so that each test can set coins first.
     */
    private val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java,
        Intent(app, VideoPlayerActivity::class.java).putExtra("video_id", 1))
    private val a get() = controller.get()

    @Before
    fun guest() {
        ApiFactory.baseUrl = server.url
        val g = ApiFactory.novelApi().getGuest(NovelRequest.createUserRequest("App.Home.Guest").build()).blockingFirst()
        UserManager.save(UserInfo(g.user_id, g.token, 20))
    }

    @After
    fun stop() = server.stop()

    private fun until(ok: () -> Boolean) {
        repeat(400) {
            // Checks before each sleep, so a condition that already holds returns at once; after
            // 400 tries, about 4 s, it fails.
            if (ok()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("timed out")
    }

    private fun coins(n: Int) {
        server.user(UserManager.getUserId())!!.coins = n
        // The saved user gets the same balance, so the app reads what the server holds.
        UserManager.save(UserManager.getUserInfo().apply { coins = n })
    }

    /**
     * Returns the controller once page 0's fragment has a view.
     */
    private fun open() = controller.setup().also { until { page(0)?.view != null } }

    private fun page(i: Int) = a.supportFragmentManager.findFragmentByTag("f$i") as VideoPlayerFragment?

    private fun view(i: Int) = page(i)?.view?.findViewById<StyledPlayerView>(R.id.video_player_view)

    private fun uri(i: Int) = view(i)?.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun dialog() = a.supportFragmentManager.fragments.filterIsInstance<PayDialog>().firstOrNull()

    private fun url(id: Int) = "${server.url}video/$id.mp4"

    @Test
    fun opensTheChaptersAsPages() {
        open()
        assertEquals(3, a.binding.pager.adapter!!.itemCount)
        val args = page(0)!!.requireArguments()
        // Page 0 carries position 0, chapter 1001's address and video id 1.
        assertEquals(listOf(0, url(1001), 1), listOf(args.getInt("position"), args.getString("video_url"), args.getInt("videoId")))
    }

    @Test
    fun freeChapterPlaysItsAddress() {
        open()
        until { uri(0) != null }
        assertEquals(url(1001), uri(0))
        view(0)!!.performClick()
        // A tap on the player hides the title bar.
        assertFalse(a.binding.title.isVisible)
    }

    @Test
    fun lockedChapterIsBoughtThroughTheDialog() {
        // At 5 coins the chapter is refused with the short-of-coins toast and nothing is charged.
        // At 20 it is bought for 12, leaving 8, and the dialog closes.
        coins(5)
        open()
        a.onVideoPicked(1, 1001)
        until { dialog()?.view != null }
        val buy = dialog()!!.requireView().findViewById<View>(R.id.video_pay_buy)
        buy.performClick()
        assertEquals(a.getString(R.string.video_coins_short), ShadowToast.getTextOfLatestToast())
        assertEquals(5, server.user(UserManager.getUserId())!!.coins)
        coins(20)
        buy.performClick()
        until { uri(1) != null }
        assertEquals(url(1002), uri(1))
        assertEquals(8, server.user(UserManager.getUserId())!!.coins)
        assertNull(dialog())
    }

    @Test
    fun autoBuyTakesCoinsEqualToThePrice() {
        // 24 coins cover two chapters at 12. Turning on auto pay stores the flag for video 1, the
        // first buy charges 12, and picking the next chapter charges the other 12 with no dialog,
        // leaving 0.
        coins(24)
        open()
        a.onVideoPicked(1, 1001)
        until { dialog()?.view != null }
        dialog()!!.requireView().findViewById<View>(R.id.video_pay_auto).performClick()
        assertEquals(1, MyApplication.getInstance().videoAutoPayDao.findId(1).isAuto())
        dialog()!!.requireView().findViewById<View>(R.id.video_pay_buy).performClick()
        until { uri(1) != null && UserManager.getUserInfo().coins == 12 }
        assertEquals(1, server.user(UserManager.getUserId())!!.autoBuyVideo[1])
        a.onVideoPicked(2, 1002)
        until { uri(2) != null }
        assertEquals(url(1003), uri(2))
        assertEquals(0, server.user(UserManager.getUserId())!!.coins)
        assertNull(dialog())
        assertFalse(a.binding.progress.isVisible)
    }

    @Test
    fun resumePlaysOnFromThePausedPosition() {
        open()
        until { uri(0) != null }
        view(0)!!.player!!.seekTo(5000)
        // Pausing and resuming must keep the position set by seekTo.
        controller.pause().resume()
        assertEquals(5000, view(0)!!.player!!.currentPosition)
    }

    @Test
    fun recreatedActivityBuildsItsPagesAgain() {
        open()
        // After recreation the pages are built again and chapter 1001 plays.
        controller.recreate()
        until { uri(0) != null }
        assertEquals(url(1001), uri(0))
    }

    @Test
    fun endOfChapterMovesThePager() {
        open()
        until { uri(0) != null }
        val player = view(0)!!.player!!
        @Suppress("UNCHECKED_CAST")
        val listeners = player.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(player) as ListenerSet<Player.Listener>
        listeners.sendEvent(Player.EVENT_PLAYBACK_STATE_CHANGED) { it.onPlaybackStateChanged(Player.STATE_ENDED) }
        assertEquals(1, a.binding.pager.currentItem)
    }
}
