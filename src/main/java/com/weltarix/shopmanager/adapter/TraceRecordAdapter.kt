/*
 * Shows follow-up records in item_record_list rows: update time, creator name, an HTML area and
 * trade line, the remark, and a five-column label grid. It also sets the timeline padding for the
 * first row and decides from AccountManager whether the edit icon is visible.
 */
package com.weltarix.shopmanager.adapter

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luozm.captcha.Utils
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.bean.LabelData
import com.weltarix.shopmanager.bean.TraceRecordData
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.util.DateUtil
import com.weltarix.shopmanager.widget.SimpleDividerDecoration

class TraceRecordAdapter(data: List<TraceRecordData>?) :
        BaseQuickAdapter<TraceRecordData, BaseViewHolder>(R.layout.item_record_list, data) {
    override fun convert(helper: BaseViewHolder?, item: TraceRecordData?) {
        helper?.run {
            setText(R.id.tvTime, DateUtil.getTimeFormatter(item?.updateTime, "yyyy.MM.dd HH:mm"))
            setText(R.id.tvTraceClerk, "跟进人：${item?.createName}")
            setText(R.id.tvState, Html.fromHtml(
                    "${if (item?.areaName.isNullOrEmpty()) "" else "${item?.areaName}&emsp "}${if (item?.isTrade == 1) "已成单&emsp <font color='#FF0000'>${item?.tradeSum}元</font>" else "未成单"}"
            ))
            setText(R.id.tvRecord, "记录：${item?.remark}")
            val ivLine: ImageView = getView(R.id.ivLine)
            // Only position 0 gets 20px top padding on ivLine. Other rows set it back to 0,
            // because their views may have been used for the first row before.
            if (this.layoutPosition == 0) {
                ivLine.setPadding(ivLine.paddingLeft, 20, ivLine.paddingRight, 0)
            } else {
                ivLine.setPadding(ivLine.paddingLeft, 0, ivLine.paddingRight, 0)
            }
            // The edit icon shows only when phoneNo equals the current account. The roleType check
            // must come after this one, since roleType 1 hides the icon whatever this step
            // decided.
            if (item?.phoneNo == AccountManager.getInstance().account) {
                setVisible(R.id.ivEdit, true)
            } else {
                setVisible(R.id.ivEdit, false)
            }
            AccountManager.getInstance().loginData?.run {
                if (roleType == 1) {
                    setVisible(R.id.ivEdit, false)
                }
            }
        }
        helper?.getView<RecyclerView>(R.id.rlvLabel)?.run {
            layoutManager = GridLayoutManager(context, 5)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            if (itemDecorationCount == 0) {
                addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(context, 6f), Utils.dp2px(context, 6f)))
            }
            val list: ArrayList<LabelData> = ArrayList()
            // groupIndex is passed with every value in that group. Groups [a,b] and [c] give (a,0),
            // (b,0), (c,1).
            var groupIndex = 0
            // With no labelList the grid stays empty. groupIndex still advances for a group that
            // has no tagValues.
            item?.labelList?.forEach { labelList ->
                labelList.tagValues.forEach { tagValue ->
                    list.add(LabelData(tagValue, groupIndex))
                }
                groupIndex++
            }
            val adapter = LabelAdapter(list)
            adapter.setEnableLoadMore(false)
            setAdapter(adapter)
        }
    }
}
