/*
 * Shows a paged list of clerk figures for one period, which can be sorted by follow-up or done
 * count and filtered by store, loaded through the presenter and drawn as rows with an avatar and a
 * follow-up bar. The sort popup, store popup, date picker, pull-to-refresh and load-more each
 * change fields of the one shared params object and then call clerkReportList. Results come back
 * through setNewData, requestNetworkSuccess and requestNetworkError. params.page decides whether a
 * result replaces clerkList or is appended to it. The period comes from ReportDateManager and is
 * read again whenever the fragment is shown with a different value.
 */
package com.weltarix.shopmanager.ui.boss.report

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AreaData
import com.weltarix.shopmanager.bean.ClerkReportData
import com.weltarix.shopmanager.bean.ClerkReportListParams
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.presenterimpl.BossClerkReportPresenterImpl
import com.weltarix.shopmanager.ui.PersonReportActivity
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import kotlinx.android.synthetic.main.fragment_boss_clerk_report.*
import kotlinx.android.synthetic.main.holder_recycler.view.*
import org.json.JSONArray

class FragmentBossClerkReport : BaseFragment<BossClerkReportPresenterImpl>(), IRequestView {

    /**
     * The sort handler compares the picked label with the literal follow-up-count text, and any
     * other label orders by done count.
     */
    val typeList = listOf("跟进数降序", "成单数降序")

    /**
     * This list backs ClerkAdapter. setNewData clears it on page 1 and appends to it otherwise,
     * and item clicks read it by adapter position.
     */
    val clerkList = ArrayList<ClerkReportData>()
    var clerkAdapter: ClerkAdapter? = null
    /**
     * Index into typeList of the current sort. SelectAdapter highlights the row at this position,
     * and it starts at 0, the first label.
     */
    var mSelectPosition = 0
    /**
     * Starts as the system date and is replaced by ReportDateManager.selectDate on each period
     * change.
     */
    private var selectDate = DateUtil.getSystemDate()
    /**
     * Period kind as read by refreshOnDateChange: 0 is one day, 1 is a week, 2 is a month. It is
     * also passed on to PersonReportActivity.
     */
    private var dateType = 0

    /**
     * One request object is reused for every call, so sort, store, date range and page persist
     * between requests. Each control changes only its own fields and resets page to 1.
     */
    val params = ClerkReportListParams()

    var storeList: List<AreaData>? = null
    /**
     * Code of the last picked store. StoreAdapter highlights the row whose areaCode equals it.
     */
    var mSelectStoreCode: String? = null

    override fun initInjector(): BossClerkReportPresenterImpl? {
        return BossClerkReportPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_boss_clerk_report, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Compares the cached period with ReportDateManager's values and reloads only if they
        // differ. refreshOnDateChange copies them back, so the next show is a no-op until the
        // period changes again.
        if (!hidden && (dateType != ReportDateManager.dateType || selectDate != ReportDateManager.selectDate)) { //如果日期类型或日期变化了
            refreshOnDateChange()
        }
    }

