/*
 * Shows the logged-in account's avatar, nickname, masked phone and area from AccountManager, and
 * lets the user edit each of them. Nickname and avatar edits share one ModifyUserInfoParams object
 * that is cleared before each presenter call. Area edits send a fresh ChangeAreaParams, and phone
 * edits run in another activity whose result comes back through onActivityResult. The IRequestView
 * callbacks drive a progress dialog, and on success they redraw every field from AccountManager
 * and set hasModify, which the back handler turns into RESULT_OK for the caller.
 */
package com.weltarix.shopmanager.ui.mine

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AreaData
import com.weltarix.shopmanager.bean.ChangeAreaParams
import com.weltarix.shopmanager.bean.ModifyUserInfoParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.UserInfoPresenterImpl
import com.weltarix.shopmanager.util.InputCheckUtil
import com.weltarix.shopmanager.util.MediaLoader
import com.weltarix.shopmanager.util.bitmap2Bytes
import com.weltarix.shopmanager.util.showCustomToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.IosBottomListWindow
import com.weltarix.shopmanager.widget.ToastDialog
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_userinfo.*

/**
 * 个人信息
 */
class UserInfoActivity : BaseActivity<UserInfoPresenterImpl>(), IRequestView {

    /**
     * 用户选择的地区
     */
    var selectAreaCode = AccountManager.getInstance().areaCode
    /**
     * 地区列表
     */
    val areaList = ArrayList<AreaData>()

    // Request code that onActivityResult checks to recognise the phone-change screen's result.
    val MODIFY_PHONE_REQUEST = 1 // 更换手机号

    // Created on the first request and reused afterwards; both the success and the error callback
    // dismiss it.
    var dialog: ProgressDialog? = null
    // Holds the thumbnail path of the picked image, which is the same file that startAlbum decodes
    // for upload.
    var headImagePath: String? = null
    // Set after any successful update or phone change and read only when leaving, so the caller
    // sees RESULT_OK just when something changed.
    var hasModify = false

    private fun initToolBar() {
        // 设置标题
        toolbar.title = ""
        tvTitle.setText(R.string.setting)
        setSupportActionBar(toolbar)
        // With no modification the activity finishes without calling setResult.
        rlBack.setOnClickListener {
            if (hasModify) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }
    }

    // The same upload message appears whatever request the presenter starts, including nickname
    // and area changes.
    override fun requestNetworkStart() {
        if (dialog == null) {
            dialog = ProgressDialog(this)
        }

        dialog?.setMessage("头像上传中")
        dialog?.show()
    }

    // Every field is reread from AccountManager, so the screen shows whatever the account holds at
    // this point, not the values typed or picked.
    override fun requestNetworkSuccess() {
        showCustomToast(context, "修改成功")
        dialog?.dismiss()

        Glide.with(this)
            .load(AccountManager.getInstance().loginData?.imagePath).apply(
            RequestOptions().circleCrop().placeholder(R.mipmap.default_account).error(R.mipmap.default_account)
        ).into(ivHead)
        tvUserName.text = AccountManager.getInstance().loginData?.nickname
        tvAccount.text = InputCheckUtil.hidePhone(AccountManager.getInstance().account)
        tvAreaName.text = AccountManager.getInstance().loginData?.areaName
        hasModify = true
    }

    // Shared by the nickname and avatar edits; each calls clear first so one request does not
    // resend a field left over from the other.
    val params = ModifyUserInfoParams()
    override fun requestNetworkError(msg: String) {

        // An empty message only closes the dialog, with no toast.
        if (msg.isNotEmpty())
            showCustomToast(context, msg)

        dialog?.dismiss()

    }

    // Sends the system back key through the same handler as the toolbar arrow, so hasModify is
    // still reported.
    override fun onBackPressed() {
        rlBack.performClick()
    }

