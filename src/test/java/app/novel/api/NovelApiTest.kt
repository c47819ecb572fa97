/*
 * Exercises the novel API client against a local NovelServer under Robolectric. Each test instance
 * starts its own server, points ApiFactory at it and saves a new guest's id and token, so replies
 * can be compared with that session. Tests change coin balances directly on the server's user
 * record. Calls block through blockingFirst, except in the error test, which goes through the
 * request extension and pumps the main looper until its callbacks run.
 */
package app.novel.api

import account.UserManager
import android.os.Looper
import com.tortetia.novel.UserInfo
import network.ApiFactory
import network.request
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import stubs.server.NovelServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class NovelApiTest {
    private val server = NovelServer.start()
    private val api get() = ApiFactory.novelApi()

    /**
     * Builds a user request for service, adding each pair as a parameter.
     */
    private fun req(service: String, vararg args: Pair<String, Any>) =
        NovelRequest.createUserRequest(service).apply { args.forEach { add(it.first, it.second) } }.build()

    private fun detail(id: Int) = api.getBookChapterDetail(req("App.BookChapter.Detail", "chapter_id" to id)).blockingFirst()

    @Before
    fun setUp() {
        ApiFactory.baseUrl = server.url
        val guest = api.getGuest(req("App.Home.Guest")).blockingFirst()
        UserManager.save(UserInfo(guest.user_id, guest.token))
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun requestCarriesSessionUserAndChineseText() {
        val user = api.getUserInfo(req("App.User.GetUserInfo")).blockingFirst()
        assertEquals(UserManager.getUserId() to UserManager.getToken(), user.id to user.token)
        assertEquals(20, user.coins)
        // The Chinese bookmark text must come back unchanged from the list.
        val saved = api.getBookmarkStatus(req("App.BookChapter.BookmarkList", "chapter_id" to 102, "position" to 3, "text" to "泛黃的地圖")).blockingFirst()
        assertEquals("success", saved.status)
        val mark = api.getBookmarkList(req("App.BookChapter.BookmarkList", "novel_id" to 1)).blockingFirst().list.single()
        assertEquals(listOf(102, 3), listOf(mark.chapter_id, mark.position))
        assertEquals("泛黃的地圖", mark.text)
    }

    @Test
    fun chapterListDecodesPerUser() {
        val list = api.getBookChapters(req("App.Book.Chapter", "novel_id" to 1)).blockingFirst().list
        assertEquals(listOf(101, 102, 103, 104), list.map { it.id })
        // A new guest can read the first two chapters but not the last two; the list carries no
        // content, which only the detail call returns.
        assertEquals(listOf(true, true, false, false), list.map { it.isCanRead })
        assertNull(list[0].content)
        assertTrue(detail(101).content!!.length > 500)
    }

    @Test
    fun purchaseWithTooFewCoinsIsRefused() {
        val user = server.user(UserManager.getUserId())!!
        // At 5 coins the purchase fails and leaves both the balance and the locked content
        // unchanged.
        user.coins = 5
        assertEquals("fail", api.buySingleBookChapter(req("App.BookChapter.SingleBuy", "chapter_id" to 103)).blockingFirst().status)
        assertEquals(5, user.coins)
        assertNull(detail(103).content)
        user.coins = 20
        assertEquals("success", api.buySingleBookChapter(req("App.BookChapter.SingleBuy", "chapter_id" to 103)).blockingFirst().status)
        // From 20 coins the single chapter costs 10.
        assertEquals(10, user.coins)
        assertTrue(detail(103).isCanRead && detail(103).content!!.isNotEmpty())
    }

    @Test
    fun batchPurchaseTakesTheTierPrice() {
        val num = api.getCanBuyChapterNum(req("App.BookChapter.CanBuy", "novel_id" to 1)).blockingFirst()
        // Two chapters, 103 and 104, can be bought at 10 coins each, with a 95 percent tier for
        // two.
        assertEquals(listOf(2, 10), listOf(num.can_buy_num, num.unit_price))
        assertEquals(listOf(2 to 95), num.buy_percent.map { it.chapter_num to it.percent })
        api.batchBuyBookChapters(req("App.BookChapter.BatchBuy", "novel_id" to 1, "chapter_id" to 103, "num" to 0)).blockingFirst()
        // Two chapters at 10 with the 95 percent tier cost 19, leaving 1 of the guest's 20.
        assertEquals(1, server.user(UserManager.getUserId())!!.coins)
        assertTrue(detail(104).isCanRead)
    }

    @Test
    fun uploadSendsEveryQueryParameterUnderItsName() {
        val file = MultipartBody.Part.createFormData("file", "a.jpg", "abc".toRequestBody())
        api.uploadImage("App.Upload.Index", "1", "7", "google", "android", file, "avatar", "s1").blockingFirst()
        api.uploadImageWithoutChannel("App.Upload.Index", "2", file, "cover", "s2", "android", "8").blockingFirst()
        val common = mapOf("service" to "App.Upload.Index", "os_type" to "android", "size" to "3")
        // Both upload variants send the same common fields, and only the first sends a channel.
        // Each parameter must arrive under its own name, whatever the argument order.
        assertEquals(common + mapOf("lang_type" to "1", "version_code" to "7", "channel" to "google", "path" to "avatar", "sign" to "s1"), server.uploads[0])
        assertEquals(common + mapOf("lang_type" to "2", "version_code" to "8", "path" to "cover", "sign" to "s2"), server.uploads[1])
    }

    @Test
    fun failedCallReachesOnError() {
        val errors = mutableListOf<Throwable>()
        fun call() = api.getUserInfo(req("App.User.GetUserInfo")).request({ errors += it }) { throw AssertionError() }
        // Polls up to 300 times, 10 ms apart, idling the main looper so callbacks posted there can
        // run.
        fun await(n: Int) = repeat(300) { if (errors.size < n) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() } }
        // An unknown session gets a 401, delivered as an HttpException; once the server is
        // stopped, the call fails with an IOException.
        UserManager.save(UserInfo("nobody", "none"))
        call()
        await(1)
        server.stop()
        call()
        await(2)
        assertEquals(401, (errors[0] as HttpException).code())
        assertTrue(errors[1] is IOException)
    }
}
