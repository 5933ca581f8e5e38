/*
 * Shows the overall trade report: conversion ratios from a trade-ratio request and a line chart
 * from a trade-trend request, both sent through BossTotalReportPresenterImpl. The chosen period (a
 * day, week or month type plus a date) is shared with other pages through ReportDateManager. The
 * picker writes the period there, and onHiddenChanged rereads it when the page becomes visible, so
 * a change made on another page triggers a reload here. refreshOnDateChange turns the type and
 * date into the start and end of tradeRatioParams before requesting. The results are displayed by
 * setTradeRatioData and setTradeTrendData, and the network callbacks stop the pull-to-refresh
 * spinner.
 */
package com.weltarix.shopmanager.ui.boss.report

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.StoreTradeRatioParams
import com.weltarix.shopmanager.bean.StoreTradeTrendParams
import com.weltarix.shopmanager.bean.TradeRatioData
import com.weltarix.shopmanager.bean.TradeTrendData
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.presenterimpl.BossTotalReportPresenterImpl
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.MpChartUtil

/**
 *   总套业绩
 */
class FragmentBossTotalReport :BaseFragment<BossTotalReportPresenterImpl>(),IRequestView {

    /**
     * Period type last applied to this page: 0 for day, 1 for week, 2 for month, as handled in
     * refreshOnDateChange.
     */
    internal var dateType = 0
    /**
     * Reused for every ratio request. Its dates are overwritten before each new period is
     * requested, while pull-to-refresh resends whatever range it currently holds.
     */
    private val tradeRatioParams = StoreTradeRatioParams()
    /**
     * Date last applied. It starts as the system date, so the first load covers the current day.
     */
    internal var selectDate = DateUtil.getSystemDate()

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Reloads only when the shared type or date differs from what this page last applied,
            // so returning to an unchanged page sends no request.
            if (dateType != ReportDateManager.dateType || selectDate != ReportDateManager.selectDate) {
                refreshOnDateChange()
            }
        }
    }

    /**
     * Copies the shared period into this page, updates the date label, then rebuilds the range.
     * For example, type 2 gives the first and last day of the selected date's month.
     */
    private fun refreshOnDateChange() {
        dateType = ReportDateManager.dateType
        selectDate = ReportDateManager.selectDate
        view!!.findViewById<TextView>(R.id.tvDate)?.text = ReportDateManager.info
        // Any other type leaves the previous range in place but still sends the request.
        when(dateType) {
            0 -> { // 日
                tradeRatioParams.startDate = selectDate
                tradeRatioParams.endDate = selectDate
            }
            1 -> { // 周
                tradeRatioParams.startDate = DateUtil.getCurrentSunday(selectDate)
                tradeRatioParams.endDate = DateUtil.getPreviousSaturday(selectDate)
            }
            2 -> {  // 月
                tradeRatioParams.startDate = DateUtil.getMonthFirstDay(selectDate)
                tradeRatioParams.endDate = DateUtil.getMonthLastDay(selectDate)
            }
        }

        // Only the ratio is refetched on a period change. The trend request always uses default
        // StoreTradeTrendParams and is not tied to the period.
        mPresenter?.storeTradeRatio(tradeRatioParams)
    }

    override fun initData() {
        // The initial label replaces each '-' in selectDate with '.' and appends 日.
        view!!.findViewById<TextView>(R.id.tvDate).text = selectDate.replace("-", ".") + "日"
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setProgressBackgroundColorSchemeResource(android.R.color.white)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)
        // Pull-to-refresh resends both requests. requestNetworkSuccess or requestNetworkError then
        // stops the spinner.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                mPresenter?.storeTradeRatio(tradeRatioParams)
                mPresenter?.storeTradeTrend(StoreTradeTrendParams())
            }

        })
        view!!.findViewById<LinearLayout>(R.id.llDate).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The picker opens on this page's current type and date. Its handler publishes the
                // choice to ReportDateManager first, so other pages can see it, and then reloads
                // this page.
                val shown = DropDownUtils.showDayWeekMonthPicker(context!!, view!!.findViewById<LinearLayout>(R.id.llDate), dateType, selectDate, object : DropDownUtils.DayWeekMonthPickerResultHandler {
                    override fun handle(info: String, date: String, type: Int) {
                        ReportDateManager.dateType = type
                        ReportDateManager.selectDate = date
                        ReportDateManager.info = info
                        refreshOnDateChange()
                    }

                })
                // Restores a transparent status bar whenever the popup closes.
                DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        (activity as BaseActivity<*>).setStatusBar(Color.TRANSPARENT)
                    }

                })
                // The status bar is tinted only when the picker reports that it was shown.
                if (shown) {
                    (activity as BaseActivity<*>).setStatusBar(Color.parseColor("#88888888"))
                }
            }

        })
        // Draws the chart with an empty list first, so it exists before any trend data arrives.
        MpChartUtil.drawLineChart(context, view!!.findViewById<LineChart>(R.id.lineChart), ArrayList<TradeTrendData>())
        // The first ratio request covers the single day selectDate. It is skipped when there is no
        // presenter.
        mPresenter?.let {
            tradeRatioParams.startDate = selectDate
            tradeRatioParams.endDate = selectDate
            it.storeTradeRatio(tradeRatioParams)
        }
        mPresenter?.storeTradeTrend(StoreTradeTrendParams())
    }

    override fun initInjector(): BossTotalReportPresenterImpl? = BossTotalReportPresenterImpl()

    override fun requestNetworkStart() {
    }

    override fun requestNetworkSuccess() {
        (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)).isRefreshing = false;
    }

    override fun requestNetworkError(msg: String) {
        // An empty message shows no toast, but the spinner is still stopped.
        if (msg.length > 0) showToast(context, msg)
        (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)).isRefreshing = false
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_store_report,container, false)
    }

    @SuppressLint("SetTextI18n")
    fun setTradeRatioData(data: TradeRatioData) {
        view!!.findViewById<TextView>(R.id.tvRate).text = "成单转化率：" + data.ratio + "%"
        // Each share is taken against sumCount and rounded to a whole percent, e.g. a doneCount of
        // 3 out of 8 gives 37.5, shown as 38%. The total row then shows 100%.
        if (data.sumCount > 0) {
            view!!.findViewById<TextView>(R.id.tvBuyRate).text = Math.round(data.doneCount * 100 / data.sumCount.toDouble()).toString() + "%"
            view!!.findViewById<TextView>(R.id.tvTraceRate).text = Math.round(data.hasCount * 100 / data.sumCount.toDouble()).toString() + "%"
            view!!.findViewById<TextView>(R.id.tvValidRate).text = Math.round(data.meaningCount * 100 / data.sumCount.toDouble()).toString() + "%"
            view!!.findViewById<TextView>(R.id.tvTotalRate).text = "100%"
        } else {
            // When sumCount is 0 or less, every share is set to 0% and no division is done.
            view!!.findViewById<TextView>(R.id.tvTraceRate).text = "0%"
            view!!.findViewById<TextView>(R.id.tvTotalRate).text = "0%"
            view!!.findViewById<TextView>(R.id.tvValidRate).text = "0%"
            view!!.findViewById<TextView>(R.id.tvBuyRate).text = "0%"
        }
        view!!.findViewById<TextView>(R.id.tvTotalCount).text = "总客流数：" + data.sumCount  + "人"
        view!!.findViewById<TextView>(R.id.tvValidCount).text = "有效客户数：" + data.meaningCount  + "人"
        view!!.findViewById<TextView>(R.id.tvTraceCount).text = "跟进客户数：" + data.hasCount  + "人"
        view!!.findViewById<TextView>(R.id.tvBuyCount).text = "成单人数：" + data.doneCount  + "人"
    }

    /**
     * Draws the returned trend points on the same chart that initData set up.
     */
    fun setTradeTrendData(data: List<TradeTrendData>) {
        MpChartUtil.drawLineChart(context, view!!.findViewById<LineChart>(R.id.lineChart), data)
    }
}
