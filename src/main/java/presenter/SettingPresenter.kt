package presenter

import com.tortetia.novel.UserInfo

class SettingPresenter<V> : BasePresenter<V>() {
    /** Cancels the session's account on the server (App.User.Cancel); cb runs while the screen lives. */
    fun deleteAccount(cb: (V, UserInfo) -> Unit) {
        // Sends no arguments beyond the session's own.
        api.cancelUser(args("App.User.Cancel")).toView(cb)
    }
}
