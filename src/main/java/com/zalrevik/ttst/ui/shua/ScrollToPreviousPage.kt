/*
 * Jumps the pager back one page, without animation, through scrollToPage.
 */
package com.zalrevik.ttst.ui.shua

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPreviousPage(pageState: PagerState) {
    pageState.scrollToPage(pageState.currentPage - 1)
}
