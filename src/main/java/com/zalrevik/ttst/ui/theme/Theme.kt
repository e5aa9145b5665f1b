package com.zalrevik.ttst.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app's theme: Material 3 with its default colours, shapes and type.
 */
@Composable
fun Demo04Theme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
