/*
 * Shows one snapshot from the SnapData JSON in the intent and lets the user send a mark request
 * for it with markType 2. initData binds the image, label and time, and wires the submit button to
 * the presenter. The presenter reports back through the IRequestView callbacks. Success, or a
 * RESULT_OK for TRACE_REQUEST, returns RESULT_OK to the opener and closes the page.
 */
package com.weltarix.shopmanager.ui

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.SnapData
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.InvalidVisitorPresenterImpl

/**
 *    无效客户处理
 */

class InvalidVisitorActivity : BaseActivity<InvalidVisitorPresenterImpl>(), IRequestView {

    /**
     * Request code that onActivityResult matches before passing RESULT_OK up to the opener.
     */
    val TRACE_REQUEST = 0

    var snapData: SnapData? = null

    /**
     * RESULT_OK is set before finish. This lets the opener tell success apart from a back press,
     * which leaves the default result.
     */
    override fun requestNetworkSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun requestNetworkError(msg: String) {
        // An empty message shows no toast, and the page stays open either way.
        if (msg.isNotEmpty()) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }

    override fun requestNetworkStart() {
    }

    override fun initInjector(): InvalidVisitorPresenterImpl? {
        return InvalidVisitorPresenterImpl()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_invalid_visitor
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TRACE_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun initToolBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = ""
        findViewById<TextView>(R.id.tvTitle).setText(R.string.visitor_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener {
            finish()
        }
    }

    override fun initData() {

        initToolBar()

        // Gson returns null for a missing extra. Every later use goes through snapData?.let, so
        // the page then shows no snapshot and submit does nothing.
        snapData = Gson().fromJson(intent.getStringExtra("SnapData"), SnapData::class.java)

        snapData?.let { snap ->
            Glide.with(context!!).load(snap.imagePath).apply(RequestOptions().placeholder(R.mipmap.default_head).error(R.mipmap.default_head)).into(findViewById<ImageView>(R.id.ivHead))

            findViewById<ImageView>(R.id.ivHead).setOnClickListener { view ->
                if (!fastClick()) {
                    var imageView: ImageView? = null
                    // transitionName exists only from API 21. Below that, no name is set, but the
                    // viewer still opens with the same "image_head" key.
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        imageView = findViewById<ImageView>(R.id.ivHead)
                        imageView.transitionName = "image_head"
                    }
                    PhotoViewActivity.LaunchActivity(context!!, "image_head", snap.imagePath)
                }
            }

            // A vipType of 1 shows 无效客户, and any other value shows 非客户.
            findViewById<TextView>(R.id.tvName).text = if (snap.vipType == 1) "无效客户" else "非客户"

            findViewById<TextView>(R.id.tvTime).text = snap.imageTime

        }

        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // A tap that fastClick() flags is dropped before any request is built.
            if (fastClick()) return@setOnClickListener
            snapData?.let {
                mPresenter?.resumeSnapType(MarkSnapTypeParams(it.snapId,markType = 2))
            }
        }

        val loginData = AccountManager.getInstance().loginData
        loginData?.let {
            // With roleType 1, the submit row is hidden, so that role can view the snapshot but
            // not send the mark request.
            if (loginData.roleType == 1) {
                findViewById<RelativeLayout>(R.id.rlSubmit).visibility = View.GONE
            }
        }

    }

}
