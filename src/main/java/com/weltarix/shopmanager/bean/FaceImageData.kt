/*
 * One entry of FaceImageListResult's data list, holding an image path and its time text.
 */
package com.weltarix.shopmanager.bean

data class FaceImageData (
        val imagePath: String,
        val imageTime: String
)
