package com.weltarix.shopmanager.bean

/**
 * 抓拍人员对象
 *
 */
data class SnapPersonData(val areaCode:String,/*用户区域编码*/
                          val imagePath:String,/*人员头像*/
                          val personCode:Int,/*人员编码*/
                          val personName:String,/*人员姓名*/
                          val phone:String,/*人员电话*/
                          val snapId:Int/*抓拍ID*/)
