/*
 * Runs the launch screen and holds it until five startup steps have been counted, then opens the
 * login or main screen. initData starts several of these steps: a login check, a delayed splash
 * animation, a version request, and either the first-run agreement dialog or the permission
 * request. Most of the network callbacks, dialog buttons and download listener methods end by
 * incrementing nFinish and calling checkFinish. appUpdate decides whether to offer a newer build.
 * Accepting it may first go through the unknown-sources settings screen, handled in
 * onActivityResult, and then start a download shown in the shared progressDialog.
 */
package com.weltarix.shopmanager.ui.login

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AppVersionData
import com.weltarix.shopmanager.bean.AppVersionParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.manager.AppUpdateManager
import com.weltarix.shopmanager.network.download.JsDownloadListener
import com.weltarix.shopmanager.presenterimpl.SplashPresenterImpl
import com.weltarix.shopmanager.push.AliPush
import com.weltarix.shopmanager.ui.MainActivity
import com.weltarix.shopmanager.util.SettingsHelper
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.ToastDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity<SplashPresenterImpl>(), IRequestView {

    companion object {
        /**
         * The scale animation runs for this many milliseconds, so the splash lasts at least one
         * second of timer delay plus this.
         */
        private var ANIMATION_TIME = 1500
        /**
         * Both animators scale from 1 to this value, so at 1.0 the image does not visibly change
         * and the animation set only adds a delay before its step is counted.
         */
        private var SCALE_END = 1.0f
        /**
         * Request code for the unknown-sources settings screen; onActivityResult acts only on
         * results carrying this code.
         */
        var PERMISSION_REQUEST = 1
    }

    /**
     * Set by appUpdate before its dialog shows, so the settings-return path and the download retry
     * have the version to fetch.
     */
    var appVersionData: AppVersionData? = null
    /**
     * Holds only the most recently shown ToastDialog, so onDestroy can dismiss it; the confirm
     * dialogs created inside downloadListener are not stored here.
     */
    var dialog: ToastDialog? = null
    // Number of startup steps that have completed; the next screen opens once it reaches 5
    var  nFinish = 0
    /**
     * Created by onStartDownload and shared by every listener instance from the downloadListener
     * getter.
     */
    var progressDialog: ProgressDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    override fun requestNetworkStart() {
    }

    /**
     * Each network completion the presenter reports counts one step, so the splash does not wait
     * for a second result.
     */
    override fun requestNetworkSuccess() {
        nFinish++
        checkFinish()
    }

    /**
     * An error still counts its step, so a failed request cannot hold the splash open; an empty
     * message only skips the toast.
     */
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
        nFinish++
        checkFinish()
    }

    override fun initInjector(): SplashPresenterImpl {
        return SplashPresenterImpl()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing both dialogs here keeps them from outliving the activity's window.
        dialog?.dismiss()
        progressDialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AliPush.getInstance().startPush()
        // When the task already has other activities and this was opened from the launcher's
        // MAIN/LAUNCHER intent, the splash closes itself instead of starting the flow over the
        // running app.
        if (!isTaskRoot()) {
            val mainIntent = getIntent()
            if (mainIntent != null) {
                val action = mainIntent.getAction()
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(action)
                ) {
                    finish()
                }
            }
        }

    }

    @SuppressLint("CheckResult")
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun initData() {
        checkLogin()
        // The animation starts one second after initData, on the main thread, because it touches
        // views; its end counts the animation step.
        Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { _ -> startAnim() }

        // The app's own versionCode is sent, so the presenter can ask whether a newer build
        // exists.
        if (null != mPresenter) {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val params = AppVersionParams(versionCode = packageInfo.versionCode)
            mPresenter.getAppVersion(params)
        }
        // On first start, the agreement dialog must be accepted before its step is counted and
        // permissions are requested. On later starts, both happen at once in the else branch.
        if (SettingsHelper(context).firstStart) {
            var dialog = ToastDialog(context!!)
            this.dialog = dialog
            dialog.setTitle("服务协议和隐私政策")
            var view = LayoutInflater.from(dialog.context).inflate(R.layout.holder_user_agreement,null)
            var tvInfo = view.findViewById<TextView>(R.id.tvInfo)
            tvInfo?.let {
                tvInfo.setText(Html.fromHtml("请你务必审慎阅读、充分理解“用户协议”和“隐私政策”个条款，包括但不限于：为了想你提供实时推送、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n" +
                        "你可阅读<a href='http://www.vendor.example/user.html'>《用户协议》</a>和<a href='http://www.vendor.example/privacy.html'>《隐私政策》</a>了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"))
            }
            tvInfo?.let {
                tvInfo.setMovementMethod(LinkMovementMethod.getInstance())
            }
            dialog.setMainView(view)
            // Declining closes the splash without counting any step, so the app never reaches the
            // next screen.
            dialog.setNegativeButton("暂不使用", View.OnClickListener {
                dialog.dismiss()
                finish()
            })
            dialog.setPositiveButton("同意", View.OnClickListener {
                // The flag is cleared before counting, so the dialog is not shown on the next
                // launch.
                SettingsHelper(dialog.context).firstStart=false
                dialog.dismiss()
                nFinish++
                checkFinish()
                initPermission()
            })
            // With outside touches disabled, only the two buttons can close the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }else{
            nFinish++
            checkFinish();
            initPermission()
        }

    }

    @SuppressLint("CheckResult")
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    internal fun initPermission() {
        // RxPermissions emits one Boolean for the whole group. The step is counted whether or not
        // it is granted, so a denial does not block startup.
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES
            )
            .subscribe(Consumer<Boolean> {
                nFinish++
                checkFinish();
            })
    }

    /**
     * Only starts the presenter's request; its result comes back through requestNetworkSuccess or
     * requestNetworkError.
     */
    private fun checkLogin() {
        if (null != mPresenter) {
            mPresenter.request()
        }
    }

    private fun startAnim() {
        try {
            val splashImageScaleXAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.splash_image),
                "scaleX",
                1F,
                SCALE_END
            )
            val splashImageScaleYAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.splash_image),
                "scaleY",
                1F,
                SCALE_END
            )
            val set = AnimatorSet()
            // Both axis animators play together for ANIMATION_TIME, so X and Y stay in step.
            set.setDuration(ANIMATION_TIME.toLong())
                .play(splashImageScaleXAnimator)
                .with(splashImageScaleYAnimator)
            set.start()
            // Adding the listener after start still works because the end callback comes 1500 ms
            // later on the same thread.
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    nFinish++
                    checkFinish()
                }
            })
        } catch (e: Exception) {
            // If anything throws while building the animation, a one-second post on the image view
            // counts the step instead, but only when that view is found.
            if(null!=findViewById<ImageView>(R.id.splash_image)){
                findViewById<ImageView>(R.id.splash_image).postDelayed({
                    nFinish++
                    checkFinish()
                }, 1000
                )
            }
        }


    }

    /**
     * Shows the update dialog only when the server's versionCode is above both the installed one
     * and the last version the user cancelled. For example, with 10 installed, 12 offered and 12
     * cancelled, no dialog appears and the step is counted at once. With 11 cancelled, the dialog
     * is shown.
     */
    fun appUpdate(versionData: AppVersionData?) {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val cancelVersion = SettingsHelper(this).getCancelVersion()
        if (null != versionData && packageInfo.versionCode < versionData.versionCode
            && cancelVersion < versionData.versionCode
        ) {
            appVersionData = versionData
            val dialog = ToastDialog(context!!)
            dialog.setTitle("发现新版本" + versionData.versionName)
            dialog.setContent(versionData.description)
            dialog.setNegativeButton("取消", View.OnClickListener {
                // Saving the refused versionCode stops the same version from being offered again
                // on later launches.
                SettingsHelper(this).setCancelVersion(versionData.versionCode)
                dialog.dismiss()
                nFinish++
                checkFinish();
            })
            dialog.setPositiveButton("更新", View.OnClickListener {
                dialog.dismiss()
                // From Android O on, installing a downloaded package needs the unknown-sources
                // permission. Without it, the settings prompt opens and the step stays uncounted
                // until that prompt or onActivityResult resolves.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!packageManager.canRequestPackageInstalls()) {
                        showRequestPermissionDialog()
                        return@OnClickListener
                    }
                }
                // A true result lets the download listener take over, and a false result is
                // treated as a failed start with a toast and the step counted.
                if (AppUpdateManager.updateApp(
                        this,
                        versionData,
                        downloadListener
                    )
                ) {
                } else {
                    showToast(dialog.context, "应用下载失败")
                    nFinish++
                    checkFinish();
                }
            })
            dialog.setCanceledOnTouchOutside(false)
            this.dialog = dialog
            this.dialog?.show()
        } else {
            nFinish++
            checkFinish();
        }
    }

    internal fun showRequestPermissionDialog() {
        val dialog = ToastDialog(context!!)
        dialog.setContent("需要开启安装权限，是否前往设置？")
        // Refusing to open settings gives up the update and counts the step, so startup continues.
        dialog.setNegativeButton("取消", View.OnClickListener {
            dialog.dismiss()
            nFinish++
            checkFinish();
        })
        dialog.setPositiveButton("前往设置", View.OnClickListener {
            dialog.dismiss()
            val packageURI = Uri.parse("package:$packageName")
            val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
            // The result of this screen is handled in onActivityResult under PERMISSION_REQUEST.
            startActivityForResult(settingsIntent, PERMISSION_REQUEST)
        })
        dialog.setCanceledOnTouchOutside(false)
        this.dialog = dialog
        this.dialog?.show()
    }

    fun checkFinish() {
        // Below five counted steps nothing happens. At five or more, the next screen opens and the
        // splash finishes.
        if (nFinish < 5) {
        } else {
            // The login state from AccountManager picks the destination: LoginActivity when not
            // logged in, otherwise MainActivity.
            if (!AccountManager.getInstance().isLogin) {
                startActivityByAnim(
                    Intent(this, LoginActivity::class.java),
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
            } else {
                var intent = Intent(this, MainActivity::class.java)
                // A launch from a push notification passes its flag and message id on to
                // MainActivity, so the main screen can handle the message.
                if (getIntent().getBooleanExtra("push", false)) {
                    intent.putExtra("push", true)
                    intent.putExtra("msgid", getIntent().getStringExtra("msgid"))
                }
                startActivityByAnim(
                     intent,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
            }
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Back from the unknown-sources settings: if install is now allowed, the saved version's
        // download starts. If it is still refused, the step is counted and startup goes on without
        // updating.
        if (requestCode == PERMISSION_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (packageManager.canRequestPackageInstalls()) {
                    // When appVersionData is null, nothing is started and no step is counted on
                    // this path.
                    if (null != appVersionData) {
                        if (AppUpdateManager.updateApp(
                                this,
                                appVersionData!!,
                                downloadListener
                            )
                        ) {
                        } else {
                            showToast(context, "应用下载失败")
                            nFinish++
                            checkFinish();
                        }
                    }

                } else {
                    nFinish++
                    checkFinish();
                }
            }
        }
    }

    /**
     * The custom getter builds a new listener on every read, so the retry in onFail gets a fresh
     * instance that still shares the activity's fields.
     */
    val downloadListener: JsDownloadListener
        get() = object : JsDownloadListener {
            override fun onSuccess() {
                // A finished download only closes the progress dialog and leaves the counter
                // unchanged.
                if (null != progressDialog) {
                    progressDialog?.dismiss()
                }
            }

            override fun onStartDownload(length: Long) {
                // Download callbacks may arrive off the main thread, so the dialog is built and
                // shown through runOnUiThread.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        progressDialog = ProgressDialog(this@SplashActivity)
                        progressDialog?.let {
                            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                            progressDialog?.setMessage("正在下载安装包...")
                            progressDialog?.setCancelable(false)
                            // The maximum comes from the reported length through toInt, and
                            // onProgress values are applied on that same scale.
                            progressDialog?.setMax(length.toInt())
                            progressDialog?.setProgress(0)
                            progressDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                                override fun onKey(
                                    dialogInterface: DialogInterface,
                                    keyCode: Int,
                                    event: KeyEvent
                                ): Boolean {
                                    // Pressing back opens a confirm dialog instead of closing the
                                    // progress dialog. Returning true for every back event also
                                    // keeps the progress dialog open.
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                                        val dialog = ToastDialog(this@SplashActivity)
                                        dialog.setTitle("是否取消下载")
                                        dialog.setNegativeButton("取消", View.OnClickListener {
                                            // Cancelling records the version as refused, using 0
                                            // when no version is stored, stops the download and
                                            // counts the step.
                                            SettingsHelper(this@SplashActivity).setCancelVersion(
                                                appVersionData?.versionCode ?: 0
                                            )
                                            AppUpdateManager.stopDownload()
                                            if (null != progressDialog) {
                                                progressDialog?.dismiss()
                                            }
                                            dialog.dismiss()
                                            nFinish++
                                            checkFinish();
                                        })
                                        dialog.setPositiveButton("继续下载", View.OnClickListener {
                                            dialog.dismiss()
                                        })
                                        dialog.setCanceledOnTouchOutside(false)
                                        dialog.show()
                                    }
                                    return keyCode == KeyEvent.KEYCODE_BACK
                                }
                            })
                        }

                        // isDestroyed needs API 17. The check avoids showing a dialog on an
                        // activity already torn down, and on older versions the dialog is not
                        // shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !this@SplashActivity.isDestroyed) {
                            progressDialog?.show()
                        }
                    }
                })
            }

            override fun onProgress(progress: Int) {
                // Progress updates are posted to the main thread because they change the dialog's
                // view.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        progressDialog?.setProgress(progress)
                    }
                })
            }

            override fun onFail(errorInfo: String?) {
                if (null != progressDialog) {
                    progressDialog?.dismiss()
                }

                // Giving up here counts the step, while retrying starts a new download through a
                // fresh listener and leaves the counter as it is.
                val dialog = ToastDialog(this@SplashActivity)
                dialog.setTitle("下载失败")
                dialog.setContent("请检查网络后,进行重试")
                dialog.setNegativeButton("取消", View.OnClickListener {
                    dialog.dismiss()
                    nFinish++
                    checkFinish();
                })
                dialog.setPositiveButton("重新下载", View.OnClickListener {
                    dialog.dismiss()
                    AppUpdateManager.updateApp(
                        this@SplashActivity,
                        appVersionData!!,
                        this@SplashActivity.downloadListener
                    )
                })
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        }
}
