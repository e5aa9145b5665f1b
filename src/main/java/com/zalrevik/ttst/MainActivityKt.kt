/*
 * Declares the one process-wide Setting that MainActivity loads and saves.
 */
@file:JvmName("MainActivityKt")

package com.zalrevik.ttst

val setting = Setting() // 全局配置（临时保存）
