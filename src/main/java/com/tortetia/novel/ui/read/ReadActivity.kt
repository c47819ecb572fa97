/*
 * Runs the novel reading screen: it reads the novel and chapter ids from the launching intent,
 * takes a PageLoader from the PageView, and reacts to that loader's callbacks to save reading
 * progress, keep the chapter seek bar in step and decide whether the current chapter must be paid
 * for. Payment can go through a single-chapter purchase, recharge, VIP, batch purchase or
 * auto-pay, and these lead back to onPaySuccess or the user-info observer, which reopen the
 * current chapter or show the paywall again. payPending marks that a return from the recharge or
 * VIP screen should recheck the paywall. Menus, the setting dialog and the system bars are toggled
 * together, and refreshTheme recolors the collected text views and the hand-styled controls on
 * each night-mode change. pageController is created in getLayoutAfterView and set to null in
 * onDestroy, so most calls go through safe calls and do nothing while it is absent.
 */
package com.tortetia.novel.ui.read

import account.ReviewManager
import account.UserManager

import adapter.ReadMenuAdapter

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ListPopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.view.get

import base.BaseListAdapter

import brightness.BrightnessUtils

import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.db.entity.BookChapter
import com.tortetia.novel.entity.AutoPayChapter
import com.tortetia.novel.entity.BuyPercent
import com.tortetia.novel.fragment.rank.ReadChapterFragment
import com.tortetia.novel.ui.NovelBaseActivity
import com.tortetia.novel.ui.ReadEndActivity
import com.tortetia.novel.ui.RechargeActivity
import com.tortetia.novel.ui.VIPActivity
import com.tortetia.novel.ui.comment.CommentActivity
import com.tortetia.novel.ui.comment.ReportActivity
import com.tortetia.novel.ui.detail.NovelDetailActivity
import com.tortetia.novel.ui.view.read.PageView

import common.CommonUtils

import databinding.ActivityReadBinding

import dialog.AddBookshelfDialog
import dialog.BatchPayDialog
import dialog.CoinsNotEnoughDialog
import dialog.DownloadDialog
import dialog.OnConfirmListener

import ext.DimenUtils
import ext.NightModeUtils
import ext.SystemBarUtils

import kotlin.math.max

import presenter.ReadPresenter

import reader.NetPageLoader
import reader.PageLoader
import reader.ReadSettingManager
import reader.ScreenUtils
import reader.SettingDialog

