/*
 * Shows a passenger-flow report: per-category visit counts as a list of proportional bars, plus
 * two pie charts for visitor follow-up status and intention level. initData draws empty charts,
 * wires the store drop-down, the date picker and pull-to-refresh, then asks the presenter for
 * category counts, intent counts and the store list for today as a single day. The chosen date
 * lives in ReportDateManager. The picker writes to it, and refreshOnDateChange copies it back into
 * dateType, selectDate and both parameter objects before reloading. Results come back through
 * setCategoryData and setCustomerIntentCountData, and the IRequestView callbacks stop the refresh
 * spinner.
 */
package com.weltarix.shopmanager.ui.boss.report

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.charts.PieChart
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AreaData
import com.weltarix.shopmanager.bean.CategoryListCountData
import com.weltarix.shopmanager.bean.CategoryListCountParams
import com.weltarix.shopmanager.bean.VisitorIntentCountData
import com.weltarix.shopmanager.bean.VisitorIntentCountParams
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.presenterimpl.BossPassengerFlowReportPresenterImpl
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.MpChartUtil
import com.weltarix.shopmanager.widget.SimpleDividerDecoration

import kotlinx.android.synthetic.main.fragment_passenger_flow_report.*

class FragmentBossPassengerFlowReport : BaseFragment<BossPassengerFlowReportPresenterImpl>(), IRequestView {
    // Period kind as used by refreshOnDateChange: 0 is a day, 1 a week, 2 a month. It is a local
    // copy that onHiddenChanged compares against ReportDateManager.
    private var dateType: Int = 0
    // Dash-separated date string; initData swaps the dashes for dots before showing it.
    private var selectDate = DateUtil.getSystemDate()
    //当前类别list
    val categoryList: ArrayList<CategoryListCountData> = ArrayList()
    //当前类别参数
    val categoryParams = CategoryListCountParams()
    //访客意向参数
    val visitorIntentCountParams = VisitorIntentCountParams()
    //类别adapter
    var categoryAdapter: CategoryAdapter? = null
    //当前选中的门店
    var mSelectStoreCode: String? = null
    //全部门店
    var  storeList: List<AreaData>? = null

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_passenger_flow_report, container, false)
    }

    override fun initInjector(): BossPassengerFlowReportPresenterImpl? {
        return BossPassengerFlowReportPresenterImpl()
    }

    override fun initData() {
        llOption.visibility = View.GONE
        tvDate.text = "${selectDate.replace("-", ".")}日"
        // Both pies start with empty value and colour lists so the charts render before any data
        // arrives.
        MpChartUtil.drawPatrolPieChart(pieChartType, arrayListOf(), arrayListOf(), arrayListOf(),
            resources.getColor(R.color.textNormalColor))
        MpChartUtil.drawPatrolPieChart(pieChartIntention, arrayListOf(), arrayListOf(), arrayListOf(),
            resources.getColor(R.color.textNormalColor))

        llStore.setOnClickListener {
            // The store button is highlighted only when the popup actually opened; the popup's
            // dismiss listener later resets it with -1.
            if (showStoreListView(llStore, storeList)) {
                updateButtonState(0)
            }
        }
        llDate.setOnClickListener {
            //展示日期选择框
            val success = DropDownUtils.showDayWeekMonthPicker(context!!, llDate, dateType, selectDate, object : DropDownUtils.DayWeekMonthPickerResultHandler {
                override fun handle(info:String, date: String, type:Int) {
                    // Inside apply, dateType and selectDate resolve to ReportDateManager's
                    // members, not this fragment's fields. The parameter info shadows the member,
                    // hence the explicit this.info.
                    ReportDateManager.apply {
                        dateType = type
                        selectDate = date
                        this.info = info
                    }
                    // Copies the manager's new values into this fragment's fields and reloads both
                    // reports.
                    refreshOnDateChange()
                }
            })
            // Registered right after the picker opens so that dismissing it restores the
            // transparent status bar.
            DropDownUtils.setDismissListener(PopupWindow.OnDismissListener { (activity as BaseActivity<*>).setStatusBar(Color.TRANSPARENT) })
            // The status bar is dimmed only if the picker was really shown, which keeps it paired
            // with the dismiss listener.
            if (success) {
                (activity as BaseActivity<*>).setStatusBar(Color.parseColor("#88888888"))
            }
        }

        categoryAdapter = CategoryAdapter(categoryList)
        categoryAdapter?.setEnableLoadMore(false)

        recycleView.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            this.isNestedScrollingEnabled = false
            adapter = categoryAdapter
            addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(context, 5f)))
        }

        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // Refresh reloads all three requests with the parameters as they stand; date ranges are
        // not recomputed here.
        swipeRefresh.setOnRefreshListener {
            mPresenter?.categoryListCount(categoryParams) //类别*人次
            mPresenter?.customerIntentCount(visitorIntentCountParams) //访客意向
            mPresenter?.getStoreList()   //门店
        }
        //网络加载
        mPresenter?.apply {
            // The first load always uses a one-day range, matching the initial dateType of 0.
            categoryParams.apply {
                startDate = selectDate
                endDate = selectDate
            }
            categoryListCount(categoryParams) //类别*人次

            visitorIntentCountParams.apply {
                startDate = selectDate
                endDate = selectDate
            }
            customerIntentCount(visitorIntentCountParams) //访客意向

            getStoreList()   //门店
        }
    }

    // On becoming visible, the fragment reloads only if ReportDateManager's type or date changed
    // while it was hidden.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            if (dateType != ReportDateManager.dateType || selectDate != ReportDateManager.selectDate) {
                refreshOnDateChange()
            }
        }
    }

    // Recomputes the range for both requests from the manager's type and date. The store list is
    // not reloaded here.
    private fun refreshOnDateChange() {
        dateType = ReportDateManager.dateType
        selectDate = ReportDateManager.selectDate

        tvDate?.text = ReportDateManager.info

        categoryParams.run {
            // Any dateType other than 0, 1 or 2 leaves the previous start and end dates in place.
            when(dateType) {
                0 -> { //日
                   startDate = selectDate
                   endDate = selectDate
                }
                1 -> { //周
                    startDate = DateUtil.getCurrentSunday(selectDate)
                    endDate = DateUtil.getPreviousSaturday(selectDate)
                }
                2 -> { //月
                    startDate = DateUtil.getMonthFirstDay(selectDate)
                    endDate = DateUtil.getMonthLastDay(selectDate)
                }
            }
        }

        // The intent request mirrors the category range so that both sections cover the same
        // period.
        visitorIntentCountParams.run {
            startDate = categoryParams.startDate
            endDate = categoryParams.endDate
        }

        mPresenter?.categoryListCount(categoryParams) //类别*人次
        mPresenter?.customerIntentCount(visitorIntentCountParams) //访客意向
    }

    /**
     * 修改门店选择按钮状态
     */
    private fun updateButtonState(position: Int) {
        // These are single-element lists, so position 0 highlights the store button and any other
        // value, such as -1, resets it to a down triangle and black text.
        val images = listOf<ImageView>(ivStore)
        val texts = listOf<TextView>(tvStore)
        texts.forEachIndexed { index, text ->
            if (position == index) {
                images[index].setImageResource(R.mipmap.triangle_up)
                text.setTextColor(resources.getColor(R.color.colorPrimary))
            } else {
                images[index].setImageResource(R.mipmap.triangle_down)
                text.setTextColor(Color.BLACK)
            }
        }
    }

    /**
     * 显示门店下拉列表
     */
    private fun showStoreListView(anchor: View, data: List<AreaData>?): Boolean {
        // A new popup view and adapter are built each time the store button is tapped.
        val view = LayoutInflater.from(context).inflate(R.layout.holder_recycler, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
        }

        val adapter = StoreAdapter(data)
        // When the picked entry has no areaCode, both parameter objects keep their earlier
        // areaCode, while mSelectStoreCode becomes null and the label falls back to "全部店铺".
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val areaCode = data?.get(position)?.areaCode
            areaCode?.let {
                categoryParams.areaCode = it
                visitorIntentCountParams.areaCode = it
            }
            //记录当前选中
            mSelectStoreCode = areaCode
            // Redraws the rows so the check mark follows the new mSelectStoreCode.
            adapter.notifyDataSetChanged()
            DropDownUtils.dismiss()
            tvStore.text = data?.get(position)?.areaName ?: "全部店铺"
            mPresenter?.categoryListCount(categoryParams)
            mPresenter?.customerIntentCount(visitorIntentCountParams)
        }
        adapter.bindToRecyclerView(recyclerView)

        view.findViewById<View>(R.id.dissmiss).setOnClickListener {
            DropDownUtils.dismiss()
        }
        view.findViewById<View>(R.id.vDissmiss).setOnClickListener {
            DropDownUtils.dismiss()
        }
        // The return value tells the caller whether to highlight the store button.
        val show = DropDownUtils.show(view, anchor)
        // Resets the store button's arrow and colour however the popup is closed.
        DropDownUtils.setDismissListener(PopupWindow.OnDismissListener {
            updateButtonState(-1)
        })
        return show
    }

    /**
     * 显示访客意向
     */
    @SuppressLint("SetTextI18n")
    fun setCustomerIntentCountData(data: VisitorIntentCountData) {
        // Fills the count labels, then redraws both pies from the same data.
        tvTotalCount.text = data.sumCount.toString()
        tvBuyCount.text = "已成单：${data.doneCount}人"
        tvUnBuyCount.text = "未成单：${data.doingCount}人"
        tvInvalidCount.text = "无效客户：${data.noneCount}人"
        tvDealCount.text = "未跟进：${data.dealingCount}人"

        tvHightIntent.text = "高意向：${data.highRatio}%"
        tvMiddleIntent.text = "中意向：${data.mediumRatio}%"
        tvLowIntent.text = "低意向：${data.lowRatio}%"

        // Colour order: done, doing, dealing, none.
        val typeColors = listOf(resources.getColor(R.color.colorGreen),     //已成单
                                       resources.getColor(R.color.colorPrimary), //未成单
                                       resources.getColor(R.color.colorOrange), //未跟进
                                       resources.getColor(R.color.colorRed))    //无效客户

        val intentionColors = listOf(resources.getColor(R.color.colorGreen),
                                       resources.getColor(R.color.colorPrimary),
                                       resources.getColor(R.color.colorRed))

        // The value order here must match typeColors: done, doing, dealing, none.
        MpChartUtil.drawPatrolPieChart(pieChartType, listOf(data.doneCount.toFloat(), data.doingCount.toFloat(),
                                       data.dealingCount.toFloat(), data.noneCount.toFloat()),
                typeColors, resources.getColor(R.color.textNormalColor))

        // Slices take the ratio values directly, coloured green, primary and red for high, medium
        // and low.
        MpChartUtil.drawPatrolPieChart(pieChartIntention, listOf(data.highRatio.toFloat(), data.mediumRatio.toFloat(),
                                       data.lowRatio.toFloat()),
                intentionColors, resources.getColor(R.color.textNormalColor))
    }

    // categoryList was handed to CategoryAdapter at construction, so it is refilled in place and
    // the adapter is then notified.
    fun setCategoryData(data: List<CategoryListCountData>) {
        categoryList.clear()
        categoryList.addAll(data)
        if (data.isNotEmpty()) {
            llOption.visibility = View.VISIBLE
            categoryAdapter?.apply {
                // Bars are scaled against the largest intentCount. For example, counts 3, 8 and 5
                // give maxCount 8. The 1000 fallback is never reached here, because data is
                // non-empty.
                maxCount = data.maxByOrNull { it.intentCount }?.intentCount ?: 1000
            }
            categoryAdapter?.apply {
                // The longest brand name sets a common label width, so every bar starts at the
                // same x position.
                maxLengthText = data.maxByOrNull { it.brandName.length }?.brandName ?: "白金"
            }
        } else {
            // With no categories, the section is hidden and the adapter keeps its previous
            // maxCount and maxLengthText.
            llOption.visibility = View.GONE
        }
        categoryAdapter?.notifyDataSetChanged()
    }

    override fun requestNetworkStart() {
    }

    // Success and error both stop the pull-to-refresh spinner.
    override fun requestNetworkSuccess() {
        swipeRefresh.isRefreshing = false
    }

    // An empty message stops the spinner without showing a toast.
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) showToast(context, msg)
        swipeRefresh.isRefreshing = false
    }

    // Draws each category as a name label of fixed width followed by a bar whose width is
    // proportional to its intentCount.
    inner class CategoryAdapter(data: List<CategoryListCountData>?):
        BaseQuickAdapter<CategoryListCountData, BaseViewHolder>(R.layout.item_type_list, data) {
        var maxCount: Int = 1000
        var maxLengthText: String = "白金"
        override fun convert(helper: BaseViewHolder?, item: CategoryListCountData?) {
            helper?.apply {
                setText(R.id.tvType, item?.brandName)
                setText(R.id.tvCount, "${item?.intentCount}")
                // Posting defers the sizing until after layout, so that rlContainer's
                // measuredWidth is known.
                getView<TextView>(R.id.tvCount).post {
                    getView<TextView>(R.id.tvType).apply {
                        // The label width is the measured pixel width of maxLengthText in this
                        // label's paint.
                        layoutParams.width = paint.measureText(this@CategoryAdapter.maxLengthText).toInt()
                        this.layoutParams = layoutParams
                    }
                    getView<TextView>(R.id.tvCount).apply {
                        val maxWidth = getView<RelativeLayout>(R.id.rlContainer).measuredWidth
                        // Integer arithmetic: a 600 px container with count 3 and maxCount 8 gives
                        // 1800 / 8 = 225 px. A maxCount of 0 or less gives width 0, and a null
                        // item counts as 1.
                        layoutParams.width = if (maxCount > 0) (maxWidth * (item?.intentCount ?: 1)) / maxCount else 0
                        this.layoutParams = layoutParams
                    }
                }
            }
        }
    }

    // Marks the row whose areaCode equals mSelectStoreCode with the primary colour and a check
    // icon. While mSelectStoreCode is null, rows with a null areaCode match.
    inner class StoreAdapter(data:List<AreaData>?):
        BaseQuickAdapter<AreaData, BaseViewHolder>(R.layout.item_select_list, data) {
        override fun convert(helper: BaseViewHolder?, item: AreaData?) {
            helper?.apply {
                setText(R.id.tvItem, item?.areaName)
                if (mSelectStoreCode == item?.areaCode) {
                    setTextColor(R.id.tvItem, resources.getColor(R.color.colorPrimary))
                    setVisible(R.id.ivCheck, true)
                } else {
                    setTextColor(R.id.tvItem, Color.BLACK)
                    setVisible(R.id.ivCheck, false)
                }
            }
        }
    }
}
