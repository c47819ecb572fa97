package account

import app.novel.api.NovelRequest
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tortetia.novel.MyApplication
import com.tortetia.novel.UserInfo
import network.ApiFactory
import network.request

/** The session of the user, a guest or a signed-in account, kept across starts. */
object UserManager {
    private const val KEY = "user_info"

    fun getUserInfo(): UserInfo {
        // Empty when nothing is stored or after loadUserInfo cleared it.
        val json = MMKV.defaultMMKV().getString(KEY, "")
        // In that case the user is a default UserInfo: empty id and token, 0 coins.
        return if (json.isEmpty()) UserInfo() else Gson().fromJson(json, UserInfo::class.java)
    }

    fun getUserId() = getUserInfo().id

    fun getToken() = getUserInfo().token

    /**
     * A session without an id counts as signed out.
     */
    fun isLogin() = getUserId().isNotEmpty()

    /** Stores the user; a reply without a token keeps the session's token. */
    fun save(info: UserInfo) {
        // Example: stored token "t1" with a reply that has an empty token keeps "t1".
        if (info.token.isEmpty()) info.token = getToken()
        MMKV.defaultMMKV().putString(KEY, Gson().toJson(info))
    }

    /**
     * Loads the user again. The account belongs to the sign-in service: once it holds no user
     * (signed out or deleted), the stored session is dropped and the next launch starts a guest.
     */
    fun loadUserInfo() {
        if (FirebaseAuth.getInstance().currentUser == null) {
            MMKV.defaultMMKV().putString(KEY, "")
        }
    }

    /** Fetches the user's balance and VIP state, stores them and publishes them. */
    fun refreshUserInfo() {
        ApiFactory.novelApi().getUserInfo(NovelRequest.createUserRequest("App.User.GetUserInfo").build()).request {
            // Saved first, so later getUserInfo calls (such as PayDialog's balance) see the new
            // coins.
            save(it)
            MyApplication.getInstance().getGlobalState().getUserInfo().value = it
        }
    }
}
