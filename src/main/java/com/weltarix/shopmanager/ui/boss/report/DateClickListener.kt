package com.weltarix.shopmanager.ui.boss.report

import android.graphics.Color
import android.support.v4.app.Fragment
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.widget.DropDownUtils

/**
 * Click on a report's date bar: opens the day/week/month picker at the shared report date. On
 * confirm the choice is written to ReportDateManager first, then onConfirmClick gets the
 * fragment's date label (tvDate) and the picked date. The status bar is dimmed while the picker
 * is open.
 */
abstract class DateClickListener(private val fragment: Fragment) : View.OnClickListener {

    abstract fun onConfirmClick(tvInfo: TextView, date: String)

    override fun onClick(v: View) {
        val success = DropDownUtils.showDayWeekMonthPicker(fragment.context!!, v, ReportDateManager.dateType, ReportDateManager.selectDate,
                object : DropDownUtils.DayWeekMonthPickerResultHandler {
                    override fun handle(info: String, selectDate: String, type: Int) {
                        ReportDateManager.dateType = type
                        ReportDateManager.selectDate = selectDate
                        ReportDateManager.info = info

                        onConfirmClick(fragment.view!!.findViewById<TextView>(R.id.tvDate)!!, selectDate)
                    }
                })
        DropDownUtils.setDismissListener(PopupWindow.OnDismissListener {
            (fragment.activity as BaseActivity<*>).setStatusBar(Color.TRANSPARENT)
        })
        if (success) {
            (fragment.activity as BaseActivity<*>).setStatusBar(Color.parseColor("#88888888"))
        }
    }
}
