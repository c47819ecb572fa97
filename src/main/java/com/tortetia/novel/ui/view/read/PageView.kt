/*
 * Draws the pages of a lazily created network page loader and turns taps into reading actions.
 * Only the release of a touch acts. A release in the middle third of the width goes to center. A
 * release in the left third turns back and one in the right third turns forward, and each is
 * reported to the touch listener only when the loader's turn succeeds.
 */
package com.tortetia.novel.ui.view.read

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import reader.NetPageLoader
import reader.PageLoader

/** Shows the current page of its loader; a tap in the middle third opens the menus, the sides turn. */
class PageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface TouchListener {
        fun onTouch(): Boolean
        fun prePage()
        fun center()
        fun cancel()
        fun nextPage()
    }

    private var loader: PageLoader? = null
    private var touch: TouchListener? = null

    /**
     * The first call decides isLangTypeTwo; later calls return the same loader.
     */
    fun getPageLoader(isLangTypeTwo: Boolean) = loader ?: NetPageLoader(this, isLangTypeTwo).also { loader = it }

    fun setTouchListener(l: TouchListener) {
        touch = l
    }

    override fun onDraw(canvas: Canvas) {
        loader?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        loader?.relayout()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_CANCEL) touch?.cancel()
        val l = loader
        // Every event is consumed so that the up event arrives; a cancel is reported and nothing
        // turns.
        if (e.action != MotionEvent.ACTION_UP || l == null) return true
        // With a width of 1080, third is 360: an x from 360 to 720 opens the menus.
        val third = (if (width > 0) width else resources.displayMetrics.widthPixels) / 3f
        when {
            e.x in third..2 * third -> touch?.center()
            // A listener that answers false blocks turning; with no listener the turn still
            // happens.
            touch?.onTouch() == false -> {}
            e.x < third -> if (l.turn(false)) touch?.prePage()
            l.turn(true) -> touch?.nextPage()
        }
        return true
    }
}
