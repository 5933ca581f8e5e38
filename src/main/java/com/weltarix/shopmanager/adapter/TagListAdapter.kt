/*
 * Shows each BrandTagListData as a tag name above a nested four-column grid of its tagList. The
 * grid is drawn by a SelectGridAdapter. Clicking a grid cell changes the select flags stored in
 * the LabelData objects, then redraws the grid.
 */
package com.weltarix.shopmanager.adapter

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luozm.captcha.Utils
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.bean.BrandTagListData
import com.weltarix.shopmanager.widget.SimpleDividerDecoration

class TagListAdapter(data: List<BrandTagListData>?) :
        BaseQuickAdapter<BrandTagListData, BaseViewHolder>(R.layout.item_tag_list, data) {
    override fun convert(helper: BaseViewHolder?, item: BrandTagListData?) {
        helper?.setText(R.id.tvTagName, item?.tagName)
        helper?.getView<RecyclerView>(R.id.rlvType)?.run {
            // Every bind installs a new layout manager and a new adapter. Selection survives
            // rebinding only because it is kept in the shared LabelData objects.
            layoutManager = GridLayoutManager(context, 4)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // Rows are reused, so without this check each bind would stack another 10dp spacing
            // decoration.
            if (itemDecorationCount == 0) {
                addItemDecoration(SimpleDividerDecoration(Color.TRANSPARENT, Utils.dp2px(context, 10f), Utils.dp2px(context, 10f)))
            }
            val adapter = SelectGridAdapter(item?.tagList)
            adapter.setOnItemClickListener { clickedAdapter, _, position ->
                if (item?.checkFlag == 1) {//多选
                    // When checkFlag is 1, only the tapped cell flips. Any other value, including
                    // a null item, makes the tapped cell the only one selected.
                    adapter.data[position]?.apply {
                        select = !select
                    }
                } else {//单选
                    adapter.data.forEachIndexed { index, labelData ->
                        labelData?.select = index == position
                    }
                }
                // A single choice can change any row, so the whole grid is refreshed.
                clickedAdapter.notifyDataSetChanged()
            }
            adapter.setEnableLoadMore(false)
            setAdapter(adapter)
        }
    }
}
