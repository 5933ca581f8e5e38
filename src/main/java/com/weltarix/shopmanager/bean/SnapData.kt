package com.weltarix.shopmanager.bean

/**
 * Every field but select must be supplied; select defaults to false, so each new snapshot starts
 * unselected.
 */
data class SnapData(
        var areaCode: String,	//区域码 支持类型：stringVarchar(64)
        var imagePath: String,	//视频流访问地址（小）支持类型：stringVarchar(512)
        var imageTime: String,	//操作时间 支持类型：timeDatetime(15) 示例值为：yyyyMMddHHmmss
        var isVip: Int,	//	VIP状态 支持类型：numberInt(15)
        //是VIP：—2 是VIP离店：—1 不是VIP：  0
        //是VIP到店：3  是VIP到店未出 2  是VIP到店已走1
        var personCode: Int,
        var personName: String,	//人员名称（匿名对象显示未知） 支持类型：stringVarchar(128)
        var phone: String,	//电话（匿名对象显示未知）支持类型：stringVarchar(32)
        var snapId: Int,	//抓拍ID 支持类型：numberInt(15)
        var star: Int,	//是否关注 支持类型：numberInt(15)
        var traceType: Int,	//抓拍类型 支持类型：numberInt(15)
        var vipType: Int,	//VIP类型(具体参照VIP类型约定表) 支持类型：numberInt(15)
        var select: Boolean = false
)
