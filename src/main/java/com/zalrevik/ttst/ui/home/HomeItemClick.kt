package com.zalrevik.ttst.ui.home

import com.zalrevik.ttst.data.KuItem

/**
 * Sets the item on both view models before showing the sheet.
 */
fun homeItemClick(viewModel: HomeViewModel, tmp: KuItem){
    viewModel.clickItem = tmp
    viewModel.theVM.kuItem = tmp
    viewModel.sheetKuShowed = true


}
