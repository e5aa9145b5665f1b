/*
 * A single shared object builds HomeViewModel and ShuaViewModel and keeps the application, the two
 * repositories, tiList and kuItem, which the view models can reach through theVM. The
 * HomeViewModel initializer is the only place that assigns mainApp, kuRepo and tiRepo. It must
 * therefore run before a ShuaViewModel is created, or reading the lateinit repositories throws.
 */
package com.zalrevik.ttst.ui

import android.annotation.SuppressLint
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.zalrevik.ttst.MainApplication
import com.zalrevik.ttst.data.KuItem
import com.zalrevik.ttst.data.KuRepo
import com.zalrevik.ttst.data.TiItem
import com.zalrevik.ttst.data.TiRepo
import com.zalrevik.ttst.ui.home.HomeViewModel
import com.zalrevik.ttst.ui.shua.ShuaViewModel

/**
 * 这里用 object 而不是 class 是因为需要在 ViewModel 里访问此类的 tiList、kuItem、
 * 引用等数据，如果不是 object 意味着可能在多个地方存在多个不同实例，访问的数据不一致，
 * 因此用 object 存储通用数据
 */
object TheVMProvider {
    /**
     * The lint suppression is needed because a static field holds an Application subclass; an
     * Application lasts as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var mainApp: MainApplication
    lateinit var kuRepo: KuRepo
    lateinit var tiRepo: TiRepo

    /**
     * Nothing here assigns tiList or kuItem, so reading either before other code sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tiList: List<TiItem>
    lateinit var kuItem: KuItem

    /**
     * The factory runs the initializer registered for the requested class, and it does so on every
     * creation, so each new HomeViewModel reassigns mainApp and both repositories.
     */
    val Factory = viewModelFactory {
        initializer {
            mainApp = mainApplication()
            kuRepo = mainApp.container.kuRepo
            tiRepo = mainApp.container.tiRepo
            HomeViewModel(
                kuRepo = kuRepo,
                tiRepo = tiRepo,
                theVM = this@TheVMProvider,
            )
        }
        // This initializer reads kuRepo and tiRepo without setting them and depends on the
        // HomeViewModel initializer having already run in this process.
        initializer {
            ShuaViewModel(
                kuRepo = kuRepo,
                tiRepo = tiRepo,
                theVM = this@TheVMProvider,
            )
        }
    }
}
