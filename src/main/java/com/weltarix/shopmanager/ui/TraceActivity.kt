/*
 * Runs the screen for following up a visitor captured in a snapshot: it shows the snapshot,
 * collects name, phone, purchase status, remark and labels, and sends one of three follow-up
 * requests through the presenter. The snapshot comes either as JSON in the launching intent or
 * from a detail request by message id. The shared fields snapData and snapPerson decide the
 * request: a linked existing person uses batchTrace, a member uses addTraceInfo, and a first visit
 * uses addMyVisitor. The public setters fill the in-place lists that the adapters wrap. Each
 * outcome opens a follow-on screen, and onActivityResult then finishes this one.
 */
package com.weltarix.shopmanager.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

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
import com.weltarix.shopmanager.bean.AddTraceInfoParams
import com.weltarix.shopmanager.bean.BatchTraceParams
import com.weltarix.shopmanager.bean.BrandTagListData
import com.weltarix.shopmanager.bean.CheckPersonParams
import com.weltarix.shopmanager.bean.FaceImageData
import com.weltarix.shopmanager.bean.FaceImageListParams
import com.weltarix.shopmanager.bean.LabelList
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.SaveFirstTraceInfoParams
import com.weltarix.shopmanager.bean.SnapData
import com.weltarix.shopmanager.bean.SnapDetailParams
import com.weltarix.shopmanager.bean.SnapPersonData
import com.weltarix.shopmanager.bean.TraceRecordData
import com.weltarix.shopmanager.bean.TraceRecordParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.TracePresenterImpl
import com.weltarix.shopmanager.util.FPTextWatcher
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import com.weltarix.shopmanager.widget.ToastDialog
import kotlinx.android.synthetic.main.activity_handle.*

class TraceActivity : BaseActivity<TracePresenterImpl>(), IRequestView {

    // Request codes for the three child screens, told apart in onActivityResult; a return under
    // any of them finishes this screen.
    var MODIFY_REQUEST = 0
        private set
    val REGIST_REQUEST = 1
    val CHANGE_TYPE_REQUEST = 2
    // The three adapters are created in initRecyclerView over the lists below, which are cleared
    // and refilled in place so the adapters keep seeing the same list objects.
    var traceRecordAdapter: TraceRecordAdapter? = null
    var tagAdapter: TagListAdapter? = null
    var faceAdapter: FaceImageAdapter? = null
    // Progress dialog created lazily on the first request and reused afterwards, with only its
    // message changing.
    var dialog: ProgressDialog? = null
    // The snapshot being followed up. Its isVip and vipType pick the submit path, and submit
    // writes the typed name and phone back into it before validating.
    var snapData: SnapData? = null
    // Set only when the user accepts linking in hasPerson; while non-null, submit sends batchTrace
    // and the progress and success texts switch to their second variants.
    var snapPerson: SnapPersonData? = null
    val faceImageList = ArrayList<FaceImageData>()
    val tagList = ArrayList<BrandTagListData>()
    val traceRecordList = ArrayList<TraceRecordData>()


    override fun initInjector(): TracePresenterImpl? {
        return TracePresenterImpl()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_handle
    }

    override fun requestNetworkStart() {
        if (dialog == null) {
            dialog = ProgressDialog(context)
        }
        dialog?.setMessage(if (snapPerson == null) "跟进中" else "关联中")
        dialog?.show()
    }

