/*
 * Declares the KuRepo and TiRepo instances an app container must provide.
 */
package com.zalrevik.ttst.data

interface AppContainer {
    val kuRepo: KuRepo
    val tiRepo: TiRepo
}
