/*
 * Shows each FaceImageData as a head image in item_head_list rows, loaded from imagePath with
 * Glide. Tapping the image gives it a transition name and opens PhotoViewActivity with that name
 * and the path.
 */
package com.weltarix.shopmanager.adapter

import android.os.Build
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.bean.FaceImageData
import com.weltarix.shopmanager.ui.PhotoViewActivity

class FaceImageAdapter(data: List<FaceImageData>?) :
        BaseQuickAdapter<FaceImageData, BaseViewHolder>(R.layout.item_head_list, data) {
    override fun convert(helper: BaseViewHolder?, item: FaceImageData?) {
        if (helper != null) {
            // A null item gives a null path, so default_head shows as both the placeholder and the
            // error image. RoundedCorners rounds the corners with a 12-pixel radius.
            Glide.with(mContext).load(item?.imagePath)
                    .apply(RequestOptions().transform(RoundedCorners(12))
                            .placeholder(R.mipmap.default_head).error(R.mipmap.default_head))
                    .into(helper.getView(R.id.ivHead))
            helper.setOnClickListener(R.id.ivHead, View.OnClickListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // transitionName exists only from API 21 (LOLLIPOP), hence the version check.
                    // The name set here is the same string passed to LaunchActivity on the next
                    // line.
                    helper.getView<ImageView>(R.id.ivHead).transitionName = "image_head"
                }
                // A null path is passed on as an empty string.
                PhotoViewActivity.LaunchActivity(mContext, "image_head",item?.imagePath?:"")
            })
        }
    }
}
