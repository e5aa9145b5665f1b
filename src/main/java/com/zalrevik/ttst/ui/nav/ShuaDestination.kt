/*
 * Destination for the shua screen: route "shua", title from R.string.shua.
 */
package com.zalrevik.ttst.ui.nav

import com.zalrevik.ttst.R

object ShuaDestination: Destination {
    override val route: String = "shua"
    override val titleRes: Int = R.string.shua
}
