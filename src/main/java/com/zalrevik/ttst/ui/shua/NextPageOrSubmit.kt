/*
 * Advances the pager one page, or on the last question (setting.tiNum - 1) sets the submit-dialog
 * flag instead of scrolling.
 */
package com.zalrevik.ttst.ui.shua

import androidx.compose.foundation.pager.PagerState

import com.zalrevik.ttst.setting

suspend fun nextPageOrSubmit(pageState: PagerState, viewModel: ShuaViewModel) {
    if (pageState.currentPage == setting.tiNum - 1)
        viewModel.submitDialogShowed = true
    else
        pageState.scrollToPage(pageState.currentPage + 1)
}