class ReadActivity :
    NovelBaseActivity<ReadPresenter<ReadActivity>, ActivityReadBinding>(R.layout.activity_read) {
    /**
     * Used when the intent has no novel_id; it is also part of every stored-progress key below, so
     * a wrong id reads and writes another book's saved position.
     */
    var novelId = 1
    /**
     * Starts at 0 and is overwritten from the intent; a value of 0 makes getLayoutBeforeView
     * finish the screen. After that, onChapterChange keeps it equal to the chapter being shown,
     * and purchases, reports, the catalogue and read-time uploads all use it.
     */
    var chapterId = 0    //传过来的id
    var inBookshelf = true
    var fromBookshelf = false
    var bookmarked = false
    var moreMenuWindow: ListPopupWindow? = null
    var menuItems = ArrayList<String>()
    var menuAdapter: ReadMenuAdapter? = null
    private var topInAnimation: Animation? = null
    private var topOutAnimation: Animation? = null
    private var bottomInAnimation: Animation? = null
    private var bottomOutAnimation: Animation? = null
    /**
     * Current auto-page speed, sent to the loader when auto-paging starts from the setting dialog
     * and changed by the plus, minus and reset buttons.
     */
    var autoPageSpeed = 20
    /**
     * Chooses which bottom menu toggleMenu shows; set true when auto-paging starts and false when
     * the exit button is pressed.
     */
    var autoPagerMode = false
    var currentChapter: BookChapter? = null
    var pageController: PageLoader? = null
    /**
     * Book-level free flag from getBookIsFree; only the value 1 counts as free, both in isBookFree
     * and in the isFree field copied onto each chapter in onChapterChange.
     */
    var isFree = 0
    /**
     * canBuyNum and unitPrice both being 0 is read by the user-info observer as not loaded yet,
     * and it fetches them again.
     */
    var canBuyNum = 0
    var unitPrice = 0
    var chapterCoins = 0
    /**
     * Set before leaving for the recharge or VIP screen, including from the coins-short dialog;
     * the user-info observer acts on it once and clears it.
     */
    var payPending = false
    /**
     * 1 means auto-pay is on and 2 off; initBundle seeds it from the cached all-books switch and
     * the two auto-pay icons change it.
     */
    var autoPayMode = 2
    /**
     * Guards openReadEnd so the end screen opens once per visit; onResume clears it.
     */
    var endShown = false
    var readDuration = 0L
    /**
     * Set in getLayoutAfterView and used with endTime in reportReadTime to measure the whole
     * session in minutes.
     */
    var startTime = 0L
    var endTime = 0L

    /**
     * 阅读页需要保持亮屏
     */
    var wakeLock: PowerManager.WakeLock? = null
    var settingDialog: SettingDialog? = null
    /**
     * Built lazily, so it is created on first use (the catalogue button or refreshTheme) with the
     * chapterId of that moment; the same instance is reused afterwards and showChapterFragment
     * pushes the current ids into it. Lazy creation also means chapterClickListener, declared
     * below, is already initialized when the fragment receives it.
     */
    val chapterFragment: ReadChapterFragment by lazy {
        ReadChapterFragment.newInstance(
            chapterId,
            chapterClickListener
        )
    }
    val chapterClickListener: BaseListAdapter.OnItemClickListener<BookChapter> =
        object : BaseListAdapter.OnItemClickListener<BookChapter> {
            override fun onItemClick(sender: View, data: BookChapter, status: Int) {
                // status -1 is the bookmark case: the chapter is looked up in the NetPageLoader
                // and the bookmark icon is refreshed only when that chapter is the one being read;
                // with any other loader type the tap is ignored.
                if (status == -1) { //书签
                    ((pageController as? NetPageLoader) ?: return).findChapter(
                        data.id
                    )
                        ?.takeIf { currentChapter == it }?.apply {
                            updateBookMarkState(this)
                        }
                } else {
                    // Any other status opens the tapped chapter at its stored progress and pops
                    // the catalogue fragment off the back stack.
                    openChapter(data.id, data.progress)
                    supportFragmentManager.popBackStack()
                }
            }
        }
    /**
     * Passed to SettingDialog; choosing auto-paging closes the dialog and starts paging at the
     * current autoPageSpeed, and from then on toggleMenu shows the auto-pager menu instead of the
     * normal bottom menu.
     */
    val dialogClickListener = View.OnClickListener {
        autoPagerMode = true
        settingDialog?.dismiss()
        pageController?.startAutoPage(autoPageSpeed)
    }

    /**
     * Filled once by initThemeTextViews and recolored as a group by refreshTheme.
     */
    val textViews = mutableListOf<TextView>()

    /**
     * Ids of views whose colors refreshTheme sets one by one, kept out of textViews so the group
     * color does not overwrite them.
     */
    var excludeIds = mutableListOf<Int>()

    /**
     * Registered in getLayoutAfterView and unregistered in onDestroy; it forwards the battery
     * level and the once-a-minute time tick to the loader.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
                // The level extra defaults to 0 when the intent does not carry it.
                val level = intent.getIntExtra("level", 0)
                pageController?.updateBattery(level)
            } else if (intent.action == Intent.ACTION_TIME_TICK) {
                pageController?.updateTime()
            }
        }
    }

    /**
     * The exclusions must be added before searchTextView walks the layout, because they are
     * checked during the walk; the pay-layout controls and the guide view are excluded.
     */
    fun initThemeTextViews() {
        excludeIds.add(getBinding().guideView.id)
        excludeIds.add(getBinding().tvPayChapter.id)
        excludeIds.add(getBinding().tvOpenVip.id)
        excludeIds.add(getBinding().tvBatchPay.id)
        excludeIds.add(getBinding().tvBalance.id)
        excludeIds.add(getBinding().tvPayTip.id)
        excludeIds.add(getBinding().tvPayTitle.id)

        getBinding().layout.let { searchTextView(it) }
    }

    // 收集需要跟随日夜间模式变色的文字控件
    fun searchTextView(group: ViewGroup) {
        // Walks the view tree depth first; an excluded ViewGroup is skipped together with all its
        // children, and any other ViewGroup is searched recursively, so only TextViews outside the
        // excluded ids end up in textViews.
        for (i in 0 until group.childCount) {
            val view = group[i]
            if (!excludeIds.contains(view.id)) {
                if (view is TextView) {
                    textViews.add(view)
                } else if (view is ViewGroup) {
                    searchTextView(view)
                }
            }
        }
    }

    /**
     * Restores the saved position for the requested chapter and loads pricing info. It uses
     * chapterId and pageController, which getLayoutAfterView sets; while pageController is null,
     * openChapter does nothing.
     */
    override fun getLayoutBeforeView() {
        // Without a chapter id there is nothing to open, so the screen closes with an error toast;
        // the return keeps the rest from running on a finishing activity.
        if (chapterId == 0) {
            finish()
            CommonUtils.showToast(" error  bookId $novelId chapterId $chapterId")
            return
        }
        // Keys combine the user id, the novel id and a suffix, so each user and book keeps its own
        // saved chapter and progress.
        val chapterKey = UserManager.getUserId() + novelId + " chapterId"

        val savedChapterId = getMmkv()?.getInt(chapterKey, 0) ?: 0
        var progress = 0

        // Saved progress only belongs to the saved chapter; opening any other chapter starts at 0.
        // Example: saved chapter 12 with progress 40 passes 40 when chapter 12 is opened, and 0
        // when chapter 13 is opened.
        if (this.chapterId == savedChapterId) {

            val progressKey = UserManager.getUserId() + novelId + " chapterReadProgress"
            progress = getMmkv()?.getInt(progressKey, 0) ?: 0
        }

        // The progress value is the percentage written by onPageChange, passed as the source
        // argument.
        openChapter(this.chapterId, progress)

        // Both requests are asynchronous; until they answer, canBuyNum, unitPrice and isFree keep
        // their defaults, so an early onChapterChange can still see isFree as 0.
        getPresenter().getCanBuyNum(novelId) {
            canBuyNum = it.can_buy_num
            unitPrice = it.unit_price
        }
        getPresenter().getBookIsFree(novelId) { _, info ->
            isFree = info.is_free()
        }

        // Observes the shared batch-pay flag; a true value reloads the chapter through
        // onPaySuccess, and the flag is set back to false so the same value is not handled again
        // when it is next delivered.
        MyApplication.getInstance().getGlobalState().isBatchPay().observe(this) {
            if (it == true) {
                Log.e("xxxx", "pay batch")
                onPaySuccess()
                MyApplication.getInstance().getGlobalState().isBatchPay().setValue(false)
            }
        }
    }

    /**
     * Wrapper so callers need not null-check the loader; source defaults to 0, which is what each
     * reload after a payment passes.
     */
    fun openChapter(
        chapterId: Int,
        source: Int = 0
    ) {
        pageController?.openChapter(chapterId, source)
    }

    /**
     * Runs after a successful purchase: refreshes the account so the balance updates, clears the
     * loader cache and then reopens chapterId.
     */
    fun onPaySuccess() {
        UserManager.refreshUserInfo()
        pageController?.clearCache()
        openChapter(chapterId)
        // With auto-pay on, the server setting is sent again and, once it answers, the local
        // auto-pay record for this novel is stored as on.
        if (autoPayMode == 1) {
            getPresenter().setAutoPay(novelId, autoPayMode) {
                MyApplication.getInstance().getAutoPayDao().insert(AutoPayChapter(novelId, 1))
            }
        }
    }

    /**
     * Reads the intent, builds the loader and the setting dialog, and sets up the receiver,
     * brightness, wake lock, menus and cutout handling. pageController must exist before the
     * SettingDialog that receives it is built.
     */
    override fun getLayoutAfterView() {
        startTime = System.currentTimeMillis()
        // is_go_from_bookshelf is not set by start below, so launches through start get
        // fromBookshelf false.
        inBookshelf = intent.getBooleanExtra("is_bookshelf", false)
        fromBookshelf = intent.getBooleanExtra("is_go_from_bookshelf", false)
        novelId = intent.getIntExtra("novel_id", 1)
        val bookName = intent.getStringExtra("BOOK_NAME")
        this.chapterId = intent.getIntExtra("chapter_id", 0)
        initThemeTextViews()
        // The guide overlay shows only on this user's first read; the flag is written false right
        // away, so it does not show again even if the guide is never dismissed.
        getMmkv()?.let { mmkv ->
            val isFirstKey = UserManager.getUserId() + "is_first_read"
            if (mmkv.getBoolean(isFirstKey, true)) {
                getBinding().guideView.visibility = View.VISIBLE
            }
            mmkv.putBoolean(isFirstKey, false)
        }
        bookName?.let { getBinding().tvBookName.text = it }
        // The loader variant depends on isLangTypeTwo, which must run after novelId is read
        // because it looks up the book by that id.
        pageController = getBinding().pageView.getPageLoader(isLangTypeTwo())
        // The setting dialog receives the loader and the listener that starts auto-paging;
        // tvSetting later replaces this instance with a new one.
        settingDialog = SettingDialog(this, pageController, dialogClickListener)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        // ACTION_TIME_TICK is only delivered to receivers registered in code, and
        // ACTION_BATTERY_CHANGED is sticky, so registering here also delivers the current battery
        // level at once.
        registerReceiver(batteryReceiver, intentFilter)

        // Auto brightness restores the system default; otherwise the saved reading brightness is
        // applied.
        if (ReadSettingManager.getInstance().isBrightnessAuto()) {
            BrightnessUtils.setDefaultBrightness(this)
        } else {
            BrightnessUtils.setBrightness(this, ReadSettingManager.getInstance().getBrightness())
        }

        // The lock is only created here; onResume acquires it and onPause releases it, so it is
        // held only while this screen is in front.
        wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager)
            .newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "ireader:keep bright"
            )

        initMenuMargins()
        initMoreMenu()
        // Posted to the page view's queue, so closeMenus runs after the current setup finishes and
        // hides the system bars and any open menu.
        getBinding().pageView.post {
            closeMenus()
        }
        // From Android P, content may extend into the display cutout, and the cutout's safe top
        // inset is handed to the loader as topInset, followed by a redraw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
            getBinding().pageView.setOnApplyWindowInsetsListener { _, insets ->
                insets.displayCutout?.let { cutout ->
                    pageController?.topInset = cutout.safeInsetTop
                    getBinding().pageView.invalidate() //刷新一下
                }
                // Bottom menus are lifted by the system bottom inset each time insets are applied,
                // replacing the navigation-bar value set in initMenuMargins.
                updateMenuMargins(insets.systemWindowInsetBottom)
                // Returning consumed insets keeps them from being applied again further down the
                // view tree.
                insets.consumeSystemWindowInsets()
            }
        }
    }

    /**
     * Decides what to show when a chapter opens: readable chapters hide the paywall; locked ones
     * stop auto-paging, fill in balance and price, then buy, show the coins-short dialog or show
     * the paywall.
     */
    @SuppressLint("SetTextI18n")
    fun updatePayState(desChapter: BookChapter) {
        if (!desChapter.isCanRead) {  //不可读弹出购买弹窗
            pageController?.stopAutoPage()
            // The balance comes from the cached user info, so it is only as fresh as the last
            // user-info refresh.
            val balance =
                UserManager.getUserInfo().coins.toInt()
            val isAutoPay =
                MyApplication.getInstance().getAutoPayDao().findId(novelId).isAuto() == 1
            this.chapterCoins = desChapter.coins
            getBinding().tvBalance.text = getString(R.string.pay_balance) +
                    "$balance" + getString(R.string.read_pay_content_three)
            getBinding().tvPayChapter.text = getString(R.string.pay_chapter) +
                    "$chapterCoins " + getString(R.string.read_pay_content_three)

            // With auto-pay on, a price above the balance shows the coins-short dialog and
            // otherwise buyChapter runs; with auto-pay off, the paywall shows in both cases and
            // the recharge-exposure event is logged only when the price is above the balance.
            // Example: price 30, balance 20 and auto-pay on gives the dialog; with balance 50 the
            // chapter is bought at once.
            if (this.chapterCoins > balance) {
                if (isAutoPay) {
                    if (this.chapterCoins > balance) {
                        showCoinsNotEnoughDialog()
                    } else {
                        buyChapter()
                    }
                } else {
                    MyApplication.getTracker().onPayEvent("充值弹窗曝光")
                    getBinding().payLayout.visibility = View.VISIBLE
                }
            } else {
                if (isAutoPay) {

                    if (this.chapterCoins > balance) {
                        showCoinsNotEnoughDialog()
                    } else {
                        buyChapter()
                    }
                } else {
                    getBinding().payLayout.visibility = View.VISIBLE
                }
            }

        } else {

            getBinding().payLayout.visibility = View.GONE
        }
    }

    /**
     * Keeps the menu adapter's bookmark icon and the bookmarked flag in step; addBookmark returns
     * early while the flag is true.
     */
    fun updateBookMarkState(desChapter: BookChapter) {
        if (desChapter.isAddBookmark) {  //已经加入书签
            menuAdapter?.setBookmarked(true)
            bookmarked = true
        } else {
            menuAdapter?.setBookmarked(false)
            bookmarked = false
        }
    }

    /**
     * Called from onChapterChange for each chapter the loader moves to.
     */
    fun updateChapterState(desChapter: BookChapter) {
        updateBookMarkState(desChapter)
        updatePayState(desChapter)
    }

    /**
     * Buys chapterId, the chapter currently shown; on the status "success" the chapter reloads
     * through onPaySuccess, and the server's message is shown whatever the status.
     */
    fun buyChapter() {    //购买当前章节
        getPresenter().payChapter(chapterId) { _, result ->
            if (result.status == "success") onPaySuccess()
            CommonUtils.showToast(result.desc)
        }
    }

    /**
     * Confirm marks payPending and opens recharging for this chapter; cancel closes the reader.
     */
    fun showCoinsNotEnoughDialog() {
        CoinsNotEnoughDialog.show(this, object : OnConfirmListener {
            override fun onConfirm() {
                payPending = true
                MyApplication.getTracker().onPayEvent("书币不足弹窗-去充值点击量")
                RechargeActivity.start(
                    getActivity(),
                    novelId,
                    chapterId
                )
            }

            override fun onCancel() {
                finish()
            }
        })
    }

    /**
     * Sets the starting gaps: the top menu is padded by the status bar height and both bottom
     * menus get a bottom margin equal to the navigation bar height, converted to dp and back to
     * px.
     */
    fun initMenuMargins() {
        getBinding().topMenu.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0)
        val bottomH = ScreenUtils.pxToDp(ScreenUtils.getNavigationBarHeight())
        val bottomNavParams = getBinding().autoPagerMenu.layoutParams as? ViewGroup.MarginLayoutParams
        bottomNavParams?.bottomMargin = DimenUtils.toPx(bottomH)

        val seekBarParams = getBinding().readLlBottomMenu.layoutParams as? ViewGroup.MarginLayoutParams
        seekBarParams?.bottomMargin = DimenUtils.toPx(bottomH)
    }

    /**
     * Same margin update as initMenuMargins, but from the live bottom inset; the safe cast leaves
     * a margin unchanged when the layout params are not margin params.
     */
    fun updateMenuMargins(bottom: Int) {
        val bottomH = ScreenUtils.pxToDp(bottom)
        val bottomNavParams = getBinding().autoPagerMenu.layoutParams as? ViewGroup.MarginLayoutParams
        bottomNavParams?.bottomMargin = DimenUtils.toPx(bottomH)

        val seekBarParams = getBinding().readLlBottomMenu.layoutParams as? ViewGroup.MarginLayoutParams
        seekBarParams?.bottomMargin = DimenUtils.toPx(bottomH)
    }

    /**
     * Hides the system bars, then closes at most one thing: the top and bottom menus if shown,
     * otherwise the setting dialog. Returns true when something was closed; the page touch
     * listener returns the opposite value.
     */
    fun closeMenus(): Boolean {
        hideSystemBars()
        return when {
            getBinding().topMenu.visibility == View.VISIBLE -> {
                toggleMenu(true)
                true
            }

            settingDialog?.isShowing == true -> {
                settingDialog?.dismiss()
                true
            }
            else -> false
        }
    }

    /**
     * Loads the four slide animations once; the null check on topInAnimation makes later calls
     * return at once. The out animations are shortened to 200 ms.
     */
    fun initMenuAnim() {
        if (topInAnimation != null) {
            return
        }
        topInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_in)
        topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_out)
        bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in)
        bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out)
        topOutAnimation?.duration = 200L
        bottomOutAnimation?.duration = 200L
    }

    /**
     * Wires the controls and the loader's page-change listener; if pageController is still null
     * when this runs, the safe call installs no page-change listener and progress, seek bar and
     * paywall updates never arrive.
     */
    override fun initListener() {
        initAutoPagerMenu()
        getBinding().tvComment.setOnClickListener {
            // The comment screen needs the full novel detail, so it is fetched first and the
            // screen opens in the callback.
            getPresenter().getNovelDetail(novelId) { _, info ->
                CommentActivity.start(this, info)
            }
        }
        // Runs on each user-info update. It reloads pricing if it was never loaded, and when
        // payPending is set it handles the return from recharge or VIP.
        MyApplication.getInstance().getGlobalState().getUserInfo().observe(this) {
            if (canBuyNum == 0 && unitPrice == 0) {
                getPresenter().getCanBuyNum(novelId) {
                    canBuyNum = it.can_buy_num
                    unitPrice = it.unit_price
                }
            }
            // If the user is now VIP, the paywall is hidden and the chapter reopened without
            // buying; otherwise auto-pay buys at once and, without auto-pay, the paywall stays up
            // with the new balance. payPending is cleared in every case, so later user-info
            // updates skip this block.
            if (payPending) {
                CoinsNotEnoughDialog.dismissDialog()
                val user = UserManager.getUserInfo()

                getBinding().tvBalance.text =
                    getString(R.string.pay_balance) + user.coins + getString(R.string.read_pay_content_three)

                if (user.isVip) {
                    getBinding().payLayout.visibility = View.GONE

                    pageController?.clearCache()
                    openChapter(chapterId)
                } else {
                    val isAutoPay =
                        MyApplication.getInstance().getAutoPayDao().findId(novelId).isAuto() == 1
                    if (isAutoPay) {
                        getBinding().payLayout.visibility = View.GONE
                        buyChapter()
                    } else {
                        getBinding().payLayout.visibility = View.VISIBLE
                    }

                }

                payPending = false
            }
        }
        getBinding().guideView.setOnClickListener {
            it.visibility = View.GONE
        }
        // Opens the detail screen only when the reader came from the bookshelf; the reader
        // finishes in both cases.
        getBinding().ivDetail.setOnClickListener {
            if (fromBookshelf) {
                NovelDetailActivity.start(this, novelId)
            }
            finish()
        }
        getBinding().moreLayout.setOnClickListener {
            moreMenuWindow?.show()
        }
        getBinding().tvAddBookshelf.setOnClickListener {
            MyApplication.getTracker().onEvent("小说阅读页加入书架点击量")
            // Both branches update inBookshelf, set the shared refresh flag for the bookshelf list
            // and redraw the button, but only inside the callback of the removal dialog or the add
            // request.
            if (inBookshelf) {
                MyApplication.getInstance().getBookshelfHelper().showRemoveDialog(this, novelId.toString()) {
                    inBookshelf = false
                    MyApplication.getInstance().getGlobalState().isRefreashBookShelf().setValue(true)
                    refreshBookshelfButton()
                }
            } else {
                getPresenter().addBookshelf(novelId, chapterId) { _, _ ->
                    inBookshelf = true
                    MyApplication.getInstance().getGlobalState().isRefreashBookShelf().setValue(true)
                    refreshBookshelfButton()
                    CommonUtils.showToast(getString(R.string.add_bookshelf_s))
                }
            }
        }
        pageController?.setOnPageChangeListener(object : PageLoader.OnPageChangeListener {
            // A new page count resets the seek bar range to 0..maxPage-1 with the thumb at 0, and
            // writes the current chapter id with progress 0. Example: 10 pages gives max 9; a
            // chapter with one page or none gives max 0.
            override fun onPageCountChange(maxPage: Int) {
                val progressKey = UserManager.getUserId() + novelId + " chapterReadProgress"
                getBinding().chapterSeekBar.max = max(0, maxPage - 1)
                getBinding().chapterSeekBar.progress = 0
                // States 1 and 3 from getChapterPosState disable the seek bar; any other value,
                // including null, enables it.
                when (pageController?.getChapterPosState()) {
                    1 -> getBinding().chapterSeekBar.isEnabled = false
                    3 -> getBinding().chapterSeekBar.isEnabled = false
                    else -> getBinding().chapterSeekBar.isEnabled = true
                }
                getMmkv()?.putInt(UserManager.getUserId() + novelId + " chapterId",
                    chapterId)
                getMmkv()?.putInt(progressKey, 0)
            }

            // Saves progress as a whole percentage of the seek bar range. Example: page 3 with max
            // 9 stores 3*100/9 = 33, and page 9 stores 100. A max of 0 stores 0 and avoids
            // dividing by zero.
            override fun onPageChange(curPage: Int) { //改变对于进度保存
                val chapterKey = UserManager.getUserId() + novelId + " chapterId"
                getMmkv()?.putInt(chapterKey, chapterId)
                val progressKey = UserManager.getUserId() + novelId + " chapterReadProgress"
                val progress = if (getBinding().chapterSeekBar.max > 0) {
                    curPage * 100 / getBinding().chapterSeekBar.max
                } else {
                    0
                }
                getMmkv()?.putInt(progressKey, progress)
                getBinding().chapterSeekBar.post {
                    getBinding().chapterSeekBar.progress = curPage
                }
            }

            // Clicking the exit button runs the same handler as a user tap, leaving auto-pager
            // mode and closing the menus, and then the end screen opens; openReadEnd ignores
            // repeated calls.
            override fun onBookEnd() {
                getBinding().tvExitAutoPager.performClick()
                openReadEnd()
            }

            // The book-level free flag is copied onto the chapter before isCanRead is checked.
            override fun onChapterChange(desChapter: BookChapter) {
                desChapter.isFree = isFree == 1
                if (desChapter.isCanRead) {
                    getPresenter().preloadChapter(desChapter.id)
                }
                currentChapter = desChapter
                // chapterId must change before updateChapterState, because buyChapter, reached
                // from updatePayState, buys chapterId.
                chapterId = desChapter.id
                Log.e(
                    getLogTag(),
                    "onChapterChange: ${desChapter.id} ${desChapter.isCanRead}"
                )
                updateChapterState(desChapter)
            }

            override fun isBookFree(): Boolean {
                return isFree == 1
            }

            override fun onThemeChange() {
                refreshTheme()
            }
        })
        getBinding().chapterSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                if (getBinding().readLlBottomMenu.visibility == View.GONE) {
                    return
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Jumps only when the released position differs from the loader's page; releasing on
            // the current page does nothing.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val p = getBinding().chapterSeekBar.progress
                if (p == pageController?.getPagePos()) {
                    return
                } else {
                    pageController?.skipToPage(p)
                }
            }
        })
        getBinding().pageView.setTouchListener(object : PageView.TouchListener {
            override fun onTouch(): Boolean {
                return !closeMenus()
            }

            override fun prePage() {

            }

            // A tap in the center opens or closes the menus; the page-turn callbacks are left
            // empty.
            override fun center() {
                toggleMenu(true)
            }

            override fun cancel() {

            }

            override fun nextPage() {

            }

        })
        getBinding().tvCatalogue.setOnClickListener {  //目录
            toggleMenu(true)
            showChapterFragment()
        }
        getBinding().tvPreChapter.setOnClickListener {
            pageController?.skipPreChapter()
        }
        getBinding().tvNextChapter.setOnClickListener {
            pageController?.skipNextChapter()
        }
        // Flips the loader's night mode, then refreshTheme recolors the screen to match it.
        getBinding().tvNightMode.setOnClickListener { //夜间日间模式调用
            pageController?.let { it.setNightMode(!it.isNightMode) }
            refreshTheme()
        }
        getBinding().ivBack.setOnClickListener {
            onBackPressed()
        }
        // A new SettingDialog is built on each open, bound to the current pageController, with a
        // dismiss listener that hides the system bars again.
        getBinding().tvSetting.setOnClickListener {
            toggleMenu(false)
            settingDialog = SettingDialog(this, pageController,
                dialogClickListener)
            settingDialog?.setOnDismissListener { hideSystemBars() }
            hideSystemBars()
            settingDialog?.show()
        }
        // Reaches only the dialog instance that exists at this moment; dialogs built by tvSetting
        // set their own listener.
        settingDialog?.setOnDismissListener {
            hideSystemBars()
        }
        // With too few coins the tap goes to recharge and sets payPending, so the return is
        // handled by the user-info observer; otherwise the chapter is bought directly.
        getBinding().tvPayChapter.setOnClickListener {
            val user = UserManager.getUserInfo()
            val coins = user.coins.toInt()
            if (chapterCoins > coins) {
                payPending = true
                RechargeActivity.start(
                    getActivity(),
                    novelId,
                    chapterId
                )
                MyApplication.getTracker().onPayEvent("充值弹窗充值按钮点击量")
                return@setOnClickListener
            }
            buyChapter()
            MyApplication.getTracker().onPayEvent("确认订阅点击量")
        }
        // 点击进入VIP充值页
        getBinding().tvOpenVip.setOnClickListener {
            MyApplication.getTracker().onPayEvent("vip弹窗-开通vip点击量")
            VIPActivity.start(
                this,
                novelId,
                chapterId
            )
            // payPending lets the user-info observer hide the paywall and reopen the chapter if
            // the user is VIP on return.
            payPending = true
        }
        // Requires login. A can_buy_num of 0 only shows a toast; otherwise each buy_percent entry
        // is paired with the shared unit price and count for the dialog. Reloading on the
        // batch-pay flag is handled by the observer in getLayoutBeforeView.
        getBinding().tvBatchPay.setOnClickListener {//批量订阅
            if (UserManager.isLogin()) {
                getPresenter().getCanBuyNum(novelId) { numInfo ->
                    if (numInfo.can_buy_num == 0) {
                        CommonUtils.showToast(getString(R.string.no_can_buy_num))
                    } else {
                        val buyList = arrayListOf<BuyPercent>()
                        numInfo.buy_percent.iterator().forEach {
                            buyList.add(
                                BuyPercent(
                                    it.chapter_num,
                                    it.percent,
                                    numInfo.unit_price,
                                    numInfo.can_buy_num
                                )
                            )
                        }
                        BatchPayDialog.show(this, buyList, novelId, chapterId)
                    }
                }
            } else {
                toLogin()
            }
        }
        getBinding().ivAutoPayOff.setOnClickListener {//自动订阅
            MyApplication.getTracker().onPayEvent("自动购买勾选量")
            // Turning auto-pay on stores AutoPayChapter(novelId, 1) and turning it off stores
            // (novelId, 0), as onPaySuccess does for mode 1; isAuto() == 1 means on.
            autoPayMode = 1
            // The switch icons flip at once, before setAutoPay answers; the local record is
            // written only in the callback.
            getPresenter().setAutoPay(novelId, autoPayMode) {
                MyApplication.getInstance().getAutoPayDao().insert(AutoPayChapter(novelId, 1))
            }
            getBinding().ivAutoPayOn.visibility = View.VISIBLE
            getBinding().ivAutoPayOff.visibility = View.GONE
        }
        getBinding().ivAutoPayOn.setOnClickListener {//取消自动订阅
            autoPayMode = 2
            getPresenter().setAutoPay(novelId, autoPayMode) {
                MyApplication.getInstance().getAutoPayDao().insert(AutoPayChapter(novelId, 0))
            }
            getBinding().ivAutoPayOn.visibility = View.GONE
            getBinding().ivAutoPayOff.visibility = View.VISIBLE
        }
    }

    /**
     * Seeds autoPayMode from a per-user cached switch: 1 when it is set, 2 otherwise.
     */
    override fun initBundle(bundle: Bundle?) {
        autoPayMode =
            if (CommonUtils.getCache().getBoolean(UserManager.getUserId() + "open_all_auto_pay"))
                1
            else
                2

    }

    /**
     * Back closes things in order: the menus (or, in full-screen mode, leaves the screen), then
     * the setting dialog; with nothing open it asks to add the book when it is not on the shelf
     * and otherwise leaves.
     */
    override fun onBackPressed() {
        if (getBinding().topMenu.visibility == View.VISIBLE) {
            if (ReadSettingManager.getInstance().isFullScreen()) {
                if (!inBookshelf) {
                    showExitDialog()
                } else {
                    super.onBackPressed()
                }
            } else {
                toggleMenu(true)
            }
        } else if (settingDialog!!.isShowing) {
            settingDialog!!.dismiss()
        } else if (!inBookshelf) {
            showExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The receiver registered in getLayoutAfterView is removed, the book is closed and the loader
     * dropped, and the session time is reported last, using the last chapterId shown.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(batteryReceiver)
        pageController?.closeBook()
        pageController = null
        reportReadTime()
    }

    /**
     * Together with onResume this pairs each wake-lock acquire with a release; saveRecord stores
     * the loader's record each time the screen leaves the front.
     */
    override fun onPause() {
        super.onPause()
        wakeLock?.release()
        pageController?.saveRecord()
    }

    /**
     * The theme is reapplied on every resume, and endShown is cleared so the end screen can open
     * again after returning.
     */
    override fun onResume() {
        super.onResume()
        wakeLock?.acquire()
        updateTheme()
        endShown = false
    }

    /**
     * Picks one of four icons from shelf state and night mode, with the label taken from shelf
     * state only.
     */
    @SuppressLint("SetTextI18n")
    fun refreshBookshelfButton() {
        var icon = resources.getDrawable(R.mipmap.icon_bookshelf_b)
        var str = getString(R.string.add_to_bookshelf)
        if (inBookshelf) {
            icon = resources.getDrawable(R.mipmap.icon_yzsj)
            str = getString(R.string.already_bookshelf)
        }
        val isNight = pageController?.isNightMode == true
        if (isNight) {
            icon = if (inBookshelf)
                resources.getDrawable(R.mipmap.icon_yzsj_w) else
                resources.getDrawable(R.mipmap.icon_bookshelf_w)
        }
        getBinding().tvAddBookshelf.text = str
        getBinding().tvAddBookshelf.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
    }

    /**
     * The bookmarked check comes before the tracker event, so repeat taps are not counted, while a
     * tap with no current chapter is still counted before the null check returns.
     */
    fun addBookmark() {
        if (bookmarked) return //已经添加过了
        MyApplication.getTracker().onEvent("添加书签点击量")
        if (currentChapter == null) return
        pageController?.run {
            // Chapter id, position and top text are read from the loader when the tap happens,
            // before the request is sent.
            val bookmarkChapterId = getCurChapterId()
            val position = getReadPosition()
            val text = topText
            getPresenter().saveBookmark(bookmarkChapterId, position, text) { _, result ->
                Log.e(getLogTag(), "setListener: $result")
                CommonUtils.showToast(getString(R.string.bookmark_done))
                currentChapter?.apply {
                    // The reply may arrive after the reader moved on, so the chapter is marked
                    // bookmarked only when the current chapter still has the id that was saved.
                    if (bookmarkChapterId == id) {
                        set_is_bookmark(1)
                        updateBookMarkState(this)
                    }
                }
            }
        }
    }

    fun showSystemBars() {
        SystemBarUtils.showStatusBar(this)
        SystemBarUtils.showNavigationBar(this)
    }

    /**
     * Direction comes from the top menu's visibility. Closing hides the top menu and whichever
     * bottom menu autoPagerMode selects, and hides the system bars only when asked; opening shows
     * the system bars in every case.
     */
    fun toggleMenu(hideStatusBar: Boolean) {
        initMenuAnim()
        if (getBinding().topMenu.visibility == View.VISIBLE) {
            getBinding().topMenu.startAnimation(topOutAnimation)
            getBinding().topMenu.visibility = View.GONE
            if (autoPagerMode) {
                getBinding().autoPagerMenu.visibility = View.GONE
                getBinding().autoPagerMenu.startAnimation(bottomOutAnimation)
            } else {
                getBinding().readLlBottomMenu.visibility = View.GONE
                getBinding().readLlBottomMenu.startAnimation(bottomOutAnimation)
            }
            if (hideStatusBar) {
                hideSystemBars()
            }
        } else {
            if (autoPagerMode) {
                getBinding().autoPagerMenu.visibility = View.VISIBLE
                getBinding().autoPagerMenu.startAnimation(bottomInAnimation)
            } else {
                getBinding().readLlBottomMenu.visibility = View.VISIBLE
                getBinding().readLlBottomMenu.startAnimation(bottomInAnimation)
            }
            getBinding().topMenu.visibility = View.VISIBLE
            getBinding().topMenu.startAnimation(topInAnimation)
            showSystemBars()
        }
    }

    /**
     * Applies the loader's night mode to the catalogue fragment (creating it on first use), the
     * grouped text views, the menu adapter and each hand-styled control, and ends with
     * refreshBookshelfButton so its icon matches.
     */
    fun refreshTheme() {
        pageController?.let { controller ->
            chapterFragment.setNightMode(controller.isNightMode)
            val textColor = if (controller.isNightMode)
                resources.getColor(R.color.black_353535) else
                resources.getColor(R.color.c_5a5a5a)
            for (tv in textViews) {
                tv.setTextColor(textColor)
            }
            menuAdapter?.setNightMode(controller.isNightMode)
            if (controller.isNightMode) {
                getBinding().chapterSeekBar.progressDrawable =
                    resources.getDrawable(R.drawable.seekbar_bg_dark)
                getBinding().chapterSeekBar.thumb =
                    resources.getDrawable(R.drawable.shape_oval_656565)
                // NightModeUtils receives 1 in night mode and 0 in day mode.
                NightModeUtils.setMode(1)
                getBinding().ivDetail.setImageResource(R.mipmap.popup_xq_yj)
                getBinding().ivMore.setImageResource(R.mipmap.popup_gd_yj)
                getBinding().tvPayTitle.setTextColor(resources.getColor(R.color.c_5a5a5a))
                getBinding().tvBalance.setTextColor(resources.getColor(R.color.c_5a5a5a))
                getBinding().tvPayTip.setTextColor(resources.getColor(R.color.c_5a5a5a))
                getBinding().tvPayChapter.setTextColor(resources.getColor(R.color.C_771D25))
                getBinding().tvOpenVip.setTextColor(resources.getColor(R.color.C_510B0B))
                getBinding().tvBatchPay.setTextColor(resources.getColor(R.color.C_510B0B))
                getBinding().tvPayChapter.setBackgroundResource(R.drawable.shape_rect_stroke_771d25_22)
                getBinding().tvOpenVip.setBackgroundResource(R.drawable.shape_rect_771d25_22)
                getBinding().tvBatchPay.setBackgroundResource(R.drawable.shape_rect_771d25_22)
                getBinding().ivAutoPayOff.setImageResource(R.mipmap.novel_gb)
                getBinding().ivAutoPayOn.setImageResource(R.mipmap.novel_dk_h)

                getBinding().tvSize.setTextColor(resources.getColor(R.color.C_ababab))
                getBinding().tvMinus.setTextColor(resources.getColor(R.color.C_ababab))
                getBinding().tvPlus.setTextColor(resources.getColor(R.color.C_ababab))
                getBinding().tvMinus.setBackgroundResource(R.drawable.shape_rect_424242_left_12)
                getBinding().tvPlus.setBackgroundResource(R.drawable.shape_rect_424242_right_12)
                getBinding().tvSize.setBackgroundResource(R.color.C_252525)
                getBinding().ivBack.setImageResource(R.mipmap.popup_fh)
                getBinding().autoPagerMenu.setBackgroundColor(resources.getColor(R.color.black))
                getBinding().topMenu.setBackgroundColor(resources.getColor(R.color.black))
                getBinding().readLlBottomMenu.setBackgroundColor(resources.getColor(R.color.black))
                getBinding().tvNightMode.text = getString(R.string.bright)
                getBinding().tvNightMode.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.mipmap.icon_daytime_w),
                    null,
                    null)
                getBinding().tvCatalogue.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.mipmap.icon_catalogue_w),
                    null,
                    null)
                getBinding().tvSetting.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.mipmap.icon_set_w),
                    null,
                    null)

            } else {
                getBinding().chapterSeekBar.progressDrawable =
                    resources.getDrawable(R.drawable.seekbar_bg_bright)
                getBinding().chapterSeekBar.thumb =
                    resources.getDrawable(R.drawable.shape_oval_f7413c)
                NightModeUtils.setMode(0)
                getBinding().ivDetail.setImageResource(R.mipmap.popup_xq)
                getBinding().ivMore.setImageResource(R.mipmap.popup_gd)
                getBinding().tvPayTitle.setTextColor(resources.getColor(R.color.C_1A1A1A))
                getBinding().tvBalance.setTextColor(resources.getColor(R.color.C_1A1A1A))
                getBinding().tvPayTip.setTextColor(resources.getColor(R.color.C_B3B3B3))
                getBinding().tvPayChapter.setTextColor(resources.getColor(R.color.C_F52B3B))
                getBinding().tvOpenVip.setTextColor(resources.getColor(R.color.white))
                getBinding().tvBatchPay.setTextColor(resources.getColor(R.color.white))
                getBinding().tvPayChapter.setBackgroundResource(R.drawable.shape_rect_stroke_f52b3b_22)
                getBinding().tvOpenVip.setBackgroundResource(R.drawable.shape_rect_f52b3b_22)
                getBinding().tvBatchPay.setBackgroundResource(R.drawable.shape_rect_f52b3b_22)
                getBinding().ivAutoPayOff.setImageResource(R.mipmap.novel_g)
                getBinding().ivAutoPayOn.setImageResource(R.mipmap.novel_dk_l)

                getBinding().tvSize.setTextColor(resources.getColor(R.color.gray_9f9f9f))
                getBinding().tvMinus.setTextColor(resources.getColor(R.color.gray_9f9f9f))
                getBinding().tvPlus.setTextColor(resources.getColor(R.color.gray_9f9f9f))
                getBinding().tvMinus.setBackgroundResource(R.drawable.shape_rect_ebebeb_left_12)
                getBinding().tvPlus.setBackgroundResource(R.drawable.shape_rect_ebebeb_right_12)
                getBinding().tvSize.setBackgroundResource(R.color.gray_f7f7f7)
                getBinding().ivBack.setImageResource(R.mipmap.icon_back)
                getBinding().autoPagerMenu.setBackgroundColor(resources.getColor(R.color.white))
                getBinding().topMenu.setBackgroundColor(resources.getColor(R.color.white))
                getBinding().readLlBottomMenu.setBackgroundColor(resources.getColor(R.color.white))
                getBinding().tvNightMode.text = getString(R.string.dark)
                getBinding().tvNightMode.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.mipmap.icon_night_b),
                    null,
                    null)
                getBinding().tvCatalogue.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.mipmap.icon_catalogue_b),
                    null,
                    null)
                getBinding().tvSetting.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.mipmap.icon_set_b),
                    null,
                    null)

            }
        }
        refreshBookshelfButton()
    }

    fun updateTheme() {
        refreshTheme()
    }

    /**
     * Chooses the loader variant from the book's lang_type: 2 gives true, 0 defers to the
     * lang_type string resource, any other value gives false; a book missing from the repository
     * also defers to the resource.
     */
    fun isLangTypeTwo(): Boolean {
        MyApplication.getInstance().getGlobalState().getBookRepository().getBook(novelId)?.apply {
            return when (lang_type) {
                0 -> {
                    resources.getString(R.string.lang_type) == "2"
                }
                2 -> true
                else -> false
            }
        }
        return resources.getString(R.string.lang_type) == "2"
    }

    /**
     * Menu positions depend on review mode: in review the list is bookmark then report and
     * download is hidden; otherwise download comes first. The click handler below uses the same
     * flag to map positions.
     */
    fun initMoreMenu() {

        var isHideDownload: Boolean
        if (ReviewManager.isInReview()) {
            menuItems.add(resources.getString(R.string.add_bookmark))
            menuItems.add(resources.getString(R.string.report))
            isHideDownload = true
        } else {
            menuItems.add(resources.getString(R.string.download_novel))
            menuItems.add(resources.getString(R.string.add_bookmark))
            menuItems.add(resources.getString(R.string.report))
            isHideDownload = false
        }
        moreMenuWindow = getActivity()?.let { ListPopupWindow(it) }
        moreMenuWindow?.setBackgroundDrawable(null)
        moreMenuWindow?.width = DimenUtils.toPx(154)
        moreMenuWindow?.horizontalOffset = DimenUtils.toPx(-95)
        menuAdapter = ReadMenuAdapter(this, menuItems, isHideDownload)
        moreMenuWindow?.setAdapter(menuAdapter)
        moreMenuWindow?.anchorView = getBinding().menuAnchor
        moreMenuWindow?.isModal = true
        // Each position is matched against the item order built above, so changing that order
        // needs the matching when branches changed too; the window is dismissed after any click.
        moreMenuWindow?.setOnItemClickListener { _, _, position, _ ->
            if (isHideDownload) {
                when (position) {
                    0 -> {
                        addBookmark()
                    }
                    1 -> {
                        ReportActivity.start(
                            this@ReadActivity, chapterId, type = 3)
                    }
                    else -> {
                    }
                }
            } else {
                when (position) {
                    0 -> {
                        MyApplication.getTracker().onEvent("下载点击量")
                        if (UserManager.isLogin()) {
                            getPresenter().getCanBuyNum(novelId) { numInfo ->
                                if (numInfo.can_buy_num == 0) {
                                    CommonUtils.showToast(getString(R.string.no_can_buy_num))
                                } else {
                                    val buyList = arrayListOf<BuyPercent>()
                                    numInfo.buy_percent.iterator().forEach {
                                        buyList.add(
                                            BuyPercent(
                                                it.chapter_num,
                                                it.percent,
                                                numInfo.unit_price,
                                                numInfo.can_buy_num
                                            )
                                        )
                                    }
                                    // The download list gets one extra default BuyPercent after
                                    // the server entries, which the batch-pay list does not.
                                    buyList.add(BuyPercent())
                                    DownloadDialog.show(this, buyList, novelId, chapterId)
                                }
                            }
                        } else {
                            toLogin()
                        }
                    }
                    1 -> {
                        addBookmark()
                    }
                    2 -> {
                        ReportActivity.start(
                            this@ReadActivity, chapterId, type = 3)
                    }
                    else -> {
                    }
                }
            }
            moreMenuWindow?.dismiss()
        }
    }

    /**
     * Wires the auto-pager controls. The exit button closes the menus, leaves auto-pager mode and
     * stops the loader's paging, and onBookEnd reuses it through performClick.
     */
    fun initAutoPagerMenu() {
        getBinding().tvExitAutoPager.setOnClickListener {  //点击阅读
            // closeMenus runs while autoPagerMode is still true, so toggleMenu hides the
            // auto-pager menu rather than the normal bottom menu.
            closeMenus()
            autoPagerMode = false
            pageController?.stopAutoPage()
        }

        // 加号
        getBinding().tvPlus.setOnClickListener {
            // Auto-page speed stays between 15 and 30, with 20 as the reset value.
            if (autoPageSpeed < 30) {
                autoPageSpeed += 1
                getBinding().tvSize.text = "$autoPageSpeed"
                pageController?.setAutoPageSpeed(autoPageSpeed)
            }
        }

        // 减号
        getBinding().tvMinus.setOnClickListener {
            if (autoPageSpeed > 15) {
                autoPageSpeed -= 1
                getBinding().tvSize.text = "$autoPageSpeed"
                pageController?.setAutoPageSpeed(autoPageSpeed)
            }
        }
        // 还原
        getBinding().tvReset.setOnClickListener {
            autoPageSpeed = 20
            getBinding().tvSize.text = "$autoPageSpeed"
            pageController?.setAutoPageSpeed(autoPageSpeed)
        }
    }

    /**
     * The fragment is added inside fragmeLayout and pushed on the back stack, which is the entry
     * chapterClickListener pops after a chapter is chosen.
     */
    fun showChapterFragment() {
        val simpleName = chapterFragment.javaClass.simpleName
        chapterFragment.setNovelId(novelId)
        chapterFragment.setChapterId(chapterId)
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmeLayout, chapterFragment, simpleName)
            .addToBackStack(simpleName).commit()
    }

    /**
     * endShown is set before starting the end screen, so a second book-end callback before
     * onResume is ignored.
     */
    fun openReadEnd() {
        if (endShown) {
            return
        }
        endShown = true
        val intent =
            Intent(this, ReadEndActivity::class.java)
        intent.putExtra("novel_id", novelId)
        intent.putExtra("chapter_id", chapterId)
        startActivity(intent)
    }

    /**
     * Reports only for logged-in users and sessions of at least one whole minute, with minutes
     * rounded down. Example: 90 s gives 1 and is sent, 59 s gives 0 and is not. Start and end are
     * sent in seconds.
     */
    fun reportReadTime() {
        if (UserManager.isLogin()) {
            endTime = System.currentTimeMillis()
            val read_time = (endTime - startTime) / 1000 / 60
            if (read_time >= 1) {
                getPresenter().uploadReadTime(chapterId, novelId, read_time, startTime / 1000, endTime / 1000) { _, _ ->

                }
            }
        }
    }

    /**
     * Result "0" leaves without adding; "1" adds the book and leaves once the add call answers;
     * any other result keeps the reader open.
     */
    fun showExitDialog() {
        AddBookshelfDialog.show(getActivity()) {
            if (it == "0") {
                finish()
            } else if (it == "1") {
                getPresenter().addBookshelf(novelId, chapterId) { _, _ ->
                    inBookshelf = true
                    MyApplication.getInstance().getGlobalState().isRefreashBookShelf().setValue(true)
                    refreshBookshelfButton()
                    CommonUtils.showToast(getString(R.string.add_bookshelf_s))
                    finish()
                }
            }
        }
    }

    fun hideSystemBars() {
        SystemBarUtils.hideSystemBar(this)
    }

    companion object {
        /**
         * Puts the four extras that getLayoutAfterView reads; bookName defaults to an empty
         * string, which still replaces the book-name label because the extra is present.
         */
        fun start(
            context: Context,
            novelId: Int,
            chapterId: Int,
            bookName: String = "",
            isBookshelf: Boolean = false
        ) {
            val intent = Intent(context, ReadActivity::class.java)
            intent.putExtra("chapter_id", chapterId)
            intent.putExtra("BOOK_NAME", bookName)
            intent.putExtra("novel_id", novelId)
            intent.putExtra("is_bookshelf", isBookshelf)
            context.startActivity(intent)
        }
    }

}
