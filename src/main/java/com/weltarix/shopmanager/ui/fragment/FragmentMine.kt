/*
 * Shows the logged-in account's profile on the "mine" screen: nickname, masked phone number and a
 * round avatar, plus rows that open other screens. initData reads everything from the
 * AccountManager singleton, hides the visitor and track-record rows for role type 1, and binds a
 * click listener to each row. The settings row is opened for a result under MODIFY_REQUEST. When
 * that screen returns RESULT_OK, onActivityResult reads AccountManager again and refreshes the
 * name, phone and avatar. The network callbacks required by IRequestView are left empty.
 */
package com.weltarix.shopmanager.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.presenter.IRequestPresenter
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.ui.PersonReportActivity
import com.weltarix.shopmanager.ui.mine.AboutActivity
import com.weltarix.shopmanager.ui.mine.MyVisitorListActivity
import com.weltarix.shopmanager.ui.mine.UserInfoActivity
import com.weltarix.shopmanager.util.InputCheckUtil

class FragmentMine : BaseFragment<IRequestPresenter>(), IRequestView {
    /**
     * Request code for the settings screen; onActivityResult matches it so that only a return from
     * UserInfoActivity triggers a refresh.
     */
    private val MODIFY_REQUEST = 1

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // The !! throws if the base class passes a null inflater, and attachToRoot is false
        // because the fragment framework attaches the returned view itself.
        return inflater!!.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * No presenter is created here, and the call at the end of initData uses a safe call, so it
     * does nothing while mPresenter is null.
     */
    override fun initInjector(): IRequestPresenter? {
        return null
    }

    override fun initData() {
        // loginData can be null; in that case the check below fails and every row stays visible.
        val loginData = AccountManager.getInstance().loginData
        // Role type 1 has no visitor list or track record entries
        if (loginData != null && loginData.roleType == 1) {
            // GONE removes the rows from layout so they take no space, and the two dividers are
            // hidden as well so no stray lines remain between the rows.
            requireView().findViewById<LinearLayout>(R.id.rlMyVisitor).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.rlTrackRecord).visibility = View.GONE
            requireView().findViewById<View>(R.id.vDivider1).visibility = View.GONE
            requireView().findViewById<View>(R.id.vDivider2).visibility = View.GONE

        }

        // With null loginData the safe call yields null, which leaves the TextView empty.
        requireView().findViewById<TextView>(R.id.tvUserName).text = AccountManager.getInstance().loginData?.nickname
        requireView().findViewById<TextView>(R.id.tvPhone).text =
                InputCheckUtil.hidePhone(AccountManager.getInstance().account)

        // The avatar is cropped to a circle, and default_account is shown while it loads and again
        // if the load fails, for example when imagePath is null.
        Glide.with(this).load(AccountManager.getInstance().loginData?.imagePath)
                .apply(RequestOptions()
                        .circleCrop()
                        .placeholder(R.mipmap.default_account)
                        .error(R.mipmap.default_account))
                .listener(object : RequestListener<Drawable> {
                    // Sets the default image directly as well; returning false lets Glide go on
                    // and apply its error drawable, which is the same image.
                    override fun onLoadFailed(e: GlideException?,
                                              model: Any?,
                                              target: Target<Drawable>?,
                                              isFirstResource: Boolean): Boolean {
                        Log.d("TAG", "onException: " + e + "  model:" + model + " isFirstResource: " + isFirstResource)
                        requireView().findViewById<ImageView>(R.id.ivHead).setImageResource(R.mipmap.default_account)
                        return false
                    }

                    // Returning false leaves Glide to put the loaded drawable into ivHead itself.
                    override fun onResourceReady(resource: Drawable?,
                                                 model: Any?,
                                                 target: Target<Drawable>?,
                                                 dataSource: DataSource?,
                                                 isFirstResource: Boolean): Boolean {
                        Log.e("TAG", "model:" + model + " isFirstResource: " + isFirstResource)
                        return false
                    }
                })
                .into(requireView().findViewById<ImageView>(R.id.ivHead))

        //我的拜访者
        requireView().findViewById<LinearLayout>(R.id.rlMyVisitor).setOnClickListener {
            startActivity(Intent(activity, MyVisitorListActivity::class.java))
        }
        //设置
        requireView().findViewById<LinearLayout>(R.id.rlSetting).setOnClickListener {
            // Started for a result so that changes made in UserInfoActivity are shown here when it
            // returns.
            startActivityForResult(Intent(activity, UserInfoActivity::class.java), MODIFY_REQUEST)
        }
        //个人报表
        requireView().findViewById<LinearLayout>(R.id.rlTrackRecord).setOnClickListener {
            startActivity(Intent(activity, PersonReportActivity::class.java))
        }
        //关于
        requireView().findViewById<LinearLayout>(R.id.rlAbout).setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }

        mPresenter?.request()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a cancelled result, leaves the views as they are; this reload
        // applies no placeholder, error image or listener, unlike initData.
        if (requestCode == MODIFY_REQUEST && resultCode == Activity.RESULT_OK) {
            requireView().findViewById<TextView>(R.id.tvUserName).text = AccountManager.getInstance().loginData?.nickname
            requireView().findViewById<TextView>(R.id.tvPhone).text =
                    InputCheckUtil.hidePhone(AccountManager.getInstance().account)
            Glide.with(this).load(AccountManager.getInstance().loginData?.imagePath)
                    .apply(RequestOptions().circleCrop()).into(requireView().findViewById<ImageView>(R.id.ivHead))
        }
    }

    /**
     * Empty callbacks that satisfy IRequestView.
     */
    override fun requestNetworkSuccess() {
    }

    override fun requestNetworkError(msg: String) {

    }

    override fun requestNetworkStart() {
    }
}
