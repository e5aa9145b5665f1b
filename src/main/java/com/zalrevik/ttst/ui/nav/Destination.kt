/*
 * Pairs a navigation route string with its title string resource.
 */
package com.zalrevik.ttst.ui.nav

import androidx.annotation.StringRes

interface Destination {
    val route: String
    @get:StringRes
    val titleRes: Int
}
