package com.zalrevik.ttst.data

/**
 * These are the values stored in TiItem.type. New items default to SINGLE.
 */
object TiType {
    // 判断
    const val RW = 0

    //选择
    const val SINGLE = 1

    //多选
    const val MULTI = 2
}
