/*
 * Implements the About screen: it shows the installed version, opens mail, share, agreement and
 * privacy links, and handles checking for and starting app updates. On start, initData writes the
 * launcher icon to a fixed file path for sharing and asks the presenter for the server's version
 * info. setAppVersionData caches that info in appVersionData, which the share and update buttons
 * read. Updating goes through appUpdate, then on Android 8.0+ through the install-permission
 * dialog and onActivityResult, and finally through AppUpdateManager.updateApp with a listener that
 * offers a retry when a download fails.
 */
package com.weltarix.shopmanager.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast

import cn.sharesdk.onekeyshare.OnekeyShare

import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AppVersionData
import com.weltarix.shopmanager.bean.AppVersionParams
import com.weltarix.shopmanager.manager.AppUpdateManager
import com.weltarix.shopmanager.network.download.JsDownloadListener
import com.weltarix.shopmanager.presenterimpl.AboutPresenterImpl
import com.weltarix.shopmanager.util.JKFile
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.ToastDialog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_about.*

import java.io.File
import java.io.FileOutputStream

/**
 * Acts as the IRequestView for its presenter, but the three request callbacks do nothing, so no
 * progress or error UI comes from them.
 */
class AboutActivity : BaseActivity<AboutPresenterImpl>(),IRequestView {
    override fun requestNetworkStart() {

    }

    override fun requestNetworkError(msg: String) {

    }

    override fun requestNetworkSuccess() {

    }
    companion object {
        /**
         * Request code for the unknown-sources settings screen; onActivityResult compares against
         * it to resume the update.
         */
        var PERMISSION_REQUEST = 1
    }

    /**
     * Server version info, or null until setAppVersionData stores a result. While it is null, the
     * share button does nothing.
     */
    private var appVersionData:AppVersionData? = null
    /**
     * Holds the dialog currently shown by appUpdate or showRequestPermissionDialog, so its button
     * listeners can dismiss it; each of those calls replaces it.
     */
    private var dialog: ToastDialog? = null
    private val agreementUrl = "http://www.vendor.example/user.html"
    private val privacyUrl = "http://www.vendor.example/privacy.html"
    private val shareUrl = "http://www.vendor.example/shopManager/APPDownload.html"
    override fun getLayoutResId(): Int {
        return R.layout.activity_about
    }

    /**
     * Sends back presses through the toolbar back button, whose listener calls finish().
     */
    override fun onBackPressed() {
        rlBack.performClick()
    }

    override fun initInjector(): AboutPresenterImpl? {
        return AboutPresenterImpl()
    }

    /**
     * Local icon file that is written once in initData and passed to the share sheet as its image.
     */
    private val IMAGE_PATH = "/sdcard/RecoShopManager/data/Icon/icon.jpg"

    private fun initToolBar() {
        toolbar.title = ""
        tvTitle.setText(R.string.about_us)
        setSupportActionBar(toolbar)
        rlBack.setOnClickListener { finish() }
    }

    override fun initData() {
        initToolBar()
        // The icon is written only when the file is missing, so later launches reuse the existing
        // file.
        if(!File(IMAGE_PATH).exists()){
            JKFile.CreateDir(IMAGE_PATH)
            saveImage(BitmapFactory.decodeResource(this.resources,R.mipmap.ic_launcher),IMAGE_PATH)
        }
        rlMail.setOnClickListener {
            // Builds a mailto URI from the address shown in tvMail and also puts that address in
            // CC; the user then picks a mail app from the chooser.
            val uri = Uri.parse("mailto:" + tvMail.text)
            val cc = arrayOf(tvMail.text)
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            intent.putExtra(Intent.EXTRA_CC, cc)
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            startActivity(Intent.createChooser(intent, ""))
        }
        rlShare.setOnClickListener {
                appVersionData?.let {
                    val oks = OnekeyShare()
                    oks.setTitle("商机管理")
                    oks.setTitleUrl(shareUrl)
                    oks.setText("商机管理APP下载地址分享")
                    oks.setUrl(shareUrl)
                    oks.setImagePath(IMAGE_PATH)
                    oks.show(this)
                }

        }
        tvAgreement.setOnClickListener { WebActivity.runActivity(getContext(), getString(R.string.user_agreeement), agreementUrl) }
        tvPrivacy.setOnClickListener { WebActivity.runActivity(getContext(), getString(R.string.privacy), privacyUrl) }
        // Shows the installed versionName with a "V" prefix, for example "V1.2.0".
        tvVersion.text = "V${packageManager.getPackageInfo(packageName,0).versionName}"
        rlUpdate.setOnClickListener {
            // Uses cached version info if there is any. Otherwise it requests it again and checks
            // the field 500 ms later; a toast appears if the field is still null by then.
            if(appVersionData!=null){
                appUpdate(appVersionData)
            }else{
                mPresenter?.getAppVersion(AppVersionParams(versionCode = packageManager.getPackageInfo(packageName,0).versionCode))
                rlUpdate.postDelayed({
                    if(appVersionData!=null) {
                        appUpdate(appVersionData)
                    }else{
                        Toast.makeText(getContext(), "版本信息获取失败", Toast.LENGTH_LONG).show()
                    }
                },500)
            }
        }
        // Starts the first version fetch, which sends the installed versionCode to the presenter.
        mPresenter?.getAppVersion(AppVersionParams(versionCode = packageManager.getPackageInfo(packageName,0).versionCode))
    }

