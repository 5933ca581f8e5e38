package com.weltarix.shopmanager.util

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

/**
 * bitmap to bytes (PNG)
 */
fun bitmap2Bytes(bm: Bitmap):ByteArray{
     val baos = ByteArrayOutputStream()
     // PNG is lossless, so the quality value has no effect.
     bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
     val bs = baos.toByteArray()
     return bs
}
