/*
 * Shows one person's trade report: a conversion funnel with counts and percentages, plus a line
 * chart of a trend. initData reads the person, area, date type and date from intent extras, fills
 * the shared tradeRatioParams, and asks the presenter for both the ratio and the trend. The date
 * picker rewrites only the date range in tradeRatioParams and reloads the ratio. Pull-to-refresh
 * reloads both requests with the params as they stand. The two set methods render results, and the
 * IRequestView callbacks stop the refresh spinner.
 */
package com.weltarix.shopmanager.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.PopupWindow
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.PersonTradeRatioParams
import com.weltarix.shopmanager.bean.PersonTradeTrendParams
import com.weltarix.shopmanager.bean.TradeRatioData
import com.weltarix.shopmanager.bean.TradeTrendData
import com.weltarix.shopmanager.presenterimpl.PersonReportPresenterImpl
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.MpChartUtil
import kotlinx.android.synthetic.main.activity_my_report.*

class PersonReportActivity : BaseActivity<PersonReportPresenterImpl>(), IRequestView {
	// Period selector: 0 is a single day, 1 uses the DateUtil Sunday and Saturday helpers, and 2
	// spans the month of selectDate. Any other value leaves the date range unchanged.
	private var dateType = 0
	// Shared request state: initData sets phone number, area and dates once, the picker later
	// overwrites only the dates, and refresh resends it unchanged.
	val tradeRatioParams = PersonTradeRatioParams()
	// Holds today's system date until the SelectDate extra or a picker choice replaces it.
	private var selectDate = DateUtil.getSystemDate()

	override fun requestNetworkSuccess() {
		swipeRefresh.isRefreshing = false
	}

	override fun requestNetworkError(msg: String) {
		// An empty message stops the spinner without showing a toast.
		if (msg.isNotEmpty()) {
			showToast(context, msg)
		}
		swipeRefresh.isRefreshing = false
	}

	override fun requestNetworkStart() {

	}

	override fun getLayoutResId(): Int {
		return R.layout.activity_my_report
	}

	override fun initInjector(): PersonReportPresenterImpl? {
		return PersonReportPresenterImpl()
	}

	fun initToolBar() {
		toolbar.title = ""
		val personName = intent.getStringExtra("PersonName")
		// A missing or empty name falls back to the generic report title.
		if (personName.isNullOrEmpty()) {
			tvTitle.setText(R.string.my_report)
		} else {
			tvTitle.text = "${personName}的业绩"
		}

		setSupportActionBar(toolbar)
		rlBack.setOnClickListener {
			finish()
		}
	}

	override fun initData() {
		initToolBar()

		dateType = intent.getIntExtra("DateType", 0)
		// Missing extras keep the field's system-date default, and the label falls back to today's
		// date with dashes turned into dots.
		selectDate = intent.getStringExtra("SelectDate") ?: selectDate
		tvDate.text = intent.getStringExtra("Info") ?: DateUtil.getSystemDate().replace("-", ".")
		llDate.setOnClickListener {
			// shown tells whether the picker actually opened, so the status bar is dimmed only in
			// that case; the dismiss listener restores it.
			val shown =
				DropDownUtils.showDayWeekMonthPicker(context!!, llDate, dateType, selectDate, object :
					DropDownUtils.DayWeekMonthPickerResultHandler {
					override fun handle(info: String, date: String, type: Int) {
						dateType = type
						selectDate = date
						tvDate?.text = info
						// Rebuilds the date range for the chosen period. Only the ratio is
						// reloaded here, since the trend request carries no dates.
						when (dateType) {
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
						mPresenter?.personTradeRatio(tradeRatioParams)
					}
				})
			DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
				override fun onDismiss() {
					setStatusBar()
				}
			})
			if (shown) {
				setStatusBar(Color.parseColor("#88888888"))
			}
		}


		swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
		swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
		swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
			override fun onRefresh() {
				mPresenter?.personTradeRatio(tradeRatioParams)
				// The trend params copy area and phone number from tradeRatioParams, so a refresh
				// targets the same person as the initial load.
				mPresenter?.personTradeTrend(PersonTradeTrendParams(tradeRatioParams.areaCode, tradeRatioParams.phoneNo))
			}
		})

		val personAccount = intent.getStringExtra("PersonAccount")
		val areaCode = intent.getStringExtra("AreaCode")
		mPresenter?.let {
			//获取客流转成情况
			it.personTradeRatio(tradeRatioParams.apply {
				// Empty extras leave the defaults of PersonTradeRatioParams untouched. apply
				// mutates the shared field, which the picker and refresh rely on later.
				if (personAccount.isNullOrEmpty().not()) this.phoneNo = personAccount
				if (areaCode.isNullOrEmpty().not()) this.areaCode = areaCode
				when (dateType) {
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
			})
		}
		mPresenter?.let {
			//获取员工业绩统计
			it.personTradeTrend(PersonTradeTrendParams().apply {
				if (personAccount.isNullOrEmpty().not()) this.phoneNo = personAccount
				if (areaCode.isNullOrEmpty().not()) this.areaCode = areaCode
			})
		}
	}

	@SuppressLint("SetTextI18n")
	fun setTradeRatioData(data: TradeRatioData) {
		// ratio is shown as delivered, not computed from the counts below.
		tvRate.text = "成单转化率：${data.ratio}%"

		// Guards against dividing by zero. Each share is rounded to a whole percent: doneCount 3
		// of sumCount 8 gives 300 / 8.0 = 37.5, shown as 38%.
		if (data.sumCount > 0) {
			tvBuyRate.text = "${Math.round(data.doneCount * 100 / data.sumCount.toDouble())}%"
			tvTraceRate.text = "${Math.round(data.hasCount * 100 / data.sumCount.toDouble())}%"
			tvValidRate.text = "${Math.round(data.meaningCount * 100 / data.sumCount.toDouble())}%"
			tvTotalRate.text = "100%"
		} else {
			tvTraceRate.text = "0%"
			tvTotalRate.text = "0%"
			tvValidRate.text = "0%"
			tvBuyRate.text = "0%"
		}

		tvTotalCount.text = "总客流数：${data.sumCount}人"
		tvValidCount.text = "有效客户数：${data.meaningCount}人"
		tvTraceCount.text = "跟进客户数：${data.hasCount}人"
		tvBuyCount.text = "成单人数：${data.doneCount}人"
	}

	fun setTradeTrendData(data: List<TradeTrendData>) {
		MpChartUtil.drawLineChart(context, lineChart, data)
	}
}
