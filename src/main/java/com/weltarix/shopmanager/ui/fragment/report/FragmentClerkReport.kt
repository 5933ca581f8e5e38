/*
 * Shows a paged, pull-to-refresh list of clerk report rows, with a date-range picker and a sort
 * dropdown that both feed one shared request-parameter object. Every trigger (first load, pull to
 * refresh, load more, new date, new sort) edits params and calls the presenter's clerkReportList.
 * Results come back through setNewData, which replaces the list when params.page is 1 and appends
 * otherwise. Failures come back through requestNetworkError. The chosen date is also kept in
 * ReportDateManager, so a date picked elsewhere is picked up when this fragment becomes visible
 * again.
 */
package com.weltarix.shopmanager.ui.fragment.report

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.ClerkReportData
import com.weltarix.shopmanager.bean.ClerkReportListParams
import com.weltarix.shopmanager.bean.MaxCountData
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.presenterimpl.ClerkReportListPresenterImpl
import com.weltarix.shopmanager.ui.PersonReportActivity
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import kotlinx.android.synthetic.main.fragment_clerk_report.*

class FragmentClerkReport : BaseFragment<ClerkReportListPresenterImpl>(), IRequestView {
    // Local copies of the date type and date; onHiddenChanged compares them with ReportDateManager
    // to tell whether a reload is needed.
    private var dateType: Int = 0
    var clerkAdapter:ClerkAdapter?=null
    override fun requestNetworkStart() {
    }

    override fun requestNetworkSuccess() {
        // Ends both the load-more footer spinner and the pull-to-refresh spinner, whichever
        // started the request.
        clerkAdapter?.loadMoreComplete()
        swipeRefresh.isRefreshing = false
    }

