/*
 * Downloads an update package over a Retrofit stream into the app's external Downloads folder,
 * shows its progress in a notification, then opens the system installer on it. updateApp checks
 * whether a file for the version name already exists and installs it directly; otherwise it wraps
 * the caller's listener so that every callback also updates or removes the notification, and then
 * starts download. The notification manager, listener, notification id and maxLength are shared
 * fields written by updateApp and its listener and read by the notification and pipeline code.
 * updateApp must therefore run before stopDownload, whose disposable is lateinit. A second path
 * uses the system DownloadManager and polls it on a timer to drive a ProgressBar.
 */
package com.weltarix.shopmanager.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import android.util.Log
import android.widget.ProgressBar

import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.bean.AppVersionData
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.network.download.JsDownloadListener
import com.weltarix.shopmanager.util.JKFile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Timer
import java.util.TimerTask

object AppUpdateManager {
    // 使用 Notification 实现应用内升级包下载、安装及取消
    private lateinit var downloadDisposable: Disposable
    var downloadVersion: String? = null
    /**
     * Set by updateApp, handed to RetrofitHelper.getDownloadApi, and called by the download
     * pipeline on success or failure.
     */
    var listener: JsDownloadListener? = null
    private const val APP_UPDATE_APK = ".apk"
    // 声明 NotificationManager
    var mNotificationManager: NotificationManager? = null
    /**
     * Taken from the first builder's hashCode; later updates and cancels reuse it, so they all act
     * on one notification.
     */
    var notificationId = 0
    var notification: Notification? = null
    /**
     * Total length from onStartDownload, kept so that progress updates, which carry only a
     * progress value, keep the same maximum.
     */
    var maxLength = 0
    // 使用ProgressDialog弹出下载进度条(弃用)
    var dialog: ProgressDialog? = null
    var downloadManager: DownloadManager? = null
    var downloadId: Long? = null

    /**
     * Returns true once an install is launched or a download is subscribed, and false if anything
     * throws synchronously, such as getApkPath rejecting the path; later download errors arrive
     * only through onFail.
     */
    @JvmStatic fun updateApp(activity: Activity, appData: AppVersionData, downloadListener: JsDownloadListener): Boolean {
        return try {
            if (isDownloaded(appData, activity))
                installApk(activity, getApkPath(activity, appData.versionName))
            else {
                // Must be assigned before download starts, because the notification code skips
                // posting through safe calls while this is null.
                mNotificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                listener = object : JsDownloadListener {
                    override fun onSuccess() {
                        downloadListener.onSuccess()
                    }

                    override fun onStartDownload(length: Long) {
                        maxLength = length.toInt()
                        // isFirst set to true makes showDownloadNotification pick the notification
                        // id for this download.
                        showDownloadNotification(activity, appData, length.toInt(), 0, true)
                        downloadListener.onStartDownload(length)
                    }

                    override fun onProgress(progress: Int) {
                        showDownloadNotification(activity, appData, maxLength, progress, false)
                        downloadListener.onProgress(progress)
                    }

                    override fun onFail(errorInfo: String?) {
                        Log.e("TAG", "onFail" + errorInfo)
                        val systemService = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Removes the progress notification by the shared id, so no stale bar
                        // remains after a failure.
                        systemService.cancel(notificationId)
                        downloadListener.onFail(errorInfo)
                    }
                }
                download(activity, appData)
            }
            true
        }catch (e:Throwable){
            false
        }
    }

