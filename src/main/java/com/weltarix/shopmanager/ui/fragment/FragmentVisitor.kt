/*
 * Shows a paged, filterable list of visitor snapshots that the presenter fetches using one shared
 * MyVisitorListParams object. Changes to search text, date range, store or type, a
 * pull-to-refresh, or an OK result from a launched screen each change params, set page back to 1
 * and call visitorList. Load-more raises page by one instead. Rows come back through setNewData,
 * and requestNetworkSuccess or requestNetworkError then stop the spinners. A swipe action goes
 * through setVisitorType, then the presenter's markSnapType, then markSnapTypeSuccess, which
 * updates that single row in place; roleType 1 also gets a store filter and a longer type list.
 */
package com.weltarix.shopmanager.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AreaData
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.MyVisitorListParams
import com.weltarix.shopmanager.bean.SnapData
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.VisitorListPresenterImpl
import com.weltarix.shopmanager.ui.InvalidVisitorActivity
import com.weltarix.shopmanager.ui.PhotoViewActivity
import com.weltarix.shopmanager.ui.TraceActivity
import com.weltarix.shopmanager.ui.VisitorDetailActivity
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.FPTextWatcher
import com.weltarix.shopmanager.util.SystemUtils
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import com.weltarix.shopmanager.widget.ToastDialog
import kotlinx.android.synthetic.main.fragment_visitor.*

class FragmentVisitor : BaseFragment<VisitorListPresenterImpl>(), IRequestView {

