/*
 * Links a group of face snapshots, passed in as JSON, to one customer record and submits them
 * together. initData picks a head snapshot, fills and locks the form for a VIP, and asks the
 * presenter for labels, face images and trace records; the presenter's results come back through
 * the public setters and hasPerson. The lists are shared with their adapters and refilled in
 * place. The request callbacks drive a progress dialog, and a success opens the visitor detail
 * screen, whose return closes this one with RESULT_OK.
 */
package com.weltarix.shopmanager.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.adapter.FaceImageAdapter
import com.weltarix.shopmanager.adapter.TagListAdapter
import com.weltarix.shopmanager.adapter.TraceRecordAdapter
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.BatchTraceParams
import com.weltarix.shopmanager.bean.BrandTagListData
import com.weltarix.shopmanager.bean.CheckPersonParams
import com.weltarix.shopmanager.bean.FaceImageData
import com.weltarix.shopmanager.bean.FaceImageListParams
import com.weltarix.shopmanager.bean.LabelList
import com.weltarix.shopmanager.bean.SnapData
import com.weltarix.shopmanager.bean.SnapListResult
import com.weltarix.shopmanager.bean.SnapPersonData
import com.weltarix.shopmanager.bean.TraceRecordData
import com.weltarix.shopmanager.bean.TraceRecordParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.BatchTracePresenterImpl
import com.weltarix.shopmanager.util.FPTextWatcher
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import com.weltarix.shopmanager.widget.ToastDialog

import kotlinx.android.synthetic.main.activity_handle.*

class BatchTraceActivity : BaseActivity<BatchTracePresenterImpl>(), IRequestView {
    // Request code for the visitor detail screen; onActivityResult checks only this code and
    // ignores resultCode.
    val MODIFY_REQUEST = 0
    // The adapters hold these same list instances, so the setters clear and refill them and then
    // notify instead of replacing them.
    val faceImageList: ArrayList<FaceImageData> = ArrayList()
    val tagList: ArrayList<BrandTagListData> = ArrayList()
    val traceRecordList: ArrayList<TraceRecordData> = ArrayList()

    // Created in initRecyclerView; the setters call them through ?. so an update that arrives
    // before that point does nothing.
    var faceAdapter: FaceImageAdapter? = null
    var tagAdapter: TagListAdapter? = null
    var traceRecordAdapter: TraceRecordAdapter? = null

    // The snapshot the submission is keyed on; hasPerson replaces it, and submit writes the edited
    // name and phone back into it before it is serialised on success.
    var headSnapData: SnapData? = null
    var snapListResult: SnapListResult? = null
    // Created on the first request and reused for later ones.
    var dialog: ProgressDialog? = null

    override fun requestNetworkStart() {
        if (dialog == null)
            dialog = ProgressDialog(context)

        dialog?.setMessage("关联中")
        dialog?.show()
    }

    // Passes headSnapData, with the name and phone as submitted, to the detail screen as JSON.
    override fun requestNetworkSuccess() {
        dialog?.dismiss()
        showToast(this, "关联成功")
        val intent = Intent(this, VisitorDetailActivity::class.java)
        intent.putExtra("SnapData", Gson().toJson(headSnapData))
        startActivityForResult(intent, MODIFY_REQUEST)
    }

    // An empty message only dismisses the dialog.
    override fun requestNetworkError(msg: String) {
        dialog?.dismiss()
        if (!msg.isEmpty())
            showToast(context, msg)
    }

    override fun initInjector(): BatchTracePresenterImpl? {
        return BatchTracePresenterImpl()
    }

    // Any result for MODIFY_REQUEST reports RESULT_OK to this screen's caller and closes it, so
    // coming back from the detail screen ends the flow.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MODIFY_REQUEST) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun initToolBar() {
        toolbar.title = ""
        tvTitle.setText(R.string.batch_trace)
        setSupportActionBar(toolbar)

