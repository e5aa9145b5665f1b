/*
 * Mutable holder for an id, the fav flag and the numDo and numWrong counters, defaulting to zero
 * or false.
 */
package com.zalrevik.ttst.data

data class ShuaTi(
    var id: Int = 0,
    var fav: Boolean = false,
    var numDo: Int = 0,
    var numWrong: Int = 0)
