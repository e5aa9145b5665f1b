/*
 * Holds a shared add icon for a floating action button; its label comes from a string resource, so
 * screen readers can announce it.
 */
package com.zalrevik.ttst.ui.part

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalrevik.ttst.R

internal object ComposableSingletonsTheFABKt {
  internal val addIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, stringResource(R.string.add))
  }
}
