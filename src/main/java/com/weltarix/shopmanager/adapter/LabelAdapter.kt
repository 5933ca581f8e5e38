/*
 * Shows each LabelData as a coloured chip in item_record_label_list rows, with tagValue as the
 * text and tagType choosing the text colour and background.
 */
package com.weltarix.shopmanager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.bean.LabelData

class LabelAdapter(data: List<LabelData>?) :
        BaseQuickAdapter<LabelData, BaseViewHolder>(R.layout.item_record_label_list, data) {
    override fun convert(helper: BaseViewHolder?, item: LabelData?) {
        helper?.setText(R.id.tvLabelName, item?.tagValue)
        // A null item or tagType counts as 0 and is drawn red. Type 1 uses colorPrimary on the
        // blue background and type 2 green. Any other value sets neither colour nor background, so
        // the view keeps whatever it last showed.
        when (item?.tagType ?: 0) {
            0 -> {
                helper?.setTextColor(R.id.tvLabelName, mContext.resources.getColor(R.color.colorRed))
                helper?.setBackgroundRes(R.id.tvLabelName, R.drawable.shaper_label_bg_red)
            }
            1 -> {
                helper?.setTextColor(R.id.tvLabelName, mContext.resources.getColor(R.color.colorPrimary))
                helper?.setBackgroundRes(R.id.tvLabelName, R.drawable.shaper_label_bg_blue)
            }
            2 -> {
                helper?.setTextColor(R.id.tvLabelName, mContext.resources.getColor(R.color.colorGreen))
                helper?.setBackgroundRes(R.id.tvLabelName, R.drawable.shaper_label_bg_green)
            }
        }
    }
}
