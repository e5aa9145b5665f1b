package com.zalrevik.ttst.ui.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalrevik.ttst.ui.TheTopAppBar
import com.zalrevik.ttst.ui.TheVMProvider
import com.zalrevik.ttst.ui.nav.HomeDestination
import com.zalrevik.ttst.ui.part.TheFAB
import com.zalrevik.ttst.ui.part.infoDialog

/**
 * Tapping any list item calls navToShua.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    navToShua: () -> Unit,
    model: HomeViewModel = viewModel(factory = TheVMProvider.Factory)
) {
    // Each new homeUiState value recomposes the screen, and HomeBody always gets the latest
    // kuList.
    val uiState by model.homeUiState.collectAsState()

    // 顶部栏状态
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()

    // 大结构：顶部栏、悬浮按钮
    Scaffold(
        modifier = modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = { TheTopAppBar(model = model, title = stringResource(HomeDestination.titleRes),  scrollBehavior = scrollBehavior) },
        floatingActionButton = { TheFAB(model=model) },
    ) { innerPadding ->
        // 内容主体
        HomeBody(model = model,
            kuList = uiState.kuList,
            onItemClick = navToShua,
            modifier = modifier.fillMaxSize(),
            contentPadding = innerPadding)
    }

    // The dialog is composed after the Scaffold rather than inside its content, so it is not laid
    // out within the padded body; it appears whenever the model flag is true.
    if (model.infoDialogShowed){
        infoDialog(model)
    }
}
