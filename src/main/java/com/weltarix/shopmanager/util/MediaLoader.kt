/*
 * Supplies images to the album library through Glide, with AlbumFile loads passed on as path loads
 * to the URL overload.
 */
package com.weltarix.shopmanager.util

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class MediaLoader : AlbumLoader{



    override fun load(imageView: ImageView, albumFile: AlbumFile) {
        load(imageView, albumFile.path)
    }

    override fun load(imageView: ImageView, url: String) {
        Glide.with(imageView.context).load(url).into(imageView)
    }

}
