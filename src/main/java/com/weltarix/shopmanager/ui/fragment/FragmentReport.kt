/*
 * Hosts three report pages (store, clerk and passenger flow) as tabs over a pager. initData fills
 * the page list once, reusing fragments the activity's fragment manager already holds after a
 * restore and otherwise creating new ones. onSaveInstanceState stores each attached page in the
 * bundle under its title. A page-change listener tracks lastPosition and tells the old and new
 * pages that they were hidden or shown.
 */
package com.weltarix.shopmanager.ui.fragment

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
import com.weltarix.shopmanager.ui.fragment.report.FragmentClerkReport
import com.weltarix.shopmanager.ui.fragment.report.FragmentPassengerFlowReport
import com.weltarix.shopmanager.ui.fragment.report.FragmentStoreReport
import com.weltarix.shopmanager.widget.NoScrollViewPager

class FragmentReport : BaseFragment<IRequestPresenter>(), IRequestView {
    /**
     * Index of the visible page; it starts at 0 to match the pager's first page and is updated
     * only in onPageSelected.
     */
    private var lastPosition: Int = 0
    /**
     * Titles are keys in onSaveInstanceState and pair with the fragments list by index, so they
     * must stay in the same order as the fragments list.
     */
    private var titles: Array<String> = arrayOf("全店业绩", "店员业绩", "客流统计")
    /**
     * Page fragments in tab order, matching titles by index.
     */
    private val fragments = ArrayList<Fragment>()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only pages that are added are stored, since putFragment throws for a fragment that is
        // not in the fragment manager.
        for (i in fragments.indices) {
            if (fragments[i].isAdded) {
                // If the activity is null, nothing is saved.
                activity?.supportFragmentManager?.putFragment(outState, titles[i], fragments[i])
            }
        }
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_report, container, false)
    }

    override fun initInjector(): IRequestPresenter? {
        return null
    }

    override fun initData() {
        // The pages the activity's fragment manager already holds; the field is this.fragments.
        val managerFragments = activity?.supportFragmentManager?.fragments
        // Runs only while the list is empty, so a second initData call does not add duplicates.
        if (this.fragments.size == 0) {
            // Reuse fragments already held by the fragment manager, matched by the tag that the
            // pager adapter gave the page of each title
            if (managerFragments?.size ?: 0 > 0) {
                for (i in titles.indices) {
                    for (f in managerFragments!!) {
                        // This is the tag format that FragmentPagerAdapter gives the page at
                        // position i. Looping over titles on the outside keeps the order: the page
                        // tagged ":0" is added before the one tagged ":1".
                        if (f.tag == "android:switcher:${R.id.viewPager}:$i") {
                            this.fragments.add(f)
                        }
                    }
                }
            }
        }

        // If nothing was recovered, fresh pages are created in the same order as titles.
        if (this.fragments.size == 0) {
            this.fragments.add(FragmentStoreReport())
            this.fragments.add(FragmentClerkReport())
            this.fragments.add(FragmentPassengerFlowReport())
        }

        requireView().findViewById<TextView>(R.id.tvAreaName).text = AccountManager.getInstance().loginData?.areaName
        // INVISIBLE hides the date views but keeps their space in the layout.
        requireView().findViewById<TextView>(R.id.tvDate).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.ivDate).visibility = View.INVISIBLE
        val tabLayout = requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        // The tab layout pairs titles with fragments by index, so both hold three entries.
        tabLayout.setViewPager(requireView().findViewById<NoScrollViewPager>(R.id.viewPager), titles, activity, this.fragments)
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setCanScroll(true)
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Going from tab 0 to tab 2 calls onHiddenChanged(true) on fragments[0] and
                // onHiddenChanged(false) on fragments[2], then sets lastPosition to 2. The
                // callback is called directly, so each fragment's isHidden state does not change.
                if (lastPosition != position) {
                    this@FragmentReport.fragments[lastPosition].onHiddenChanged(true)
                    this@FragmentReport.fragments[position].onHiddenChanged(false)
                    lastPosition = position
                }
            }

        })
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
