/*
 * Shows one image full screen with pinch zoom, loaded by Glide from the Path extra. LaunchActivity
 * supplies Path and TransitionName, and the transition name is set on the image view so a
 * shared-element transition can match it. The screen has no presenter.
 */
package com.weltarix.shopmanager.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.IView
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import kotlinx.android.synthetic.main.activity_photoview.*
import uk.co.senab.photoview.PhotoViewAttacher

class PhotoViewActivity : BaseActivity<IPresenter>(), IView {

	override fun getLayoutResId(): Int {
		return R.layout.activity_photoview
	}

	override fun initInjector(): IPresenter? {
		return null
	}

	fun initToolBar() {
		toolbar.title = ""
		tvTitle.text = ""
		rlBack.setOnClickListener {
			finish()
		}
		toolbar.setBackgroundColor(Color.TRANSPARENT)
		setSupportActionBar(toolbar)
		setStatusBar(Color.BLACK)
	}

	override fun initData() {
		initToolBar()

		// View.transitionName exists only from API 21, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 21) {
			ivPhoto.transitionName = intent.getStringExtra("TransitionName")
		}

		val path = intent.getStringExtra("Path")
		// default_head is shown while the image loads and again if loading fails.
		Glide.with(this).load(path)
			.apply(
				RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.mipmap.default_head)
					.error(R.mipmap.default_head)
			).into(ivPhoto)
		// Attaching after into() is queued adds zoom and pan gestures to ivPhoto.
		PhotoViewAttacher(ivPhoto)
	}

	companion object {
		fun LaunchActivity(activity: Context, transitionName: String, path: String) {
			val intent = Intent(activity, PhotoViewActivity::class.java)
			intent.putExtra("Path", path)
			intent.putExtra("TransitionName", transitionName)
			activity.startActivity(intent)
		}

	}
}
