/*
 * Shows a paged list of snapshot records and four summary counters for a chosen date range and
 * list filter. Two shared objects, snapListParams and snapCountParams, hold the query state. Each
 * control edits them, sets the page back to 1 when the list must start over, and asks the
 * presenter for the list, the counts, or both. Results come back through setNewData, setCountData,
 * markSnapTypeSuccess and the request callbacks, which fill snapList, update the adapter and
 * switch the empty or error panel. Rows open other screens for a result, and any RESULT_OK reply
 * reloads everything from page 1.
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
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.SnapCountData
import com.weltarix.shopmanager.bean.SnapCountParams
import com.weltarix.shopmanager.bean.SnapData
import com.weltarix.shopmanager.bean.SnapListParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.SnapListPresenterImpl
import com.weltarix.shopmanager.ui.BatchSnapListActivity
import com.weltarix.shopmanager.ui.InvalidVisitorActivity
import com.weltarix.shopmanager.ui.PhotoViewActivity
import com.weltarix.shopmanager.ui.TraceActivity
import com.weltarix.shopmanager.ui.VisitorDetailActivity
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.SimpleDividerDecoration
import com.weltarix.shopmanager.widget.ToastDialog
import kotlinx.android.synthetic.main.fragment_main.view.*

class FragmentMain : BaseFragment<SnapListPresenterImpl>(),IRequestView {

    // Created in initData over snapList and null until then, so the safe calls elsewhere do
    // nothing before initData runs.
    var snapAdapter:SnapAdapter?=null
    // Labels for the type dropdown; the chosen position, not the text, is sent to the server as
    // dataType.
    val typeList = listOf("总客流","未跟进","未成单","已成单")
    // Index into typeList of the current filter; SelectAdapter compares it with each row position
    // to draw the check mark.
    var mSelectType = 0

    // Backing list handed to SnapAdapter by reference, so setNewData and markSnapTypeSuccess
    // change this list and then notify the adapter.
    val snapList = ArrayList<SnapData>()
    // List query state, including dates, page, row and dataType; load more advances page and every
    // fresh query sets it back to 1.
    val snapListParams = SnapListParams()
    // Count query shares the date range but not the type filter, which is why a type change
    // reloads only the list.
    val snapCountParams = SnapCountParams()


    // Request codes for launched screens; onActivityResult checks only resultCode, so all four
    // lead to the same reload.
    var MODIFY_REQUEST = 0
        private set
    val TRACE_REQUEST = 1
    val INVALID_REQUEST = 2
    val BATCH_REQUEST = 3

    override fun initInjector(): SnapListPresenterImpl? {
         return SnapListPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_main,container,false)
    }

    // Sets up in a fixed order: zero the counters, set both date ranges to today, wire the adapter
    // and controls, then send the first list and count requests.
    override fun initData() {

        view.sntTotalCount.setNumber(0)
        view.sntUnFollowCount.setNumber(0)
        view.sntUnBuyCount.setNumber(0)
        view.sntBuyCount.setNumber(0)

        view.tvAreaName.text = AccountManager.getInstance().loginData?.areaName
        // Shows the system date with dashes turned into dots; start and end are the same day, so
        // the first query covers a single day.
        view.tvDate.text = DateUtil.getSystemDate().replace("-",".")
        snapListParams.startDate = DateUtil.getSystemDate()
        snapListParams.endDate = DateUtil.getSystemDate()

        snapCountParams.startDate = DateUtil.getSystemDate()
        snapCountParams.endDate = DateUtil.getSystemDate()

        snapAdapter = SnapAdapter(snapList)
        // Fast repeat taps are dropped when fastClick() returns true. The row is sent to the next
        // screen as Gson JSON.
        snapAdapter!!.setOnItemClickListener { adapter, view, position ->
            if(fastClick()){
                return@setOnItemClickListener
            }
            // A row with traceType 0 opens the trace screen. Otherwise known customers open the
            // detail screen.
            if(snapList[position].traceType == 0){
                startActivityForResult(Intent(activity,TraceActivity::class.java).apply {
                    putExtra("Type", snapList[position].isVip)
                    putExtra("SnapData",Gson().toJson(snapList[position]))
                },TRACE_REQUEST)
            }else{
                if(snapList[position].isVip == 1){//老客户
                    startActivityForResult(Intent(activity,VisitorDetailActivity::class.java).apply {
                        putExtra("SnapData",Gson().toJson(snapList[position]))
                    },MODIFY_REQUEST)
                }else{ //非客户or无效客户
                    // A row that is not traceType 0 and not isVip 1 opens a screen only for
                    // vipType 0 or 1; any other vipType makes the tap do nothing.
                    if (snapList[position].vipType == 0 || snapList[position].vipType == 1){
                        startActivityForResult(Intent(activity,InvalidVisitorActivity::class.java).apply {
                            putExtra("SnapData",Gson().toJson(snapList[position]))
                        },INVALID_REQUEST)
                    }
                }
            }
        }

        // Asks for the next page; because page is no longer 1, setNewData appends the results
        // instead of replacing the list.
        snapAdapter!!.setOnLoadMoreListener({
            snapListParams.page ++
            mPresenter?.getSnapList(snapListParams)
        },view.recycleView)

        view.recycleView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = snapAdapter
            // Transparent divider used only as a 10dp gap between cards.
            addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(context, 10F)))
        }

        view.swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white)
        view.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // A pull starts the list again from page 1 and also refreshes the counters; the spinner
        // stops in setNewData or in the request callbacks.
        view.swipeRefresh.setOnRefreshListener {
            snapListParams.page = 1
            mPresenter?.getSnapList(snapListParams)
            mPresenter?.getSnapCount(snapCountParams)
        }

        view.llDate.setOnClickListener {
            // A null or empty stored date falls back to the current system time formatted as
            // yyyy-MM-dd, so the picker always opens on a valid range.
            val startDate = if(snapListParams.startDate.isNullOrEmpty()){
                DateUtil.getTimeFormatter(DateUtil.getSystemTime(),"yyyy-MM-dd")
            }else{
                snapListParams.startDate.toString()
            }

            val endDate = if(snapListParams.endDate.isNullOrEmpty()){
                DateUtil.getTimeFormatter(DateUtil.getSystemTime(),"yyyy-MM-dd")
            }else{
                snapListParams.endDate.toString()
            }

            // showDatePicker reports whether the popup opened. The handler copies the picked range
            // into both param objects and reloads the list from page 1 together with the counts.
            val dialogShow = DropDownUtils.showDatePicker(context!!,view.llDate,startDate,endDate,true,object : DropDownUtils.DatePickerResultHandler {
                override fun handle(startTime: String, endTime: String) {
                    snapListParams.startDate = startTime
                    snapListParams.endDate = endTime
                    snapListParams.page = 1
                    mPresenter?.getSnapList(snapListParams)

                    snapCountParams.startDate = startTime
                    snapCountParams.endDate = endTime
                    mPresenter?.getSnapCount(snapCountParams)
                    // A single day is shown as one date with dots; a range shows both dates with
                    // dots, joined by a hyphen.
                    if(startTime == endTime){
                        view.tvDate.text= startTime.replace("-",".")
                    }else{
                        view.tvDate.text= "${startTime.replace("-",".")}-${endTime.replace("-",".")}"
                    }
                }
            })

            // The dismiss listener lives on DropDownUtils and is set again by each popup opener,
            // so closing either popup clears both highlights through updateButtonState(-1).
            DropDownUtils.setDismissListener(object :PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    updateButtonState(-1)
                }
            })

            // The date header is highlighted only when the picker really opened.
            if(dialogShow){
                updateButtonState(0)
            }

        }

        view.llType.setOnClickListener {
            if(showDropDownView(view.llType,typeList)){
                updateButtonState(1)
            }
        }

        // The batch screen gets only the start of the current range.
        view.tvBatch.setOnClickListener {
            startActivityForResult(Intent(activity,BatchSnapListActivity::class.java).apply {
                putExtra("Date",snapListParams.startDate)
            },BATCH_REQUEST)
        }

        mPresenter?.getSnapList(snapListParams)
        mPresenter?.getSnapCount(snapCountParams)

    }

    override fun requestNetworkStart() {

    }

    // Only stops the load-more footer and the refresh spinner; the rows themselves arrive through
    // setNewData.
    override fun requestNetworkSuccess() {
        snapAdapter?.loadMoreComplete()
        view.swipeRefresh.isRefreshing = false
    }

    // An empty message shows no toast. loadMoreEnd stops the footer from asking for more pages
    // after a failure. The error panel replaces the list only when no rows are loaded; otherwise
    // the rows already shown stay.
    override fun requestNetworkError(msg: String) {
        if(msg.isNotEmpty()){
            showToast(context,msg)
        }
        snapAdapter?.loadMoreComplete()
        snapAdapter?.loadMoreEnd()
        view.swipeRefresh.isRefreshing = false
        if(snapList.isEmpty()){
            view.llContainer.visibility = View.VISIBLE
            view.ivError.setImageResource(R.mipmap.network_error)
            view.tvErrorInfo.visibility = View.GONE
        }else{
            view.llContainer.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reload the list and the counts when a launched screen reports a change
        if(resultCode == Activity.RESULT_OK){
            snapListParams.page = 1
            mPresenter?.getSnapList(snapListParams)
            mPresenter?.getSnapCount(snapCountParams)
        }
    }

    // 0 highlights the date header, 1 the type header, and any other value such as -1 sets both
    // back to black with a down arrow.
    fun updateButtonState(selectItem:Int){
        val arrowList = listOf(view.ivDate,view.ivType)
        val textList = listOf(view.tvDate,view.tvType)
        textList.forEachIndexed{index,textView->
            if(selectItem == index){
                arrowList[index].setImageResource(R.mipmap.triangle_up)
                textView.setTextColor(resources.getColor(R.color.colorPrimary))
            }else{
                textView.setTextColor(Color.BLACK)
                arrowList[index].setImageResource(R.mipmap.triangle_down)
            }
        }
    }

    // Page 1 means a fresh query, so old rows are cleared and the list scrolls to the top. A page
    // shorter than row ends paging: with row 20, 20 results keep load more on and 12 results end
    // it.
    fun setNewData(data:List<SnapData>){
        if(snapListParams.page == 1){
            view.swipeRefresh.isRefreshing = false
            snapList.clear()
            view.recycleView.smoothScrollToPosition(0)
        }
        if(data.size < snapListParams.row){
            snapAdapter?.loadMoreEnd()
        }else{
            snapAdapter?.setEnableLoadMore(true)
        }
        snapList.addAll(data)
        snapAdapter?.notifyDataSetChanged()

        // The empty check runs after the merge. This panel uses the no-data image and shows the
        // info text, which the network-error path hides.
        if(snapList.isEmpty()){
            view.llContainer.visibility = View.VISIBLE
            view.ivError.setImageResource(R.mipmap.no_data)
            view.tvErrorInfo.visibility = View.VISIBLE
        }else{
            view.llContainer.visibility = View.GONE
        }

    }

    // Copies the four totals into the counters at the top of the screen.
    fun setCountData(data: SnapCountData){
        view.sntTotalCount.setNumber(data.sumCount)
        view.sntUnFollowCount.setNumber(data.noCount)
        view.sntUnBuyCount.setNumber(data.doingCount)
        view.sntBuyCount.setNumber(data.doneCount)
    }

    // Builds the type dropdown over list and returns whether the popup opened, so the caller
    // highlights the type header only then.
    private fun showDropDownView(anchorView: View,list: List<String>): Boolean {

        val popView = LayoutInflater.from(context).inflate(R.layout.holder_recycler,null)
        val recyclerView: RecyclerView = popView.findViewById(R.id.recyclerview)

        recyclerView.layoutManager= LinearLayoutManager(recyclerView.context)

        val listAdapter = SelectAdapter(list)
        // Picking an entry stores the index, redraws the list so only one check mark shows, closes
        // the popup, updates the header text and reloads the list from page 1 with the new
        // dataType.
        listAdapter.setOnItemClickListener { adapter, _, position ->
            mSelectType = position
            adapter.notifyDataSetChanged()
            DropDownUtils.dismiss()
            view.tvType.text = list[position]
            snapListParams.dataType = mSelectType
            snapListParams.page = 1
            mPresenter?.getSnapList(snapListParams)
        }
        listAdapter.bindToRecyclerView(recyclerView)
        popView.findViewById<View>(R.id.dissmiss).setOnClickListener { DropDownUtils.dismiss() }
        popView.findViewById<View>(R.id.vDissmiss).setOnClickListener { DropDownUtils.dismiss() }
        val showDrop = DropDownUtils.show(popView,anchorView)
        DropDownUtils.setDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                updateButtonState(-1)
            }
        })
        return showDrop
    }


    // Draws the dropdown rows and marks the one whose position equals mSelectType with the primary
    // color and a check icon.
    inner class SelectAdapter(data: List<String>?) :
        BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_select_list, data) {

        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.apply {
                setText(R.id.tvName,item)
                if(mSelectType == layoutPosition){
                    setTextColor(R.id.tvName,resources.getColor(R.color.colorPrimary))
                    setVisible(R.id.ivCheck,true)
                }else{
                    setTextColor(R.id.tvName,Color.BLACK)
                    setVisible(R.id.ivCheck,false)
                }
            }
        }
    }

    // Shows a confirmation dialog with the visitor's photo. type 1 selects one prompt and any
    // other value the other. Confirming sends snapId, type and the row position to the presenter,
    // which reports back through markSnapTypeSuccess.
    fun setVisitorType(type:Int,snapData: SnapData?,position: Int){
        val dialog = ToastDialog(context!!)

        val contentView = LayoutInflater.from(dialog.context).inflate(R.layout.holder_visitor_type,null)

        Glide.with(contentView.context).load(snapData?.imagePath)
            .apply(
                RequestOptions()
                    .transform(RoundedCorners(12))
                    .placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head)
            )
            .into(contentView.findViewById<ImageView>(R.id.ivVisitor))

        contentView.findViewById<TextView>(R.id.tvInfo).apply {
            text = if(type == 1) "确定标记为无效客户吗？" else "确定标记为非客户吗？"
        }

        dialog.setMainView(contentView)
        dialog.setNegativeButton("取消",null)
        dialog.setPositiveButton("确定",View.OnClickListener {
            dialog.dismiss()
            // With null snapData, confirming only closes the dialog.
            if (snapData != null){
                mPresenter?.markSnapType(MarkSnapTypeParams(snapId = snapData.snapId, vipType = type),position)
            }
        })
        dialog.show()
    }

    // Updates the row in place without reloading. Setting traceType to 1 hides the row's handle
    // and trace buttons and turns off left swipe on the next bind. vipType is read with !!, and
    // setVisitorType always fills it.
    fun markSnapTypeSuccess(position:Int,params: MarkSnapTypeParams){
        snapList[position].apply {
            isVip = 0
            traceType = 1
            vipType = params.vipType!!
        }
        snapAdapter?.notifyItemChanged(position)
    }

    // Binds one snapshot per card: photo, time, type label, action buttons and swipe menu, all
    // driven by isVip, vipType and traceType.
    inner class SnapAdapter(data: List<SnapData>?) :
        BaseQuickAdapter<SnapData,BaseViewHolder>(R.layout.item_visitor_list, data) {

        override fun convert(helper: BaseViewHolder?, item: SnapData?) {


            helper?.apply {

                Glide.with(this@FragmentMain.context!!).load(item?.imagePath)
                    .apply(
                        RequestOptions()
                            .transform(RoundedCorners(12))
                            .placeholder(R.mipmap.default_head)
                            .error(R.mipmap.default_head)
                    )
                    .into(getView<ImageView>(R.id.ivHead))

                setText(R.id.tvTime,item?.imageTime)
                // isVip 1 shows the person's name. Otherwise vipType -1, 0 and 1 each pick a fixed
                // label.
                if(item?.isVip == 1){
                    setText(R.id.tvUserType,item?.personName)
                }else{
                    when(item?.vipType) {
                        -1 -> setText(R.id.tvUserType, "初次到访")
                        0 -> setText(R.id.tvUserType, "非客户")
                        1 -> setText(R.id.tvUserType, "无效客户")
                    }
                }

                // The ivBuy badge shows only for vipType 3.
                setVisible(R.id.ivBuy,item?.vipType == 3)
                setVisible(R.id.tvHandle,item?.traceType != 1)
                setVisible(R.id.tvTrace,item?.traceType != 1)

                // The handle button always opens the trace screen, because it is visible only
                // while traceType is not 1.
                setOnClickListener(R.id.tvHandle,object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        if(fastClick()){
                            return
                        }
                        startActivityForResult(Intent(activity,TraceActivity::class.java).apply {
                            putExtra("Type", item?.isVip)
                            putExtra("SnapData",Gson().toJson(item))
                        },TRACE_REQUEST)
                    }
                })

                setOnClickListener(R.id.ivHead,object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        if(fastClick()){
                            return
                        }
                        // On API 21 and above the head view gets the same transition name that
                        // PhotoViewActivity receives. A null image path is sent as an empty
                        // string.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            getView<ImageView>(R.id.ivHead).transitionName = "image_head"
                        }
                        PhotoViewActivity.LaunchActivity(this@FragmentMain.context!!, "image_head",item?.imagePath?:"")
                    }
                })

                setOnClickListener(R.id.content,object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        if(fastClick()){
                            return
                        }
                        // The same routing as the list-level click.
                        if(item?.traceType == 0){
                            startActivityForResult(Intent(activity,TraceActivity::class.java).apply {
                                putExtra("Type", item.isVip)
                                putExtra("SnapData",Gson().toJson(item))
                            },TRACE_REQUEST)
                        }else{
                            if(item?.isVip == 1){//老客户
                                startActivityForResult(Intent(activity,VisitorDetailActivity::class.java).apply {
                                    putExtra("SnapData",Gson().toJson(item))
                                },MODIFY_REQUEST)
                            }else{ //非客户or无效客户
                                if (item?.vipType == 0 || item?.vipType == 1){
                                    startActivityForResult(Intent(activity,InvalidVisitorActivity::class.java).apply {
                                        putExtra("SnapData",Gson().toJson(item))
                                    },INVALID_REQUEST)
                                }
                            }
                        }

                    }
                })

                // The swipe menu that holds the mark buttons opens only by swiping left, and only
                // while traceType is not 1.
                getView<EasySwipeMenuLayout>(R.id.swipeMenuLayout).setCanLeftSwipe(item?.traceType != 1)
                getView<EasySwipeMenuLayout>(R.id.swipeMenuLayout).setCanRightSwipe(false)

                // layoutPosition is read when the button is tapped, so the position reflects where
                // the row sits at that moment.
                setOnClickListener(R.id.tvInvalidVisitor, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setVisitorType(1,item,layoutPosition)
                    }
                })

                setOnClickListener(R.id.tvNoVisitor, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setVisitorType(0,item,layoutPosition)

                    }
                })

            }
        }
    }
}
