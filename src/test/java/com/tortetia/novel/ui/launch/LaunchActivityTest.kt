/*
 * Checks that LaunchActivity creates one guest on start, keeps it across launches and applies the
 * server's start config. Also checks that book and video auto-pay flags are stored apart.
 */
package com.tortetia.novel.ui.launch

import account.ReviewManager
import account.UserManager
import android.os.Looper
import com.tortetia.novel.MyApplication
import com.tortetia.novel.entity.AutoPayChapter
import manager.ConfigManager
import network.ApiFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.NovelServer

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    private val server = NovelServer.start().also { ApiFactory.baseUrl = it.url }

    @After
    fun tearDown() = server.stop()

    private fun launch() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // Both replies (the user's balance, the start config) have arrived once the config is applied.
        for (i in 0 until 200) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
            if (i > 20 && UserManager.getUserInfo().coins > 0 && ReviewManager.isInReview()) break
        }
    }

    @Test
    fun launchMakesOneGuestAndKeepsItAndAppliesTheStartConfig() {
        // Both flags are set before the launch so that the config reply carries them.
        server.config.is_review = 1
        server.config.is_close_language_switch = 1
        launch()
        val id = UserManager.getUserId()
        assertEquals(id, server.user(id)!!.id)
        assertEquals(20, UserManager.getUserInfo().coins)
        assertTrue(ReviewManager.isInReview() && ConfigManager.getInstance().isCloseLanguageSwitch)
        launch()
        assertEquals(id, UserManager.getUserId())
        // The second launch reuses the saved guest: the id is unchanged, and the server holds no
        // user under the id one above it.
        assertEquals(null, server.user((id.toInt() + 1).toString()))
    }

    @Test
    fun autoPayFlagsOfBooksAndVideosStayApart() {
        val app = MyApplication.getInstance()
        app.getAutoPayDao().insert(AutoPayChapter(1, 1))
        // Auto pay set for book 1 leaves video 1's flag at 0.
        assertEquals(listOf(1, 0), listOf(app.getAutoPayDao().findId(1).isAuto(), app.videoAutoPayDao.findId(1).isAuto()))
    }
}
