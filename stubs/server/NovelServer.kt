// Stand-in for the app's backend server, which cannot be had here. It answers the App.X.Y services
// that the app calls, on state kept in memory and seeded from stubs/server/data.json (read from the
// working directory, the project root).
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID

class Tier(var chapter_num: Int = 0, var percent: Int = 0)

class Config(var is_close_language_switch: Int = 0, var is_review: Int = 0)

class Chapter(var id: Int = 0, var name: String = "", var coins: Int = 0, var content: String = "", var thumb: String = "") {
    lateinit var owner: Book
}

/** A book, or a video (whose chapters carry a thumb instead of content). */
class Book(
    var id: Int = 0, var name: String = "", var author: String = "", var intro: String = "",
    var lang_type: Int = 0, var cover: String = "", var is_free: Int = 0, var chapters: List<Chapter> = listOf()
)

class Seed(
    var config: Config = Config(), var guest_coins: Int = 0, var buy_percent: List<Tier> = listOf(),
    var books: List<Book> = listOf(), var videos: List<Book> = listOf()
)

class Mark(var id: Int, var novel_id: Int, var chapter_id: Int, var position: Int, var text: String, var chapter_name: String)

class User(val id: String, val token: String, var coins: Int, var isVip: Boolean = false) {
    /** Ids of the bought book and video chapters (ids are unique across both). */
    val bought = mutableSetOf<Int>()
    val shelf = mutableSetOf<Int>()
    val autoBuy = mutableMapOf<Int, Int>()
    val autoBuyVideo = mutableMapOf<Int, Int>()
    val marks = mutableListOf<Mark>()
    val readLog = mutableListOf<Map<String, String>>()
    var readMinutes = 0
}

