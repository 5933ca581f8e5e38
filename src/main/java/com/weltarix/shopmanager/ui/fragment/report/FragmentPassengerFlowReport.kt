/*
 * Shows a passenger flow report for one day, week or month. The date picker stores its choice in
 * ReportDateManager, and refreshOnDateChange copies it back, works out a start and end date, and
 * asks the presenter for category counts and customer intent counts. The presenter's results
 * arrive through setCategoryData, which fills a bar list, and setCustomerIntentCountData, which
 * fills the text fields and two pie charts. dateType and selectDate keep the range that was last
 * requested, so onHiddenChanged can tell when ReportDateManager holds a different one and reload.
 */
package com.weltarix.shopmanager.ui.fragment.report

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.CategoryListCountData
import com.weltarix.shopmanager.bean.CategoryListCountParams
import com.weltarix.shopmanager.bean.VisitorIntentCountData
import com.weltarix.shopmanager.bean.VisitorIntentCountParams
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.presenterimpl.PassengerFlowReportPresenterImpl
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.MpChartUtil
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import kotlinx.android.synthetic.main.fragment_passenger_flow_report.*

class FragmentPassengerFlowReport : BaseFragment<PassengerFlowReportPresenterImpl>(), IRequestView {

    // Range kind matched in refreshOnDateChange: 0 is a single day, 1 a week and 2 a month.
    private var dateType = 0
    // Dash-separated date string; initData turns its dashes into dots for the label.
    private var selectDate = DateUtil.getSystemDate()

    var categoryAdapter: CategoryAdapter? = null

    // Backing list handed to categoryAdapter; setCategoryData refills it in place, so the adapter
    // sees new rows without being rebuilt.
    val categoryList = arrayListOf<CategoryListCountData>()

    // Reused for every request; swipe-to-refresh sends it again with whatever range was last set.
    val categoryParams = CategoryListCountParams()

    // Always given the same start and end dates as categoryParams.
    val visitorIntentCountParams = VisitorIntentCountParams()


    // Only stops the refresh spinner; the data itself reaches the view through the setter methods.
    override fun requestNetworkSuccess() {
        swipeRefresh.isRefreshing = false
    }

