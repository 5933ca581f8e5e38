/*
 * Shows one visitor's details and lets the user edit the visitor's name and phone and add or
 * change follow-up records. initData takes the snapshot from the intent, or asks the presenter for
 * it by message id, then sets up the toolbar, the click-to-edit fields and both lists.
 * setSnapDetail fills the header and asks the presenter for face images, follow-up records and
 * labels, which arrive through setFaceImageData, setTraceRecordData and setLabelData. snapData is
 * the shared state that the dialogs and the record popup read and that modifySuccess updates.
 * hasModify records any successful edit so that leaving the screen can return RESULT_OK.
 */
package com.weltarix.shopmanager.ui

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.adapter.FaceImageAdapter
import com.weltarix.shopmanager.adapter.TraceRecordAdapter
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AddTraceInfoParams
import com.weltarix.shopmanager.bean.BrandTagListData
import com.weltarix.shopmanager.bean.FaceImageData
import com.weltarix.shopmanager.bean.FaceImageListParams
import com.weltarix.shopmanager.bean.ModifyTraceInfoParams
import com.weltarix.shopmanager.bean.ModifyVisitorParams
import com.weltarix.shopmanager.bean.SnapData
import com.weltarix.shopmanager.bean.SnapDetailParams
import com.weltarix.shopmanager.bean.TraceRecordData
import com.weltarix.shopmanager.bean.TraceRecordParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.VisitorDetailPresenterImpl
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import com.weltarix.shopmanager.widget.ToastDialog

import kotlinx.android.synthetic.main.activity_handle.*
import kotlinx.android.synthetic.main.holder_input.*
import kotlinx.android.synthetic.main.holder_input.view.*

class VisitorDetailActivity : BaseActivity<VisitorDetailPresenterImpl>(), IRequestView {

    // Stays null until setSnapDetail runs. Before that, the edit dialogs send a null person code
    // and the record popup sends nothing.
    var snapData: SnapData? = null
    // Backing lists are handed to the adapters once and then cleared and refilled in place, so
    // each adapter keeps seeing the same list object.
    val faceImageList = arrayListOf<FaceImageData>()
    var faceAdapter :FaceImageAdapter? = null
    val traceRecordList = arrayListOf<TraceRecordData>()
    var traceRecordAdapter :TraceRecordAdapter? = null
    // Choices passed to the record popup. The list is empty until setLabelData runs.
    val tagList = arrayListOf<BrandTagListData>()

