/*
 * Holds the setting screen's views, each looked up once by id from the layout root when bind is
 * called. NovelBaseActivity finds bind by reflection and calls it with the root it inflated. Each
 * property is declared non-null, so bind throws if the root lacks any of these ids.
 */
package binding

import android.view.View
import android.widget.TextView
import com.tortetia.novel.R

/** The views of activity_setting that SettingActivity reads (written by hand: no Gradle view binding here). */
class SettingBinding private constructor(root: View) {
    val userSectionTitle: View = root.findViewById(R.id.user_section_title)
    val itemUserInfo: View = root.findViewById(R.id.item_user_info)
    val userInfoDivider: View = root.findViewById(R.id.user_info_divider)
    val itemAccount: View = root.findViewById(R.id.item_account)
    val accountDivider: View = root.findViewById(R.id.account_divider)
    val itemLanguage: View = root.findViewById(R.id.item_language)
    val itemClearCache: View = root.findViewById(R.id.item_clear_cache)
    /**
     * The one TextView here, typed as such so its text can be set, for example to a cache size.
     */
    val tvCacheSize: TextView = root.findViewById(R.id.tv_cache_size)
    val itemUserAgreement: View = root.findViewById(R.id.item_user_agreement)
    val itemUsageGuide: View = root.findViewById(R.id.item_usage_guide)
    val itemChildrenTerms: View = root.findViewById(R.id.item_children_terms)
    val itemUgcTerms: View = root.findViewById(R.id.item_ugc_terms)
    val itemActivityRules: View = root.findViewById(R.id.item_activity_rules)
    val itemAccountAgreement: View = root.findViewById(R.id.item_account_agreement)
    val itemPrivacyPolicy: View = root.findViewById(R.id.item_privacy_policy)
    val itemSignOut: View = root.findViewById(R.id.item_sign_out)
    val itemDeleteAccount: View = root.findViewById(R.id.item_delete_account)

    companion object {
        // @JvmStatic makes bind a real static method, which NovelBaseActivity needs for
        // getMethod("bind", View.class).invoke(null, root).
        @JvmStatic
        fun bind(root: View) = SettingBinding(root)
    }
}
