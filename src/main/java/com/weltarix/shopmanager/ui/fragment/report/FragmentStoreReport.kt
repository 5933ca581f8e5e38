/*
 * Shows a store report made of a conversion-funnel panel and a trade-trend line chart, and lets
 * the user pick a day, week or month range. The picked range is written to the shared
 * ReportDateManager, then copied into this fragment's fields and into tradeRatioParams before a
 * ratio request goes out through the presenter. Swipe-to-refresh and the first load also request
 * the trend, always with a fresh default StoreTradeTrendParams. The IRequestView callbacks stop
 * the refresh spinner, and two public setters write ratio and trend results into the views.
 */
package com.weltarix.shopmanager.ui.fragment.report

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.StoreTradeRatioParams
import com.weltarix.shopmanager.bean.StoreTradeTrendParams
import com.weltarix.shopmanager.bean.TradeRatioData
import com.weltarix.shopmanager.bean.TradeTrendData
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.presenterimpl.FragmentStoreReportPresenterImpl
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.MpChartUtil
import kotlinx.android.synthetic.main.fragment_store_report.*

class FragmentStoreReport : BaseFragment<FragmentStoreReportPresenterImpl>(), IRequestView {

    // Local copies of the range last loaded, compared with ReportDateManager to tell whether a
    // reload is needed.
    private var dateType: Int = 0
    // One instance is reused, so a swipe refresh repeats the range set by the last date change or
    // the first load.
    private val tradeRatioParams = StoreTradeRatioParams()
    private var selectDate = DateUtil.getSystemDate()

    override fun requestNetworkStart() {

    }

    override fun requestNetworkSuccess() {
        swipeRefresh.isRefreshing = false
    }

    override fun requestNetworkError(msg: String) {
        msg.run { if (isNotEmpty()) context.showToast(this) }
        swipeRefresh.isRefreshing = false
    }

    override fun initInjector(): FragmentStoreReportPresenterImpl? {
        return FragmentStoreReportPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {

        return inflater!!.inflate(R.layout.fragment_store_report, container, false)
    }

    // Reloads only when the fragment becomes visible and the shared type or date differs from the
    // local copy, so showing it again with an unchanged range sends no request.
    override fun onHiddenChanged(hidden: Boolean) {
        if(!hidden
                && (dateType != ReportDateManager.dateType
                        || selectDate != ReportDateManager.selectDate)){
            refreshOnDateChange()
        }
    }

    override fun initData() {

        // The yyyy-MM-dd system date is shown with dots in place of dashes, followed by the day
        // suffix.
        tvDate.text = "${selectDate.replace("-", ".")}日"

        llDate.setOnClickListener {

            // The handler first stores the choice in ReportDateManager, because
            // refreshOnDateChange reads its values from there and not from the handler arguments.
            val result = DropDownUtils.showDayWeekMonthPicker(
                    context!!,
                    llDate,
                    dateType,
                    selectDate,
                    object : DropDownUtils.DayWeekMonthPickerResultHandler {
                        override fun handle(info: String, date: String, type: Int) {

                            ReportDateManager.dateType = type
                            ReportDateManager.selectDate = date
                            ReportDateManager.info = info
                            refreshOnDateChange()
                        }
                    }
            )

            // The dismiss listener resets the status bar to transparent; the tint below is applied
            // only when the picker reports it was shown.
            DropDownUtils.setDismissListener(PopupWindow.OnDismissListener { (activity as BaseActivity<*>).setStatusBar(Color.TRANSPARENT) })
            if (result) {
                (activity as BaseActivity<*>).setStatusBar(Color.parseColor("#88888888"))
            }
        }

        swipeRefresh.run {
            setProgressBackgroundColorSchemeResource(android.R.color.white)
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {
                mPresenter?.run {
                    storeTradeRatio(tradeRatioParams)
                }
                mPresenter?.run {
                    storeTradeTrend(StoreTradeTrendParams())
                }
            }
        }

        // Draws an empty chart first, so the chart is set up before any trend data arrives.
        MpChartUtil.drawLineChart(context, lineChart, arrayListOf<TradeTrendData>())

        // The first load treats the range as a single day, with start and end both set to the
        // system date.
        mPresenter?.run {
            tradeRatioParams.let {
                it.startDate = selectDate
                it.endDate = selectDate
                storeTradeRatio(it)
            }
        }
        mPresenter?.run {
            storeTradeTrend(StoreTradeTrendParams())
        }
    }

    // Only the ratio is requested again here; the trend chart keeps its last data.
    private fun refreshOnDateChange(){

        dateType = ReportDateManager.dateType
        selectDate = ReportDateManager.selectDate

        // Safe call, because the synthetic view can be null when this runs while the fragment has
        // no view.
        tvDate?.run {

            text = ReportDateManager.info
        }

        // 0: day, 1: week, 2: month
        tradeRatioParams.run {
            // A type other than 0, 1 or 2 leaves the previous start and end dates in place, yet
            // the request is still sent.
            when(dateType){
                0 -> {

                    startDate = selectDate
                    endDate = selectDate
                }
                1 -> {

                    startDate = DateUtil.getCurrentSunday(selectDate)
                    endDate = DateUtil.getPreviousSaturday(selectDate)
                }
                2 -> {

                    startDate = DateUtil.getMonthFirstDay(selectDate)
                    endDate = DateUtil.getMonthLastDay(selectDate)
                }
            }
        }

        mPresenter?.run {
            storeTradeRatio(tradeRatioParams)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setTradeRatioData(data: TradeRatioData){
        tvRate.text = "成单转化率：${data.ratio}%"
        // The guard avoids dividing by zero. For example, doneCount 3 and sumCount 8 give 300 /
        // 8.0 = 37.5, which Math.round turns into 38%.
        if(data.sumCount > 0){
            tvBuyRate.text = "${Math.round(100 * data.doneCount / data.sumCount.toDouble())}%"
            tvTraceRate.text = "${Math.round(100 * data.hasCount / data.sumCount.toDouble())}%"
            tvValidRate.text = "${Math.round(100 * data.meaningCount / data.sumCount.toDouble())}%"
            tvTotalRate.text = "100%"
        }
        else{
            tvBuyRate.text = "0%"
            tvTraceRate.text = "0%"
            tvValidRate.text = "0%"
            tvTotalRate.text = "0%"
        }
        tvTotalCount.text = "总客流数：${data.sumCount}人"
        tvTraceCount.text = "跟进客户数：${data.hasCount}人"
        tvValidCount.text = "有效客户数：${data.meaningCount}人"
        tvBuyCount.text = "成单人数：${data.doneCount}人"
    }

    // Redraws the same chart that was set up empty in initData.
    fun setTradeTrendData(data: List<TradeTrendData>){

        MpChartUtil.drawLineChart(context, lineChart, data)
    }
}
