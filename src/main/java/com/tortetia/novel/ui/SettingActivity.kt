/*
 * Settings screen that shows the user section only when the stored user id is non-empty, and
 * re-reads the cache size on every resume. It connects each row to an action in setListener. Legal
 * and guide rows open WebActivity with a page address built from the app version name and the
 * locale's lang_type string. Sign-out and account deletion run the same steps in the same order:
 * hide the user rows, sign out of FirebaseAuth, publish an empty UserInfo and a bookshelf-refresh
 * flag to the global state, then reload the user through UserManager and publish that user.
 * Picking a language clears the task and restarts it at LaunchActivity.
 */
package com.tortetia.novel.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import util.VersionUtil
import binding.SettingBinding
import com.bumptech.glide.Glide
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R
import com.tortetia.novel.UserInfo
import com.tortetia.novel.WebActivity
import com.tortetia.novel.entity.TextItem
import com.tortetia.novel.entity.TextItemClickListener
import com.tortetia.novel.ui.launch.LaunchActivity
import dialog.AccountHelper
import dialog.OnConfirmListener
import dialog.TextItemDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import manager.ConfigManager
import account.UserManager
import presenter.SettingPresenter
import util.CacheUtil
import util.NavigationHelper

/**
 * Overrides the hooks of NovelBaseActivity, which also supplies getBinding, getPresenter and
 * getActivity.
 */
class SettingActivity : NovelBaseActivity<SettingPresenter<SettingActivity>, SettingBinding>(R.layout.activity_setting) {

    /**
     * Lets itemClickListener dismiss the open dialog. It is null until showLanguageDialog first
     * runs, and each call replaces it with a new dialog.
     */
    var languageDialog: TextItemDialog? = null
    override fun initView() {
        this.initTitle(getString(R.string.settings))
        // 如果关闭语言切换功能，就隐藏掉语言一栏
        if (ConfigManager.getInstance().isCloseLanguageSwitch) {
            this.getBinding().itemLanguage.visibility = View.GONE
        }
    }

