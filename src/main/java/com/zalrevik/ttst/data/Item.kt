/*
 * Common contract for records identified by an integer id; KuItem implements it.
 */
package com.zalrevik.ttst.data

interface Item {
    val id: Int
}