    override fun requestNetworkError(msg: String) {
        // An empty message shows no toast but still ends loading and updates the error view.
        if (msg.isNotEmpty()){
            showToast(context,msg)
        }
        // Stops further load-more calls after a failure.
        clerkAdapter?.loadMoreEnd()
        swipeRefresh.isRefreshing = false
        // The network-error image covers the screen only when nothing is already shown. Existing
        // rows stay visible otherwise.
        if (clerkList.isEmpty()){
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.network_error)
            tvErrorInfo.visibility = View.GONE
        }else{
            llContainer.visibility = View.GONE
        }
    }

    override fun initInjector(): ClerkReportListPresenterImpl? = ClerkReportListPresenterImpl()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View = inflater!!.inflate(R.layout.fragment_clerk_report, container, false)

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Reloads only if the shared date type or date differs from what this fragment last
            // loaded, so simply showing the fragment again sends no request.
            if (dateType != ReportDateManager.dateType || selectDate != ReportDateManager.selectDate) {
                refreshOnDateChange()
            }
        }
    }

    // Index 0 and index 1 of this list map to params.tradeType 1 and 0 in showDropDownView.
    val typeList = listOf("跟进数降序", "成单数降序")
    val clerkList = arrayListOf<ClerkReportData>()
    val params: ClerkReportListParams = ClerkReportListParams()
    private var selectDate = DateUtil.getSystemDate()

    override fun initData() {
        // Turns a dash-separated date into a dotted one and appends a suffix, so "2024-05-01"
        // becomes "2024.05.01" followed by the suffix.
        tvDate.text = "${selectDate.replace("-", ".")}日"
        llSort.setOnClickListener {
            // The sort button is highlighted only when the popup actually opened; the popup's
            // dismiss listener resets it.
            if (showDropDownView(llSort, typeList)) {
                updateButtonState(true)
            }
        }
        llDate.setOnClickListener {
            val isDisplay = DropDownUtils.showDayWeekMonthPicker(context!!, llDate, dateType, selectDate, object : DropDownUtils.DayWeekMonthPickerResultHandler {
                override fun handle(info: String, date: String, type: Int) {
                    // The picker result is written to ReportDateManager first, because
                    // refreshOnDateChange reads its values from there rather than from the
                    // callback arguments.
                    ReportDateManager.dateType = type
                    ReportDateManager.selectDate = date
                    ReportDateManager.info = info
                    refreshOnDateChange()
                }
            })
            // The status bar is dimmed while the picker is open and made transparent when it closes.
            DropDownUtils.setDismissListener(PopupWindow.OnDismissListener { (activity as BaseActivity<*>).setStatusBar(Color.TRANSPARENT) })
            // The status bar is tinted only if the picker really appeared, which matches the reset
            // done in the dismiss listener.
            if (isDisplay) {
                (activity as BaseActivity<*>).setStatusBar(Color.parseColor("#88888888"))
            }

        }

        clerkAdapter = ClerkAdapter(clerkList)
        clerkAdapter?.onItemClickListener = object:BaseQuickAdapter.OnItemClickListener{
            // Position indexes clerkList directly, which works because the adapter was built over
            // this same list.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val intent = Intent(activity, PersonReportActivity::class.java)
                intent.putExtra("PersonAccount",clerkList[position].phoneNo)
                intent.putExtra("PersonName",clerkList[position].nickname)
                intent.putExtra("AreaCode",clerkList[position].areaCode)
                // The current date type, date and shown date label are passed on so the person
                // screen can open with the same period.
                intent.putExtra("DateType",dateType)
                intent.putExtra("SelectDate",selectDate)
                intent.putExtra("Info",tvDate.text.toString())
                startActivity(intent)}
        }

        clerkAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Moves to the next page before requesting, so setNewData sees a page other than 1
                // and appends instead of replacing.
                params.page++
                mPresenter?.clerkReportList(params)
            }
        }, recycleView)

        recycleView.layoutManager = LinearLayoutManager(recycleView.context)
        recycleView.adapter = clerkAdapter
        // Transparent divider of 10dp, used only as spacing between cards.
        recycleView.addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(recycleView.context, 10f)))
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        //下拉刷新
        swipeRefresh.setOnRefreshListener {
            // Resetting to page 1 makes setNewData clear the list and recompute maxCount.
            params.page = 1
            mPresenter?.clerkReportList(params)
        }
        // The first load covers the single current day, because dateType starts at 0.
        if (mPresenter != null) {
            params.startDate = selectDate
            params.endDate = selectDate
            mPresenter?.clerkReportList(params)
        }
    }

    private fun refreshOnDateChange() {
        dateType = ReportDateManager.dateType
        selectDate = ReportDateManager.selectDate
        //区间
        tvDate?.text = ReportDateManager.info
        // Any date change restarts paging from the first page.
        params.page = 1
        // Type 2 spans the month around selectDate, type 1 takes its bounds from the two DateUtil
        // week helpers, and type 0 is that one day. Any other value leaves the previous bounds in
        // place.
        when (dateType) {
            2 -> {//月份
                params.startDate = DateUtil.getMonthFirstDay(selectDate)
                params.endDate = DateUtil.getMonthLastDay(selectDate)
            }
            1 -> {//周
                params.startDate = DateUtil.getCurrentSunday(selectDate)
                params.endDate = DateUtil.getPreviousSaturday(selectDate)
            }
            0 -> {//天
                params.startDate = selectDate
                params.endDate = selectDate
            }
        }
        mPresenter?.clerkReportList(params)
    }

    private fun updateButtonState(select: Boolean) {
        if (select) {
            ivSort.setImageResource(R.mipmap.triangle_up)
            tvSort.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            tvSort.setTextColor(Color.BLACK)
            ivSort.setImageResource(R.mipmap.triangle_down)
        }
    }

    var mSelectPosition: Int = 0
    // Builds the sort list inside a popup and returns whether DropDownUtils showed it.
    private fun showDropDownView(view: View, data: List<String>): Boolean {
        val holderView = LayoutInflater.from(context).inflate(R.layout.holder_recycler, null)
        val recyclerView: RecyclerView = holderView.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val selectAdapter = SelectAdapter(data)
        selectAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Stored before notifyDataSetChanged so SelectAdapter redraws the check mark on
                // the newly chosen row.
                mSelectPosition = position
                adapter.notifyDataSetChanged()
                DropDownUtils.dismiss()
                tvSort.text = data[position]
                when (mSelectPosition) {
                    0 -> {
                        // Sort is changed by tradeType, and page is reset so the list reloads from
                        // the top in the new order.
                        params.tradeType = 1
                    }
                    1 -> {
                        params.tradeType = 0
                    }
                }
                params.page = 1
                mPresenter?.clerkReportList(params)
            }
        }
        selectAdapter.bindToRecyclerView(recyclerView)
        // Both dismiss views close the popup without changing the sort.
        holderView.findViewById<View>(R.id.dissmiss).setOnClickListener { DropDownUtils.dismiss() }
        holderView.findViewById<View>(R.id.vDissmiss).setOnClickListener { DropDownUtils.dismiss() }
        val isDisplay = DropDownUtils.show(holderView, view)
        // Closing the popup in any way turns the sort button back to its unselected look.
        DropDownUtils.setDismissListener(PopupWindow.OnDismissListener {
            updateButtonState(false)
        })
        return isDisplay
    }

    // Marks the row whose position equals mSelectPosition in the primary color and shows its check
    // icon. All other rows are black with the icon hidden.
    inner class SelectAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_list, data) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            if (helper != null) {
                helper.setText(R.id.tvContent, item)
                if (mSelectPosition == helper.layoutPosition) {
                    helper.setTextColor(R.id.tvContent, resources.getColor(R.color.colorPrimary))
                    helper.setVisible(R.id.ivCheck, true)
                } else {
                    helper.setTextColor(R.id.tvContent, Color.BLACK)
                    helper.setVisible(R.id.ivCheck, false)
                }
            }
        }
    }

    inner class ClerkAdapter(data: List<ClerkReportData>?) : BaseQuickAdapter<ClerkReportData, BaseViewHolder>(R.layout.item_clerk_report_list, data) {
        /**
         * Denominator for the bar widths. It stays 10 until the first page sets it from the
         * response.
         */
        var maxCount: Int = 10
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun convert(helper: BaseViewHolder?, item: ClerkReportData?) {
            if (helper != null) {
                // Loads the avatar cropped to a circle, using default_account both while loading
                // and on failure.
                Glide.with(context!!).load(item?.imagePath).apply(RequestOptions().circleCrop().placeholder(R.mipmap.default_account).error(R.mipmap.default_account)).into(helper.getView<ImageView>(R.id.ivUserIcon))
                helper.setText(R.id.tvUserName, item?.nickname)
                helper.setText(R.id.tvTraceCount, item?.hasCount.toString())
                helper.setText(R.id.tvBuyCount, item?.doneCount.toString())
                // Deferred with post so the track views have been measured. Without it,
                // measuredWidth can still be 0 on first bind.
                helper.getView<ImageView>(R.id.ivTraceCount).post {
                    val traceTrackWidth = helper.getView<ImageView>(R.id.ivTraceView).measuredWidth
                    // The bar length is proportional to the count over maxCount. For example, a
                    // 300px track, hasCount 3 and maxCount 10 give 90px. If the count is null, 1
                    // is used.
                    val hasCountWidth: Int = traceTrackWidth * (item?.hasCount ?: 1) / maxCount
                    val tvTraceCountWidth: Int = helper.getView<TextView>(R.id.tvTraceCount).paint.measureText(item?.hasCount.toString()).toInt()
                    val layoutParams = helper.getView<ImageView>(R.id.ivTraceCount).layoutParams
                    // The width of the number text is subtracted so the bar plus its label fill
                    // the proportional length. For example, 90px minus 20px of text gives a 70px
                    // bar.
                    layoutParams.width = hasCountWidth - tvTraceCountWidth
                    helper.getView<ImageView>(R.id.ivTraceCount).layoutParams = layoutParams
                    val buyTrackWidth = helper.getView<ImageView>(R.id.ivBuyView).measuredWidth
                    // The done bar is scaled by the same maxCount, which comes from maxHasCount,
                    // so both bars share one scale.
                    val buyCountWidth: Int = buyTrackWidth * (item?.doneCount ?: 1) / maxCount
                    val tvBuyCountWidth: Int = helper.getView<TextView>(R.id.tvBuyCount).paint.measureText(item?.doneCount.toString()).toInt()
                    val layoutParamsBuy = helper.getView<ImageView>(R.id.ivBuyCount).layoutParams
                    layoutParamsBuy.width = buyCountWidth - tvBuyCountWidth
                    helper.getView<ImageView>(R.id.ivBuyCount).layoutParams = layoutParamsBuy
                }
            }
        }
    }

    fun setNewData(data: List<ClerkReportData>,max:MaxCountData) {
        // On the first page the old rows are dropped, the scale is reset, and the list scrolls to
        // the top.
        if (params.page == 1) {
            swipeRefresh.isRefreshing = false
            clerkList.clear()
            // A zero maximum is replaced by 1, so the width division in ClerkAdapter never divides
            // by zero.
            clerkAdapter?.maxCount = if (max.maxHasCount==0) 1 else max.maxHasCount
            recycleView.smoothScrollToPosition(0)
        }
        // A short page means there is no more data. For example, with row 10 and 7 items returned,
        // load-more ends; with 10 returned, it stays enabled.
        if (data.size < params.row) {
            clerkAdapter?.loadMoreEnd()
        } else {
            clerkAdapter?.setEnableLoadMore(true)
        }
        clerkList.addAll(data)
        clerkAdapter?.notifyDataSetChanged()
        // An empty result shows the no-data image with its info text. This differs from the error
        // state, which hides the text.
        if (clerkList.isEmpty()){
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.no_data)
            tvErrorInfo.visibility = View.VISIBLE
        }else{
            llContainer.visibility = View.GONE
        }
    }
}
