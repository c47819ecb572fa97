/*
 * Checks SettingActivity under Robolectric against a local NovelServer. Each test starts a server,
 * launches LaunchActivity to create a guest, waits until that guest has coins, and then opens the
 * settings screen. Child screens are checked through the next started intent, and some are built
 * from it to check their content. Dialogs are reached through the shadow dialog registries, and
 * the main looper is idled wherever a click leads to posted work.
 */
package com.tortetia.novel.ui

import account.UserManager
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.WebActivity
import com.tortetia.novel.ui.launch.LaunchActivity
import com.tortetia.novel.ui.read.TextPageActivity
import manager.ConfigManager
import network.ApiFactory
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.NovelServer
import util.VersionUtil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private lateinit var server: NovelServer
    private val page get() = ctl.get()
    private val b get() = page.binding
    private lateinit var ctl: ActivityController<SettingActivity>

    /**
     * Idles first and then checks, up to 300 rounds 10 ms apart; fails the test if the condition
     * never holds.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * The started screens are read as TextPageActivity, whose text view holds their content.
     */
    private fun text(a: Activity) = (a as TextPageActivity).textView.text.toString()

    private fun next() = shadowOf(page).nextStartedActivity

    /**
     * Read through the app's locale context, so it follows the language chosen in settings.
     */
    private fun langType() = MyApplication.getInstance().getLocaleContext().getString(R.string.lang_type)

    @Before
    fun guest() {
        server = NovelServer.start()
        ApiFactory.baseUrl = server.url
        UserManager.loadUserInfo() // the sign-in stand-in holds no user: drops an earlier test's session
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // Waits until the launch has saved a guest with coins, so the settings screen opens signed
        // in.
        idleUntil { UserManager.getUserInfo().coins > 0 }
        ctl = Robolectric.buildActivity(SettingActivity::class.java).setup()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun showsPage() {
        assertEquals(page.getString(R.string.settings), page.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.VISIBLE, b.userSectionTitle.visibility)
        File(page.cacheDir, "x").writeBytes(ByteArray(3072))
        // The new 3072-byte file shows as 3kb only after the resume.
        ctl.pause().resume()
        assertEquals("3kb", b.tvCacheSize.text)
        ConfigManager.getInstance().isCloseLanguageSwitch = true
        // The language row is hidden when the flag is set as the screen is created, and it stays
        // hidden after the flag is reset for later tests.
        ctl = Robolectric.buildActivity(SettingActivity::class.java).setup()
        ConfigManager.getInstance().isCloseLanguageSwitch = false
        assertEquals(View.GONE, b.itemLanguage.visibility)
    }

    private fun pick(row: Int) {
        b.itemLanguage.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(row).performClick()
    }

    @Test
    fun switchesLanguage() {
        val before = langType()
        // The third row keeps the language: the dialog closes and no screen starts.
        pick(R.id.text_item_2)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(next())
        assertEquals(before, langType())
        // The first row selects lang_type 1 and the second lang_type 2. Each restarts
        // LaunchActivity in a new, cleared task, whose text shows the app name in that language.
        for ((row, type, name) in listOf(Triple(R.id.text_item_0, "1", "小說閱讀"), Triple(R.id.text_item_1, "2", "Novel Reader"))) {
            pick(row)
            val intent = next()
            assertEquals(LaunchActivity::class.java.name, intent.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
            assertEquals(type, langType())
            assertEquals(name, text(Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()))
        }
    }

    @Test
    fun signsOut() {
        // After sign-out every account row is hidden, and both the stored user id and the app's
        // observed user id are empty.
        b.itemSignOut.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (v in listOf(b.itemSignOut, b.itemDeleteAccount, b.userSectionTitle, b.itemUserInfo, b.itemAccount)) {
            assertEquals(View.GONE, v.visibility)
        }
        assertEquals("", UserManager.getUserId())
        assertEquals("", MyApplication.getInstance().getGlobalState().getUserInfo().value!!.id)
    }

    private fun deleteDialog(button: Int) {
        b.itemDeleteAccount.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun deletesAccount() {
        val id = UserManager.getUserId()
        // Cancelling keeps the account. Confirming removes the user from the server and hides the
        // delete row once the session is gone.
        deleteDialog(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(View.VISIBLE, b.itemDeleteAccount.visibility)
        assertEquals(id, UserManager.getUserId())
        deleteDialog(AlertDialog.BUTTON_POSITIVE)
        idleUntil { !UserManager.isLogin() }
        assertNull(server.user(id))
        assertEquals(View.GONE, b.itemDeleteAccount.visibility)
    }

    @Test
    fun clearsCache() {
        b.itemClearCache.performClick()
        // Clearing ends with a toast, after which the size label reads 0kb.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(page.getString(R.string.clear_cache_done), ShadowToast.getTextOfLatestToast())
        assertEquals("0kb", b.tvCacheSize.text)
    }

    @Test
    fun opensDocuments() {
        val rows = listOf(b.itemUserAgreement, b.itemUsageGuide, b.itemChildrenTerms, b.itemUgcTerms,
            b.itemActivityRules, b.itemAccountAgreement, b.itemPrivacyPolicy)
        var intent = Intent()
        for (row in rows) {
            row.performClick()
            intent = next()
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            val url = intent.getStringExtra("url")!!
            // Every document link ends with the version name and the current lang_type. The last
            // row opened, the privacy policy, is then built to check its title.
            assertTrue(url, url.endsWith("&name=${VersionUtil.getVersionName(page)}&lang_type=${langType()}"))
        }
        assertTrue(VersionUtil.getVersionName(page).isNotEmpty())
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals(page.getString(R.string.privacy_policy), web.title)
    }

    @Test
    fun opensUserScreens() {
        b.itemUserInfo.performClick()
        // The user info screen shows the guest's id.
        val info = Robolectric.buildActivity(UserInfoActivity::class.java, next()).setup().get()
        assertTrue(text(info).contains(UserManager.getUserId()))
        b.itemAccount.performClick()
        assertEquals(AccountActivity::class.java.name, next().component!!.className)
    }
}