    override fun initData() {
        // Dashes in selectDate become dots and a day suffix is added.
        tvDate.text = selectDate.replace("-", ".") + "日"

        llSort.setOnClickListener {
            // The arrow and colour change only if DropDownUtils.show reports that the popup
            // appeared.
            if (showDropDownView(llSort, typeList)) {
                updateButtonState(0)
            }
        }

        llStore.setOnClickListener {
            if (showStoreListView(llStore, storeList)) {
                updateButtonState(1)
            }
        }

        llDate.setOnClickListener(object : DateClickListener(this@FragmentBossClerkReport) {
            // The picked date argument is not used; refreshOnDateChange reads the period from
            // ReportDateManager instead.
            override fun onConfirmClick(tvInfo: TextView, date: String) {
                refreshOnDateChange()
            }
        })

        clerkAdapter = ClerkAdapter(clerkList)
        clerkAdapter!!.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, PersonReportActivity::class.java)
            intent.putExtra("PersonAccount", clerkList[position].phoneNo)
            intent.putExtra("PersonName", clerkList[position].nickname)
            intent.putExtra("AreaCode", clerkList[position].areaCode)
            intent.putExtra("DateType", dateType)
            intent.putExtra("SelectDate", selectDate)
            intent.putExtra("Info", tvDate.text.toString())
            startActivity(intent)
        }

        clerkAdapter!!.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Only page changes; sort, store and dates stay as set. Because page is no longer 1,
            // setNewData appends the result.
            params.page++
            mPresenter?.clerkReportList(params)
        }, recycleView)

        recycleView.layoutManager = LinearLayoutManager(recycleView.context)
        recycleView.adapter = clerkAdapter
        recycleView.addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(recycleView.context, 10f)))

        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            // Page 1 makes setNewData replace the list. The spinner is stopped in setNewData,
            // requestNetworkSuccess or requestNetworkError.
            params.page = 1
            mPresenter?.clerkReportList(params)
            mPresenter?.getStoreList() //门店列表
        }

        // The first load is a one-day range on selectDate, which matches dateType's starting value
        // of 0.
        mPresenter?.clerkReportList(params.apply {
            startDate = selectDate
            endDate = selectDate
        })
        mPresenter?.getStoreList() //门店列表
    }

    private fun refreshOnDateChange() {
        // The fields are copied first so that onHiddenChanged's comparison holds until the period
        // changes again.
        dateType = ReportDateManager.dateType
        selectDate = ReportDateManager.selectDate
        tvDate?.text = ReportDateManager.info
        params.page = 1
        // Any dateType other than 0, 1 or 2 leaves the previous start and end dates in params.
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
                // For a month, the range runs from the first to the last day of selectDate's
                // month.
                params.startDate = DateUtil.getMonthFirstDay(selectDate)
                params.endDate = DateUtil.getMonthLastDay(selectDate)
            }
        }
        mPresenter?.clerkReportList(params)
    }

    /**
     * Position 0 marks the sort button and 1 marks the store button. Any other value, such as the
     * -1 sent from the dismiss listeners, resets both to a down arrow and black text.
     */
    private fun updateButtonState(position: Int) {
        val icons = listOf(ivSort, ivStore)
        val texts = listOf(tvSort, tvStore)
        for ((index, text) in texts.withIndex()) {
            if (position == index) {
                icons[index].setImageResource(R.mipmap.triangle_up)
                text.setTextColor(resources.getColor(R.color.colorPrimary))
            } else {
                icons[index].setImageResource(R.mipmap.triangle_down)
                text.setTextColor(Color.BLACK)
            }
        }
    }

    /**
     * A new popup list is inflated on every click. Picking a row sets exactly one of orderByTrack
     * and orderByDone to 1, resets to page 1, reloads, closes the popup and shows the label on the
     * button.
     */
    private fun showDropDownView(view: View, data: List<String>): Boolean {
        val holderView = LayoutInflater.from(context).inflate(R.layout.holder_recycler, null)
        val recyclerView = holderView.recyclerview
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val adapter = SelectAdapter(data)
        adapter.setOnItemClickListener { adapter, view, position ->
            mSelectPosition = position
            if (data[mSelectPosition] == "跟进数降序") {
                params.orderByTrack = 1
                params.orderByDone = 0
            } else {
                params.orderByDone = 1
                params.orderByTrack = 0
            }
            params.page = 1
            mPresenter?.clerkReportList(params)
            DropDownUtils.dismiss()
            tvSort.text = data[mSelectPosition]

        }
        adapter.bindToRecyclerView(recyclerView)
        holderView.dissmiss.setOnClickListener {
            DropDownUtils.dismiss()
        }
        holderView.vDissmiss.setOnClickListener { DropDownUtils.dismiss() }
        val isShow = DropDownUtils.show(holderView, view)
        // The dismiss listener is set after show, and it restores both buttons however the popup
        // closes.
        DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                updateButtonState(-1)
            }
        })
        return isShow
    }

    /**
     * Works the same way as showDropDownView but for stores. data is the storeList passed in.
     */
    private fun showStoreListView(view: View, data: List<AreaData>?): Boolean {
        val holderView = LayoutInflater.from(context).inflate(R.layout.holder_recycler, null)
        val recyclerView = holderView.recyclerview
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val adapter = StoreAdapter(data)
        adapter.setOnItemClickListener { adapter, view, position ->
            mSelectStoreCode = data!![position].areaCode
            // The entry named ReportDateManager.COMPANY_NAME clears areaCode so the request is not
            // limited to one store. mSelectStoreCode still takes that entry's code so that its row
            // is highlighted.
            if (data!![position].areaName == ReportDateManager.COMPANY_NAME) { //全公司
                params.areaCode = null
            } else {
                params.areaCode = data!![position].areaCode
            }
            params.page = 1
            mPresenter?.clerkReportList(params)
            DropDownUtils.dismiss()
            tvStore.text = data!![position].areaName
        }
        adapter.bindToRecyclerView(recyclerView)
        holderView.dissmiss.setOnClickListener {
            DropDownUtils.dismiss()
        }
        holderView.vDissmiss.setOnClickListener { DropDownUtils.dismiss() }
        val isShow = DropDownUtils.show(holderView, view)
        DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                updateButtonState(-1)
            }
        })
        return isShow
    }

    /**
     * This adapter is rebuilt for each popup, so the check mark always follows the latest
     * mSelectPosition.
     */
    inner class SelectAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_list, data) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.run {
                setText(R.id.tvInfo, item)
                if (mSelectPosition == this.layoutPosition) {
                    setTextColor(R.id.tvInfo, resources.getColor(R.color.colorPrimary))
                    setVisible(R.id.ivCheck, true)
                } else {
                    setTextColor(R.id.tvInfo, Color.BLACK)
                    setVisible(R.id.ivCheck, false)
                }
            }
        }
    }

    inner class StoreAdapter(data: List<AreaData>?) : BaseQuickAdapter<AreaData, BaseViewHolder>(R.layout.item_select_list, data) {
        override fun convert(helper: BaseViewHolder?, item: AreaData?) {
            helper?.run {
                setText(R.id.tvInfo, item?.areaName)
                // The match is by code rather than by row position, so the highlight is kept if
                // the store order changes.
                if (mSelectStoreCode == item?.areaCode) {
                    setTextColor(R.id.tvInfo, resources.getColor(R.color.colorPrimary))
                    setVisible(R.id.ivCheck, true)
                } else {
                    setTextColor(R.id.tvInfo, Color.BLACK)
                    setVisible(R.id.ivCheck, false)
                }
            }
        }
    }

    inner class ClerkAdapter(data: MutableList<ClerkReportData>?) : BaseQuickAdapter<ClerkReportData, BaseViewHolder>(R.layout.item_clerk_report_list, data) {

        /**
         * Divisor for the follow-up bar. It stays 10 until a non-empty page 1 arrives, after which
         * setNewData sets it to at least 1.
         */
        var maxCount = 10 //跟进数比例条的最大值

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun convert(helper: BaseViewHolder?, item: ClerkReportData?) {
            helper?.run {
                // The avatar is cropped to a circle, with the default image as placeholder and on
                // error. Both listener callbacks return false, so Glide still sets the image
                // itself; a remote load also clears ivHead's background.
                Glide.with(context!!).load(item?.imagePath)
                        .apply(RequestOptions().circleCrop()
                                .placeholder(R.mipmap.default_account)
                                .error(R.mipmap.default_account))
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean { //加载成功
                                if (dataSource == DataSource.REMOTE) {//网络加载成功
                                    getView<ImageView>(R.id.ivHead).background = null //去除掉背景图
                                    return false
                                }
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                        })
                        .into(getView<ImageView>(R.id.ivHead))
                setText(R.id.tvName, item?.nickname)
                setText(R.id.tvTraceCount, item?.hasCount.toString())
                setText(R.id.tvOrderCount, item?.doneCount.toString())
                // post defers the work until after layout, so the ImageView's width is known when
                // the bar drawable is sized.
                getView<ImageView>(R.id.ivTraceCount).post {
                    // An empty doing string hides the bar. Otherwise it is parsed as a JSON array
                    // and drawn against maxCount.
                    if (TextUtils.isEmpty(item!!.doing)) { //跟进数为0 不显示
                        getView<ImageView>(R.id.ivTraceCount).visibility = View.GONE
                    } else {
                        getView<ImageView>(R.id.ivTraceCount).visibility = View.VISIBLE
                        val jsonArray = JSONArray(item?.doing)
                        getView<ImageView>(R.id.ivTraceCount).setImageDrawable(Utils.getTraceDrawable(jsonArray, getView<ImageView>(R.id.ivTraceCount).width, maxCount))
                    }
                }
            }
        }
    }

    /**
     * The presenter delivers each page here. Page 1 replaces clerkList and any later page is
     * appended to it.
     */
    fun setNewData(data: List<ClerkReportData>) {
        if (params.page == 1) {
            swipeRefresh.isRefreshing = false
            clerkList.clear()

            // maxCount is taken from page 1 only, and later pages keep it. For example, hasCounts
            // of 3, 7 and 0 give 7, while all zeros give 1.
            if (data.isNotEmpty()) { //有数据的时候 更新最大跟进数
                //所有店员中最大跟进数
                val maxHasCount = data.maxOf { it.hasCount }
                //所有店员跟进数都是0,防止在画次数比例的时候除数为0,设置为1
                clerkAdapter?.maxCount = if (maxHasCount == 0) 1 else maxHasCount
            }
            recycleView.smoothScrollToPosition(0)
        }

        // Fewer rows than params.row marks the last page. For example, with row 10, a reply of 4
        // rows calls loadMoreEnd, which stops further load-more requests.
        if (data.size < params.row) {
            clerkAdapter?.loadMoreEnd()
        } else {
            clerkAdapter?.setEnableLoadMore(true)
        }
        clerkList.addAll(data)
        clerkAdapter?.notifyDataSetChanged()

        // With no rows, the empty view shows the no-data image with its text.
        if (clerkList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.no_data)
            tvErrorInfo.visibility = View.VISIBLE
        } else {
            llContainer.visibility = View.GONE
        }
    }

    /**
     * Load-more is ended and the spinner stopped. Rows already shown are kept; with none, the
     * network-error image is shown without the text.
     */
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
        clerkAdapter?.loadMoreEnd()
        swipeRefresh.isRefreshing = false
        if (clerkList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.network_error)
            tvErrorInfo.visibility = View.GONE
        } else {
            llContainer.visibility = View.GONE
        }
    }

    override fun requestNetworkStart() {
    }

    override fun requestNetworkSuccess() {
        // This marks the current load-more as finished, so scrolling to the end can trigger the
        // next page.
        clerkAdapter?.loadMoreComplete()
        swipeRefresh.isRefreshing = false
    }
}
