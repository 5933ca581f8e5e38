/*
 * Shows a paged list of SnapData rows fetched by the presenter using one shared
 * MyVisitorListParams object. The search box, date picker, type drop-down, pull-to-refresh and
 * results from child screens each edit that object, reset page to 1 and ask the presenter again.
 * Scrolling to the end raises page to fetch the next slice. setNewData takes each page of rows,
 * while the IRequestView callbacks stop the refresh and load-more indicators. The date and type
 * header buttons open DropDownUtils popups, and updateButtonState highlights whichever one is
 * open.
 */
package com.weltarix.shopmanager.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.luozm.captcha.Utils
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.MyVisitorListParams
import com.weltarix.shopmanager.bean.SnapData
import com.weltarix.shopmanager.presenterimpl.MyVisitorListPresenterImpl
import com.weltarix.shopmanager.ui.PhotoViewActivity
import com.weltarix.shopmanager.ui.VisitorDetailActivity
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.FPTextWatcher
import com.weltarix.shopmanager.util.SystemUtils
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import kotlinx.android.synthetic.main.activity_my_visitor_list.*

class MyVisitorListActivity : BaseActivity<MyVisitorListPresenterImpl>(), IRequestView {
    override fun requestNetworkStart() {
        //请求开始
    }

    // Rows arrive through setNewData, so success only has to stop the load-more footer and the
    // pull-to-refresh spinner.
    override fun requestNetworkSuccess() {
        visitorAdapter?.loadMoreComplete()
        swipeRefresh.isRefreshing = false
    }

