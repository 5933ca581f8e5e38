/*
 * Holds a person's name, phone and area code plus optional image, label, trade and remark fields;
 * token defaults to the account token at construction.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class SaveFirstTraceInfoParams(
    var personName : String,
    var phone : String,
    var snapId : Int = 0,
    var imageHeader : String? = null,
    var imagePath : String? = null,
    var labelList : List<LabelList>? = null,
    var isTrade : Int? = null,
    var remark : String? = null,
    var tradeSum : Int? = null,
    var areaCode : String,
    var token : String = AccountManager.getInstance().token
)
