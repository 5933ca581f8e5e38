/*
 * Shows a per-store trade report for a chosen day, week or month, drawing each store's follow-up
 * count and completed-order count as scaled bars, with paging, pull-to-refresh and a sort
 * dropdown. The chosen period lives in ReportDateManager, which this fragment copies into dateType
 * and selectDate and then into params before asking the presenter for storeTradeList. Rows come
 * back through setNewData, which replaces the list on page 1 and appends on later pages. The
 * IRequestView callbacks stop the spinners and show an error panel when nothing is listed. Every
 * request reuses the one params object, so page, dates and tradeType carry over between calls.
 */
package com.weltarix.shopmanager.ui.boss.report

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.MaxCountData
import com.weltarix.shopmanager.bean.StoreTradeData
import com.weltarix.shopmanager.bean.StoreTradeListParams
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.presenterimpl.BossStoreReportPresenterImpl
import com.weltarix.shopmanager.ui.StoreReportActivity
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import kotlinx.android.synthetic.main.fragment_boss_store_report.*
import kotlinx.android.synthetic.main.holder_recycler.view.*

class FragmentBossStoreReport : BaseFragment<BossStoreReportPresenterImpl>(), IRequestView {
    var storeAdapter: StoreAdapter? = null
    // Sort labels whose index becomes mSelectPosition, which showDropDownView maps to
    // params.tradeType.
    val typeList: List<String> = listOf("跟进数降序", "成单数降序")
    val storeList = ArrayList<StoreTradeData>()
    // Index of the chosen sort label, read by SelectAdapter to mark the checked row; 0 is the
    // first label.
    var mSelectPosition = 0
    val params = StoreTradeListParams()
    // The period this fragment last applied; refreshOnDateChange reads 0, 1 and 2 as day, week and
    // month.
    private var dateType = 0
    private var selectDate = DateUtil.getSystemDate()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_boss_store_report, container, false)
    }

    // Reloads on becoming visible only if the shared period in ReportDateManager no longer matches
    // the one this fragment last used.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden && (dateType != ReportDateManager.dateType || selectDate != ReportDateManager.selectDate)) {
            refreshOnDateChange()
        }
    }

    override fun initData() {
        // Dashes in the date become dots, then the day suffix is appended.
        tvDate.text = selectDate.replace("-", ".") + "日"

        llSort.setOnClickListener {
            // The sort button is highlighted only when the popup really opened; the dismiss
            // listener set in showDropDownView clears it.
            if (showDropDownView(llSort, typeList)) {
                updateButtonState(true)
            }
        }

        llDate.setOnClickListener {
            // The picker result goes into ReportDateManager first, because refreshOnDateChange
            // reads the period back from there.
            val success = DropDownUtils.showDayWeekMonthPicker(context!!, llDate, dateType, selectDate, object : DropDownUtils.DayWeekMonthPickerResultHandler {
                        override fun handle(info: String, date: String, type: Int) {
                            ReportDateManager.dateType = type
                            ReportDateManager.selectDate = date
                            ReportDateManager.info = info

                            refreshOnDateChange()
                        }
                    })
            // Dismissing restores a transparent status bar; the dimmed colour below is set only if
            // the picker reported it was shown.
            DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    (activity as BaseActivity<*>).setStatusBar(Color.TRANSPARENT)
                }
            })

            if (success) {
                (activity as BaseActivity<*>).setStatusBar(Color.parseColor("#88888888"))
            }
        }

        val adapter = StoreAdapter(storeList)
        // The detail screen gets this fragment's period and the shown date label, so it can query
        // the same range for one store.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val intent = Intent(activity, StoreReportActivity::class.java)
            intent.putExtra("StoreName", storeList[position].areaName)
            intent.putExtra("StoreCode", storeList[position].areaCode)
            intent.putExtra("DateType", dateType)
            intent.putExtra("SelectDate", selectDate)
            intent.putExtra("Info", tvDate.text.toString())
            startActivity(intent)
        }
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Page is advanced before the request, so setNewData sees a page other than 1 and
            // appends instead of replacing.
            params.page++
            mPresenter?.storeTradeList(params)
        }, recycleView)
        storeAdapter = adapter

        recycleView.layoutManager = LinearLayoutManager(recycleView.context)
        recycleView.adapter = storeAdapter
        // Adds a transparent 10dp gap between rows.
        recycleView.addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(recycleView.context, 10F)))

        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            // Pull-to-refresh keeps the current dates and sort and only resets the page, so the
            // response replaces the list.
            params.page = 1
            mPresenter?.storeTradeList(params)
        }

        mPresenter?.let {
            // The first load always asks for a single day on selectDate, whatever dateType holds.
            params.startDate = selectDate
            params.endDate = selectDate
            it.storeTradeList(params)
        }
    }

    // Copies the shared period, resets to page 1 and rebuilds the date range from dateType before
    // reloading; a dateType other than 0, 1 or 2 leaves the previous dates in params. tvDate uses
    // a safe call because this can run from the picker or onHiddenChanged.
    fun refreshOnDateChange() {
        dateType = ReportDateManager.dateType
        selectDate = ReportDateManager.selectDate
        tvDate?.text = ReportDateManager.info
        params.page = 1
        when(dateType) {
            0 -> {
                params.startDate = selectDate
                params.endDate = selectDate
            }
            1 -> {
                // The week range comes from DateUtil.getCurrentSunday and
                // DateUtil.getPreviousSaturday applied to selectDate.
                params.startDate = DateUtil.getCurrentSunday(selectDate)
                params.endDate = DateUtil.getPreviousSaturday(selectDate)
            }
            2 -> {
                params.startDate = DateUtil.getMonthFirstDay(selectDate)
                params.endDate = DateUtil.getMonthLastDay(selectDate)
            }
        }
        mPresenter?.storeTradeList(params)
    }

    fun setNewData(data: List<StoreTradeData>, max: MaxCountData) {
        // Page 1 means a fresh list: the spinner stops, old rows are cleared and the bar scale is
        // reset.
        if (params.page == 1) {
            swipeRefresh.isRefreshing = false
            storeList.clear()
            // A maximum of 0 becomes 1 so the bar-width division in StoreAdapter never divides by
            // zero.
            storeAdapter?.maxCount = if (max.maxHasCount == 0) 1 else max.maxHasCount
            recycleView.smoothScrollToPosition(0)
        }

        // Fewer rows than params.row marks the last page; with row 20, a reply of 7 rows ends
        // paging, while 20 rows keeps it on.
        if (data.size < params.row) {
            storeAdapter?.loadMoreEnd()
        } else {
            storeAdapter?.setEnableLoadMore(true)
        }

        storeList.addAll(data)
        storeAdapter?.notifyDataSetChanged()

        // An empty result shows the no-data image together with its info text.
        if (storeList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.no_data)
            tvErrorInfo.visibility = View.VISIBLE
        } else {
            llContainer.visibility = View.GONE
        }
    }

    override fun requestNetworkStart() {
    }

    // Ends both the load-more footer and the pull-to-refresh spinner after any successful reply.
    override fun requestNetworkSuccess() {
        storeAdapter?.loadMoreComplete()
        swipeRefresh.isRefreshing = false
    }

    // On failure paging is ended rather than completed, so no further page is requested until a
    // refresh or a new period or sort re-enables it.
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }

        storeAdapter?.loadMoreEnd()
        swipeRefresh.isRefreshing = false

        // Only an empty list shows the network-error image, and its info text is hidden, unlike
        // the no-data case.
        if (storeList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.network_error)
            tvErrorInfo.visibility = View.GONE
        } else {
            llContainer.visibility = View.GONE
        }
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

    // Builds the sort popup from holder_recycler and returns whether DropDownUtils showed it.
    // Picking a row stores its index, redraws the check marks, closes the popup, updates the label
    // and reloads from page 1 with the mapped tradeType.
    private fun showDropDownView(anchor: View, data: List<String>): Boolean {
        val view = LayoutInflater.from(context).inflate(R.layout.holder_recycler, null)

        val recycler = view.recyclerview
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        val adapter = SelectAdapter(data)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            mSelectPosition = position
            adapter.notifyDataSetChanged()

            DropDownUtils.dismiss()
            tvSort.text = data[position]

            when(mSelectPosition) {
                // The mapping is crossed: label index 0 sends tradeType 1 and index 1 sends
                // tradeType 0.
                0 -> params.tradeType = 1
                1 -> params.tradeType = 0
            }

            params.page = 1
            mPresenter?.storeTradeList(params)
        }
        adapter.bindToRecyclerView(recycler)


        // Both dissmiss and vDissmiss close the popup without changing the sort.
        view.dissmiss.setOnClickListener {
            DropDownUtils.dismiss()
        }
        view.vDissmiss.setOnClickListener {
            DropDownUtils.dismiss()
        }

        val show = DropDownUtils.show(view, anchor)
        DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                updateButtonState(false)
            }
        })
        return show
    }

    override fun initInjector(): BossStoreReportPresenterImpl? {
        return BossStoreReportPresenterImpl()
    }

    // Binds one store per row; maxCount is 10 until the first page replaces it with the largest
    // follow-up count.
    inner class StoreAdapter(data: List<StoreTradeData>?) : BaseQuickAdapter<StoreTradeData, BaseViewHolder>(R.layout.item_clerk_report_list, data) {
        var maxCount = 10

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun convert(helper: BaseViewHolder?, item: StoreTradeData?) {
            if (helper == null) {
                return
            }
            // The avatar slot of this row layout stays hidden for stores.
            helper.getView<ImageView>(R.id.ivHead).visibility = View.GONE
            helper.setText(R.id.tvName, item?.areaName)
            helper.setText(R.id.tvTraceCount, item?.hasCount.toString())
            helper.setText(R.id.tvBuyCount, item?.doneCount.toString())

            // Bar widths are scaled to maxCount once the row has been measured
            helper.getView<ImageView>(R.id.ivTraceCount).post {
                // Integer scaling against the track's width: a 600px track, hasCount 30 and
                // maxCount 60 give 300px; a null count counts as 1.
                val width = (helper.getView<ImageView>(R.id.ivTraceView).measuredWidth * (item?.hasCount ?: 1)) / maxCount
                val textWidth = helper.getView<TextView>(R.id.tvTraceCount).paint.measureText(item?.hasCount.toString()).toInt()
                val params = helper.getView<ImageView>(R.id.ivTraceCount).layoutParams
                // The count text's width is taken off so bar and number together fit the scaled
                // share.
                params.width = width - textWidth
                helper.getView<ImageView>(R.id.ivTraceCount).layoutParams = params

                // The order bar uses the same scale against ivBuyView, so both bars in every row
                // divide by the one maxCount.
                val buyWidth = (helper.getView<ImageView>(R.id.ivBuyView).measuredWidth * (item?.doneCount?:1)) / maxCount
                val buyTextWidth = helper.getView<TextView>(R.id.tvBuyCount).paint.measureText(item?.doneCount.toString()).toInt()
                val buyParams = helper.getView<ImageView>(R.id.ivBuyCount).layoutParams
                buyParams.width = buyWidth - buyTextWidth
                helper.getView<ImageView>(R.id.ivBuyCount).layoutParams = buyParams
            }
        }
    }

    // Marks the row whose layoutPosition equals mSelectPosition, so the whole list must be redrawn
    // after each pick.
    inner class SelectAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_list, data) {

        override fun convert(helper: BaseViewHolder?, item: String?) {
            if (helper == null) {
                return
            }
            helper.setText(R.id.tvName, item)
            if (mSelectPosition == helper.layoutPosition) {
                helper.setTextColor(R.id.tvName, resources.getColor(R.color.colorPrimary))
                helper.setVisible(R.id.ivCheck, true)
            } else {
                helper.setTextColor(R.id.tvName, Color.BLACK)
                helper.setVisible(R.id.ivCheck, false)
            }
        }
    }
}