    /**
     * No intent extras are read.
     */
    override fun initParams(intent: Bundle?) {

    }
    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, not only on first creation, so the label stays
        // current.
        updateCacheSize()
    }
    override fun setListener() {
        // This row calls startSignIn, which signs the user out rather than in.
        this.getBinding().itemSignOut.setOnClickListener {
            startSignIn(it)
        }
        this.getBinding().itemDeleteAccount.setOnClickListener {
            deleteAccount(it)
        }
        this.getBinding().itemAccountAgreement.setOnClickListener {
            openAccountAgreement(it)
        }
        this.getBinding().itemActivityRules.setOnClickListener {
            openActivityRules(it)
        }
        this.getBinding().itemUgcTerms.setOnClickListener {
            openUgcTerms(it)
        }
        this.getBinding().itemChildrenTerms.setOnClickListener {
            openChildrenTerms(it)
        }
        this.getBinding().itemUsageGuide.setOnClickListener {
            openUsageGuide(it)
        }
        this.getBinding().itemUserAgreement.setOnClickListener {
            openUserAgreement(it)
        }
        this.getBinding().itemClearCache.setOnClickListener {
            clearCache(it)
        }
        this.getBinding().itemPrivacyPolicy.setOnClickListener {
            openPrivacyPolicy(it)
        }
        this.getBinding().itemAccount.setOnClickListener {
            openAccount(it)
        }
        this.getBinding().itemLanguage.setOnClickListener {
            onLanguageClick(it)
        }
        this.getBinding().itemUserInfo.setOnClickListener {
            openUserInfo(it)
        }
    }
    override fun initData() {
        // An empty id means no user is signed in, so the profile title, user info row, account row
        // and their dividers are hidden; otherwise they are shown. The sign-out and delete rows
        // are never changed here.
        val uid = UserManager.getUserInfo().id
        if (uid.isEmpty()) {
            this.getBinding().userSectionTitle.visibility = View.GONE
            this.getBinding().itemUserInfo.visibility = View.GONE
            this.getBinding().itemAccount.visibility = View.GONE
            this.getBinding().userInfoDivider.visibility = View.GONE
            this.getBinding().accountDivider.visibility = View.GONE
        } else {
            this.getBinding().userSectionTitle.visibility = View.VISIBLE
            this.getBinding().itemUserInfo.visibility = View.VISIBLE
            this.getBinding().itemAccount.visibility = View.VISIBLE
            this.getBinding().userInfoDivider.visibility = View.VISIBLE
            this.getBinding().accountDivider.visibility = View.VISIBLE
        }

    }
    fun updateCacheSize() {
        // CacheUtil returns the size already formatted as display text.
        this.getBinding().tvCacheSize.text = CacheUtil.getCacheSize(getActivity())
    }
    /**
     * 点击，调整语言设置
     */
    fun onLanguageClick(view: View) {
        showLanguageDialog()
    }
    fun showLanguageDialog() {
        // The list is rebuilt on every call: two language rows whose tag, plus a value on the
        // first row, are passed to changeLanguage, and a gray cancel row with an empty tag.
        val items = ArrayList<TextItem>()
        items.add(TextItem("繁体中文", itemClickListener, "zh", value = "HK"))
        items.add(TextItem("English", itemClickListener, "en"))
        items.add(TextItem(getString(R.string.cancel), itemClickListener, "", R.color.gray_9f9f9f))
        languageDialog = TextItemDialog(this, items)
        languageDialog!!.show()
    }
    /**
     * This listener is created with the activity, before any dialog exists, so it reaches the
     * dialog through the nullable field.
     */
    val itemClickListener = object : TextItemClickListener{
        override fun click(item: TextItem) {
            languageDialog?.dismiss()
            // A null or empty tag marks the cancel row: the dialog closes and nothing else
            // happens.
            if (item.tag == null || item.tag!!.isEmpty()){
                return
            }
            NavigationHelper.changeLanguage(getActivity(), item.tag, item.value)
            // 跳转回启动页，重启各个页面
            val homeIntent = Intent(getActivity(), LaunchActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, so
            // all screens are rebuilt under the new language instead of staying in the back stack.
            homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            getActivity().startActivity(homeIntent)
        }
    }

    fun openUserInfo(view: View) {
        startActivity(Intent(this, UserInfoActivity::class.java))
    }
    /**
     * 删除账号
     */
    fun deleteAccount(view: View) {
        // AccountHelper asks for confirmation first; only onConfirm acts, and onCancel does
        // nothing.
        AccountHelper.show(this, object : OnConfirmListener{

            override fun onConfirm() {
                // 删除数据
                AuthUI.getInstance().delete(this@SettingActivity).addOnCompleteListener {
                    getBinding()
                        .itemSignOut.visibility = View.GONE
                    getBinding()
                        .itemDeleteAccount.visibility = View.GONE
                    getBinding()
                        .userSectionTitle.visibility = View.GONE
                    getBinding()
                        .itemUserInfo.visibility = View.GONE
                    getBinding()
                        .itemAccount.visibility = View.GONE
                    getBinding()
                        .userInfoDivider.visibility = View.GONE
                    getBinding()
                        .accountDivider.visibility = View.GONE


                    FirebaseAuth.getInstance().signOut()
                    // The presenter's deleteAccount call comes next. Its two callback arguments
                    // are ignored, and the global state is reset only when the callback fires.
                    getPresenter().deleteAccount { _, _ ->
                        MyApplication.getInstance().getGlobalState()
                            .userInfo.setValue(UserInfo())
                        MyApplication.getInstance().getGlobalState()
                            .isRefreashBookShelf.setValue(true)
                        // 获取用户登录信息
                        UserManager.loadUserInfo()
                        // The empty UserInfo is published first, so observers see the signed-out
                        // state before the reloaded user replaces it.
                        MyApplication.getInstance().getGlobalState()
                            .userInfo.setValue(UserManager.getUserInfo())
                    }
                }
            }

            override fun onCancel() {
            }
        })
    }

    fun clearCache(view: View) {
        // Glide requires disk-cache clearing off the main thread, so it runs in a coroutine on
        // GlobalScope's default dispatcher and then switches back to the UI thread to update the
        // screen.
        GlobalScope.launch {
            Glide.get(MyApplication.getInstance()).clearDiskCache()
            // If getActivity yields null, neither the label update nor the toast happens.
            val activity: Activity? = getActivity()
            activity?.runOnUiThread{ showCacheCleared() }
        }
    }
    private fun showCacheCleared() {
        // A fixed text is shown instead of re-reading the size through CacheUtil.
        this.getBinding().tvCacheSize.text = "0kb"
        // The toast uses the application context rather than this activity.
        val toast = Toast.makeText(MyApplication.getInstance(), getString(R.string.clear_cache_done), Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun startSignIn(view: View) {
        // AuthUI sign-out is asynchronous. onSignInResult runs on completion and clears the UI and
        // state whatever the task's outcome.
        AuthUI.getInstance().signOut(getActivity()).addOnCompleteListener {
            onSignInResult(it)
        }
    }
    fun openAccount(view: View) {
        startActivity(Intent(this, AccountActivity::class.java))
    }
    fun openUserAgreement(view: View) {
        // All web pages share one query pattern: an s parameter that names the page, the version
        // name, and lang_type. lang_type is read from the locale context, not from this activity,
        // so the page follows the chosen app language.
        WebActivity.start(this, getString(R.string.user_agreement), "http://www.storyhub.example/?s=App.Agreement.Index&company=StoryHub&name=" + VersionUtil.getVersionName(this)
                + "&lang_type=" + MyApplication.getInstance().getLocaleContext().getString(R.string.lang_type))
    }
    fun openUsageGuide(view: View) {
        WebActivity.start(this@SettingActivity, getString(R.string.set_instructions_for_use), "http://www.storyhub.example/?s=App.Guide.Index&company=StoryHub&name=" + VersionUtil.getVersionName(this)
                + "&lang_type=" + MyApplication.getInstance().getLocaleContext().getString(R.string.lang_type))
    }
    fun openChildrenTerms(view: View) {
        WebActivity.start(this@SettingActivity, getString(R.string.set_novel_reader_children), "http://www.storyhub.example/?s=App.Agreement.Children&company=StoryHub&name=" + VersionUtil.getVersionName(this)
                + "&lang_type=" + MyApplication.getInstance().getLocaleContext().getString(R.string.lang_type))
    }
    fun openUgcTerms(view: View) {
        WebActivity.start(this@SettingActivity, getString(R.string.set_ugc_terms), "http://www.storyhub.example/?s=App.Agreement.Ugc&company=StoryHub&name=" + VersionUtil.getVersionName(this)
                + "&lang_type=" + MyApplication.getInstance().getLocaleContext().getString(R.string.lang_type))
    }
    fun openActivityRules(view: View) {
        WebActivity.start(this@SettingActivity, getString(R.string.set_general_rules_for_activities), "http://www.storyhub.example/?s=App.Agreement.Activity&company=StoryHub&name=" + VersionUtil.getVersionName(this)
                + "&lang_type=" + MyApplication.getInstance().getLocaleContext().getString(R.string.lang_type))
    }
    fun openAccountAgreement(view: View) {
        WebActivity.start(this@SettingActivity, getString(R.string.set_account_agreement), "http://www.storyhub.example/?s=App.Agreement.Account&company=StoryHub&name=" + VersionUtil.getVersionName(this)
                + "&lang_type=" + MyApplication.getInstance().getLocaleContext().getString(R.string.lang_type))
    }
    fun openPrivacyPolicy(view: View) {
        WebActivity.start(this, getString(R.string.privacy_policy), "http://www.storyhub.example/?s=App.Privacy.Index&company=StoryHub&name=" + VersionUtil.getVersionName(this)
                + "&lang_type=" + MyApplication.getInstance().getLocaleContext().getString(R.string.lang_type))
    }
    /**
     * Hides the same rows that initData hides for an empty id. It also hides the sign-out and
     * delete rows, which initData never changes.
     */
    fun onSignInResult(result: Task<Void>) {
        this.getBinding()
            .itemSignOut.visibility = View.GONE
        this.getBinding()
            .itemDeleteAccount.visibility = View.GONE
        this.getBinding()
            .userSectionTitle.visibility = View.GONE
        this.getBinding()
            .itemUserInfo.visibility = View.GONE
        this.getBinding()
            .itemAccount.visibility = View.GONE
        this.getBinding()
            .userInfoDivider.visibility = View.GONE
        this.getBinding()
            .accountDivider.visibility = View.GONE


        // Clears FirebaseAuth's current user directly, in addition to the AuthUI sign-out that led
        // here.
        FirebaseAuth.getInstance().signOut()
        MyApplication.getInstance().getGlobalState()
            .userInfo.setValue(UserInfo())
        MyApplication.getInstance().getGlobalState()
            .isRefreashBookShelf.setValue(true)
        // 获取用户登录信息
        UserManager.loadUserInfo()
        // The user is published again after loadUserInfo. The bookshelf flag is already set by
        // then, so a refresh can see the reloaded user.
        MyApplication.getInstance().getGlobalState()
            .userInfo.setValue(UserManager.getUserInfo())

    }
}
