package presenter

/** A screen's presenter; view is the screen while it lives. */
open class BasePresenter<V> {
    var view: V? = null
}