    // An empty message shows no toast. loadMoreEnd stops further paging after a failure.
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        }
        visitorAdapter?.loadMoreEnd()
        swipeRefresh.isRefreshing = false
        // With nothing loaded, the error image is shown with its text hidden. If rows are already
        // on screen, they stay and the placeholder is hidden.
        if (visitorList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.network_error)
            tvErrorInfo.visibility = View.GONE
        } else {
            llContainer.visibility = View.GONE
        }
    }

    override fun initInjector(): MyVisitorListPresenterImpl? {
        return MyVisitorListPresenterImpl()
    }

    // The same instance is handed to MyVisitorAdapter, so it must be changed in place and followed
    // by notifyDataSetChanged for the list to update.
    val visitorList: ArrayList<SnapData> = ArrayList()
    var visitorAdapter: MyVisitorAdapter? = null
    // Every query reads this one object, so filters set by one control persist through searches,
    // refreshes and paging started by the others.
    val params = MyVisitorListParams()
    val typeList: List<String> = listOf("全部", "已成单", "未成单")
    // Index into typeList of the chosen type. SelectAdapter reads it to mark the checked row.
    var mSelectType = 0
    // Request codes for the detail screen and the add screen. onActivityResult treats both alike.
    val MODIFY_REQUEST = 0 //访客编辑结果集
    val ADD_REQUEST = 1 //编辑新增结果集

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result reloads from page 1 with the current filters, so a cancelled child
        // screen leaves the list and scroll position untouched.
        if ((requestCode == MODIFY_REQUEST || requestCode == ADD_REQUEST) && resultCode == Activity.RESULT_OK) {
            params.page = 1
            mPresenter?.myVisitorList(params)
        }
    }

    private fun initToolBar() {
        toolbar.title = ""
        tvTitle.setText(R.string.my_visitor)
        setSupportActionBar(toolbar)
        rlBack.setOnClickListener { finish() }
    }

    // Back first closes an open drop-down. Only when none is showing does it act like the toolbar
    // back button and finish.
    override fun onBackPressed() {
        if (DropDownUtils.isShowing()) {
            DropDownUtils.dismiss()
        } else {
            rlBack.performClick()
        }
    }

    // The popup is closed together with the screen so it is not left attached to a finished
    // activity.
    override fun onDestroy() {
        super.onDestroy()
        DropDownUtils.dismiss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_visitor_list
    }

    override fun initData() {
        initToolBar()
        // Non-empty text becomes the name filter. Empty text sets name to null, dropping the
        // filter. Either way the query restarts at page 1.
        etSearch.addTextChangedListener(FPTextWatcher(object : FPTextWatcher.OnMessageListener {
            override fun OnHandleMessage() {
                if (etSearch!!.text.isNotEmpty()) {
                    params.name = etSearch.text.toString()
                    params.page = 1
                    mPresenter?.myVisitorList(params)
                } else {
                    params.name = null
                    params.page = 1
                    mPresenter?.myVisitorList(params)
                }
            }
        }))
        // The keyboard search key closes the keyboard and runs the same query as the text watcher.
        // Returning false leaves the action unconsumed.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    SystemUtils.CloseKeyboard(this)
                    if (etSearch!!.text.isNotEmpty()) {
                        params.name = etSearch.text.toString()
                        params.page = 1
                        mPresenter?.myVisitorList(params)
                    } else {
                        params.name = null
                        params.page = 1
                        mPresenter?.myVisitorList(params)
                    }
                }
            }
            false
        }
        visitorAdapter = MyVisitorAdapter(visitorList)
        // The tapped row is sent as JSON under the "SnapData" key. MODIFY_REQUEST makes an OK
        // result reload the list.
        visitorAdapter?.setOnItemClickListener { _, _, position ->
            if (!fastClick()) {
                val intent = Intent(this, VisitorDetailActivity::class.java)
                intent.putExtra("SnapData", Gson().toJson(visitorList[position]))
                startActivityForResult(intent, MODIFY_REQUEST)
            }
        }
        // Raising page before fetching makes setNewData append instead of replace, because only
        // page 1 clears the list.
        visitorAdapter?.setOnLoadMoreListener({
            params.page++
            mPresenter?.myVisitorList(params)
        }, recycleView)
        recycleView.layoutManager = LinearLayoutManager(recycleView.context)
        recycleView.adapter = visitorAdapter
        recycleView.addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(recycleView.context, 10f)))
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // Refresh keeps name, date and type filters and restarts at page 1.
        swipeRefresh.setOnRefreshListener {
            params.page = 1
            mPresenter?.myVisitorList(params)
        }
        //新增访客
        tvSubmit.setOnClickListener {
            if (!fastClick())
                startActivityForResult(Intent(this, AddMyVisitorActivity::class.java), ADD_REQUEST)
        }
        //日期选择器
        llDate.setOnClickListener {
            // An unset or empty start or end date makes the picker open on today's date, formatted
            // as yyyy-MM-dd like the stored values.
            val beginTime = params.startDate?.takeIf {
                it.isNotEmpty()
            } ?: DateUtil.getTimeFormatter(DateUtil.getSystemTime(), "yyyy-MM-dd")
            val endTime = params.endDate?.takeIf {
                it.isNotEmpty()
            } ?: DateUtil.getTimeFormatter(DateUtil.getSystemTime(), "yyyy-MM-dd")
            // showDatePicker reports whether the popup opened, and the date button is highlighted
            // only then.
            val isShow = DropDownUtils.showDatePicker(context!!, llDate, beginTime, endTime, false,
                    object : DropDownUtils.DatePickerResultHandler {
                        override fun handle(startTime: String, endTime: String) {
                            params.startDate = startTime
                            params.endDate = endTime
                            params.page = 1
                            mPresenter?.myVisitorList(params)
                            // A single day shows as yyyy.MM.dd. A range joins two such values with
                            // a dash.
                            if (startTime == endTime) {
                                tvDate.text = startTime.replace("-", ".")
                            } else {
                                tvDate.text = startTime.replace("-", ".") + "-" + endTime.replace("-", ".")
                            }
                        }
                    })
            // The dismiss listener is set on each open, and closing the picker returns both
            // buttons to their normal look.
            DropDownUtils.setDismissListener(
                    PopupWindow.OnDismissListener {
                        updateButtonState(-1)
                    })
            if (isShow) {
                updateButtonState(0)
            }
        }
        //类型切换
        llType.setOnClickListener {
            if (showDropDownView(llType, typeList)) {
                updateButtonState(1)
            }
        }
        mPresenter?.myVisitorList(params)
    }

    /**
     * 根据选中的下拉框，改变两个按钮的样式文字颜色
     */
    private fun updateButtonState(position: Int) {
        // Position 0 is the date button, 1 is the type button, and any other value, such as -1,
        // un-highlights both.
        val images = listOf(ivDate, ivType)
        for ((i, tvButton) in listOf(tvDate, tvType).withIndex()) {
            if (position == i) {
                images[i].setImageResource(R.mipmap.triangle_up)
                tvButton.setTextColor(resources.getColor(R.color.colorPrimary))
            } else {
                tvButton.setTextColor(Color.BLACK)
                images[i].setImageResource(R.mipmap.triangle_down)
            }
        }
    }

    /**
     * 显示单选下拉列表
     */
    private fun showDropDownView(view: View, data: List<String>): Boolean {
        // The popup content is a fresh list built on each open. Both dismiss views just close it
        // without changing the filter.
        val contentView = LayoutInflater.from(context).inflate(R.layout.holder_recycler, null)
        val recyclerview = contentView.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(recyclerview.context)
        val selectAdapter = SelectAdapter(data)
        selectAdapter.setOnItemClickListener { adapter, _, position ->
            mSelectType = position
            adapter.notifyDataSetChanged()
            DropDownUtils.dismiss()
            tvType.text = data[position]
            // typeList index 0 clears dataType, index 1 sends 1 and index 2 sends 0. Index and
            // sent value are therefore not the same for the last two.
            when (mSelectType) {
                0 -> params.dataType = null
                1 -> params.dataType = 1
                2 -> params.dataType = 0
            }
            params.page = 1
            mPresenter?.myVisitorList(params)
        }
        selectAdapter.bindToRecyclerView(recyclerview)
        contentView.findViewById<View>(R.id.dissmiss).setOnClickListener { DropDownUtils.dismiss() }
        contentView.findViewById<View>(R.id.vDissmiss).setOnClickListener { DropDownUtils.dismiss() }
        // The result of show is returned so the caller highlights the type button only when the
        // popup actually appeared.
        val isShow = DropDownUtils.show(contentView, view)
        DropDownUtils.setDismissListener(
                PopupWindow.OnDismissListener {
                    updateButtonState(-1)
                })
        return isShow
    }


    // Rows are redrawn by notifyDataSetChanged after a pick. The row whose layoutPosition equals
    // mSelectType gets the primary colour and a visible check mark.
    inner class SelectAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_list, data) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.let {
                it.setText(R.id.tvName, item)
                if (mSelectType == it.layoutPosition) {
                    it.setTextColor(R.id.tvName, resources.getColor(R.color.colorPrimary))
                    it.setVisible(R.id.ivCheck, true)
                } else {
                    it.setTextColor(R.id.tvName, Color.BLACK)
                    it.setVisible(R.id.ivCheck, false)
                }
            }
        }
    }

    // Runs for every successful page. Page 1 replaces the list and scrolls to the top, while later
    // pages append. A page shorter than params.row means the server has no more rows: with row
    // 10, getting 7 rows ends load-more, and getting 10 keeps it on.
    fun setNewData(data: List<SnapData>) {
        if (params.page == 1) {
            swipeRefresh.isRefreshing = false
            visitorList.clear()
            // The scroll starts before the new rows are added, so a fresh query starts at the top
            // of the list.
            recycleView.smoothScrollToPosition(0)
        }
        if (data.size < params.row) {
            visitorAdapter?.loadMoreEnd()
        } else {
            visitorAdapter?.setEnableLoadMore(true)
        }
        visitorList.addAll(data)
        visitorAdapter?.notifyDataSetChanged()
        // Empty after merging shows the no-data image with its text visible, unlike the
        // network-error case, which hides the text.
        if (visitorList.isEmpty()) {
            llContainer.visibility = View.VISIBLE
            ivError.setImageResource(R.mipmap.no_data)
            tvErrorInfo.visibility = View.VISIBLE
        } else {
            llContainer.visibility = View.GONE
        }
    }

    // Binds each SnapData to a row with a rounded avatar, time, name and a badge, and opens the
    // avatar full-screen on tap.
    inner class MyVisitorAdapter(data: List<SnapData>?) : BaseQuickAdapter<SnapData, BaseViewHolder>(R.layout.item_my_visitor_list, data) {
        override fun convert(helper: BaseViewHolder?, item: SnapData?) {
            helper?.let {
                // A null or failing imagePath falls back to default_head. RoundedCorners takes its
                // radius in pixels.
                Glide.with(context!!)
                        .load(item?.imagePath)
                        .apply(RequestOptions().transform(RoundedCorners(12))
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head))
                        .into(it.getView<ImageView>(R.id.ivHead))
                it.setText(R.id.tvDate, item?.imageTime)
                it.setText(R.id.tvName, item?.personName)
                // The badge is visible only when vipType is exactly 3. A null item or any other
                // value hides it.
                it.setVisible(R.id.ivBuy, item?.vipType == 3)
                it.setOnClickListener(R.id.ivHead, View.OnClickListener { _ ->
                    if (fastClick()) return@OnClickListener
                    // transitionName exists only from Lollipop on, so older devices open the photo
                    // without the shared-element name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        it.getView<ImageView>(R.id.ivHead).transitionName = "image_head"
                    }
                    // "image_head" must match the transition name set just above. A null path is
                    // passed as an empty string.
                    PhotoViewActivity.LaunchActivity(context!!, "image_head", item?.imagePath ?: "")
                })
            }
        }
    }
}
