/*
 * Lazily builds each repository from a DAO of TheDatabase on first access, so no database setup
 * happens until a repository is read.
 */
package com.zalrevik.ttst.data

import android.content.Context

class AppDataContainer(private val context: Context) : AppContainer {
    override val kuRepo: KuRepo by lazy {
        KuRepo(TheDatabase.getDatabase(context).kuDao())
    }

    override val tiRepo: TiRepo by lazy {
        TiRepo(TheDatabase.getDatabase(context).tiDao())
    }
}
