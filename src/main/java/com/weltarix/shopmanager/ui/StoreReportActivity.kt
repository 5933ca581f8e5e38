/*
 * Shows a store's conversion figures and a trade-trend line chart. It reads the store, date type,
 * date and date label from the launching intent. initData draws an empty chart, then asks the
 * presenter for the ratio and the trend, while setTradeRatioData and setTradeTrendData render
 * results into the views. The day/week/month picker rewrites dateType, selectDate and the range
 * held in the shared tradeRatioParams, then asks for the ratio again. The trend request is sent
 * only once, from initData.
 */
package com.weltarix.shopmanager.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.StoreTradeRatioParams
import com.weltarix.shopmanager.bean.StoreTradeTrendParams
import com.weltarix.shopmanager.bean.TradeRatioData
import com.weltarix.shopmanager.bean.TradeTrendData
import com.weltarix.shopmanager.presenterimpl.StoreReportPresenterImpl
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.MpChartUtil

// 我的业绩
class StoreReportActivity : BaseActivity<StoreReportPresenterImpl>(), IRequestView {

    private var dateType: Int = 0   // 日周月 (0:日，1:周，2:月)
    /**
     * One instance is reused for every ratio request, so the areaCode set in initData stays in
     * place when the picker refreshes with new dates.
     */
    private val tradeRatioParams: StoreTradeRatioParams = StoreTradeRatioParams() //门店成交率参数
    /**
     * Starts as DateUtil.getSystemDate(), is replaced by the SelectDate extra and by each picker
     * choice, and is passed back to the picker as its starting value.
     */
    private var selectDate: String = DateUtil.getSystemDate() //选择的日期

    override fun requestNetworkStart() {
    }

