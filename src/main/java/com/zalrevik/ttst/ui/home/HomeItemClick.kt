/*
 * Stores the clicked item on viewModel and its theVM, then sets sheetKuShowed.
 */
package com.zalrevik.ttst.ui.home

import com.zalrevik.ttst.data.KuItem

fun homeItemClick(viewModel: HomeViewModel, item: KuItem){
    viewModel.clickItem = item
    viewModel.theVM.kuItem = item
    viewModel.sheetKuShowed = true


}