    // Set only by modifySuccess and read when the screen is left through rlBack.
    var hasModify = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_handle
    }

    override fun initInjector(): VisitorDetailPresenterImpl {
        return VisitorDetailPresenterImpl()
    }

    override fun requestNetworkStart() {

    }

    override fun requestNetworkSuccess() {
    }

    // An empty message shows no toast.
    override fun requestNetworkError(msg:String) {
        if (msg.isNotEmpty()) {
            showToast(this, msg)
        }
    }

    // Applies only the non-null fields of params. A name-only edit updates the title, the name
    // field and snapData.personName and leaves the phone alone.
    fun modifySuccess(params:ModifyVisitorParams) {
        hasModify = true
        showToast(this, "修改成功")
        params.personName?.let { personName ->
            tvName.text = personName
            etName.setText(personName)
            snapData?.personName = personName
        }
        params.phone?.let { phone ->
            etPhone.setText(phone)
            snapData?.phone = phone
        }
    }

    private fun initToolBar() {
        toolbar.title = ""
        tvTitle.setText(R.string.visitor_detail)
        setSupportActionBar(toolbar)
        // Reports RESULT_OK to the caller only if at least one edit succeeded on this screen.
        rlBack.setOnClickListener {
            if (hasModify) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }
    }

    // Back first closes an open dropdown. Otherwise it goes through rlBack, so the result is set
    // the same way as with the back arrow.
    override fun onBackPressed() {
        if (DropDownUtils.isShowing()) {
            DropDownUtils.dismiss()
        } else {
            rlBack.performClick()
        }
    }

    // Dismisses the popup so that a shown popup does not remain after the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        DropDownUtils.dismiss()
    }

    override fun initData() {
        // A missing extra gives null != false, which is true, and an empty one gives true !=
        // false, which is also true. Both fetch the snapshot by msgid. Only non-empty JSON is
        // parsed locally.
        if (intent.getStringExtra("SnapData")?.isEmpty() != false) {
            mPresenter?.getSnapDetail(SnapDetailParams(intent.getStringExtra("msgid")).apply {
                Log.e("AliPush", "msgid:$msgid")
            })
        } else {
            setSnapDetail(Gson().fromJson(intent.getStringExtra("SnapData"), SnapData::class.java))
        }
        // Hides sections of the shared layout that this screen does not use.
        tvNotVip.visibility = View.GONE
        tvInvalid.visibility = View.GONE
        tvMismatch.visibility = View.GONE
        llBuy.visibility = View.GONE
        llOption.visibility = View.GONE
        rlAddRecord.visibility = View.GONE
        ivPhone1.visibility = View.VISIBLE
        ivPhone2.visibility = View.VISIBLE
        // For roleType 1 the submit bar is hidden, and the record list click handler also ignores
        // taps.
        if (AccountManager.getInstance().loginData?.roleType == 1) {
            rlSubmit.visibility = View.GONE
        }

        initToolBar()
        initEditText()
        initRecyclerView()

        tvSubmit.setOnClickListener {
            // fastClick guards against opening the popup twice from quick taps.
            if (fastClick()) {
                return@setOnClickListener
            }
            // Passing null opens the popup in add mode.
            showModifyRecordView(null)
        }
    }

    fun showModifyRecordView(traceRecord: TraceRecordData?) {
        // A null isTrade shows a toast and returns before dismissing, so the popup stays open for
        // correction. A null traceRecord sends an add request. Otherwise the record's traceId is
        // sent with a modify request.
        val recordShown = DropDownUtils.showRecordView(context, tvSubmit, tagList, traceRecord, DropDownUtils.AddRecordResultHandler {
            labelList, remark, isTrade ->
            if (isTrade == null) {
                showToast(context, getString(R.string.visitor_istrade_error))
                return@AddRecordResultHandler
            }
            val data = snapData
            if (data != null) {
                if (traceRecord == null) {
                    mPresenter?.addTraceInfo(AddTraceInfoParams(data.personCode, data.personName, data.phone, data.snapId, data.areaCode,
                            AccountManager.getInstance().token, labelList, isTrade, remark))
                } else {
                    mPresenter?.modifyTraceInfo(ModifyTraceInfoParams(data.personCode, data.personName, data.phone, data.snapId, traceRecord.traceId,
                            data.areaCode, AccountManager.getInstance().token,
                            isTrade, remark, null, labelList))
                }
            }
            // Runs even when snapData is null, so the popup closes without sending anything.
            DropDownUtils.dismiss()
        })
        // Closing the popup in any way makes the status bar transparent again.
        DropDownUtils.setDismissListener(PopupWindow.OnDismissListener {
            setStatusBar(Color.TRANSPARENT)
            DropDownUtils.dismiss()
        })
        // showRecordView reports whether the popup appeared. The status bar is tinted only in that
        // case, and the dismiss listener clears the tint again.
        if (recordShown) {
            setStatusBar(Color.parseColor("#88888888"))
        }
    }

    private fun initRecyclerView() {
        rlvHead.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            // Puts a transparent 10dp gap between face thumbnails.
            it.addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, 0, Utils.dp2px(it.context, 10f)))
            faceAdapter = FaceImageAdapter(faceImageList).apply {
                setEnableLoadMore(false)
            }
            it.adapter = faceAdapter
        }
        rlvRecord.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.setHasFixedSize(true)
            it.isNestedScrollingEnabled = false
            traceRecordAdapter = TraceRecordAdapter(traceRecordList).apply {
                setEnableLoadMore(false)
                // roleType 1 cannot edit. roleType 2 can edit any record. Any other role can edit
                // only records whose phoneNo matches the logged-in account, and others get a
                // toast.
                setOnItemClickListener { adapter, view, position ->
                    if (AccountManager.getInstance().loginData?.roleType == 1) {
                        return@setOnItemClickListener
                    }
                    if (AccountManager.getInstance().loginData?.roleType == 2 || traceRecordList[position].phoneNo == AccountManager.getInstance().account) {
                        showModifyRecordView(traceRecordList[position])
                    } else {
                        showToast(it.context, "非本人记录不能修改")
                    }
                }
            }
            it.adapter = traceRecordAdapter
        }
    }

    private fun initEditText() {
        // Both fields are kept unfocusable so that a tap opens a dialog instead of the keyboard.
        // The row and the field each open the same dialog.
        etName.isFocusable = false
        etName.isFocusableInTouchMode = false
        llName.setOnClickListener {
            editPersonName()
        }
        etName.setOnClickListener {
            editPersonName()
        }

        etPhone.isFocusable = false
        etPhone.isFocusableInTouchMode = false
        llPhone.setOnClickListener {
            editPersonPhone()
        }
        etPhone.setOnClickListener {
            editPersonPhone()
        }
    }

    private fun editPersonPhone() {
        val input = ToastDialog(context!!)
        input.setTitle("修改客户电话")
        val contentView = LayoutInflater.from(input.context).inflate(R.layout.holder_input, null)
        // Prefills the dialog with the current phone from snapData, which is empty if snapData is
        // null.
        contentView.etInput.setText(snapData?.phone)
        contentView.etInput.isFocusable = true
        contentView.etInput.isFocusableInTouchMode = true
        contentView.etInput.requestFocus()
        input.setMainView(contentView)
        input.setNegativeButton("取消", null)
        input.setPositiveButton("确定", View.OnClickListener {
            // The input must be exactly 11 characters. For example, 10 characters shows an error
            // and keeps the dialog open.
            if (input.etInput.text.toString().length != 11) {
                showToast(input.context, getString(R.string.visitor_phone_error))
                return@OnClickListener
            }
            // Sends only the phone. The screen itself changes only in modifySuccess, not here.
            mPresenter?.modifyVisitorInfo(ModifyVisitorParams(snapData?.personCode, phone = input.etInput.text.toString()))
            input.dismiss()
        })
        input.show()
    }

    private fun editPersonName() {
        val input = ToastDialog(context!!)
        input.setTitle("修改客户姓名")
        val contentView = LayoutInflater.from(input.context).inflate(R.layout.holder_input, null)
        contentView.etInput.setText(snapData?.personName)
        contentView.etInput.isFocusable = true
        contentView.etInput.isFocusableInTouchMode = true
        contentView.etInput.requestFocus()
        input.setMainView(contentView)
        input.setNegativeButton("取消", null)
        input.setPositiveButton("确定", View.OnClickListener {
            // Rejects only empty text. Whitespace-only names pass the check.
            if (input.etInput.text.isNullOrEmpty()) {
                showToast(input.context, getString(R.string.visitor_name_error))
                return@OnClickListener
            }
            mPresenter?.modifyVisitorInfo(ModifyVisitorParams(snapData?.personCode, input.etInput.text.toString()))
            input.dismiss()
        })
        input.show()
    }

    fun setFaceImageData(data:List<FaceImageData>) {
        faceImageList.clear()
        faceImageList.addAll(data)
        faceAdapter?.notifyDataSetChanged()
    }

    fun setTraceRecordData(data:List<TraceRecordData>) {
        traceRecordList.clear()
        traceRecordList.addAll(data)
        traceRecordAdapter?.notifyDataSetChanged()
        // The record section is shown only when at least one record exists.
        if (data.isEmpty()) {
            llRecord.visibility = View.GONE
        } else {
            llRecord.visibility = View.VISIBLE
        }
    }

    // No adapter is notified because tags are read only when the record popup opens.
    fun setLabelData(data:List<BrandTagListData>) {
        tagList.clear()
        tagList.addAll(data)
    }

    fun setSnapDetail(data:SnapData) {
        snapData = data
        // Inside the click lambda, data rather than the shadowed it refers to the snapshot.
        snapData?.let {
            ivHead.setOnClickListener {
                if (fastClick()) {
                    return@setOnClickListener
                }
                // transitionName exists only from API 21. Older devices launch the photo view
                // without a shared element name on the view.
                if (Build.VERSION.SDK_INT >= 21) {
                    ivHead.transitionName = "image_head"
                }
                PhotoViewActivity.LaunchActivity(context!!, "image_head", data.imagePath)
            }
            // Loads the head image with 12px rounded corners, using the default head as both
            // placeholder and error image.
            Glide.with(context!!)
                    .load(data.imagePath)
                    .apply(RequestOptions().transform(RoundedCorners(12))
                            .placeholder(R.mipmap.default_head)
                            .error(R.mipmap.default_head))
                    .into(ivHead)
            tvName.text = data.personName
            etName.setText(data.personName)
            tvTime.text = data.imageTime
            etPhone.setText(data.phone)

            tvMessage.text = "添加跟进记录"

            // All three requests are sent on every call, so each new snapshot reloads images,
            // records and labels.
            mPresenter?.getFaceImages(FaceImageListParams(data.areaCode, data.personCode))
            mPresenter?.getTraceRecords(TraceRecordParams(data.areaCode, data.personCode, data.snapId))
            mPresenter?.getLabels()
        }
    }
}
