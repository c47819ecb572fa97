/*
 * createUserRequest builds the argument set for user-scoped calls. It constructs a NovelRequest
 * with the app's version code and the fixed OS type "android", then adds the user id, the token,
 * the fixed channel "google" and the locale's lang_type string, in that order. build() only defers
 * to RequestArgs.
 */
package app.novel.api

import util.VersionUtil

import account.UserManager

import com.android.baselib.network.protocol.RequestArgs
import com.tortetia.novel.MyApplication
import com.tortetia.novel.R

class NovelRequest(service: String, version_code: Int, osType: String)
    : RequestArgs(service, version_code, osType) {
    override fun build():String {
        return super.build()
    }

    companion object {
        fun createUserRequest(service: String):NovelRequest {
            val req = NovelRequest(
                service,
                VersionUtil.getVersionCode(MyApplication.getInstance()),
                "android"
            )
            req.add("user_id", UserManager.getUserId())
            req.add("token", UserManager.getToken())
            req.add("channel", "google")
            req.add("lang_type", MyApplication.getInstance().getLocaleContext()
                .getString(R.string.lang_type))

            return req
        }
    }
}
