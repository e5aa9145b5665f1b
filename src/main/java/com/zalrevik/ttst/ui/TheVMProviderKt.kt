@file:JvmName("TheVMProviderKt")

package com.zalrevik.ttst.ui

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.zalrevik.ttst.MainApplication

/**
 * 在 ViewModelFactory 实现中获取 MainApplication
 * */
fun CreationExtras.mainApplication() =
    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MainApplication)
