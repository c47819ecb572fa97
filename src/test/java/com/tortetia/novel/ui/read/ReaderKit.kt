/*
 * Test fixture that starts a fresh local HTTP server, points ApiFactory at it and registers a
 * guest, whose id and token are stored through UserManager. It then opens ReadActivity with the
 * same intent that ReadActivity.start builds. Tests call idle or settle to run the main looper,
 * since replies are delivered there. controller always holds the most recently opened activity, so
 * tests can pause, stop and destroy it.
 */
package com.tortetia.novel.ui.read

import account.ReviewManager
import account.UserManager
import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import app.novel.api.NovelRequest
import com.tortetia.novel.UserInfo
import network.ApiFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.NovelServer

/** The stand-in server with a new guest, and ReadActivity opened as the app opens it. */
class ReaderKit {
    val server = NovelServer.start()
    /**
     * Lazy so the id is read after init has saved the guest; the server's User is live, so tests
     * see its coins, shelf and marks change.
     */
    val user by lazy { server.user(UserManager.getUserId())!! }

    init {
        ReviewManager.inReview = false
        ApiFactory.baseUrl = server.url
        // Guest registration must come first, because GetUserInfo is signed with the saved user id
        // and token.
        val guest = ApiFactory.novelApi().getGuest(NovelRequest.createUserRequest("App.Home.Guest").build()).blockingFirst()
        UserManager.save(UserInfo(guest.user_id, guest.token))
        UserManager.save(ApiFactory.novelApi().getUserInfo(NovelRequest.createUserRequest("App.User.GetUserInfo").build()).blockingFirst())
    }

    /** Runs the main looper until [done] (Rx results arrive there from the io threads), 3 s at most. */
    fun idle(done: () -> Boolean): Boolean {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is checked after each pass of the looper. If it never holds, false is
            // returned and the calling test's assertion fails.
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    lateinit var controller: ActivityController<ReadActivity>

    fun open(chapterId: Int, shelf: Boolean = false, fromShelf: Boolean = false): ReadActivity {
        // ReadActivity.start needs an Activity to start from; capturing what it starts gives the
        // app's exact intent.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ReadActivity.start(host, 1, chapterId, "Book", shelf)
        // ReadActivity.start does not take this flag, so it is added to the captured intent.
        val intent = shadowOf(host).nextStartedActivity.putExtra("is_go_from_bookshelf", fromShelf)
        controller = Robolectric.buildActivity(ReadActivity::class.java, intent).setup()
        val activity = controller.get()
        // The wait result is not checked here. Because of the short circuit, a finishing activity,
        // which may have no loader, is never asked for its state.
        idle { activity.isFinishing || activity.pageController!!.getChapterPosState() > 1 }
        return activity
    }

    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call takes the intent off Robolectric's queue, so a second call returns the next
     * started activity.
     */
    fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /** A tap on the page at [x] (0..1 of its width). */
    fun tap(activity: ReadActivity, x: Float) {
        // Only an ACTION_UP at mid-height is sent, and the page view reacts to it as a tap at that
        // horizontal fraction.
        activity.getBinding().pageView.run { dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width * x, height / 2f, 0)) }
        settle()
    }
}
