package presenter

import app.novel.api.NovelRequest
import com.tortetia.novel.UserInfo
import network.ApiFactory
import network.request

class SettingPresenter<V> : BasePresenter<V>() {
    /** Cancels the session's account on the server (App.User.Cancel); cb runs while the screen lives. */
    fun deleteAccount(cb: (V, UserInfo) -> Unit) {
        ApiFactory.novelApi().cancelUser(NovelRequest.createUserRequest("App.User.Cancel").build()).request { info ->
            view?.let { cb(it, info) }
        }
    }
}
