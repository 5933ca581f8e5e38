/*
 * Shows a dialog from the dialog_toast layout with a title, a message, an optional embedded view
 * and two buttons. The setters only store values; onCreate inflates the layout and initView copies
 * them into the views. onCreate runs when the dialog is first created, so the setters must be
 * called before the first show. Later calls leave the visible views unchanged.
 */
package com.weltarix.shopmanager.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.weltarix.shopmanager.R

class ToastDialog constructor(context: Context) : Dialog(context) {
    private var mainView: View? = null

    private var title: String? = null

    private var content: String? = null

    private var cancel: String? = null

    private var cancelListener: View.OnClickListener? = null
    private var submit: String? = null
    private var submitListener: View.OnClickListener? = null

    private var showBottomButton = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_toast)
        initView()
    }

    private fun initView() {
        // Clears the default window background so only the layout's own drawing shows.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        if (content != null) {
            findViewById<TextView>(R.id.tvMessage)?.text = content
        }
        // Clears flContainer before adding the view; a view that already has a parent makes
        // addView throw.
        if (mainView != null) {
            findViewById<FrameLayout>(R.id.flContainer)?.removeAllViews()
            findViewById<FrameLayout>(R.id.flContainer)?.addView(mainView)
        }
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTitle)?.text = title
        }
        // With no cancel text, the cancel button and both dividers are hidden, leaving the submit
        // button alone.
        if (cancel == null) {
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<View>(R.id.horizontalDivider).visibility = View.GONE
            findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvCancel).text = cancel
        }
        // With no listener, each button just dismisses. A supplied listener replaces that
        // behaviour, so it must dismiss the dialog itself if needed.
        if (cancelListener == null) {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }
        } else {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener(cancelListener)
        }
        if (submit != null) {
            findViewById<TextView>(R.id.tvSubmit).text = submit
        }
        if (submitListener == null) {
            findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
                dismiss()
            }
        } else {
            findViewById<TextView>(R.id.tvSubmit).setOnClickListener(submitListener)
        }
        // Runs last, so it overrides any button text or listener set above.
        if (!showBottomButton) {
            findViewById<TextView>(R.id.tvSubmit).visibility = View.GONE
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<View>(R.id.horizontalDivider).visibility = View.GONE
            findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        }
    }

    fun setMainView(view: View) {
        mainView = view
    }

    /**
     * Stored only for tvTitle, which is hidden when this stays null or empty.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?) {
        submit = text
        submitListener = listener
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?) {
        cancel = text
        cancelListener = listener
    }

    fun showBottomButton(show: Boolean) {
        this.showBottomButton = show
    }
}
