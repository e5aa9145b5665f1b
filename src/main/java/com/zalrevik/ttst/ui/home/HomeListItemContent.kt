/*
 * Draws one lazy-list row with a padded divider above every row but the first, then the item
 * through TheItem with the shared view model.
 */
package com.zalrevik.ttst.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalrevik.ttst.data.KuItem

class HomeListItemContent(
    private val items: List<KuItem>,
    private val viewModel: HomeViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // Skipping index 0 keeps dividers only between rows.
        if (i != 0) {
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 8.dp)
            )
        }
        TheItem(viewModel, item)
    }
}
