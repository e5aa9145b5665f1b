/*
 * Floating button that opens the system document picker limited to Excel spreadsheet types. A
 * picked document's URI is written to the HomeViewModel, and its sheetAddShowed flag is then set
 * to true.
 */
package com.zalrevik.ttst.ui.part

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import com.zalrevik.ttst.ui.home.HomeViewModel

@Composable
fun TheFAB(viewModel: HomeViewModel) {
    // OpenDocument yields the chosen content URI, or null when the user backs out without picking.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                // The uri is set before the flag, so it is already in place when sheetAddShowed
                // turns true.
                viewModel.uri = uri
                viewModel.sheetAddShowed = true
            }
        })

    // End padding comes from safe-drawing insets resolved by layout direction, so in right-to-left
    // layouts it clears the left edge.
    FloatingActionButton(
        onClick = {
            launcher.launch(
                arrayOf(
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.ms-excel"
                )
            )
        },
        modifier = Modifier
            .padding(
                end = WindowInsets.safeDrawing.asPaddingValues().calculateEndPadding(
                    LocalLayoutDirection.current
                )
            ),
        shape = MaterialTheme.shapes.medium,
        content = ComposableSingletonsTheFABKt.addIcon,
    )
}
