package network

import android.util.Log
import app.novel.api.NovelApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The client of the app's backend; setting baseUrl builds a new one on the next call. */
object ApiFactory {
    /**
     * The novel.server system property overrides the default address. Retrofit requires the URL to
     * end with "/".
     */
    var baseUrl = System.getProperty("novel.server") ?: "http://127.0.0.1:8080/"
        set(value) {
            field = value
            api = null
        }
    private var api: NovelApi? = null

    /**
     * The built client is kept until baseUrl changes.
     */
    fun novelApi() = api ?: Retrofit.Builder().baseUrl(baseUrl).client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(NovelApi::class.java).also { api = it }
}

/** Calls on the io thread and delivers on the main thread; a failure goes to onError, never a crash. */
fun <T : Any> Observable<T>.request(
    onError: (Throwable) -> Unit = { Log.w("ApiFactory", "request failed", it) },
    onNext: (T) -> Unit
): Disposable = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError)
