package reader

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.text.format.DateFormat
import android.util.TypedValue
import com.tortetia.novel.db.entity.BookChapter
import com.tortetia.novel.ui.view.read.PageView

/** Lays the open chapter out into pages for its PageView, draws them and turns them. */
abstract class PageLoader(private val view: PageView, private val words: Boolean) {
    interface OnPageChangeListener {
        fun onPageCountChange(maxPage: Int)
        fun onPageChange(curPage: Int)
        fun onBookEnd()
        fun onChapterChange(desChapter: BookChapter)
        fun isBookFree(): Boolean
        fun onThemeChange()
    }

    /** A line of text and the index of its first char in the chapter text. */
    private class Line(val text: String, val start: Int)

    protected var listener: OnPageChangeListener? = null
    protected var chapter: BookChapter? = null
    /** 1 = loading, 2 = pages shown, 3 = locked or failed (the title only). */
    protected var state = 1
    private var pages = listOf<List<Line>>()
    private var pos = 0
    private var battery = 100
    private var speed = 20
    private var auto = false
    var topInset = 0
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val small = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val handler = Handler(Looper.getMainLooper())
    private val autoTurn = object : Runnable {
        override fun run() {
            // Reposted before the turn, so that a stopAutoPage from inside turn removes this post
            // too. While a chapter loads (state 1) no page turns, but the timer keeps running.
            handler.postDelayed(this, (45L - speed) * 400)
            if (state != 1 && !turn(true)) stopAutoPage()
        }
    }

    abstract fun openChapter(chapterId: Int, progress: Int)
    abstract fun clearCache()
    /** The chapter [step] places after (or before) the open one. */
    protected abstract fun sibling(step: Int): BookChapter?

    val isNightMode get() = ReadSettingManager.isNightMode()
    val topText get() = pages.getOrNull(pos)?.firstOrNull()?.text ?: ""

    fun setNightMode(night: Boolean) {
        ReadSettingManager.setNightMode(night)
        view.invalidate()
    }

    fun setOnPageChangeListener(l: OnPageChangeListener) {
        listener = l
    }

    fun getPagePos() = pos
    fun getChapterPosState() = state
    fun getCurChapterId() = chapter?.id ?: 0
    fun getReadPosition() = pages.getOrNull(pos)?.firstOrNull()?.start ?: 0

    fun skipToPage(pos: Int): Boolean {
        if (state == 1 || pos !in pages.indices) return false
        this.pos = pos
        listener?.onPageChange(pos)
        view.invalidate()
        return true
    }

    fun skipPreChapter() = jump(-1, 0)
    fun skipNextChapter() = jump(1, 0)

    private fun jump(step: Int, progress: Int) = sibling(step)?.let { openChapter(it.id, progress); true } ?: false

    /** Turns a page, crossing into the next or previous chapter; false when nothing turned. */
    internal fun turn(next: Boolean): Boolean {
        if (state == 1) return false
        // Tries the next page in this chapter first, then the sibling chapter. Going back opens
        // the previous chapter at progress 100, which is its last page.
        if (skipToPage(pos + if (next) 1 else -1) || jump(if (next) 1 else -1, if (next) 0 else 100)) return true
        // Only the forward direction reports the end. Turning back from the first page reports
        // nothing.
        if (next) listener?.onBookEnd()
        return false
    }

    /** Auto page turns a page every (45 - speed) * 0.4 s (speed 20: 10 s) and stops at the book's end. */
    fun startAutoPage(speed: Int) {
        this.speed = speed
        // Stopping first keeps a second start from leaving two posts running.
        stopAutoPage()
        auto = true
        handler.postDelayed(autoTurn, (45L - speed) * 400)
    }

    fun stopAutoPage() {
        auto = false
        handler.removeCallbacks(autoTurn)
    }

    fun setAutoPageSpeed(speed: Int) {
        // While running, a new speed restarts the countdown with the new delay. Otherwise the
        // speed is only stored for the next start.
        if (auto) startAutoPage(speed) else this.speed = speed
    }

    fun updateBattery(level: Int) {
        battery = level
        view.invalidate()
    }

    fun updateTime() = view.invalidate()

    fun setTextSize(sp: Int) {
        ReadSettingManager.setTextSize(sp)
        relayout()
    }

    /** ReadActivity stores the progress on every page change. */
    fun saveRecord() {}

    fun closeBook() {
        stopAutoPage()
        clearCache()
    }

