/*
 * Encodes a bitmap as PNG bytes in memory.
 */
package com.weltarix.shopmanager.util

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

/**
 * bitmap to bytes (PNG)
 */
fun bitmap2Bytes(bitmap: Bitmap):ByteArray{
     val stream = ByteArrayOutputStream()
     bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
     return stream.toByteArray()
}
