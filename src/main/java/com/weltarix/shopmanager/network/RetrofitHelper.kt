package com.weltarix.shopmanager.network

import android.os.Handler
import android.os.Looper
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.network.api.BaiduApi
import com.weltarix.shopmanager.network.api.DownloadApi
import com.weltarix.shopmanager.network.api.RequestApi
import com.weltarix.shopmanager.network.download.JsDownloadListener

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit services. RequestApi talks to AccountManager's server address and is rebuilt when
 * that address changes. BaiduApi is a second host, used only to tell "our server is down" from
 * "the network is down".
 */
object RetrofitHelper {
    private const val BAIDU_URL = "https://www.baidu.com/"

    private val client = OkHttpClient()
    private var requestApi: RequestApi? = null
    private var requestApiUrl: String? = null

    /** Property form of getApi(). */
    val api: RequestApi
        @JvmName("api") get() = getApi()

    val baiduApi: BaiduApi by lazy {
        Retrofit.Builder()
                .baseUrl(BAIDU_URL)
                .client(client)
                // answers arrive on the main thread (ErrorHandler toasts them), as Retrofit does on Android
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(BaiduApi::class.java)
    }

    @Synchronized
    fun getApi(): RequestApi {
        val ip = AccountManager.getInstance().ip
        if (requestApi == null || ip != requestApiUrl) {
            requestApi = Retrofit.Builder()
                    .baseUrl(ip)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RequestApi::class.java)
            requestApiUrl = ip
        }
        return requestApi!!
    }

    /**
     * A DownloadApi whose response body reports to [listener]: onStartDownload(content length)
     * when the response arrives, then onProgress(bytes read so far) as the body is read.
     */
    fun getDownloadApi(listener: JsDownloadListener?): DownloadApi {
        val downloadClient = client.newBuilder()
                .addInterceptor { chain ->
                    val response = chain.proceed(chain.request())
                    val body = response.body()
                    if (body == null) response
                    else response.newBuilder().body(ProgressResponseBody(body, listener)).build()
                }
                .build()
        return Retrofit.Builder()
                .baseUrl(AccountManager.getInstance().ip)
                .client(downloadClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DownloadApi::class.java)
    }

    private class ProgressResponseBody(private val body: ResponseBody, private val listener: JsDownloadListener?) : ResponseBody() {
        private val source: BufferedSource by lazy {
            Okio.buffer(object : ForwardingSource(body.source()) {
                var totalRead = 0L

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    if (read != -1L) {
                        totalRead += read
                        listener?.onProgress(totalRead.toInt())
                    }
                    return read
                }
            })
        }

        init {
            listener?.onStartDownload(body.contentLength())
        }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source
    }
}
