/*
 * Shows each LabelData as a selectable chip in item_select_grid rows. A selected chip has white
 * text on a blue rounded background, and an unselected one has normal text on a grey outline.
 */
package com.weltarix.shopmanager.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.bean.LabelData

class SelectGridAdapter(data: List<LabelData>?) :
        BaseQuickAdapter<LabelData, BaseViewHolder>(R.layout.item_select_grid, data) {
    override fun convert(helper: BaseViewHolder?, item: LabelData?) {
        helper?.setText(R.id.tvSelect, item?.tagValue)
        // A null item or a false flag both take the unselected branch, because only an exact true
        // matches.
        if (item?.select == true) {
            helper?.setTextColor(R.id.tvSelect, Color.WHITE)
            helper?.setBackgroundRes(R.id.tvSelect, R.drawable.shaper_blue_corner_button)
        } else {
            helper?.setTextColor(R.id.tvSelect, mContext.resources.getColor(R.color.textNormalColor))
            helper?.setBackgroundRes(R.id.tvSelect, R.drawable.shaper_grey_stroke_bg)
        }
    }
}