    // Opens VisitorDetailActivity with the current snapData as JSON; when it returns,
    // onActivityResult finishes this screen with RESULT_OK.
    override fun requestNetworkSuccess() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        showToast(this, if (snapPerson == null) "跟进成功" else "关联成功")
        val intent = Intent(this, VisitorDetailActivity::class.java)
        intent.putExtra("SnapData", Gson().toJson(snapData))
        startActivityForResult(intent, MODIFY_REQUEST)
    }

    // An empty message only dismisses the progress dialog, with no toast.
    override fun requestNetworkError(msg: String) {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        if (!msg.isEmpty()) {
            showToast(context, msg)
        }
    }

    // MODIFY and CHANGE_TYPE returns always report RESULT_OK whatever the child returned; REGIST
    // passes RESULT_OK only if the child did, but finishes either way. Any other request code is
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MODIFY_REQUEST) {
            this.setResult(Activity.RESULT_OK)
            this.finish()
        } else if (requestCode == REGIST_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                this.setResult(Activity.RESULT_OK)
            }
            this.finish()
        } else if (requestCode == CHANGE_TYPE_REQUEST) {
            this.setResult(Activity.RESULT_OK)
            this.finish()
        }
    }

    // The back control asks for confirmation and finishes without calling setResult, so the caller
    // gets Android's default cancelled result.
    private fun initToolBar() {
        toolbar.title = ""
        tvTitle.setText(R.string.trace_visitor)
        setSupportActionBar(toolbar)
        rlBack.setOnClickListener {
            val dialog = ToastDialog(context)
            dialog.setContent("确定取消跟进该客户吗？")
            dialog.setNegativeButton("取消", null)
            dialog.setPositiveButton("确定", View.OnClickListener {
                dialog.dismiss()
                this@TraceActivity.finish()
            })
            dialog.show()
        }
    }

    // Sends the hardware back key through the same confirmation dialog as the toolbar back
    // control.
    override fun onBackPressed() {
        this.rlBack.performClick()
    }

    // The snapshot is set from the intent JSON when present, otherwise fetched by the msgid extra;
    // labels are requested in both cases before the views and listeners are wired.
    override fun initData() {
        if (intent.getStringExtra("SnapData") != null && !intent.getStringExtra("SnapData").isNullOrEmpty()) {
            setSnapDetail(Gson().fromJson(intent.getStringExtra("SnapData"), SnapData::class.java))
        } else {
            mPresenter?.getSnapDetail(SnapDetailParams(intent.getStringExtra("msgid")))
        }
        mPresenter?.getLabels()
        initToolBar()
        initRecyclerView()
        initChangeVisitorTypeView()
        // Shows the remark length against 100, for example 37 typed characters gives "37/100".
        etRecord.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvCountInput.setText("${s?.length}/100")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Once a full phone number is typed for a non-member, check whether it already belongs to a person
        etPhone.addTextChangedListener(FPTextWatcher(object : FPTextWatcher.OnMessageListener {
            // The check runs only when the field holds exactly 11 characters, and it is skipped
            // for members (isVip 1) and once a person is linked.
            override fun OnHandleMessage() {
                if ((snapData == null || snapData!!.isVip != 1) && snapPerson == null) {
                    if (etPhone.text.length == 11) {
                        mPresenter?.checkPerson(CheckPersonParams(phone = etPhone.text.toString()))
                    }
                }
            }

        }))
        // Validation order: name must be non-empty, phone must be exactly 11 characters, and one
        // of the two radio buttons must be checked (buy gives isTrade 1, not buying gives 0). The
        // first failure shows a toast and stops, and nothing is sent when snapData is null.
        tvSubmit.setOnClickListener {
            if (fastClick()) {
                return@setOnClickListener
            }
            if (snapData != null) {
                snapData!!.personName = etName.text.toString()
                if (snapData!!.personName.isEmpty()) {
                    showToast(context, getString(R.string.visitor_name_error))
                    return@setOnClickListener
                }
                snapData!!.phone = etPhone.text.toString()
                if (snapData!!.phone.length != 11) {
                    showToast(context, getString(R.string.visitor_phone_error))
                    return@setOnClickListener
                }
                val isTrade: Int
                if (rbBuy.isChecked) {
                    isTrade = 1
                } else if (rbUnBuy.isChecked) {
                    isTrade = 0
                } else {
                    showToast(context, getString(R.string.visitor_istrade_error))
                    return@setOnClickListener
                }
                val remark = etRecord.text.toString()
                if (snapPerson != null) {
                    // Links this snapshot to the existing person: the person's code, snapId and
                    // header image go alongside this snapshot's id and image as one-element lists,
                    // with missing person codes and ids sent as 0.
                    mPresenter?.batchTrace(BatchTraceParams(
                            personName = etName.text.toString()
                            , phone = etPhone.text.toString()
                            , isTrade = isTrade
                            , remark = remark
                            , personCode = snapPerson?.personCode ?: 0
                            , snapId = snapPerson?.snapId ?: 0
                            , snapIdList = listOf(snapData!!.snapId)
                            , imageHeader = snapPerson?.imagePath
                            , imagePathList = listOf(snapData!!.imagePath)
                            , labelList = tagList.map {
                                // Each tag group becomes a LabelList holding only its selected
                                // values, with null values sent as "". For example, a group with A
                                // selected and B not gives LabelList(name, ["A"]), and a group
                                // with nothing selected is dropped by the filter below.
                                LabelList(it.tagName,
                                        it.tagList.filter { it.select }.map { it.tagValue ?: "" }
                                )
                            }.filter { it.tagValues.isNotEmpty() }
                            , areaCode = AccountManager.getInstance().areaCode
                    ))

                } else {
                    if (snapData!!.isVip == 1) {
                        // Member path: uses the snapshot's own personCode and areaCode. Here the
                        // label list is not filtered, so groups with no selection are sent with an
                        // empty value list.
                        mPresenter?.addTraceInfo(AddTraceInfoParams(
                                personCode = snapData!!.personCode,
                                personName = snapData!!.personName,
                                phone = snapData!!.phone,
                                snapId = snapData!!.snapId,
                                labelList = tagList.map {
                                    LabelList(it.tagName,
                                            it.tagList.filter { it.select }.map { it.tagValue ?: "" }
                                    )
                                },
                                areaCode = snapData!!.areaCode,
                                isTrade = isTrade,
                                remark = remark
                        ))
                    } else if (snapData!!.vipType == -1) {
                        // First-visit path (vipType -1): unlike the member path it sends the
                        // snapshot image, and it drops empty label groups.
                        mPresenter?.addMyVisitor(SaveFirstTraceInfoParams(
                                personName = snapData!!.personName,
                                phone = snapData!!.phone,
                                snapId = snapData!!.snapId,
                                imagePath = snapData!!.imagePath,
                                labelList = tagList.map {
                                    LabelList(it.tagName,
                                            it.tagList.filter { it.select }.map { it.tagValue ?: "" }
                                    )
                                }.filter { it.tagValues.isNotEmpty() },
                                areaCode = snapData!!.areaCode,
                                isTrade = isTrade,
                                remark = remark
                        ))
                    }
                }
            }
        }
    }

    // Not-a-member and invalid mark the snapshot directly after confirmation; mismatch opens a
    // popup offering either marking as not a member or registering as a new visitor.
    private fun initChangeVisitorTypeView() {
        tvNotVip.setOnClickListener {
            setVisitorType(0)
        }
        tvInvalid.setOnClickListener {
            setVisitorType(1)
        }
        tvMismatch.setOnClickListener {
            // The popup view and its adapter are rebuilt on every click.
            val view = LayoutInflater.from(context).inflate(R.layout.holder_bottom_select, null)
            val rlvList = view.findViewById<RecyclerView>(R.id.rlvList)
            rlvList.layoutManager = LinearLayoutManager(rlvList.context)
            val adapter = SelectAdapter(listOf("标记非客户", "注册为新客"))
            adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    DropDownUtils.dismiss()
                    // The choice is matched by its display string, so these literals must stay
                    // identical to the list passed to SelectAdapter above.
                    if (adapter.data[position] == "标记非客户") {
                        setVisitorType(0)
                    } else if (adapter.data[position] == "注册为新客") {
                        val intent = Intent(this@TraceActivity, TraceActivity::class.java)
                        // apply changes this screen's own snapData too. isVip = 0 and vipType = -1
                        // make the new instance take the first-visit path.
                        intent.putExtra("SnapData", Gson().toJson(snapData?.apply {
                            isVip = 0
                            vipType = -1
                        }))
                        // The child TraceActivity opens with the JSON built above and answers
                        // under REGIST_REQUEST.
                        startActivityForResult(intent, REGIST_REQUEST)
                    }
                }
            })
            adapter.bindToRecyclerView(rlvList)
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                DropDownUtils.dismiss()
            }
            view.findViewById<View>(R.id.dissmiss).setOnClickListener {
                DropDownUtils.dismiss()
            }
            view.findViewById<View>(R.id.vFill).setOnClickListener {
                DropDownUtils.dismiss()
            }
            // Tints the status bar while the popup is open; the dismiss listener below resets it
            // to transparent.
            setStatusBar(Color.parseColor("#88888888"))
            DropDownUtils.showOnCenter(view, tvMismatch)
            DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    setStatusBar(Color.TRANSPARENT)
                }
            })
        }
    }

    private fun initRecyclerView() {
        // The label section stays hidden until setLabelData receives a non-empty list.
        llOption.visibility = View.GONE
        rlvHead.layoutManager = LinearLayoutManager(rlvHead.context, LinearLayoutManager.HORIZONTAL, false)
        // Face thumbnails scroll horizontally with 10 dp transparent spacing between items.
        rlvHead.addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, 0, Utils.dp2px(rlvHead.context, 10f)))
        faceAdapter = FaceImageAdapter(faceImageList)
        faceAdapter!!.setEnableLoadMore(false)
        rlvHead.adapter = faceAdapter

        rlvRecord.layoutManager = LinearLayoutManager(rlvRecord.context)
        rlvRecord.setHasFixedSize(true)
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

    // Type 1 shows the invalid-visitor prompt and any other value the not-a-member prompt. On
    // confirm, markSnapType is sent with the snapshot id and vipType equal to type, and nothing is
    // sent if snapData or the presenter is null.
    internal fun setVisitorType(type: Int) {
        val dialog = ToastDialog(context!!)
        val contentView = LayoutInflater.from(dialog.context).inflate(R.layout.holder_visitor_type, null)
        Glide.with(contentView.context!!).load(snapData?.imagePath).into(contentView.findViewById<ImageView>(R.id.ivVisitor))
        val tvInfo = contentView.findViewById<TextView>(R.id.tvInfo)
        tvInfo.setText(if (type == 1) "确定标记为无效客户吗？" else "确定标记为非客户吗？")
        dialog.setMainView(contentView)
        dialog.setNegativeButton("取消", null)
        dialog.setPositiveButton("确定", View.OnClickListener {
            dialog.dismiss()
            if (snapData != null && mPresenter != null) {
                mPresenter!!.markSnapType(MarkSnapTypeParams(snapData!!.snapId, vipType = type))
            }
        })
        dialog.show()
    }

    // Declining clears the phone field, so the person check runs again once 11 digits are typed.
    // Accepting stores the person, and from then on submit links through batchTrace.
    fun hasPerson(data: SnapPersonData) {
        val dialog = ToastDialog(context)
        dialog.setContent("该号码已被其他客户注册，是否关联？")
        dialog.setNegativeButton("否，修改号码", View.OnClickListener {
            dialog?.dismiss()
            etPhone?.setText("")
        })
        dialog.setPositiveButton("关联", View.OnClickListener {
            dialog?.dismiss()
            snapPerson = data
            refreshUI(data)
        })
        dialog.show()
    }

    // Fills and locks the name and phone fields from the linked person, then requests that
    // person's face images and trace records and shows both sections.
    internal fun refreshUI(data: SnapPersonData) {
        tvName.setText(data.personName)
        etName.setText(data.personName)
        etPhone.setText(data.phone)

        etName.setFocusable(false)
        etName.setFocusableInTouchMode(false)
        etPhone.setFocusable(false)
        etPhone.setFocusableInTouchMode(false)
        mPresenter?.getFaceImages(FaceImageListParams(data.areaCode, data.personCode))
        mPresenter?.getTraceRecords(TraceRecordParams(data.areaCode, data.personCode, data.snapId))
        llRecord.visibility = View.VISIBLE
        rlvHead.visibility = View.VISIBLE
    }

    // When a person is linked, the current snapshot image is put first, ahead of the person's
    // images; for example 3 images received while linked show as 4 thumbnails.
    fun setFaceImageData(data: List<FaceImageData>) {
        faceImageList.clear();
        if (snapPerson != null && snapData != null) {
            faceImageList.add(FaceImageData(snapData!!.imagePath, snapData!!.imageTime))
        }
        faceImageList.addAll(data)
        faceAdapter?.notifyDataSetChanged()
    }

    // An empty result only hides the record section; showing it is left to refreshUI or the
    // layout.
    fun setTraceRecordData(data: List<TraceRecordData>) {
        traceRecordList.clear();
        traceRecordList.addAll(data)
        traceRecordAdapter?.notifyDataSetChanged()
        if (data.isEmpty()) {
            llRecord.visibility = View.GONE
        }
    }

    // Replaces the tag groups and shows the label section only when at least one group arrived.
    fun setLabelData(data: List<BrandTagListData>) {
        Log.e("Test", "setLabelData")
        tagList.clear();
        tagList.addAll(data)
        tagAdapter?.notifyDataSetChanged()
        if (data.isEmpty()) {
            llOption.visibility = View.GONE
        } else {
            llOption.visibility = View.VISIBLE
        }
    }

    // Updates the local snapshot to a non-member with the marked type, then opens
    // InvalidVisitorActivity; when it returns, this screen finishes with RESULT_OK. The !! throws
    // if the params carry no vipType.
    fun markSnapTypeSuccess(params: MarkSnapTypeParams) {
        if (snapData != null) {
            snapData!!.isVip = 0
            snapData!!.vipType = params.vipType!!
            val intent = Intent(this@TraceActivity, InvalidVisitorActivity::class.java)
            intent.putExtra("SnapData", Gson().toJson(snapData))
            startActivityForResult(intent, CHANGE_TYPE_REQUEST)
        }
    }

    // Always loads the rounded head image and time. Members get filled, locked fields, have the
    // two mark buttons hidden and trigger image and record requests; first visits (vipType -1)
    // hide the records, mismatch action and thumbnails. Other combinations change nothing further.
    fun setSnapDetail(data: SnapData) {
        snapData = data
        snapData?.apply {
            Glide.with(context!!).load(snapData?.imagePath).apply(RequestOptions().transform(RoundedCorners(12)).placeholder(R.mipmap.default_head).error(R.mipmap.default_head)).into(ivHead)
            ivHead.setOnClickListener {
                if (fastClick()) {
                    return@setOnClickListener
                }
                // transitionName exists only from API 21, so older devices open the photo viewer
                // without setting it.
                if (Build.VERSION.SDK_INT >= 21) {
                    ivHead.transitionName = "image_head"
                }
                PhotoViewActivity.LaunchActivity(context!!, "image_head", imagePath)
            }
            tvTime.setText(imageTime)
            if (isVip == 1) {
                tvName.setText(personName)
                etName.setText(personName)
                etPhone.setText(phone)
                etName.setFocusable(false)
                etName.setFocusableInTouchMode(false)
                etPhone.setFocusable(false)
                etPhone.setFocusableInTouchMode(false)
                tvNotVip.visibility = View.GONE
                tvInvalid.visibility = View.GONE
                mPresenter?.getFaceImages(FaceImageListParams(areaCode, personCode))
                mPresenter?.getTraceRecords(TraceRecordParams(areaCode, personCode, snapData!!.snapId))
            } else if (vipType == -1) {
                tvName.setText("初次到访")
                llRecord.visibility = View.GONE
                tvMismatch.visibility = View.GONE
                rlvHead.visibility = View.GONE
            }
        }
    }

    // Binds each option string into tvValue of the popup's row layout.
    inner class SelectAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_select, data) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.setText(R.id.tvValue, item)
        }

    }
}
