package com.weltarix.shopmanager.bean

/**
message	string		提示信息
success	int		1：操作成功；-1：操作失败
data	[object]		返回获取的数据
.areaCode	string		店铺编码
.areaName	string		店铺名字
.doneCount	int		完成客户数
.hasCount	int		应完成客户数
 */
data class StoreTradeListResult(val success:Int,
                                val data:List<StoreTradeData>,
                                val message:String)