    /**
     * Rebuilds the whole notification on every call; setOnlyAlertOnce keeps repeated updates under
     * the same id from alerting again, and on Android O and later the silent "download" channel is
     * registered before posting.
     */
    private fun showDownloadNotification(activity: Activity, appData: AppVersionData, max: Int, progress: Int, isFirst: Boolean) {
        val notificationBuilder = NotificationCompat.Builder(activity)
                .setTicker("正在下载...")
                .setSmallIcon(R.mipmap.notification_logo)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle("正在下载${appData.versionName}版本")
                .setProgress(max, progress, false)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_ALL)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0 的消息通道弹窗处理
            val channel = NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            channel.enableVibration(false)
            mNotificationManager?.createNotificationChannel(channel)
            notificationBuilder.setChannelId("download")
        }
        if (isFirst) {
            // The id is captured only on the first call, so every progress update replaces this
            // notification instead of adding a new one.
            notificationId = notificationBuilder.hashCode()
        }
        notification = notificationBuilder.build()
        mNotificationManager?.notify(notificationId, notification)
    }

    /**
     * Disposing ends the subscription, so neither the success callback nor the install runs
     * afterwards.
     */
    fun stopDownload() {
        if (!downloadDisposable.isDisposed) {
            downloadDisposable.dispose()
        }
        mNotificationManager?.cancel(notificationId)
    }

    @SuppressLint("CheckResult")
    private fun download(context: Context, appBean: AppVersionData) {
        // The request runs on the io scheduler and the body is written to disk on a computation
        // thread. Success handling then switches to the main thread: notify the listener, drop the
        // notification, launch the installer. Any request or write error goes to onFail with its
        // message.
        downloadDisposable = RetrofitHelper.getDownloadApi(listener).download(appBean.url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map { responseBody -> responseBody.byteStream() }
                .observeOn(Schedulers.computation())
                .doOnNext { inputStream ->
                    val apkPath = getApkPath(context, appBean.versionName)
                    JKFile.CreateDir(apkPath, false)
                    writeFile(inputStream, File(apkPath))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener?.onSuccess()
                    mNotificationManager?.cancel(notificationId)
                    installApk(context, getApkPath(context, appBean.versionName))
                }, { e -> listener?.onFail("下载升级包失败：${e.message}") })
    }

    /**
     * Deletes any existing file so the copy starts empty, then copies in 1024-byte chunks until
     * read returns -1. FileNotFoundException is caught first, before the file has been opened for
     * writing; other IOExceptions also remove the partial file. Both are rethrown so the Rx error
     * path fires.
     */
    internal fun writeFile(inputStream: InputStream, file: File) {
        if (file.exists()) {
            file.delete()
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(file)
            val buf = ByteArray(1024)
            var length = inputStream.read(buf)
            while (length != -1) {
                out.write(buf, 0, length)
                length = inputStream.read(buf)
            }
            inputStream.close()
            out.close()
        } catch (e: FileNotFoundException) {
            throw IOException("文件保存失败", e)
        } catch (e: IOException) {
            // A partial package must not pass as downloaded; the pipeline reports the failure.
            file.delete()
            throw IOException("文件保存失败", e)
        } finally {
            inputStream.close()
            out?.close()
        }
    }

    /**
     * Only checks existence. A file at the versioned path counts as complete because writeFile
     * removes partial output when a write fails.
     */
    private fun isDownloaded(appBean: AppVersionData, activity: Activity): Boolean {
        val apkPath = getApkPath(activity, appBean.versionName)
        return File(apkPath).exists()
    }

    /**
     * Builds the path under the app-specific external Downloads folder, for example "2.1" gives
     * ".../RecoShopManager_2.1.apk". It compares canonical paths and requires the base plus a
     * separator as prefix, so a version name like "1/../../x" that resolves outside the folder
     * throws IOException.
     */
    internal fun getApkPath(context: Context, versionName: String?): String {
        val downloadsPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        val apkPath = downloadsPath + "/" + getApkName(versionName)
        val basePath = File(downloadsPath.toString()).canonicalPath
        if (!File(apkPath).canonicalPath.startsWith(basePath + File.separator)) {
            throw IOException("Invalid apk path: $apkPath")
        }
        return apkPath
    }

    private fun getApkName(versionName: String?): String {
        // Kotlin string concatenation turns a null versionName into the text "null" here.
        return "RecoShopManager_" + versionName + APP_UPDATE_APK
    }

    /**
     * Dismisses the progress dialog and hands the URL to whatever activity handles ACTION_VIEW.
     */
    private fun openBrowser(ctx: Context, downloadURL: String) {
        dialog?.dismiss()
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(downloadURL)
        ctx.startActivity(intent)
    }

    private fun downloadApk(context: Context, appBean: AppVersionData, pbProgress: ProgressBar?) {
        // Called only for its check: an unacceptable version name throws here before anything is
        // enqueued.
        getApkPath(context, appBean.versionName)
        val request = DownloadManager.Request(Uri.parse(appBean.url))
        // Restricted to Wi-Fi and saved under the same folder and file name that getApkPath and
        // isDownloaded use.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, getApkName(appBean.versionName))
        request.setTitle("spd-zs")
        request.setDescription("下载完后请点击打开")
        request.setMimeType("application/vnd.android.package-archive")

        // 将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，
        // 通过该id可以取消任务，重启任务等等
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadId = downloadManager!!.enqueue(request)
        val query = DownloadManager.Query()
        pbProgress?.max = 100
        // Polls every 1000 ms, starting immediately, on the Timer's own thread.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                val cursor = downloadManager!!.query(query.setFilterById(downloadId!!))
                if (cursor != null && cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    when (status) {
                        DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> {
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            pbProgress?.progress = 100
                            installApk(context, getApkPath(context, appBean.versionName))
                            // Cancels this polling task once the install has been launched, so it
                            // does not fire again.
                            cancel()
                            dialog?.dismiss()
                        }
                        DownloadManager.STATUS_FAILED -> {
                            dialog?.dismiss()
                        }
                    }
                    val total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val current = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    // Integer percentage, for example 3,000,000 of 6,000,000 bytes gives 50.
                    val progress = current * 100 / total
                    pbProgress?.progress = progress
                }
                cursor.close()
            }
        }, 0, 1000)
    }

    /**
     * From Android N, file URIs may not be shared with other apps, so a FileProvider content URI
     * with a read grant is used. NEW_TASK is added because the context may not be an Activity, as
     * in the download pipeline.
     */
    fun installApk(context: Context, path: String) {
        val file = File(path)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.weltarix.shopmanager.FileProvider", file), "application/vnd.android.package-archive")
        } else
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * Resets only the DownloadManager path's fields; the notification state and listener are kept.
     */
    @JvmStatic fun destroy() {
        dialog = null
        downloadManager = null
        downloadId = null
    }

    /**
     * Reports whether the system downloads provider package is enabled; any Throwable, such as the
     * package not being found, yields false.
     */
    private fun canDownloadState(ctx: Context): Boolean {
        return try {
            val state = ctx.packageManager
                    .getApplicationEnabledSetting("com.android.providers.downloads")
            state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }
}