    override fun initInjector(): UserInfoPresenterImpl? {
        return UserInfoPresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Configures the Album picker with MediaLoader on every creation, before startAlbum can be
        // reached from the avatar row.
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(MediaLoader()).build())
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_userinfo
    }

    override fun initData() {
        initToolBar()

        Glide.with(this)
            .load(AccountManager.getInstance().loginData?.imagePath).apply(
            RequestOptions().circleCrop().placeholder(R.mipmap.default_account).error(R.mipmap.default_account)
        ).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                Log.d("TAG", "onException: $e  model:$model isFirstResource: $isFirstResource")
                ivHead.setImageResource(R.mipmap.default_account)
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                Log.e("TAG", "model:$model isFirstResource: $isFirstResource")
                return false
            }
        }).into(ivHead)
        tvUserName.text = AccountManager.getInstance().loginData?.nickname
        tvAccount.text = InputCheckUtil.hidePhone(AccountManager.getInstance().account)
        tvAreaName.text = AccountManager.getInstance().loginData?.areaName

        // The input dialog is prefilled with the current nickname and takes focus so editing can
        // start at once.
        rlUserName.setOnClickListener {
            ToastDialog(context!!).apply {
                setTitle("修改姓名")
                val view = LayoutInflater.from(context).inflate(R.layout.holder_input, null)
                view.findViewById<EditText>(R.id.etInput).setText(AccountManager.getInstance().loginData?.nickname)
                view.findViewById<EditText>(R.id.etInput).isFocusable = true
                view.findViewById<EditText>(R.id.etInput).isFocusableInTouchMode = true
                view.findViewById<EditText>(R.id.etInput).requestFocus()
                setMainView(view)
                setNegativeButton("取消", null)
                setPositiveButton("确定", View.OnClickListener {
                    // Only an empty field is rejected; a name made only of spaces passes and is
                    // sent.
                    if (findViewById<EditText>(R.id.etInput).text.isNullOrEmpty()) {
                        showCustomToast(context, "请输入用户姓名")
                    } else {
                        mPresenter?.apply {
                            params.clear()
                            params.nickname = findViewById<EditText>(R.id.etInput).text.toString()
                            updateInfo(params)
                        }
                        // The dialog closes right after the request is sent; the outcome is
                        // reported later by the network callbacks.
                        dismiss()

                    }

                })
                show()
            }
        }

        rlPhone.setOnClickListener {
            startActivityForResultByAnim(
                Intent(this, ReplaceMyPhoneActivity1::class.java),
                MODIFY_PHONE_REQUEST, android.R.anim.fade_in, android.R.anim.fade_out
            )
        }

        rlHead.setOnClickListener {
            startAlbum(ivHead)
        }

        tvLogout.setOnClickListener {
            IosBottomListWindow(this)
                .setTitle("确定退出登录吗")
                .setItem("确定") {
                    // Logout is sent only after the user confirms in the bottom sheet.
                    mPresenter?.logout()
                }
                .setCancelButton("取消")
                .show()
        }

        rlChangeArea.setOnClickListener {
            val view = LayoutInflater.from(context).inflate(R.layout.holder_bottom_select, null)
            view.findViewById<RecyclerView>(R.id.rlvList).layoutManager =
                LinearLayoutManager(view.findViewById<RecyclerView>(R.id.rlvList).context)
            val adapter = SelectAdapter(areaList)
            // The tapped code is stored first so notifyDataSetChanged lets convert recolour the
            // chosen row, then the popup closes and the code is sent with the account token.
            adapter.setOnItemClickListener { adapter, view, position ->
                selectAreaCode = areaList[position].areaCode
                adapter.notifyDataSetChanged()

                DropDownUtils.dismiss()
                mPresenter?.changeArea(
                    ChangeAreaParams(
                        selectAreaCode,
                        AccountManager.getInstance().token
                    )
                )
            }
            adapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.rlvList))
            // With no areas the spacer view is hidden, so the popup shows only the cancel row.
            if (areaList.size == 0) {
                view.findViewById<View>(R.id.vMargin).visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                DropDownUtils.dismiss()
            }
            // The cancel text, this view and the fill area all close the popup the same way.
            view.findViewById<View>(R.id.dissmiss).setOnClickListener {
                DropDownUtils.dismiss()
            }
            view.findViewById<View>(R.id.vFill).setOnClickListener {
                DropDownUtils.dismiss()
            }

            // The status bar is dimmed only if the popup actually opened, and the dismiss listener
            // resets it to transparent however the popup closes.
            val shown = DropDownUtils.showOnCenter(view, rlChangeArea)

            DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    setStatusBar(Color.TRANSPARENT)
                }
            })

            if (shown) {
                setStatusBar(Color.parseColor("#88888888"))
            }

        }

        // Requested at the end of initData, after all listeners are set up.
        mPresenter?.getAreaList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Any other request code or result, such as a cancelled phone change, leaves the shown
        // number unchanged.
        if (requestCode == MODIFY_PHONE_REQUEST && resultCode == Activity.RESULT_OK) {
            // 修改手机号成功后
            hasModify = true
            tvAccount.text = InputCheckUtil.hidePhone(AccountManager.getInstance().account)
        }
    }

    private fun startAlbum(view: ImageView) {
        Album.image(this)
            .singleChoice()
            .camera(true)
            .widget(
                Widget.newLightBuilder(this)
                    .title("选择头像")
                    .statusBarColor(Color.WHITE) //状态栏颜色
                    .toolBarColor(Color.WHITE)  //ToolBar颜色
                    .navigationBarColor(Color.WHITE) //虚拟按键颜色
                    .build()
            )
            .onResult {
                // The picker is single choice, so only the first entry is used.
                if (it.size > 0) {
                    headImagePath = it[0].thumbPath
                    // The preview loads the full image path, while the upload below decodes the
                    // smaller thumbnail.
                    Glide.with(this).load(it[0].path).apply(
                        RequestOptions().circleCrop()
                            .placeholder(R.mipmap.default_account)
                            .error(R.mipmap.default_account)
                    ).into(view)

                    mPresenter?.apply {

                        params.clear()
                        val bitmap: Bitmap = BitmapFactory.decodeFile(it[0].thumbPath)
                        val bytes = bitmap2Bytes(bitmap)
                        // NO_WRAP keeps the Base64 text on one line with no line breaks inside the
                        // request field.
                        params.imageHeader = Base64.encodeToString(bytes, Base64.NO_WRAP)
                        updateInfo(params)
                    }
                }
            }
            .start()
    }

    // Declared inner so that convert can read the activity's selectAreaCode and resources.
    inner class SelectAdapter(data: List<AreaData>?) : BaseQuickAdapter<AreaData, BaseViewHolder>(
        R.layout
            .item_bottom_select, data
    ) {
        /**
         * A row is coloured colorPrimary when its areaCode equals selectAreaCode and
         * textNormalColor otherwise; for example, after tapping an area with code 3, only the row
         * with code 3 is highlighted on the next bind.
         */
        override fun convert(helper: BaseViewHolder?, item: AreaData?) {
            helper?.setText(R.id.tvText, item?.areaName)
            helper?.setTextColor(
                R.id.tvText,
                if (selectAreaCode == item?.areaCode) resources.getColor(R.color.colorPrimary) else resources.getColor(R.color.textNormalColor)
            )
        }

    }


}
