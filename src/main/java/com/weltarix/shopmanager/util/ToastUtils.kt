/*
 * Top-level helpers for showing toasts. The plain pair use the system toast look and default to
 * Toast.LENGTH_LONG when no duration is given. The custom pair inflate toast_custom and write the
 * message into its tv_message view.
 */
package com.weltarix.shopmanager.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.weltarix.shopmanager.R

fun showToast(context: Context?,msg: String, duration: Int) {
    Toast.makeText(context, msg, duration).show()
}

fun showToast(context: Context?,msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}


fun showCustomToast(context: Context?,msg : String){
    val toast = Toast(context)
    // Centred with zero offsets, unlike the other custom overload, which takes its gravity from
    // the caller.
    toast.setGravity(Gravity.CENTER,0,0)
    val view = View.inflate(context,R.layout.toast_custom,null)
    val message = view.findViewById<TextView>(R.id.tv_message)
    message.text = msg
    toast.view = view
    toast.show()
}

fun showCustomToast(context: Context,msg : String,type: Int){
    val toast = Toast(context)
    // type is passed straight to setGravity as a Gravity flag, with no x or y offset.
    toast.setGravity(type,0,0)
    val view = View.inflate(context,R.layout.toast_custom,null)
    val message = view.findViewById<TextView>(R.id.tv_message)
    message.text = msg
    toast.view = view
    toast.show()
}
