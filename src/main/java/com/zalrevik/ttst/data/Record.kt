/*
 * Plain value holder for a date, time taken, count and wrong count, all kept as strings.
 */
package com.zalrevik.ttst.data

data class Record(
    val date: String,
    val takeTime: String,
    val num: String,
    val wrongNum: String
)
