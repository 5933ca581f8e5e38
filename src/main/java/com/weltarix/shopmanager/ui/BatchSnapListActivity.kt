/*
 * Shows one day's untraced captures as a checkable list and acts on the checked rows. initData
 * reads the day from the intent, builds the adapter over snapList, wires the buttons and asks the
 * presenter for the list. The presenter answers through setNewData, batchSnapTypeSuccess or
 * requestNetworkError. Each row's select flag lives in snapList itself, and the adapter, the
 * toggle and both batch actions all read that same flag. RESULT_OK is set whenever something
 * changed, so the caller knows to reload.
 */
package com.weltarix.shopmanager.ui

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.SnapData
import com.weltarix.shopmanager.bean.SnapListParams
import com.weltarix.shopmanager.bean.SnapListResult
import com.weltarix.shopmanager.bean.UpdateSnapTypesParams
import com.weltarix.shopmanager.presenterimpl.BatchSnapListPresenterImpl
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.ToastDialog

import kotlinx.android.synthetic.main.activity_batch_snap_list.*

/**
 * 批量处理: the untraced captures of one day, each with a check box. The chosen ones are marked
 * invalid or non-customer together, or linked to one customer through BatchTraceActivity.
 */
class BatchSnapListActivity : BaseActivity<BatchSnapListPresenterImpl>(), IRequestView {

    // Request code for BatchTraceActivity, checked again in onActivityResult.
    val TRACE_REQUEST = 0

    // The adapter is built over this same list, so setNewData refills it in place and only needs
    // to notify the adapter.
    val snapList = ArrayList<SnapData>()
    var snapAdapter: SnapAdapter? = null

    // The whole day at once (pageFlag 1), untraced only (dataType 1), so every row can be chosen.
    val snapListParams = SnapListParams(dataType = 1, pageFlag = 1)

    override fun getLayoutResId(): Int {
        return R.layout.activity_batch_snap_list
    }

    override fun initInjector(): BatchSnapListPresenterImpl? {
        return BatchSnapListPresenterImpl()
    }

    override fun initData() {
        toolbar.title = ""
        tvTitle.setText(R.string.batch_snap_title)
        setSupportActionBar(toolbar)
        rlBack.setOnClickListener { finish() }

        // Start and end are the same day, so the query covers exactly that date.
        snapListParams.startDate = intent.getStringExtra("Date")
        snapListParams.endDate = snapListParams.startDate

        snapAdapter = SnapAdapter(snapList)
        // A tap flips the row's select flag and redraws only that row, and convert copies the flag
        // into the check box.
        snapAdapter!!.setOnItemClickListener { adapter, _, position ->
            snapList[position].select = !snapList[position].select
            adapter.notifyItemChanged(position)
        }
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = snapAdapter

        tvInvalidVisitor.setOnClickListener { setVisitorType(1) }
        tvNoVisitor.setOnClickListener { setVisitorType(0) }

        tvBatchTrace.setOnClickListener {
            // Ignores a rapid second tap, so two trace screens cannot be opened.
            if (fastClick()) return@setOnClickListener
            val selected = snapList.filter { it.select }
            if (selected.isEmpty()) {
                showToast(this, "请选择抓拍")
                return@setOnClickListener
            }
            startActivityForResult(Intent(this, BatchTraceActivity::class.java).apply {
                // The chosen rows go to BatchTraceActivity as JSON inside a SnapListResult. The
                // same select flags are serialised with them.
                putExtra("SnapListResult", Gson().toJson(SnapListResult(1, selected, "")))
            }, TRACE_REQUEST)
        }

        // The first load. Later loads come from batchSnapTypeSuccess.
        mPresenter?.getSnapList(snapListParams)
    }

    // Type 1 marks the chosen captures as invalid visitors, type 0 as non-customers.
    private fun setVisitorType(type: Int) {
        // Same empty check as the trace button, done before any dialog is shown.
        val selected = snapList.filter { it.select }
        if (selected.isEmpty()) {
            showToast(this, "请选择抓拍")
            return
        }
        val dialog = ToastDialog(this)
        // The confirmation text names how many rows are chosen, for example 3 checked rows give a
        // count of 3.
        dialog.setContent(if (type == 1) "确定将选中的${selected.size}条标记为无效客户吗？" else "确定将选中的${selected.size}条标记为非客户吗？")
        dialog.setNegativeButton("取消", null)
        dialog.setPositiveButton("确定", View.OnClickListener {
            // The dialog is closed first, then the batch request is sent with only the chosen
            // snapIds.
            dialog.dismiss()
            mPresenter?.batchSnapType(UpdateSnapTypesParams(snapIds = selected.map { it.snapId }, vipType = type))
        })
        dialog.show()
    }

    // Marked captures leave the untraced list, so it is reloaded; the caller reloads on RESULT_OK.
    fun batchSnapTypeSuccess(params: UpdateSnapTypesParams) {
        showToast(this, "标记成功")
        // RESULT_OK is set even if the user then leaves with back, so the caller still reloads.
        setResult(Activity.RESULT_OK)
        mPresenter?.getSnapList(snapListParams)
    }

    fun setNewData(data: List<SnapData>) {
        // Replacing the whole list also drops every select flag, because the fresh rows come from
        // the server.
        snapList.clear()
        snapList.addAll(data)
        snapAdapter?.notifyDataSetChanged()
        // An empty day shows the no-data picture together with its info text.
        if (snapList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.no_data)
            tvErrorInfo.visibility = View.VISIBLE
        } else {
            llContainer.visibility = View.GONE
        }
    }

    // BatchTraceActivity returns RESULT_OK once the link is saved; this screen then closes too.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TRACE_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun requestNetworkStart() {
    }

    override fun requestNetworkSuccess() {
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(this, msg)
        }
        // A list that is already loaded stays on screen after an error. The network-error picture
        // only replaces an empty list, and its info text is hidden.
        if (snapList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.network_error)
            tvErrorInfo.visibility = View.GONE
        }
    }

    inner class SnapAdapter(data: List<SnapData>?) :
        BaseQuickAdapter<SnapData, BaseViewHolder>(R.layout.item_batch_snap, data) {

        override fun convert(helper: BaseViewHolder?, item: SnapData?) {
            helper?.apply {
                // Glide is tied to the activity, so loads stop when the screen is destroyed.
                Glide.with(this@BatchSnapListActivity).load(item?.imagePath)
                    .apply(
                        RequestOptions()
                            .transform(RoundedCorners(12))
                            .placeholder(R.mipmap.default_head)
                            .error(R.mipmap.default_head)
                    )
                    .into(getView<ImageView>(R.id.ivHead))
                setText(R.id.tvTime, item?.imageTime)
                // Labels as on the home list: a known customer by name, others by vipType.
                setText(R.id.tvUserType, when {
                    // isVip is tested first, so a known customer shows the name even if vipType is
                    // also set.
                    item?.isVip == 1 -> item.personName
                    item?.vipType == 0 -> "非客户"
                    item?.vipType == 1 -> "无效客户"
                    else -> "初次到访"
                })
                // Set on every bind, because recycled views would otherwise keep the previous
                // row's check state.
                getView<CheckBox>(R.id.cbSelect).isChecked = item?.select == true
            }
        }
    }
}
