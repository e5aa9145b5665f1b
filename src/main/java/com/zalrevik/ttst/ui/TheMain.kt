/*
 * TheMain passes a navigation controller to TheNavHost, which decides what is shown. TheTopAppBar
 * draws a centered title bar with a bold title and an info icon. Tapping the icon only sets
 * infoDialogShowed to true on the given HomeViewModel, and any code that reads that flag shows the
 * dialog.
 */
package com.zalrevik.ttst.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zalrevik.ttst.R
import com.zalrevik.ttst.ui.home.HomeViewModel
import com.zalrevik.ttst.ui.nav.TheNavHost

/**
 * The default controller comes from rememberNavController, so it survives recomposition and
 * callers may leave it out; passing one lets outside code drive navigation.
 */
@Composable
fun TheMain(
    controller: NavHostController = rememberNavController()
) {
    TheNavHost(controller = controller)
}

/**
 * The opt-in is required because CenterAlignedTopAppBar and TopAppBarScrollBehavior are
 * experimental Material 3 APIs; with behavior left null the bar does not react to scrolling.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TheTopAppBar(
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel,
    title: String,
    behavior: TopAppBarScrollBehavior? = null,
) {
    // Inside actions, the click lambda is remembered with viewModel as its key, so IconButton gets
    // the same lambda on each recomposition until a different view model is passed.
    CenterAlignedTopAppBar(
        title = {
            Text(text = title, fontWeight = FontWeight.ExtraBold)
        },
        modifier = modifier,
        actions = {
            val onClick = remember(viewModel) {
                { viewModel.infoDialogShowed = true }
            }
            IconButton(onClick = onClick) {
                // The description comes from a string resource, so screen readers announce the
                // icon in the app's localized text.
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = stringResource(id = R.string.info)
                )
            }
        },
        scrollBehavior = behavior,
    )
}