class NovelServer private constructor(private val seed: Seed) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()
    private val books = seed.books.associateBy { it.id }
    private val videos = seed.videos.associateBy { it.id }
    private val chapters = (seed.books + seed.videos).flatMap { b -> b.chapters.onEach { it.owner = b } }.associateBy { it.id }
    private val users = mutableMapOf<String, User>()
    private var seq = 0
    val url = "http://127.0.0.1:${http.address.port}/"
    val config = seed.config
    val reports = mutableListOf<Map<String, String>>()
    val uploads = mutableListOf<Map<String, String>>()

    fun user(id: String) = users[id]

    fun stop() = http.stop(0)

    private fun serve(ex: HttpExchange) {
        var code = 200
        val body = if (ex.requestURI.path.startsWith("/video/")) "not a real video".toByteArray() else {
            val reply = try {
                call(ex.requestURI.path.removePrefix("/App."), ex)
            } catch (e: SecurityException) {
                code = 401
                ret(false, "unknown user")
            } catch (e: Exception) {
                code = 400
                ret(false, e.toString())
            }
            gson.toJson(reply).toByteArray()
        }
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun ret(ok: Boolean, desc: String = "") = mapOf("status" to if (ok) "success" else "fail", "desc" to desc)

    private fun canRead(c: Chapter, u: User) = c.coins == 0 || u.isVip || c.owner.is_free == 1 || c.id in u.bought

    private fun call(service: String, ex: HttpExchange): Any {
        val query = ex.requestURI.rawQuery
        val a: Map<String, String> = if (query != null) {
            query.split("&").associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
        } else {
            val data = ex.requestHeaders.getFirst("data") ?: ""
            gson.fromJson(String(Base64.getDecoder().decode(data)), JsonObject::class.java)?.entrySet()?.associate { it.key to it.value.asString } ?: mapOf()
        }
        fun i(key: String) = a[key]?.toIntOrNull() ?: 0
        fun t(en: String, zh: String) = if (a["lang_type"] == "2") en else zh
        val u by lazy { users[a["user_id"]]?.takeIf { it.token == a["token"] } ?: throw SecurityException() }
        val c by lazy { chapters.getValue(i("chapter_id")) }
        val book by lazy { books.getValue(i("novel_id")) }
        fun item(ch: Chapter) = mapOf("id" to ch.id, "name" to ch.name, "coins" to ch.coins) + if (ch.owner in seed.videos) {
            mapOf("video_id" to ch.owner.id, "url" to "${url}video/${ch.id}.mp4", "thumb" to ch.thumb, "can_watch" to if (canRead(ch, u)) 1 else 0)
        } else {
            mapOf("novel_id" to ch.owner.id, "can_read" to if (canRead(ch, u)) 1 else 0, "is_bookmark" to if (u.marks.any { it.chapter_id == ch.id }) 1 else 0)
        }
        // The locked chapters of the book from chapter_id on (the whole book without one).
        fun locked() = book.chapters.drop(book.chapters.indexOfFirst { it.id == i("chapter_id") }.coerceAtLeast(0)).filter { !canRead(it, u) }
        fun buy(list: List<Chapter>, percent: Int): Any {
            val price = list.filter { !canRead(it, u) }.sumOf { it.coins } * percent / 100
            if (price > u.coins) return ret(false, t("Not enough coins", "書幣不足"))
            u.coins -= price
            u.bought += list.map { it.id }
            return ret(true, t("Purchase successful", "購買成功"))
        }
        return when (service) {
            "Home.Guest" -> User("${++seq}", UUID.randomUUID().toString(), seed.guest_coins).let {
                users[it.id] = it
                mapOf("user_id" to it.id, "token" to it.token)
            }
            "User.GetUserInfo" -> mapOf("id" to u.id, "token" to u.token, "coins" to u.coins, "isVip" to u.isVip)
            "Start.Config" -> config
            "Book.Detail" -> book.run { mapOf("id" to id, "name" to name, "author" to author, "intro" to intro, "lang_type" to lang_type, "cover" to cover) }
            "Book.IsFree" -> mapOf("is_free" to book.is_free)
            "Book.Chapter" -> mapOf("list" to book.chapters.map(::item))
            "Video.Chapter" -> mapOf("list" to videos.getValue(i("video_id")).chapters.map(::item))
            "VideoChapter.Detail" -> item(c)
            "BookChapter.Detail" -> item(c) + if (canRead(c, u)) mapOf("content" to c.content) else mapOf()
            "BookChapter.SingleBuy", "VideoChapter.SingleBuy" -> buy(listOf(c), 100)
            "BookChapter.BatchBuy" -> locked().let { l -> if (i("num") > 0) l.take(i("num")) else l }
                .let { l -> buy(l, seed.buy_percent.filter { it.chapter_num <= l.size }.minOfOrNull { it.percent } ?: 100) }
            "BookChapter.CanBuy" -> locked().let { l ->
                mapOf("can_buy_num" to l.size, "unit_price" to (l.firstOrNull()?.coins ?: 0), "buy_percent" to seed.buy_percent.filter { it.chapter_num <= l.size })
            }
            "BookChapter.BookmarkList" -> if (a["text"] == null) mapOf("list" to u.marks.filter { it.novel_id == i("novel_id") }) else {
                u.marks += Mark(++seq, c.owner.id, c.id, i("position"), a.getValue("text"), c.name)
                ret(true, t("Bookmark added", "已加入書籤"))
            }
            "Upload.Index" -> {
                val body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
                val start = body.indexOf("\r\n\r\n") + 4
                val boundary = "\r\n--" + ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
                uploads += a + ("size" to "${body.indexOf(boundary, start) - start}")
                mapOf("url" to "${url}upload/${uploads.size}.jpg")
            }
            else -> {
                when (service) {
                    "User.AutoBuy" -> u.autoBuy[i("novel_id")] = i("auto")
                    "User.AutoBuyVideo" -> u.autoBuyVideo[i("video_id")] = i("auto")
                    "Book.AddBookshelf" -> u.shelf += i("novel_id")
                    "Book.DelBookshelf" -> u.shelf -= i("novel_id")
                    "BookChapter.DelBookmark" -> u.marks.removeAll { "${it.id}" == a["id"] || "${it.chapter_id}" == a["chapter_id"] }
                    "BookChapter.ReadTime" -> u.readMinutes += i("read_time")
                    "BookChapter.ReadLog" -> u.readLog += a
                    "User.Report" -> reports += a
                    "User.Cancel" -> return mapOf<String, Any>().also { users.remove(u.id) }
                    else -> throw IllegalArgumentException("unknown service $service")
                }
                ret(true)
            }
        }
    }

    companion object {
        fun start() = NovelServer(Gson().fromJson(File("stubs/server/data.json").readText(), Seed::class.java)).apply {
            http.createContext("/", ::serve)
            http.start()
        }
    }
}
