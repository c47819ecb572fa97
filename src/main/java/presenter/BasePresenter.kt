package presenter

import app.novel.api.NovelRequest
import io.reactivex.Observable
import network.ApiFactory
import network.request

/** A screen's presenter; view is the screen while it lives. */
open class BasePresenter<V> {
    /**
     * Set by the screen; toView replies are skipped while it is null.
     */
    var view: V? = null

    /**
     * Read on each use, so a changed baseUrl applies from the next call.
     */
    protected val api get() = ApiFactory.novelApi()

    /** The "data" header of a call to service for the session's user, with these arguments. */
    protected fun args(service: String, vararg values: Pair<String, Any>) =
        NovelRequest.createUserRequest(service).apply { values.forEach { add(it.first, it.second) } }.build()

    /** Delivers the reply with the view, and drops it once the view is gone; the call is sent either way. */
    protected fun <T : Any> Observable<T>.toView(onResult: (V, T) -> Unit) = request { r -> view?.let { onResult(it, r) } }
}
