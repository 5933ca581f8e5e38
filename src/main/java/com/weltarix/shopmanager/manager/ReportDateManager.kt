/*
 * Keeps the report query date as process-wide state, defaulting to today. clearDate resets all
 * three fields together so the dotted title text stays consistent with selectDate.
 */
package com.weltarix.shopmanager.manager

import com.weltarix.shopmanager.util.DateUtil

/**
 * 报表日期设置（默认显示当前日期）
 */
object ReportDateManager {
    const val COMPANY_NAME = "全部店铺"  //门店列表中"全部店铺"一项的名称
    var selectDate = DateUtil.getTimeFormatter(DateUtil.getSystemTime(), "yyyy-MM-dd")  //选中的查询日期
    var dateType = 0
    var info = selectDate?.replace("-", ".") + "日"   //标题日期

    fun clearDate(){
        dateType = 0
        selectDate = DateUtil.getTimeFormatter(DateUtil.getSystemTime(), "yyyy-MM-dd")  //选中的查询日期
        info = selectDate?.replace("-", ".") + "日"   //标题日期
    }
}
