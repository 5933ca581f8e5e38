/*
 * Wraps soft-keyboard show and hide calls and reports screen size for an orientation, using the
 * application instance's services and resources.
 */
package com.weltarix.shopmanager.util

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.weltarix.shopmanager.application.RecoShopManagerApplication

object SystemUtils {



    fun OpenKeyboard(view: View) {
        val inputMethodManager = RecoShopManagerApplication.instance?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, 0)
    }

    fun CloseKeyboard(activity: Activity?) {
        // Does nothing when there is no activity or no focused view to take the window token from.
        val currentFocus = activity?.getCurrentFocus()
        if (activity != null && currentFocus != null) {
            val inputMethodManager = RecoShopManagerApplication.instance?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }




    fun   GetScreenOrientation(orientation:Int):Point{
       // Both sizes fall back to 0 when the application instance is null, giving a (0, 0) point.
       val width = RecoShopManagerApplication.instance?.getResources()?.getDisplayMetrics()?.widthPixels ?: 0
       val height = RecoShopManagerApplication.instance?.getResources()?.getDisplayMetrics()?.heightPixels ?: 0
        val point = Point()
        // 0: landscape, otherwise portrait
        if (orientation == 0) {
            point.x =  Math.max(width, height)
            point.y =  Math.min(width, height)
        } else {
            point.x =  Math.min(width, height)
            point.y =  Math.max(width, height)
        }
        return point
    }


}
