/*
 * Hosts the main screen: a pager with swiping turned off, whose pages depend on the logged-in role
 * and are switched from the bottom navigation. initData sets the status bar, builds or restores
 * the page fragments and hides menu items by role. When launched from a push, it asks the
 * presenter to check the msgid. The fragments list is shared by the adapter, the page listener and
 * state saving, so its order must match pager positions and menu targets.
 */
package com.weltarix.shopmanager.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.widget.Toast
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.MainPresenterImpl
import com.weltarix.shopmanager.ui.boss.FragmentBossMain
import com.weltarix.shopmanager.ui.fragment.FragmentMain
import com.weltarix.shopmanager.ui.fragment.FragmentMine
import com.weltarix.shopmanager.ui.fragment.FragmentReport
import com.weltarix.shopmanager.ui.fragment.FragmentVisitor
import com.weltarix.shopmanager.widget.DropDownUtils
import com.weltarix.shopmanager.widget.NoScrollViewPager

/**
 * 主页面
 */

class MainActivity : BaseActivity<MainPresenterImpl>(), IRequestView {

    /**
     * Pages in pager order. initFragment fills it, and MainPageAdapter reads it, so its size is
     * the page count.
     */
    protected val fragments = ArrayList<Fragment>()

    override fun requestNetworkSuccess() {
    }

    override fun requestNetworkError(msg: String) {
    }

    override fun requestNetworkStart() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * Only fragments attached to the manager are stored, each under its list index, because
     * putFragment rejects a fragment that is not added.
     */
    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState?.let {
            for (i in 0 until fragments.size) {
                val f = fragments[i]
                if (f.isAdded) {
                    supportFragmentManager.putFragment(
                        it, "$i",
                        fragments[i]
                    )
                }
            }
        }
    }

    override fun initInjector(): MainPresenterImpl? {
        return MainPresenterImpl()
    }

    override fun initData() {
        //将状态栏设置成透明的
        setStatusBar(Color.TRANSPARENT)
        initFragment()

        val loginData = AccountManager.getInstance().loginData
        // Role 3 hides menu items 1 and 2, and role 1 hides item 1. Any other role, or no login
        // data, keeps all items.
        if (loginData != null && loginData.roleType == 3) {
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(1).isVisible =
                false
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(2).isVisible =
                false
        } else if (loginData != null && loginData.roleType == 1) {
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(1).isVisible =
                false
        }

        // Only a launch with push=true reaches the presenter. getStringExtra gives null if msgid
        // was never put.
        if (intent.getBooleanExtra("push", false)) {
            mPresenter?.checkPushMsg(
                intent.getStringExtra("msgid")
            )
        }

    }

    /**
     * When receive is true, VisitorDetailActivity opens; otherwise TraceActivity does. Both
     * receive the same msgid extra.
     */
    fun gotoPushActivity(msgid: String, receive: Boolean) {
        if (receive) {
            val intent = Intent(applicationContext, VisitorDetailActivity::class.java)
            intent.putExtra("msgid", msgid)
            startActivity(intent)
        } else {
            val intent = Intent(applicationContext, TraceActivity::class.java)
            intent.putExtra("msgid", msgid)
            startActivity(intent)
        }
    }

    /**
     * Index of the page last told it is visible. It starts at 0 because the pager opens on page 0.
     */
    private var lastPosition = 0

    private fun initFragment() {
        val managerFragments = supportFragmentManager.fragments
        // After recreation, rebuild the list from the fragments that the pager adapter restored
        // under its tags for pages 0 to 3, in index order. The labelled return only moves on to
        // the next fragment, so every fragment with a matching tag is added.
        if (fragments.size == 0 && managerFragments.size > 0 && managerFragments != null) {
            for (i in 0..3) {
                managerFragments.forEach continuing@{
                    if (it.tag == "android:switcher:${R.id.viewpager}:$i") {
                        fragments.add(it)
                        return@continuing
                    }
                }
            }
        }
        // New fragments are created only when none were restored, so a recreated activity keeps
        // its existing pages.
        if (fragments.size == 0) {
            Log.e("TAG", "initFragment")
            // For example, roleType 2 gives Main, Report, Visitor and Mine at indices 0 to 3,
            // while roleType 3 gives only Main and Mine at 0 and 1. Null login data or any other
            // role leaves the list empty.
            when (if (AccountManager.getInstance().loginData != null)
                AccountManager.getInstance().loginData?.roleType
            else
                null) {
                null -> {}
                3 -> {
                    fragments.add(FragmentMain())
                    fragments.add(FragmentMine())
                }
                2 -> {
                    fragments.add(FragmentMain())
                    fragments.add(FragmentReport())
                    fragments.add(FragmentVisitor())
                    fragments.add(FragmentMine())
                }
                1 -> {
                    fragments.add(FragmentBossMain())
                    fragments.add(FragmentReport())
                    fragments.add(FragmentVisitor())
                    fragments.add(FragmentMine())
                }
            }

        }
        findViewById<NoScrollViewPager>(R.id.viewpager).adapter = MainPageAdapter(
            supportFragmentManager
        )
        // With a limit of 4, up to four pages stay alive, so switching tabs keeps the fragments
        // the listener below notifies.
        findViewById<NoScrollViewPager>(R.id.viewpager).offscreenPageLimit = 4

        findViewById<NoScrollViewPager>(R.id.viewpager).setCanScroll(false)

        findViewById<NoScrollViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // The pager does not hide fragments itself, so onHiddenChanged is called by hand. For
            // example, moving from page 0 to page 2 tells fragment 0 it is hidden and fragment 2
            // it is shown, then stores 2.
            override fun onPageSelected(position: Int) {
                if (lastPosition != position) {
                    fragments[lastPosition].onHiddenChanged(true)
                    fragments[position].onHiddenChanged(false)
                    lastPosition = position
                }
            }

        })

        // Each menu id jumps to a fixed index without animation. Returning true lets the
        // navigation view mark the item as selected.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_main -> findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(
                    0,
                    false
                )
                R.id.nav_report -> findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(
                    1,
                    false
                )
                R.id.nav_visitor -> findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(
                    2,
                    false
                )
                R.id.nav_mine -> findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(
                    3,
                    false
                )
            }
            true
        }
    }

    override fun onBackPressed() {
        // An open drop-down is dismissed first. Only when none is showing does back go to the
        // double-press exit check.
        if (DropDownUtils.isShowing()) {
            DropDownUtils.dismiss()
        } else {
            exitApp()
        }
    }


    private var exitTime: Long = 0
    private fun exitApp() {
        // A second press within 2000 ms finishes the activity. Otherwise the toast shows and the
        // window restarts. With exitTime at 0, the first press always shows the toast.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_LONG).show()
            exitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }


    /**
     * Serves the shared fragments list by position. The pager stores these pages under tags built
     * from the pager id and position, which initFragment searches for after recreation.
     */
    inner class MainPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