    // An empty message skips the toast, but the spinner is stopped either way.
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        }
        swipeRefresh.isRefreshing = false
    }

    override fun requestNetworkStart() {

    }

    override fun initInjector(): PassengerFlowReportPresenterImpl? {
        return PassengerFlowReportPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_passenger_flow_report, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Reloads only when the fragment becomes visible and the shared date or range kind differs
        // from what was last loaded.
        if (!hidden && (dateType != ReportDateManager.dateType || selectDate != ReportDateManager.selectDate)) {
            refreshOnDateChange()
        }
    }


    override fun initData() {
        // Kept hidden until setCategoryData receives a non-empty list.
        llOption.visibility = View.GONE
        // Dashes become dots and "日" is appended.
        tvDate.text = "${selectDate.replace("-", ".")}日"

        llStore.visibility = View.GONE
        llDate.setOnClickListener {
            // The handler writes ReportDateManager first, because refreshOnDateChange reads its
            // values from there.
            val success = DropDownUtils.showDayWeekMonthPicker(context!!, llDate, dateType, selectDate, object : DropDownUtils.DayWeekMonthPickerResultHandler {
                override fun handle(info: String, date: String, type: Int) {
                    ReportDateManager.dateType = type
                    ReportDateManager.selectDate = date
                    ReportDateManager.info = info
                    refreshOnDateChange()
                }
            })
            // Undoes the dimmed status bar when the picker closes.
            DropDownUtils.setDismissListener(PopupWindow.OnDismissListener {
                (activity as BaseActivity<*>).setStatusBar(Color.TRANSPARENT)
            })
            // The status bar is dimmed only when the picker reports that it was shown.
            if (success) {
                (activity as BaseActivity<*>).setStatusBar(Color.parseColor("#88888888"))
            }
        }

        // Load-more is off because each response replaces the whole list.
        categoryAdapter = CategoryAdapter(categoryList).apply {
            setEnableLoadMore(false)
        }
        recycleView.run {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            adapter = categoryAdapter
            addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(context, 5f)))
        }

        swipeRefresh.run {
            setProgressBackgroundColorSchemeResource(android.R.color.white)
            setColorSchemeResources(R.color.colorPrimary)
            // Resends the stored params without working out the dates again.
            setOnRefreshListener { ->
                mPresenter?.categoryListCount(categoryParams)
                mPresenter?.customerIntentCount(visitorIntentCountParams)
            }
        }

        // Draws both charts empty so they have a blank state before any data arrives.
        MpChartUtil.drawPatrolPieChart(pieChartType, arrayListOf(), arrayListOf(), arrayListOf(), resources.getColor(R.color.textNormalColor))
        MpChartUtil.drawPatrolPieChart(pieChartIntention, arrayListOf(), arrayListOf(), arrayListOf(), resources.getColor(R.color.textNormalColor))

        // The first load always asks for a single day, matching the initial dateType of 0.
        mPresenter?.categoryListCount(categoryParams.apply {
            startDate = selectDate
            endDate = selectDate
        })
        mPresenter?.customerIntentCount(visitorIntentCountParams.apply {
            startDate = selectDate
            endDate = selectDate
        })
    }


    internal fun refreshOnDateChange() {
        dateType = ReportDateManager.dateType
        selectDate = ReportDateManager.selectDate
        tvDate?.text = ReportDateManager.info
        // The when has no else branch, so an unknown dateType keeps the previous start and end
        // dates.
        categoryParams.run {
            when (dateType) {
                0 -> {
                    startDate = selectDate
                    endDate = selectDate
                }
                1 -> {
                    // The week range comes from two DateUtil helpers, both given selectDate.
                    startDate = DateUtil.getCurrentSunday(selectDate)
                    endDate = DateUtil.getPreviousSaturday(selectDate)
                }
                2 -> {
                    startDate = DateUtil.getMonthFirstDay(selectDate)
                    endDate = DateUtil.getMonthLastDay(selectDate)
                }
            }
        }
        // Copies the range just worked out so both queries cover the same period.
        visitorIntentCountParams.run {
            startDate = categoryParams.startDate
            endDate = categoryParams.endDate
        }
        mPresenter?.categoryListCount(categoryParams)
        mPresenter?.customerIntentCount(visitorIntentCountParams)
    }

    @SuppressLint("SetTextI18n")
    fun setCustomerIntentCountData(data: VisitorIntentCountData) {
        tvTotalCount.text = data.sumCount.toString()
        tvBuyCount.text = "已成单：${data.doneCount}人"
        tvUnBuyCount.text = "未成单：${data.doingCount}人"
        tvInvalidCount.text = "无效客户：${data.noneCount}人"
        tvDealCount.text = "未跟进：${data.dealingCount}人"
        tvHightIntent.text = "高意向：${data.highRatio}%"
        tvMiddleIntent.text = "中意向：${data.mediumRatio}%"
        tvLowIntent.text = "低意向：${data.lowRatio}%"

        // Four colors for the four status slices and three for the intent slices; the lists must
        // stay the same length and order as the value lists below.
        val typeColors = listOf(resources.getColor(R.color.colorGreen), resources.getColor(R.color.colorPrimary), resources.getColor(R.color.colorOrange), resources.getColor(R.color.colorRed))
        val intentionColors = listOf(resources.getColor(R.color.colorGreen), resources.getColor(R.color.colorPrimary), resources.getColor(R.color.colorRed))

        // Slice order matches typeColors: done, doing, dealing, none.
        MpChartUtil.drawPatrolPieChart(pieChartType, listOf(data.doneCount.toFloat(), data.doingCount.toFloat(), data.dealingCount.toFloat(), data.noneCount.toFloat()), typeColors, resources.getColor(R.color.textNormalColor))
        // The ratios are drawn as slice sizes as they come, so the slices' relative sizes follow
        // the three ratios.
        MpChartUtil.drawPatrolPieChart(pieChartIntention, listOf(data.highRatio.toFloat(), data.mediumRatio.toFloat(), data.lowRatio.toFloat()), intentionColors, resources.getColor(R.color.textNormalColor))
    }


    // The list is refilled before anything else, so the adapter redraw at the end shows the new
    // rows.
    fun setCategoryData(data: List<CategoryListCountData>) {
        categoryList.run {
            clear()
            addAll(data)
        }
        if (data.isEmpty()) {
            llOption.visibility = View.GONE
        } else {
            llOption.visibility = View.VISIBLE

            // The largest intentCount becomes the 100% bar length, and the longest brandName sets
            // a shared label width so all bars start at the same x.
            categoryAdapter?.maxCount = data.maxBy { it.intentCount }?.intentCount ?: 1000
            categoryAdapter?.maxLengthText = data.maxBy { it.brandName.length }?.brandName ?: "白金"
        }
        // Runs even for an empty list so the old rows are cleared.
        categoryAdapter?.notifyDataSetChanged()
    }

    inner class CategoryAdapter(data: MutableList<CategoryListCountData>?) : BaseQuickAdapter<CategoryListCountData, BaseViewHolder>(R.layout.item_type_list, data) {

        /**
         * Defaults that stay in use until setCategoryData sets the real values.
         */
        var maxCount = 1000
        var maxLengthText = "白金"

        /**
         * Each row's label and bar widths depend on values that are shared across the adapter.
         */
        override fun convert(helper: BaseViewHolder?, item: CategoryListCountData?) {
            helper?.run {
                setText(R.id.tvType, item?.brandName)
                setText(R.id.tvCount, item?.intentCount.toString())
                // Posted so it runs after layout, when rlContainer's measuredWidth is known.
                getView<TextView>(R.id.tvCount).post {
                    val typeParams = getView<TextView>(R.id.tvType).layoutParams
                    // Every label gets the width of the longest name, so the bars line up.
                    typeParams.width = getView<TextView>(R.id.tvType).paint.measureText(maxLengthText).toInt()
                    getView<TextView>(R.id.tvType).layoutParams = typeParams

                    // Bar width is proportional to the largest intent count
                    val maxWidth = getView<RelativeLayout>(R.id.rlContainer).measuredWidth
                    val countParams = getView<TextView>(R.id.tvCount).layoutParams
                    // Multiplies before dividing in integers: a 600px container, maxCount 40 and
                    // intentCount 10 give 600*10/40 = 150px. A null item counts as 1, and a
                    // maxCount of 0 gives width 0 instead of dividing by zero.
                    countParams.width = if (maxCount > 0) maxWidth * (item?.intentCount ?: 1) / maxCount else 0
                    getView<TextView>(R.id.tvCount).layoutParams = countParams
                }
            }
        }
    }


}
