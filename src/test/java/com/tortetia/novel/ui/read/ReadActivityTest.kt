/*
 * Robolectric tests that drive ReadActivity through its real views and touch events and check the
 * result in three places: the PageLoader state, the intents the activity starts, and the server's
 * record of the guest user. Each test gets a fresh ReaderKit from setUp, so each starts with a new
 * server, a new guest and default coins. Network replies arrive asynchronously, so every step that
 * waits on the server is wrapped in kit.idle, which pumps the main looper until the condition
 * holds. The tests rely on the seeded book 1: chapter 103 is locked and 20 coins is the guest's
 * starting balance.
 */
package com.tortetia.novel.ui.read

import account.ReviewManager
import account.UserManager
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.ui.ReadEndActivity
import com.tortetia.novel.ui.RechargeActivity
import com.tortetia.novel.ui.VIPActivity
import com.tortetia.novel.ui.comment.ReportActivity
import com.tortetia.novel.ui.detail.NovelDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import reader.PageLoader

// Native graphics: text is measured for real, so chapters break into several pages.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ReadActivityTest {
    /**
     * Replaced before every test, so no server or user state carries over between tests.
     */
    private lateinit var kit: ReaderKit

    @Before
    fun setUp() {
        kit = ReaderKit()
    }

    /**
     * Frees the server's port; the kit's server would otherwise keep running after the test.
     */
    @After
    fun tearDown() = kit.server.stop()

    /**
     * Robolectric keeps the most recently shown AlertDialog, so this only finds the dialog the
     * last action opened.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    private fun name(intent: Intent) = intent.component!!.className

    @Test
    fun turnsPagesAndChaptersAndResumesWhereLeft() {
        // kit.open has already waited for the first chapter to lay out, so the page position can
        // be read right away.
        var a = kit.open(101)
        val loader = a.pageController!!
        assertEquals(101, loader.getCurChapterId())
        // A tap at 90% of the width moves forward one page, from 0 to 1.
        kit.tap(a, 0.9f)
        assertEquals(1, loader.getPagePos())
        val seek = a.getBinding().chapterSeekBar
        seek.progress = 3
        // Setting progress alone does not jump; the activity acts only when the drag ends, so the
        // listener's stop call is made by hand.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals(3, loader.getPagePos())
        a.getBinding().tvNextChapter.performClick()
        // Changing chapter loads over the network, so the test waits until both the chapter id and
        // the state of 2 (fully opened) are reached.
        assertTrue(kit.idle { loader.getCurChapterId() == 102 && loader.getChapterPosState() == 2 })
        a.getBinding().tvPreChapter.performClick()
        assertTrue(kit.idle { loader.getCurChapterId() == 101 && loader.getChapterPosState() == 2 })
        kit.tap(a, 0.9f)
        kit.tap(a, 0.9f)
        kit.tap(a, 0.1f)
        // Destroying the activity is where the reading position is saved. The reopened activity
        // must come back to the page left after the two forward taps and one back tap.
        kit.controller.pause().stop().destroy()
        a = kit.open(101)
        assertEquals(1, a.pageController!!.getPagePos())
    }

    @Test
    fun withoutChapterIdFinishes() {
        // Chapter id 0 cannot be opened, so the activity finishes at once and its toast names the
        // missing id.
        assertTrue(kit.open(0).isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("chapterId 0"))
    }

    @Test
    fun middleTapTogglesMenusAndLeavingOffersTheShelf() {
        val a = kit.open(101)
        val b = a.getBinding()
        // A tap in the middle of the page opens both menus instead of turning the page.
        kit.tap(a, 0.5f)
        assertEquals(View.VISIBLE, b.topMenu.visibility)
        assertEquals(View.VISIBLE, b.readLlBottomMenu.visibility)
        // While menus are showing, the first Back closes them and keeps the activity open. Only
        // the second Back offers the shelf dialog.
        a.onBackPressed()
        assertEquals(View.GONE, b.topMenu.visibility)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(kit.idle { a.isFinishing })
        // Accepting the dialog adds book 1 to the shelf on the server before the activity closes.
        assertTrue(1 in kit.user.shelf)
    }

    @Test
    fun bookmarkIsListedAndTheCatalogueOpensTappedEntries() {
        val a = kit.open(101)
        a.getBinding().moreLayout.performClick()
        // Item 1 of the more menu adds a bookmark; it shows up in the server's marks for the
        // guest.
        a.moreMenuWindow!!.performItemClick(1)
        assertTrue(kit.idle { kit.user.marks.size == 1 })
        assertEquals(101, kit.user.marks[0].chapter_id)
        fun tapCatalogue(position: Int) {
            a.getBinding().tvCatalogue.performClick()
            kit.settle()
            // The catalogue is a fragment found by its tag. Its list fills only after the chapter
            // list request returns, hence the wait for 5 rows.
            val list = a.supportFragmentManager.findFragmentByTag("ReadChapterFragment")!!.view as ListView
            assertTrue(kit.idle { list.count == 5 })
            list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        }
        // The test expects catalogue row 2 to open chapter 103 and row 4 to open chapter 101.
        tapCatalogue(2)
        assertTrue(kit.idle { a.pageController!!.getCurChapterId() == 103 })
        tapCatalogue(4)
        assertTrue(kit.idle { a.pageController!!.getCurChapterId() == 101 })
    }

    @Test
    fun reportIsSentAndReviewHidesDownload() {
        val a = kit.open(101)
        a.getBinding().moreLayout.performClick()
        // Item 2 of the more menu starts ReportActivity. That screen is built here from the
        // captured intent so its form can be filled in.
        a.moreMenuWindow!!.performItemClick(2)
        val report = Robolectric.buildActivity(ReportActivity::class.java, kit.started(a)).setup().get()
        (report.page.getChildAt(1) as EditText).setText("typo")
        report.page.getChildAt(2).performClick()
        assertTrue(kit.idle { report.isFinishing })
        // Only these three fields are compared, because the request carries other parameters such
        // as user id and token.
        assertEquals(mapOf("type" to "3", "chapter_id" to "101", "content" to "typo"),
            kit.server.reports[0].filterKeys { it in setOf("type", "chapter_id", "content") })
        // In review mode a newly opened reader leaves the download entry out of its more menu.
        ReviewManager.inReview = true
        assertFalse(a.getString(R.string.download_novel) in kit.open(101).menuItems)
    }

    @Test
    fun lockedChapterIsBoughtWithEnoughCoins() {
        val a = kit.open(103)
        val b = a.getBinding()
        assertEquals(View.VISIBLE, b.payLayout.visibility)
        // The guest starts with 20 coins. Buying chapter 103 leaves 10, so that chapter costs 10.
        assertTrue(b.tvBalance.text.contains("20"))
        b.tvPayChapter.performClick()
        assertTrue(kit.idle { a.pageController!!.getChapterPosState() == 2 })
        assertEquals(View.GONE, b.payLayout.visibility)
        assertEquals(10, kit.user.coins)
    }

    @Test
    fun autoPayBuysTheNextLockedChapterAndTooFewCoinsGoToRecharge() {
        val a = kit.open(103)
        val b = a.getBinding()
        val loader = a.pageController!!
        b.ivAutoPayOff.performClick()
        // The auto-pay switch is saved in the local database for book 1, as well as sent to the
        // server.
        assertTrue(kit.idle { MyApplication.getInstance().getAutoPayDao().findId(1).isAuto() == 1 })
        b.tvNextChapter.performClick()
        // With auto pay on, moving to the locked chapter 104 buys it without the pay screen,
        // taking the balance from 20 to 10.
        assertTrue(kit.idle { loader.getCurChapterId() == 104 && loader.getChapterPosState() == 2 })
        assertTrue(kit.idle { UserManager.getUserInfo().coins == 10 })
        b.ivAutoPayOn.performClick()
        assertTrue(kit.idle { MyApplication.getInstance().getAutoPayDao().findId(1).isAuto() != 1 })
        kit.user.coins = 5
        // The balance is lowered both on the server and in the local user cache, so the app and
        // the server agree that 5 coins is too few.
        UserManager.save(UserManager.getUserInfo().apply { coins = 5 })
        b.tvPreChapter.performClick()
        assertTrue(kit.idle { loader.getCurChapterId() == 103 && b.payLayout.visibility == View.VISIBLE })
        b.tvPayChapter.performClick()
        // With 5 coins, paying for a chapter that costs 10 sends the reader to recharge instead of
        // buying.
        assertEquals(RechargeActivity::class.java.name, name(kit.started(a)))
        b.tvOpenVip.performClick()
        assertEquals(VIPActivity::class.java.name, name(kit.started(a)))
    }

    @Test
    fun batchPurchaseBuysTheTierAndReopensTheChapter() {
        val a = kit.open(103)
        a.getBinding().tvBatchPay.performClick()
        assertTrue(kit.idle { dialog() != null })
        // Row 0 of the batch dialog is the first purchase tier offered.
        shadowOf(dialog()).clickOnItem(0)
        assertTrue(kit.idle { a.pageController!!.getChapterPosState() == 2 })
        // Chapters 103 and 104 cost 10 each. Paying 19 coins (20 down to 1) shows that the tier
        // discount was applied to the 20-coin total.
        assertEquals(1, kit.user.coins)
        assertEquals(setOf(103, 104), kit.user.bought)
        // The global batch-pay flag is cleared once the purchase finishes.
        assertEquals(false, MyApplication.getInstance().getGlobalState().isBatchPay().value)
    }

    @Test
    fun bookshelfButtonAddsAndRemoves() {
        val a = kit.open(101)
        val button = a.getBinding().tvAddBookshelf
        button.performClick()
        assertTrue(kit.idle { 1 in kit.user.shelf && button.text == a.getString(R.string.already_bookshelf) })
        button.performClick()
        // Removing a book from the shelf asks for confirmation; adding it does not.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(kit.idle { kit.user.shelf.isEmpty() && button.text == a.getString(R.string.add_to_bookshelf) })
    }

    @Test
    fun nightModeAndAutoPageSpeed() {
        val a = kit.open(101)
        val b = a.getBinding()
        b.tvNightMode.performClick()
        assertTrue(a.pageController!!.isNightMode)
        assertEquals(a.getString(R.string.bright), b.tvNightMode.text)
        // Night mode also paints the top menu black, not just the page.
        assertEquals(Color.BLACK, (b.topMenu.background as ColorDrawable).color)
        b.tvNightMode.performClick()
        assertFalse(a.pageController!!.isNightMode)
        kit.tap(a, 0.5f)
        b.tvSetting.performClick()
        val found = ArrayList<View>()
        // The setting dialog has no binding, so the auto-page option is found by its visible text.
        a.settingDialog!!.window!!.decorView.findViewsWithText(found, a.getString(R.string.engine_auto_page), View.FIND_VIEWS_WITH_TEXT)
        found[0].performClick()
        kit.tap(a, 0.5f)
        assertEquals(View.VISIBLE, b.autoPagerMenu.visibility)
        // The speed starts at 20. Twelve steps up stop at 30 and twenty steps down stop at 15, so
        // both limits are checked. Reset then returns to 20.
        repeat(12) { b.tvPlus.performClick() }
        assertEquals("30", b.tvSize.text)
        repeat(20) { b.tvMinus.performClick() }
        assertEquals("15", b.tvSize.text)
        b.tvReset.performClick()
        assertEquals("20", b.tvSize.text)
        b.tvExitAutoPager.performClick()
        assertFalse(a.autoPagerMode)
    }

    @Test
    fun commentsDetailAndBookEnd() {
        // Opened as if from the bookshelf, at chapter 104, the book's last chapter in this test.
        val a = kit.open(104, fromShelf = true)
        a.getBinding().tvComment.performClick()
        // The comment screen starts only after the book's details arrive, so the test waits for
        // any started activity before reading the intent.
        assertTrue(kit.idle { shadowOf(a).peekNextStartedActivity() != null })
        assertEquals(MyApplication.getInstance().getGlobalState().getBookRepository().getBook(1)!!.name,
            kit.started(a).getStringExtra("name"))
        // Turning past the last page of the last chapter opens the end-of-book screen.
        kit.tap(a, 0.9f)
        assertEquals(ReadEndActivity::class.java.name, name(kit.started(a)))
        a.getBinding().ivDetail.performClick()
        assertEquals(NovelDetailActivity::class.java.name, name(kit.started(a)))
        // Opening the detail screen also closes the reader.
        assertTrue(a.isFinishing)
    }

    @Test
    fun headerFollowsBatteryScreenStaysOnAndReadTimeIsReported() {
        val a = kit.open(101)
        // While reading, the screen is kept on through a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        a.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42))
        kit.settle()
        // The battery level is kept in a private PageLoader field, so it is read through
        // reflection.
        val battery = PageLoader::class.java.getDeclaredField("battery").apply { isAccessible = true }
        assertEquals(42, battery.getInt(a.pageController))
        // Moving the start time back 61 seconds makes destroy report one full minute of reading to
        // the server.
        a.startTime -= 61_000
        kit.controller.pause().stop().destroy()
        assertTrue(kit.idle { kit.user.readMinutes == 1 })
    }
}
