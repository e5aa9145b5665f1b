/*
 * Five Compose dialogs, each shown while a flag on a view model is set and closed by clearing that
 * flag when dismissed. The delete and favourites dialogs launch coroutines that call repositories
 * and clear their flag only after that work has finished. The submit dialog scores the current
 * questions and then switches to the result view. The exit dialog navigates up, and the info
 * dialog lays its content over a translucent panel.
 */
package com.zalrevik.ttst.ui.part

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.zalrevik.ttst.ui.home.HomeViewModel
import com.zalrevik.ttst.ui.shua.ShuaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DelDialog(viewModel: HomeViewModel, context: Context) {
    // This scope is cancelled when the dialog leaves composition, so openDelDialog is cleared last
    // to keep the dialog, and the deletion, alive until it finishes.
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = {
            viewModel.openDelDialog = false
        },
        confirmButton = {
            TextButton(onClick = {
                scope.launch {
                    // clickItemState must be non-null whenever this dialog is open, or the
                    // coroutine throws.
                    val item = viewModel.clickItemState!!
                    // Rows keyed by the item's id go first, then the item itself.
                    viewModel.tiRepo.delForKuId(item.id)
                    viewModel.kuRepo.deleteItem(item)

                    //清除SP中的缓存
                    context.getSharedPreferences("record", Context.MODE_PRIVATE)?.let {
                        val edit = it.edit()
                        // The cache key is the id as text, so id 7 removes key "7".
                        edit.remove(item.id.toString())
                        // commit writes synchronously, and its boolean result is ignored.
                        edit.commit()
                    }

                    viewModel.openDelDialog = false
                }
            }) {
                Text(
                    text = "确定删除"
                )
            }
        },
        title = {
            Text(
                text = "删除操作",
                fontWeight = FontWeight.W700,
                fontSize = 16.sp
            )
        }
    )
}

@Composable
fun FavClearDialog(viewModel: HomeViewModel, scope: CoroutineScope) {
    AlertDialog(
        onDismissRequest = {
            viewModel.favClearDialog = false
        },
        confirmButton = {
            Button(onClick = {
                scope.launch {
                    // This reads clickItem, not clickItemState as DelDialog does, and must also be
                    // non-null.
                    val item = viewModel.clickItem!!
                    // The caller's scope is used here, so this update is not cancelled by the
                    // dialog closing.
                    viewModel.tiRepo.updateFav(item.id)
                    viewModel.favClearDialog = false
                }
            }) {
                Text(
                    text = "确定"
                )
            }
        },
        title = {
            Text(
                text = "是否清空收藏"
            )
        }
    )
}

@Composable
fun submitDialog(viewModel: ShuaViewModel, context: Context) {
    AlertDialog(
        onDismissRequest = {
            viewModel.submitDialogShowed = false
        },
        confirmButton = {
            Button(onClick = {
                viewModel.forResult(context, viewModel.tiList)
                viewModel.resultState = true
            }) {
                Text(
                    text = "交卷"
                )
            }
        },
        title = {
            Text(
                text = "即将进入结果显示"
            )
        }
    )
}

@Composable
fun exitDialog(viewModel: ShuaViewModel, navController: NavHostController) {
    AlertDialog(
        onDismissRequest = {
            viewModel.exitDialogShowed = false
        },
        confirmButton = {
            Button(onClick = {
                navController.navigateUp()
            }) {
                Text(
                    text = "Exit"
                )
            }
        },
        title = {
            Text(
                text = "真的要退出吗"
            )
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun infoDialog(viewModel: HomeViewModel) {
    BasicAlertDialog(
        onDismissRequest = {
            viewModel.infoDialogShowed = false
        }
    ) {
        // Black at 50% alpha gives the translucent background.
        Column(
            modifier = Modifier.background(Color.Black.copy(.5f))
        ) {
            ComposableSingletonsTheDialogKt.infoDialogContent()
        }
    }
}
