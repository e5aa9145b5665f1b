/*
 * Start destination: route "home", title from the exam string resource.
 */
package com.zalrevik.ttst.ui.nav

import com.zalrevik.ttst.R

object HomeDestination: Destination {
    override val route: String = "home"
    override val titleRes: Int = R.string.exam
}
