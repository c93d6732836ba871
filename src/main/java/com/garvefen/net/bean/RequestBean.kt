package com.garvefen.net.bean

/**
 * 存放用户请求的基础数据
 */
object RequestBean {
    //设备号
    var id: Int = -1
    //设备类型
    var deviceType = 0
}
