/*
 * Jumps the pager to page, and only after that call returns, clears sheetShowed.
 */
package com.zalrevik.ttst.ui.shua

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPageAndHideSheet (pageState: PagerState, page: Int, viewModel: ShuaViewModel) {
    pageState.scrollToPage(page)
    viewModel.sheetShowed = false
}
