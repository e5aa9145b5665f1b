/*
 * Renders one KuItem as a card in the home list. A tap launches homeItemClick with the view model
 * and item in a coroutine, while a long press calls model.longClickOnCard directly. The card shows
 * the item's title beside its completion value and a percent sign.
 */
package com.zalrevik.ttst.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrevik.ttst.R
import com.zalrevik.ttst.data.KuItem
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because combinedClickable, which gives both tap and long-press handlers, is
 * marked experimental.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TheItem(
    model: HomeViewModel,
    item: KuItem,
    modifier: Modifier = Modifier,
) {
    //TODO长按菜单
    val scope = rememberCoroutineScope()
    // The handlers sit on the outer Column, so a press anywhere on the card, padding included,
    // triggers them.
    Column(
        modifier = modifier
            .combinedClickable(
                onLongClick = {
                    model.longClickOnCard(item)
                },
                onClick = {
                    scope.launch {
                        // The scope is tied to this item's composition, so a click launched
                        // here is cancelled once the card leaves the screen.
                        homeItemClick(model, item)
                    }
                }
            )
    ) {
        // Weights 6 and 3 split the width left after the 15dp padding: the title gets two thirds
        // and the completion group one third, so 270dp gives 180dp and 90dp.
        Row(
            modifier = modifier.padding(15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(//标题
                modifier = Modifier.weight(6f),
                text = item.title,
                style = MaterialTheme.typography.titleLarge
            )
            Row(
                modifier = Modifier.weight(3f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Bottom alignment lines the small label and percent sign up with the base of the
                // larger number.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(//完成度
                        text = stringResource(R.string.complete),
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(//完成度
                        text = item.complete.toString(),
                        style = MaterialTheme.typography.titleLarge
                    )
                    // The leading space keeps the sign apart from the number, so a completion of
                    // 40 reads "40 %".
                    Text(//完成度
                        text = " %",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }

}