    /**
     * Empty messages are dropped, so no blank toast appears.
     */
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(this, msg)
        }
    }

    override fun requestNetworkSuccess() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_report
    }

    override fun initInjector(): StoreReportPresenterImpl? {
        return StoreReportPresenterImpl()
    }

    fun initToolBar() {
        // The toolbar's own title is cleared so that only tvTitle carries the heading.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        val storeName = intent.getStringExtra("StoreName")

        // A missing or empty StoreName falls back to the my_report string; otherwise the title is
        // the name followed by 的业绩.
        if (storeName == null || storeName.isEmpty()) {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.my_report)
        } else {
            findViewById<TextView>(R.id.tvTitle).text = storeName + "的业绩"
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun initData() {
        initToolBar()

        // Extras override the defaults: DateType falls back to 0 (day), SelectDate keeps the
        // system date, and without Info the label is the system date with dashes turned into dots.
        dateType = intent.getIntExtra("DateType", 0)
        selectDate = intent.getStringExtra("SelectDate") ?: selectDate
        findViewById<TextView>(R.id.tvDate).text = intent.getStringExtra("Info") ?: DateUtil.getSystemDate().replace("-", ".")

        findViewById<LinearLayout>(R.id.llDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val shown = DropDownUtils.showDayWeekMonthPicker(context!!, findViewById<LinearLayout>(R.id.llDate), dateType, selectDate, object : DropDownUtils.DayWeekMonthPickerResultHandler {
                    override fun handle(info: String, date: String, type: Int) {
                        dateType = type
                        selectDate = date
                        findViewById<TextView>(R.id.tvDate)?.text = info
                        //按日期类型更新查询区间
                        when (dateType) {
                            // Uses the same range rules as the initial request in initData, so the
                            // two when blocks must be kept in step; a type outside 0..2 leaves the
                            // previous dates in place.
                            0 -> {
                                tradeRatioParams.startDate = selectDate
                                tradeRatioParams.endDate = selectDate
                            }
                            1 -> {
                                tradeRatioParams.startDate = DateUtil.getCurrentSunday(selectDate)
                                tradeRatioParams.endDate = DateUtil.getPreviousSaturday(selectDate)
                            }
                            2 -> {
                                tradeRatioParams.startDate = DateUtil.getMonthFirstDay(selectDate)
                                tradeRatioParams.endDate = DateUtil.getMonthLastDay(selectDate)
                            }
                        }
                        //刷新数据
                        mPresenter?.storeTradeRatio(tradeRatioParams)
                    }
                })
                DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        setStatusBar(Color.TRANSPARENT)
                    }

                })
                // The status bar is dimmed only when the picker reports it opened. The dismiss
                // listener set above makes it transparent again.
                if (shown) {
                    setStatusBar(Color.parseColor("#88888888"))
                }
            }
        })

        val storeCode = intent.getStringExtra("StoreCode")

        // Draws an empty chart first so the chart is set up before any trend data arrives.
        MpChartUtil.drawLineChart(context, findViewById<LineChart>(R.id.lineChart), ArrayList<TradeTrendData>())

        //门店成交率
        mPresenter?.let {
            val params = tradeRatioParams
            // A missing or empty storeCode leaves areaCode at whatever StoreTradeRatioParams
            // already holds.
            if (storeCode != null && !storeCode.isEmpty()) {
                params.areaCode = storeCode
            }
            // For a day, selectDate is both ends; for a week, the ends come from
            // DateUtil.getCurrentSunday and getPreviousSaturday of it; for a month, they are its
            // first and last day.
            when (dateType) {
                0 -> {
                    params.startDate = selectDate
                    params.endDate = selectDate
                }
                1 -> {
                    params.startDate = DateUtil.getCurrentSunday(selectDate)
                    params.endDate = DateUtil.getPreviousSaturday(selectDate)
                }
                2 -> {
                    params.startDate = DateUtil.getMonthFirstDay(selectDate)
                    params.endDate = DateUtil.getMonthLastDay(selectDate)
                }
            }

            it.storeTradeRatio(params)
        }

        //门店成交趋势
        mPresenter?.let {
            // A fresh object with only areaCode set here, so later date changes from the picker
            // don't resend this request.
            val params = StoreTradeTrendParams()
            if (storeCode != null && !storeCode.isEmpty()) {
                params.areaCode = storeCode
            }
            it.storeTradeTrend(params)
        }

    }

    @SuppressLint("SetTextI18n")
    fun setTradeRatioData(data: TradeRatioData) {
        // ratio is shown as received, unlike the two shares worked out below.
        findViewById<TextView>(R.id.tvRate).text = "成单转化率：${data.ratio}%"
        // Shares are doneCount and hasCount over sumCount, rounded; for example, doneCount 3 and
        // sumCount 8 give 300 / 8.0 = 37.5, shown as 38%. The sumCount > 0 check avoids dividing
        // by zero and shows 0% for all three instead.
        if (data.sumCount > 0) {
            findViewById<TextView>(R.id.tvBuyRate).text = "${Math.round(data.doneCount * 100 / data.sumCount.toDouble())}%"
            findViewById<TextView>(R.id.tvTraceRate).text = "${Math.round(data.hasCount * 100 / data.sumCount.toDouble())}%"
            findViewById<TextView>(R.id.tvTotalRate).text = "100%"
        } else {
            findViewById<TextView>(R.id.tvTraceRate).text = "0%"
            findViewById<TextView>(R.id.tvTotalRate).text = "0%"
            findViewById<TextView>(R.id.tvBuyRate).text = "0%"
        }

        findViewById<TextView>(R.id.tvTotalCount).text = "总客流数：${data.sumCount}人"
        findViewById<TextView>(R.id.tvTraceCount).text = "跟进客户数：${data.hasCount}人"
        findViewById<TextView>(R.id.tvBuyCount).text = "成单人数：${data.doneCount}人"
    }

    fun setTradeTrendData(data: List<TradeTrendData>) {
        // Redraws the chart that initData first set up empty, now with the given points.
        MpChartUtil.drawLineChart(context, findViewById<LineChart>(R.id.lineChart), data)
    }
}
