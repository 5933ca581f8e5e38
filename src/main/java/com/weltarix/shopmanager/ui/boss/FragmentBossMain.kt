/*
 * Builds the boss report screen, a tab strip over a pager that holds four report pages. initData
 * first looks for pages the activity's fragment manager already holds, matching them by the pager
 * tag "android:switcher:<pagerId>:<index>". If none are found, it creates fresh pages in title
 * order. Page switches reach the pages through onHiddenChanged, so a page can reload when it
 * becomes visible. onSaveInstanceState stores each added page under "Boss" plus its title.
 */
package com.weltarix.shopmanager.ui.boss

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.flyco.tablayout.SlidingTabLayout
import com.zalnefen.basemvplib.impl.BaseFragment
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.presenter.IRequestPresenter
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.ui.boss.report.FragmentBossClerkReport
import com.weltarix.shopmanager.ui.boss.report.FragmentBossPassengerFlowReport
import com.weltarix.shopmanager.ui.boss.report.FragmentBossStoreReport
import com.weltarix.shopmanager.ui.boss.report.FragmentBossTotalReport
import com.weltarix.shopmanager.widget.NoScrollViewPager

class FragmentBossMain :BaseFragment<IRequestPresenter>(),IRequestView {
    override fun requestNetworkStart() {
    }

    override fun requestNetworkSuccess() {
    }

    override fun requestNetworkError(msg: String) {

    }

    /**
     * The order of these titles must match the order of the pages in fragments; a title's index
     * also builds the pager's tag used to find existing pages again.
     */
    private var titles =  arrayOf("业绩总览","店铺业绩", "店员业绩","客流统计")
    /**
     * Pages in the same order as titles. They are filled once in initData, either from recovered
     * fragments or newly created ones.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Index of the page last reported as visible. It starts at 0 because the pager opens on the
     * first page.
     */
    private var lastPosition = 0
    /**
     * No presenter is created, so the network callbacks above stay empty.
     */
    override fun initInjector(): IRequestPresenter? {
        return null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Indexes titles with i, so fragments must never hold more entries than titles.
        for (i in 0..(fragments.size-1)) {
            if (fragments[i].isAdded) {
                activity?.supportFragmentManager?.putFragment(outState, "Boss" + titles[i], fragments[i])
            }
        }
    }
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_report,container, false)
    }
    override fun initData() {
        // Fragments the activity's manager already holds, such as pages restored after recreation.
        // A null result falls back to an empty list.
        var managerFragments: List<Fragment>? = activity?.supportFragmentManager?.fragments
        if (null == managerFragments) {
            managerFragments = ArrayList<Fragment>()
        }
        // The search runs only while fragments is empty, so a repeated initData keeps the pages
        // already collected.
        if (fragments.size == 0) {
            if (managerFragments!!.size > 0) {
                // Looping over the title index on the outside keeps recovered pages in title
                // order, e.g. the page tagged with suffix 0 is added first.
                for (i in titles.indices) {
                    for (f in managerFragments!!) {
                        if (f.tag == "android:switcher:${R.id.viewPager}:$i") {
                            fragments.add(f)
                        }
                    }
                }
            }
        }
        // Nothing was recovered, so the four pages are created in the same order as titles.
        if (fragments.size == 0){
            fragments.add(FragmentBossTotalReport())
            fragments.add(FragmentBossStoreReport())
            fragments.add(FragmentBossClerkReport())
            fragments.add(FragmentBossPassengerFlowReport())
        }
        view!!.findViewById<TextView>(R.id.tvAreaName).text = AccountManager.getInstance().loginData?.areaName
        view!!.findViewById<TextView>(R.id.tvDate).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.ivDate).visibility = View.GONE
        // Titles and fragments are passed side by side, so their lengths and order must match.
        view!!.findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(view!!.findViewById<NoScrollViewPager>(R.id.viewPager), titles, activity, fragments)
        view!!.findViewById<NoScrollViewPager>(R.id.viewPager)!!.setCanScroll(true)
        view!!.findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // 切换页面时通知前后两个Fragment显示状态的变化
            override fun onPageSelected(position: Int) {
                // Reselecting the current page does nothing. Otherwise the old page gets
                // hidden=true and the new one hidden=false, e.g. moving from 0 to 2 hides the
                // total report and shows the clerk report.
                if (lastPosition != position) {
                    fragments[lastPosition].onHiddenChanged(true)
                    fragments[position].onHiddenChanged(false)
                    lastPosition = position
                }
            }
        })
    }
}