    // Index into typeList of the chosen type filter; SelectAdapter ticks the row whose position
    // equals it, and showDropDownView maps it to params.dataType.
    var mSelectType: Int = 0
    // areaCode picked in the store popup; StoreAdapter ticks every row whose areaCode equals this
    // value, so while it is null only rows with a null areaCode are ticked.
    var mSelectStoreCode: String? = null
    // Null until assigned; showStoreListView passes it straight to StoreAdapter, so a null list
    // gives an empty popup.
    var storeList: MutableList<AreaData>? = null
    // These three request codes are matched together in onActivityResult, so a screen started with
    // any of them reloads the list when it returns OK.
    val MODIFY_REQUEST = 0
    val TRACE_REQUEST = 1
    val INVALID_REQUEST = 2
    override fun initInjector(): VisitorListPresenterImpl = VisitorListPresenterImpl()
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_visitor, container, false)
    }

    // Results with any other code, or a result code other than RESULT_OK, leave the current rows
    // and page untouched.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MODIFY_REQUEST || requestCode == TRACE_REQUEST || requestCode == INVALID_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                params.page = 1
                mPresenter?.visitorList(params)
            }
        }
    }

    // Hides the soft keyboard when the fragment is hidden, for example by switching to another tab
    // fragment.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            SystemUtils.CloseKeyboard(activity)
        }
    }

    override fun requestNetworkStart() {
    }

    // Only the indicators are stopped here; the rows themselves arrive separately through
    // setNewData.
    override fun requestNetworkSuccess() {
        visitorAdapter?.loadMoreComplete()
        swipeRefresh.isRefreshing = false
    }

    // An empty message shows no toast. loadMoreEnd stops further paging after a failure. The
    // placeholder is shown only when no rows are loaded yet, so earlier pages stay visible when a
    // later page fails.
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        }
        visitorAdapter?.loadMoreEnd()
        swipeRefresh.isRefreshing = false
        if (visitorList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.network_error)
            // The network-error image is shown without the info text, unlike the no-data case in
            // setNewData, which shows it.
            tvErrorInfo.visibility = View.GONE
        } else {
            llContainer.visibility = View.GONE
        }
    }


    override fun initData() {
        tvAreaName.text = getString(R.string.bottom_nav_visitor)
        // The date label uses dots in place of dashes, so yyyy-MM-dd is shown as yyyy.MM.dd.
        tvDate.text = DateUtil.getSystemDate().replace("-", ".")
        // Non-empty text becomes the name filter and empty text sets name to null; either way
        // paging restarts at page 1.
        etSearch.addTextChangedListener(FPTextWatcher(object : FPTextWatcher.OnMessageListener {
            override fun OnHandleMessage() {
                if (etSearch.text.isNotEmpty()) {
                    params.name = etSearch.text.toString()
                    params.page = 1
                    mPresenter?.visitorList(params)
                } else {
                    params.name = null
                    params.page = 1
                    mPresenter?.visitorList(params)
                }
            }
        }))

        //输入完成
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Same filter logic as the text watcher, run when the keyboard's search key is
                // pressed, after the keyboard is closed.
                SystemUtils.CloseKeyboard(activity)
                if (etSearch.text.isNotEmpty()) {
                    params.name = etSearch.text.toString()
                    params.page = 1
                    mPresenter?.visitorList(params)
                } else {
                    params.name = null
                    params.page = 1
                    mPresenter?.visitorList(params)
                }
            }
            // Returning false reports the action as not consumed, so the editor's default handling
            // still runs.
            false
        }

        // The adapter wraps visitorList itself, so setNewData and markSnapTypeSuccess change the
        // rows by mutating that list and notifying the adapter.
        val adapter = VisitorAdapter(visitorList)
        adapter.setOnItemClickListener { _, _, position ->
            if (fastClick()) {
                return@setOnItemClickListener
            }
            // VIP rows open the detail screen and other rows with vipType 0 or 1 open the
            // invalid-visitor screen; any other non-VIP row, such as vipType -1, does nothing on
            // click. The item travels as Gson JSON under "SnapData".
            if (visitorList[position].isVip == 1) {
                val intent = Intent(activity, VisitorDetailActivity::class.java)
                intent.putExtra("SnapData", Gson().toJson(visitorList[position]))
                startActivityForResult(intent, MODIFY_REQUEST)
            } else if (visitorList[position].vipType == 0 || visitorList[position].vipType == 1) {
                val intent = Intent(activity, InvalidVisitorActivity::class.java)
                intent.putExtra("SnapData", Gson().toJson(visitorList[position]))
                startActivityForResult(intent, INVALID_REQUEST)
            }
        }
        // Load-more keeps every filter and only advances the page, so setNewData appends the
        // result rather than clearing.
        adapter.setOnLoadMoreListener({
            params.page = params.page.plus(1)
            mPresenter?.visitorList(params)
        }, recycleView)
        visitorAdapter = adapter
        recycleView.layoutManager = LinearLayoutManager(recycleView.context)
        recycleView.adapter = visitorAdapter
        // A transparent 10dp divider acts as vertical spacing between cards.
        val height = Utils.dp2px(recycleView.context, 10f)
        recycleView.addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, height))

        //下拉更新
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // A refresh reloads page 1 with the current filters; roleType 1 also reloads the store
        // list, since its store filter depends on it.
        swipeRefresh.setOnRefreshListener {
            params.page = 1
            mPresenter?.visitorList(params)
            if (AccountManager.getInstance().loginData?.roleType == 1) {
                mPresenter?.getStoreList()
            }
        }

        llDate.setOnClickListener {
            // Each side of the picker defaults to today when params has no date, although the end
            // of initData normally sets both dates before any click.
            val startTime = if (!params.startDate.isNullOrEmpty()) params.startDate else DateUtil.getTimeFormatter(DateUtil.getSystemTime(), "yyyy-MM-dd")
            val endTime = if (!params.endDate.isNullOrEmpty()) params.endDate else DateUtil.getTimeFormatter(DateUtil.getSystemTime(), "yyyy-MM-dd")
            // The handler writes the chosen range into params and the label. One day shows a
            // single date, while a range shows start and end joined by a dash, with dots inside
            // each date.
            val shown = DropDownUtils.showDatePicker(context!!, llDate, startTime!!, endTime!!, false, object : DropDownUtils.DatePickerResultHandler {
                        override fun handle(startTime: String, endTime: String) {
                            params.startDate = startTime
                            params.endDate = endTime
                            params.page = 1
                            mPresenter?.visitorList(params)
                            if (startTime == endTime) {
                                tvDate.text = startTime.replace("-", ".")
                            } else {
                                tvDate.text = "${startTime.replace("-", ".")}-${endTime.replace("-", ".")}"
                            }
                        }
                    })
            // -1 matches no header index, so closing the popup resets all three headers to the
            // unselected look.
            DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    updateButtonState(-1)
                }
            })
            // The date header is highlighted only when DropDownUtils reports that the popup was
            // actually shown.
            if (shown) {
                updateButtonState(0)
            }
        }

        llStore.setOnClickListener {
            if (showStoreListView(llStore, storeList)) {
                updateButtonState(1)
            }
        }
        llType.setOnClickListener {
            if (showDropDownView(llType, typeList)) {
                updateButtonState(2)
            }
        }

        // roleType 1 gets six type options, and dataType null for the first option. The date
        // label's width is capped inside post so that the measured widths are available: llDate's
        // width minus the arrow's width minus 20 pixels.
        if (AccountManager.getInstance().loginData?.roleType == 1) {
            typeList = listOf("全部", "已成单", "未成单", "无效客户", "非客户", "未跟进")
            params.dataType = null
            tvDate.post {
                val width = llDate.measuredWidth
                tvDate.maxWidth = width - ivDate.measuredWidth - 20
            }
            mPresenter?.getStoreList()
        } else {
            // Other roles lose the store filter and get three type options; dataType 5 is the
            // default, matching what position 0 selects in showDropDownView for these roles.
            llStore.visibility = View.GONE
            lineStore.visibility = View.GONE
            typeList = listOf("全部", "已成单", "未成单")
            params.dataType = 5
        }
        // The first load covers today only; the block runs only when the presenter is non-null.
        mPresenter?.apply {
            params.startDate = DateUtil.getSystemDate()
            params.endDate = DateUtil.getSystemDate()
            visitorList(params)
        }
    }

    // Index 0 is the date header, 1 the store header and 2 the type header. The matching header
    // gets the up arrow and primary colour, the others black text and the down arrow, and any
    // other index such as -1 resets all three.
    fun updateButtonState(selectedStateIndex: Int) {
        val imageViews = listOf(ivDate, ivStore, ivType)
        val textViews = listOf(tvDate, tvStore, tvType)
        textViews.forEachIndexed { index, textView ->
            if (selectedStateIndex == index) {
                imageViews[index].setImageResource(R.mipmap.triangle_up)
                textView.setTextColor(resources.getColor(R.color.colorPrimary))
            } else {
                textView.setTextColor(Color.BLACK)
                imageViews[index].setImageResource(R.mipmap.triangle_down)
            }
        }
    }

    // Replaced in initData according to roleType; each position is mapped to a dataType value in
    // showDropDownView.
    var typeList = listOf("全部", "已成单", "未成单", "无效客户", "非客户", "未跟进")
    // A new popup and adapter are built on every open; the boolean result tells the caller whether
    // to highlight the type header.
    private fun showDropDownView(anchorView: View, data: List<String>): Boolean {
        val view = LayoutInflater.from(context).inflate(R.layout.holder_recycler, null)
        val recyclerview = view.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(recyclerview.context)
        val adapter = SelectAdapter(data)
        adapter.setOnItemClickListener { _, _, position ->
            mSelectType = position
            adapter.notifyDataSetChanged()
            DropDownUtils.dismiss()
            tvType.text = data[position]
            // Position mapping: 0 gives null for roleType 1 and 5 otherwise; 1 gives 3, 2 gives 2,
            // 3 gives 1, 4 gives 0 and 5 gives -1. For example, picking position 3 sends dataType
            // 1, and with the three-item list only positions 0 to 2 can be picked.
            when (mSelectType) {
                0 -> {
                    if (AccountManager.getInstance().loginData?.roleType == 1) {
                        params.dataType = null
                    } else {
                        params.dataType = 5
                    }
                }
                1 -> {
                    params.dataType = 3
                }
                2 -> {
                    params.dataType = 2
                }
                3 -> {
                    params.dataType = 1
                }
                4 -> {
                    params.dataType = 0
                }
                5 -> {
                    params.dataType = -1
                }
            }
            params.page = 1
            mPresenter?.visitorList(params)
        }
        adapter.bindToRecyclerView(recyclerview)
        // Both dismiss views close the popup without changing any filter.
        view.findViewById<View>(R.id.dissmiss).setOnClickListener {
            DropDownUtils.dismiss()
        }
        view.findViewById<View>(R.id.vDissmiss).setOnClickListener {
            DropDownUtils.dismiss()
        }
        val shown = DropDownUtils.show(view, anchorView)
        // The listener is set after show, and the date popup installs its own, so the most recent
        // call decides what runs when a popup closes.
        DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                updateButtonState(-1)
            }
        })
        return shown
    }

    private fun showStoreListView(anchorView: View, data: List<AreaData>?): Boolean {
        val view = LayoutInflater.from(context).inflate(R.layout.holder_recycler, null)
        val recyclerview = view.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(recyclerview.context)
        val adapter = StoreAdapter(data)
        adapter.setOnItemClickListener { _, _, position ->
            data?.get(position)?.areaCode?.let {
                params.areaCode = it
            }
            mSelectStoreCode = data?.get(position)?.areaCode
            adapter.notifyDataSetChanged()
            DropDownUtils.dismiss()
            // An entry without an areaName shows the fixed fallback label.
            tvStore.text = data?.get(position)?.areaName ?: "全部店铺"
            params.page = 1
            mPresenter?.visitorList(params)
        }
        adapter.bindToRecyclerView(recyclerview)
        view.findViewById<View>(R.id.dissmiss).setOnClickListener {
            DropDownUtils.dismiss()
        }
        view.findViewById<View>(R.id.vDissmiss).setOnClickListener {
            DropDownUtils.dismiss()
        }
        val shown = DropDownUtils.show(view, anchorView)
        DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                updateButtonState(-1)
            }
        })
        return shown
    }

    // One request object is shared by every filter, pager and refresh; its row value is the page
    // size that setNewData compares against.
    val params = MyVisitorListParams()
    val visitorList = ArrayList<SnapData>()
    var visitorAdapter: VisitorAdapter? = null

    // Page 1 replaces the list and scrolls to the top, while later pages append. A short page ends
    // paging: if row is 10, 7 returned rows call loadMoreEnd and 10 rows re-enable load-more.
    fun setNewData(data: List<SnapData>) {
        if (params.page == 1) {
            swipeRefresh.isRefreshing = false
            visitorList.clear()
            recycleView.smoothScrollToPosition(0)
        }
        if (data.size < params.row) {
            visitorAdapter?.loadMoreEnd()
        } else {
            visitorAdapter?.setEnableLoadMore(true)
        }
        visitorList.addAll(data)
        visitorAdapter?.notifyDataSetChanged()
        // An empty result shows the no-data image with the info text visible.
        if (visitorList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.no_data)
            tvErrorInfo.visibility = View.VISIBLE
        } else {
            llContainer.visibility = View.GONE
        }
    }

    // type 1 and type 0 only choose the confirmation text and the vipType that is sent. Confirming
    // closes the dialog and sends snapId with vipType = type, along with position so that
    // markSnapTypeSuccess can update the same row; a null snapData sends nothing.
    fun setVisitorType(type: Int, snapData: SnapData?, position: Int) {
        val toastDialog = ToastDialog(context!!)
        val rootView = LayoutInflater.from(toastDialog.context).inflate(R.layout.holder_visitor_type, null)
        Glide.with(rootView.context)
                .load(snapData?.imagePath)
                .apply((RequestOptions().transform(RoundedCorners(12)).placeholder(R.mipmap.default_head).error(R.mipmap.default_head)))
                .into(rootView.findViewById<ImageView>(R.id.ivVisitor))
        rootView.findViewById<TextView>(R.id.tvInfo).text =
                if (type == 1)
                    "确定标记为无效客户吗？"
                else
                    "确定标记为非客户吗？"
        toastDialog.setMainView(rootView)
        toastDialog.setNegativeButton("取消", null)
        toastDialog.setPositiveButton("确定", View.OnClickListener {
            toastDialog.dismiss()
            snapData?.let {
                mPresenter?.markSnapType(MarkSnapTypeParams(it.snapId, vipType = type), position)
            }
        })
        toastDialog.show()
    }

    // Updates the row locally instead of reloading: traceType 1 hides the handle and trace buttons
    // and turns off left swipe when the row is re-bound. The parameter params shadows the fragment
    // field, and vipType!! relies on setVisitorType always setting it.
    fun markSnapTypeSuccess(position: Int, params: MarkSnapTypeParams) {
        visitorList[position].apply {
            isVip = 0
            traceType = 1
            vipType = params.vipType!!
        }
        visitorAdapter?.notifyItemChanged(position)
    }

    // An inner class, so it uses the fragment's context, fastClick, startActivityForResult and
    // setVisitorType directly.
    inner class VisitorAdapter(dataList: MutableList<SnapData>?) :
            BaseQuickAdapter<SnapData, BaseViewHolder>(R.layout.item_visitor_list, dataList) {
        override fun convert(helper: BaseViewHolder?, item: SnapData?) {
            helper?.let { holder ->
                Glide.with(this@FragmentVisitor.context!!)
                        .load(if (item?.isVip == 1) {
                            item.imagePath
                        } else {
                            item?.imagePath
                        })
                        .apply((RequestOptions().transform(RoundedCorners(12)).placeholder(R.mipmap.default_head).error(R.mipmap.default_head)))
                        .into(holder.getView<ImageView>(R.id.ivHead))
                holder.setText(R.id.tvTime, item?.imageTime)
                // VIP rows show personName, while other rows get a label chosen by vipType -1, 0
                // or 1; any other vipType sets no name text.
                if (item?.isVip == 1) {
                    holder.setText(R.id.tvName, item.personName)
                } else {
                    when (item?.vipType) {
                        -1 -> holder.setText(R.id.tvName, "初次到访")
                        0 -> holder.setText(R.id.tvName, "非客户")
                        1 -> holder.setText(R.id.tvName, "无效客户")
                    }
                }
                // The buy icon appears only for vipType 3.
                holder.setVisible(R.id.ivBuy, item?.vipType == 3)
                // Rows with traceType 1 hide both action buttons, and roleType 1 always hides
                // tvHandle, whatever the trace state.
                holder.setVisible(R.id.tvHandle, item?.traceType != 1)
                holder.setVisible(R.id.tvTrace, item?.traceType != 1)
                if (AccountManager.getInstance().loginData?.roleType == 1) {
                    holder.setVisible(R.id.tvHandle, false)
                }
                // Opens the trace screen with the row's isVip under "Type" and the row as JSON, so
                // that an OK result reloads the list.
                holder.setOnClickListener(R.id.tvHandle) {
                    if (fastClick()) {
                        return@setOnClickListener
                    }
                    val intent = Intent(activity, TraceActivity::class.java)
                    intent.putExtra("Type", item?.isVip)
                    intent.putExtra("SnapData", Gson().toJson(item))
                    startActivityForResult(intent, TRACE_REQUEST)
                }
                holder.setOnClickListener(R.id.ivHead) {
                    if (fastClick()) {
                        return@setOnClickListener
                    }
                    // transitionName exists only from API 21 on; it names the view for the photo
                    // screen's shared-element transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.getView<ImageView>(R.id.ivHead).transitionName = "image_head"
                    }
                    PhotoViewActivity.LaunchActivity(this@FragmentVisitor.context!!, "image_head", item?.imagePath ?: "")
                }
                // Order of checks: untraced rows (traceType 0) always open the trace screen first,
                // then VIP rows open the detail screen, then vipType 0 or 1 rows open the
                // invalid-visitor screen.
                holder.setOnClickListener(R.id.content) {
                    if (fastClick()) {
                        return@setOnClickListener
                    }
                    if (item?.traceType == 0) {
                        val intent = Intent(activity, TraceActivity::class.java)
                        intent.putExtra("Type", item.isVip)
                        intent.putExtra("SnapData", Gson().toJson(item))
                        startActivityForResult(intent, TRACE_REQUEST)

                    } else if (item?.isVip == 1) {
                        val intent = Intent(activity, VisitorDetailActivity::class.java)
                        intent.putExtra("SnapData", Gson().toJson(item))
                        startActivityForResult(intent, MODIFY_REQUEST)
                    } else if (item?.vipType == 0 || item?.vipType == 1) {
                        val intent = Intent(activity, InvalidVisitorActivity::class.java)
                        intent.putExtra("SnapData", Gson().toJson(item))
                        startActivityForResult(intent, INVALID_REQUEST)
                    }
                }
                // Left swipe, which reveals the marking buttons, is allowed only while traceType
                // is not 1. The buttons read holder.layoutPosition at click time, so the position
                // stays current if rows move.
                holder.getView<EasySwipeMenuLayout>(R.id.swipeMenuLayout).apply {
                    setCanLeftSwipe(item?.traceType != 1)
                    setCanRightSwipe(false)
                    holder.setOnClickListener(R.id.tvInvalidVisitor) {
                        setVisitorType(1, item, holder.layoutPosition)
                    }
                    holder.setOnClickListener(R.id.tvVisitor) {
                        setVisitorType(0, item, holder.layoutPosition)
                    }
                }
            }
        }
    }

    // Ticks the row whose position equals mSelectType and shows the others in black.
    inner class SelectAdapter(dataList: List<String>?) :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_list, dataList) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.let { holder ->
                holder.setText(R.id.tvName, item)
                if (mSelectType == holder.layoutPosition) {
                    holder.setTextColor(R.id.tvName, resources.getColor(R.color.colorPrimary))
                    holder.setVisible(R.id.ivCheck, true)
                } else {
                    holder.setTextColor(R.id.tvName, Color.BLACK)
                    holder.setVisible(R.id.ivCheck, false)
                }
            }
        }
    }

    // Ticks rows by matching areaCode against mSelectStoreCode rather than by position, so the
    // choice survives a reload of storeList.
    inner class StoreAdapter(dataList: List<AreaData>?) :
            BaseQuickAdapter<AreaData, BaseViewHolder>(R.layout.item_select_list, dataList) {
        override fun convert(helper: BaseViewHolder?, item: AreaData?) {
            helper?.let { holder ->
                holder.setText(R.id.tvName, item?.areaName)
                if (mSelectStoreCode == item?.areaCode) {
                    holder.setTextColor(R.id.tvName, resources.getColor(R.color.colorPrimary))
                    holder.setVisible(R.id.ivCheck, true)
                } else {
                    holder.setTextColor(R.id.tvName, Color.BLACK)
                    holder.setVisible(R.id.ivCheck, false)
                }
            }
        }
    }
}