    /** Shows a chapter whose content is fetched, at [progress] percent of its last page index. */
    protected fun show(c: BookChapter, progress: Int) {
        chapter = c
        listener?.onChapterChange(c)
        // State 3 covers both a locked chapter and an empty one. Layout then holds only the title
        // lines.
        state = if (c.isCanRead && !c.content.isNullOrEmpty()) 2 else 3
        layout()
        // Rounded, so that a progress saved as page * 100 / lastPage comes back to that page.
        pos = ((progress * (pages.size - 1) + 50) / 100).coerceIn(0, pages.size - 1)
        publish()
    }

    /** Lays the chapter out again (new size or text size), keeping the first char of the page. */
    internal fun relayout() {
        // Does nothing while loading or before any chapter; the next show lays the chapter out.
        if (chapter == null || state == 1) return
        // Read before layout, since layout replaces the pages.
        val at = getReadPosition()
        layout()
        // Picks the last page that starts at or before the old first char. With new pages starting
        // at 0, 900 and 1350, an old start of 1200 gives index 1.
        pos = pages.indexOfLast { (it.firstOrNull()?.start ?: 0) <= at }.coerceAtLeast(0)
        publish()
    }

    private fun publish() {
        listener?.onPageCountChange(pages.size)
        listener?.onPageChange(pos)
        view.invalidate()
    }

    private fun dp(v: Int) = v * view.resources.displayMetrics.density

    private fun layout() {
        val c = chapter ?: return
        val dm = view.resources.displayMetrics
        // An unmeasured view (size 0) lays out for the whole display.
        val w = (if (view.width > 0) view.width else dm.widthPixels) - dp(32)
        // The width leaves 16 dp on each side, the margin used in draw. The height leaves the
        // inset plus 72 dp for the title and the footer.
        val h = (if (view.height > 0) view.height else dm.heightPixels) - topInset - dp(72)
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ReadSettingManager.getTextSize().toFloat(), dm)
        // Title lines all get start 0, so they never count as offsets into the content.
        val lines = wrap(c.name, 0, w).mapTo(ArrayList()) { Line(it.text, 0) }
        if (state == 2) {
            var s = 0
            // s is the paragraph's offset in the content: its length plus the '\n'. "ab\ncd" gives
            // starts 0 and 3. An empty paragraph adds no line but still moves s by 1.
            for (p in c.content!!.split('\n')) {
                lines += wrap(p, s, w)
                s += p.length + 1
            }
        }
        // Lines per page = height / (1.5 * text size), at least 1; h 1500 px at 50 px text gives
        // 20. One empty page stands in for no lines, so pos 0 stays valid.
        pages = lines.chunked((h / (paint.textSize * 1.5f)).toInt().coerceAtLeast(1)).ifEmpty { listOf(listOf()) }
    }

    /** Breaks [t] into lines of width [w]: between words for lang_type 2, else between chars. */
    private fun wrap(t: String, base: Int, w: Float): List<Line> {
        val out = ArrayList<Line>()
        var i = 0
        while (i < t.length) {
            // breakText gives 0 when not even one char fits. Forcing at least 1 keeps the loop
            // moving.
            var n = paint.breakText(t, i, t.length, true, w, null).coerceAtLeast(1)
            if (words && i + n < t.length) {
                // The search starts at i + n, so a space right after the fitting chars counts;
                // trimEnd then drops it. With no space after i, the line is cut between chars.
                val sp = t.lastIndexOf(' ', i + n)
                if (sp > i) n = sp - i + 1
            }
            // The start is the offset before trimming, so it matches the char index in the
            // content.
            out += Line(t.substring(i, i + n).trimEnd(), base + i)
            i += n
        }
        return out
    }

    internal fun draw(canvas: Canvas) {
        val night = isNightMode
        canvas.drawColor(if (night) 0xFF161616.toInt() else 0xFFF4EEDD.toInt())
        paint.color = if (night) 0xFF7C7C7C.toInt() else 0xFF2B2B2B.toInt()
        small.color = paint.color
        small.textSize = dp(12)
        val m = dp(16)
        canvas.drawText(chapter?.name ?: "", m, topInset + dp(24), small)
        // The first baseline sits one text size below the 36 dp header. The 1.5 line step must
        // match the line count used in layout.
        var y = topInset + dp(36) + paint.textSize
        for (l in pages.getOrNull(pos) ?: listOf()) {
            canvas.drawText(l.text, m, y, paint)
            y += paint.textSize * 1.5f
        }
        y = view.height - dp(14)
        canvas.drawText("$battery%  " + DateFormat.format("HH:mm", System.currentTimeMillis()), m, y, small)
        val p = "${pos + 1}/${pages.size}"
        // Right-aligned so the page count ends at the same 16 dp margin.
        canvas.drawText(p, view.width - m - small.measureText(p), y, small)
    }
}