        // Leaving needs confirmation; only the positive button finishes, and the negative one just
        // closes the dialog.
        rlBack.setOnClickListener {
            val dialog = ToastDialog(context)
            dialog.setContent("确定取消关联客户吗？")
            dialog.setNegativeButton("取消", null)
            dialog.setPositiveButton("确定", View.OnClickListener {
                dialog.dismiss()
                finish()
            })
            dialog.show()
        }
    }

    override fun onBackPressed() {
        // Routes the system back key through the same confirmation.
        rlBack.performClick()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_handle
    }

    override fun initData() {
        // If the extra is missing, Gson returns null, the head setup is skipped, and labels and
        // lists are still initialised.
        snapListResult = Gson().fromJson(intent.getStringExtra("SnapListResult"), SnapListResult::class.java)
        if (snapListResult != null) {
            headSnapData = findHeadSnapData(snapListResult!!.data)
            if (headSnapData != null) {
                tvNotVip.visibility = View.GONE
                tvInvalid.visibility = View.GONE
                tvMismatch.visibility = View.GONE

                // Rounded corners of 12 px, with the default head image used both while loading
                // and on error.
                Glide.with(context!!).load(headSnapData!!.imagePath).apply(
                        RequestOptions()
                                .transform(RoundedCorners(12))
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head)).into(ivHead)

                ivHead.setOnClickListener {
                    if (fastClick())
                        return@setOnClickListener

                    // Transition names exist only from API 21, so older devices open the photo
                    // without the shared name.
                    if (Build.VERSION.SDK_INT >= 21) {
                        ivHead.transitionName = "image_head"
                    }
                    PhotoViewActivity.LaunchActivity(context!!, "image_head", headSnapData!!.imagePath)
                }

                tvTime.text = headSnapData!!.imageTime

                // A VIP gets a locked name and phone and its history fetched. A non-VIP with
                // vipType -1 is shown as a first visit with the record section hidden; other
                // non-VIP values leave the defaults.
                if (headSnapData!!.isVip == 1) {
                    tvName.text = headSnapData!!.personName
                    etName.setText(headSnapData!!.personName)
                    etPhone.setText(headSnapData!!.phone)

                    etName.isFocusable = false
                    etName.isFocusableInTouchMode = false
                    etPhone.isFocusable = false
                    etPhone.isFocusableInTouchMode = false

                    mPresenter?.getFaceImages(FaceImageListParams(headSnapData!!.areaCode, headSnapData!!.personCode))
                    mPresenter?.getTraceRecords(TraceRecordParams(headSnapData!!.areaCode, headSnapData!!.personCode, headSnapData!!.snapId))

                } else {
                    if (headSnapData!!.vipType == -1) {
                        tvName.text = "初次到访"
                        llRecord.visibility = View.GONE
                    }
                }
            }
        }

        // Labels load whether or not a snapshot was parsed.
        mPresenter?.getLabels()

        initToolBar()
        // Must run after snapListResult is parsed, because it seeds the face list from it.
        initRecyclerView()

        etRecord.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvCountInput.text = "${s?.length}/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        etPhone.addTextChangedListener(FPTextWatcher(object : FPTextWatcher.OnMessageListener {
            override fun OnHandleMessage() {
                // Looks the phone up only for a non-VIP and only once it has 11 characters.
                if (headSnapData?.isVip != 1 && etPhone.text.length == 11)
                    mPresenter?.checkPerson(CheckPersonParams(phone = etPhone.text.toString()))
            }
        }))

        tvSubmit.setOnClickListener {
            if (fastClick())
                return@setOnClickListener

            // The area code comes from the logged-in account, not from the snapshot.
            val areaCode = AccountManager.getInstance()!!.getAreaCode()
            val reqParams = BatchTraceParams("", "", areaCode = areaCode)

            reqParams.personName = etName.text.toString()
            // The checks run in order (non-empty name, 11-character phone, one radio button
            // checked), and the first failure shows its toast and cancels the submit.
            if (reqParams.personName!!.isEmpty()) {
                showToast(context, getString(R.string.visitor_name_error))
                return@setOnClickListener
            }

            reqParams.phone = etPhone.text.toString()
            if (reqParams.phone!!.length != 11) {
                showToast(context, getString(R.string.visitor_phone_error))
                return@setOnClickListener
            }

            reqParams.isTrade = when {
                rbBuy.isChecked -> 1
                rbUnBuy.isChecked -> 0
                else -> {
                    showToast(context, getString(R.string.visitor_istrade_error))
                    return@setOnClickListener
                }
            }

            headSnapData?.personName = reqParams.personName
            headSnapData?.phone = reqParams.phone

            reqParams.remark = etRecord.text.toString()
            // Falls back to 0 when there is no head snapshot.
            reqParams.personCode = headSnapData?.personCode ?: 0
            reqParams.snapId = headSnapData?.snapId ?: 0
            // Every other snapshot's id, in input order: with ids 5, 7, 9 and a head of 9 this
            // gives [5, 7]. imagePathList uses the same filter, so its entries line up with these
            // ids.
            reqParams.snapIdList = snapListResult?.data
                    ?.filter { it.snapId != reqParams.snapId }
                    ?.map { it.snapId }

            reqParams.imageHeader = headSnapData?.imagePath
            reqParams.imagePathList = snapListResult?.data
                    ?.filter { it.snapId != reqParams.snapId }
                    ?.map { it.imagePath }

            // Each tag group becomes a LabelList of its selected values, with a null value
            // becoming "". A group with nothing selected is dropped, so groups A{x selected} and
            // B{none} send only A with [x].
            val labelList = tagList
                    .map { LabelList(it.tagName, it.tagList.filter { tag -> tag.select }.map { tag -> tag.tagValue ?: "" }) }
                    .filter { it.tagValues.isNotEmpty() }

            reqParams.labelList = labelList

            mPresenter?.batchTrace(reqParams)
        }
    }

    // Prefers the VIP snapshot, otherwise the one with the highest snap id
    private fun findHeadSnapData(snapData: List<SnapData>): SnapData? {
        // Returns null for an empty list.
        return snapData.find { it.isVip == 1 } ?: snapData.maxBy { it.snapId }
    }

    private fun initRecyclerView() {
        // Stays hidden until setLabelData receives labels.
        llOption.visibility = View.GONE

        rlvHead.layoutManager = LinearLayoutManager(rlvHead.context, LinearLayoutManager.HORIZONTAL, false)
        // Transparent 10 dp gaps between the horizontal thumbnails.
        rlvHead.addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, 0, Utils.dp2px(rlvHead.context, 10F)))
        snapListResult?.let {
            // Starts with every input snapshot; setFaceImageData later rebuilds this list.
            faceImageList.addAll(it.data.map { snap ->
                FaceImageData(snap.imagePath, snap.imageTime)
            })
        }
        faceAdapter = FaceImageAdapter(faceImageList)
        faceAdapter!!.setEnableLoadMore(false)
        rlvHead.adapter = faceAdapter

        rlvRecord.layoutManager = LinearLayoutManager(rlvRecord.context)
        rlvRecord.setHasFixedSize(true)
        // Nested scrolling is turned off for this list, and the same is done for the tag list.
        rlvRecord.isNestedScrollingEnabled = false
        traceRecordAdapter = TraceRecordAdapter(traceRecordList)
        traceRecordAdapter!!.setEnableLoadMore(false)
        rlvRecord.adapter = traceRecordAdapter

        rlvTag.layoutManager = LinearLayoutManager(rlvTag.context)
        rlvTag.setHasFixedSize(true)
        rlvTag.isNestedScrollingEnabled = false
        tagAdapter = TagListAdapter(tagList)
        tagAdapter!!.setEnableLoadMore(false)
        rlvTag.adapter = tagAdapter
    }

    // Shown when the entered phone already belongs to another person. Rejecting it clears the
    // phone field. Accepting it rebuilds the head as a VIP that keeps its area, image, time, star
    // and type fields but takes the code, name, phone and snapId from data; that snapId is then
    // the id submit leaves out of snapIdList. If there is no head, it stays null, but the UI still
    // refreshes.
    fun hasPerson(data: SnapPersonData) {
        val dialog = ToastDialog(context)
        dialog.setContent("该号码已被其他客户注册，是否关联？")
        dialog.setNegativeButton("否，修改号码", View.OnClickListener {
            dialog.dismiss()
            etPhone?.setText("")
        })
        dialog.setPositiveButton("关联", View.OnClickListener {
            dialog.dismiss()
            headSnapData = headSnapData?.let {
                SnapData(it.areaCode, it.imagePath, it.imageTime, 1, data.personCode, data.personName, data.phone, data.snapId, it.star, it.traceType, it.vipType, it.select)
            }
            refreshUI(data)
        })
        dialog.show()
    }

    // Mirrors the VIP branch of initData and also shows the record section again in case the
    // first-visit case hid it.
    private fun refreshUI(data: SnapPersonData) {
        tvName.text = data.personName
        etName.setText(data.personName)
        etPhone.setText(data.phone)

        etName.isFocusable = false
        etName.isFocusableInTouchMode = false
        etPhone.isFocusable = false
        etPhone.isFocusableInTouchMode = false

        mPresenter?.getFaceImages(FaceImageListParams(data.areaCode, data.personCode))
        mPresenter?.getTraceRecords(TraceRecordParams(data.areaCode, data.personCode, data.snapId))

        llRecord.visibility = View.VISIBLE
    }

    // Lists the input snapshots first, then the fetched images minus any with the head's image
    // path. With inputs [a, b], head a and fetched [a, c], the result is [a, b, c].
    fun setFaceImageData(data: List<FaceImageData>) {
        faceImageList.clear()
        snapListResult?.let {
            faceImageList.addAll(it.data.map { snap ->
                FaceImageData(snap.imagePath, snap.imageTime)
            })
        }
        faceImageList.addAll(data.filter { it.imagePath != headSnapData?.imagePath })
        faceAdapter?.notifyDataSetChanged()
    }

    fun setTraceRecordData(data: List<TraceRecordData>) {
        traceRecordList.clear()
        traceRecordList.addAll(data)
        traceRecordAdapter?.notifyDataSetChanged()
        // Hides the section when there are no records but never shows it again; refreshUI does
        // that before fetching.
        if (data.isEmpty())
            llRecord.visibility = View.GONE
    }

    fun setLabelData(data: List<BrandTagListData>) {
        Log.e("Test", "setLabelData")
        tagList.clear()
        tagList.addAll(data)
        tagAdapter?.notifyDataSetChanged()
        if (data.isEmpty())
            // The option area is shown only when at least one label group arrived.
            llOption.visibility = View.GONE
        else
            llOption.visibility = View.VISIBLE
    }

    // Binds each string to the tvSelet text of an item_bottom_select row.
    inner class SelectAdapter(data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_select, data) {

        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.setText(R.id.tvSelet, item)
        }

    }
}