    /**
     * The Observable's Disposable is not kept, so the CheckResult lint warning is suppressed here.
     */
    @SuppressLint("CheckResult")
    private fun saveImage(bitmap: Bitmap?,path:String) {
        // Writes the bitmap on the io scheduler, so the file write does not run on the main
        // thread.
        Observable.create<String> { emitter: ObservableEmitter<String> ->
            var fOut: FileOutputStream? = null
            try {
                val file = File(path)

                if (!file.exists()) {
                    JKFile.CreateDir(path)
                }
                if (bitmap != null) {
                    fOut = FileOutputStream(file)
                    // Saves as a JPEG at quality 100. A null bitmap produces no file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                    fOut.flush()
                    fOut.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    fOut?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Emits "success" from the finally block, so it fires even when writing failed;
                // the subscriber ignores it.
                emitter.onNext("success")
            }
        }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun setAppVersionData(appVersionDataVo:AppVersionData?){
        appVersionData = appVersionDataVo
        val versionCode = packageManager.getPackageInfo(packageName,0).versionCode
        if(appVersionDataVo != null && versionCode<appVersionDataVo.versionCode){
            ivNewVersion.visibility = View.VISIBLE
        }else{
            ivNewVersion.visibility = View.GONE
        }
    }

    /**
     * Uses the same versionCode comparison as setAppVersionData. A newer server version opens a
     * dialog with cancel and update buttons; any other case shows a dialog saying the app is
     * already up to date.
     */
    fun appUpdate(appVersionDataVo:AppVersionData?) {
        val versionCode = packageManager.getPackageInfo(packageName,0).versionCode
        if(appVersionDataVo != null && versionCode< appVersionDataVo.versionCode) {
            appVersionData = appVersionDataVo
            dialog = ToastDialog(getContext()!!)
            dialog?.setTitle("发现新版本${appVersionDataVo.versionName}")
            dialog?.setContent(appVersionDataVo.description)
            dialog?.setNegativeButton("取消", View.OnClickListener {
                dialog?.dismiss()
                return@OnClickListener
            })
            dialog?.setPositiveButton("更新", View.OnClickListener {
                dialog?.dismiss()
                //此处需要判断8.0的安装权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!packageManager.canRequestPackageInstalls()) {
                        showRequestPermissionDialog()
                        return@OnClickListener
                    }
                }
                // updateApp returns false when the download could not be started, and a failure
                // toast is then shown.
                if (!AppUpdateManager.updateApp(this, appVersionDataVo, getDownloadListener())) {
                    showToast(dialog?.context, "应用下载失败")
                }
            })
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.show()
        }else{
            val dialog = ToastDialog(getContext())
            dialog.setContent("当前版本为最新版本，无需更新");
            dialog.show();
        }
    }



    /**
     * 提示跳转到设置页面进行权限申请
     */
    fun showRequestPermissionDialog() {
        dialog = ToastDialog(getContext()!!)
        dialog?.setContent("需要开启安装权限，是否前往设置？")
        dialog?.setNegativeButton("取消", View.OnClickListener {
            dialog?.dismiss()
            return@OnClickListener
        })
        dialog?.setPositiveButton("前往设置", View.OnClickListener {
            dialog?.dismiss()
            val packageURI = Uri.parse("package:$packageName")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
            // Opens this app's unknown-sources settings page; the result returns to
            // onActivityResult with PERMISSION_REQUEST.
            startActivityForResult(intent, PERMISSION_REQUEST)
            return@OnClickListener
        })
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == PERMISSION_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (packageManager.canRequestPackageInstalls()) {
                    // Copies the property into a local value so Kotlin can smart-cast it to
                    // non-null in the check below.
                    val appVersionData = appVersionData
                    // Restarts the download only if permission is now granted and version info is
                    // cached; otherwise returning from settings does nothing.
                    if(appVersionData!=null&&!AppUpdateManager.updateApp(this, appVersionData, getDownloadListener())) {
                        showToast(getContext(), "应用下载失败")
                    }
                }
            }
        }
    }

    /**
     * Only onFail does anything in this listener. Success, start and progress events are ignored
     * here.
     */
    fun getDownloadListener(): JsDownloadListener {
        return object : JsDownloadListener {
            override fun onSuccess() {
            }

            override fun onStartDownload(length: Long) {
            }

            override fun onProgress(progress: Int) {
            }

            override fun onFail(errorInfo: String?) {
                val dialog = ToastDialog(this@AboutActivity)
                dialog.setTitle("下载失败");
                dialog.setContent("请检查网络后,进行重试");
                dialog.setNegativeButton("取消", View.OnClickListener {
                    dialog.dismiss();
                });
                dialog.setPositiveButton("重新下载", View.OnClickListener {
                    dialog.dismiss();
                    // Retries with a new listener from this method, so a repeated failure shows
                    // this dialog again.
                    AppUpdateManager.updateApp(this@AboutActivity, appVersionData!!, getDownloadListener())
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }


}
