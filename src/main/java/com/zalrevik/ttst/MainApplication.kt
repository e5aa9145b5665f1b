/*
 * Creates the AppDataContainer once in Application.onCreate; container is lateinit, so reading it
 * earlier throws.
 */
package com.zalrevik.ttst

import android.app.Application
import com.zalrevik.ttst.data.AppContainer
import com.zalrevik.ttst.data.AppDataContainer

class MainApplication : Application() {
  lateinit var container: AppContainer
  override fun onCreate() {
    super.onCreate()
    container = AppDataContainer(this)
  }
}
