/*
 * Holds ready-made composable lambdas that dialog code can pass into slot parameters. The confirm
 * labels take a RowScope receiver, so they fit button content slots, and the titles take none.
 * Every label and title reads its text from string resources each time it composes, so it follows
 * the current locale. infoDialogContent renders aboutContent inside a Surface with dialog styling.
 */
package com.zalrevik.ttst.ui.part

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrevik.ttst.R

internal object ComposableSingletonsTheDialogKt {
  /**
   * The RowScope receiver matches the content parameter of Material buttons, so this can be passed
   * directly as a confirm or dismiss button body.
   */
  internal val confirmText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
  }

  internal val pleaseConfirmTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.please_confirm))
  }

  internal val confirmText2: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
  }

  internal val pleaseConfirmTitle2: @Composable () -> Unit = {
    Text(stringResource(R.string.please_confirm))
  }

  internal val confirmText3: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
  }

  internal val pleaseConfirmTitle3: @Composable () -> Unit = {
    Text(stringResource(R.string.please_confirm))
  }

  /**
   * Title for a delete confirmation, separate from the generic please-confirm titles.
   */
  internal val delConfirmTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.delConfirm))
  }

  internal val confirmText4: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
  }

  /**
   * aboutContent is read only when this lambda runs during composition, after the object has
   * finished initializing, so declaring it further down is fine.
   */
  internal val infoDialogContent: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.wrapContentHeight().wrapContentWidth(),
      shape = MaterialTheme.shapes.large,
      tonalElevation = AlertDialogDefaults.TonalElevation,
      content = aboutContent
    )
  }

  // About dialog body: donation QR code followed by the app description
  internal val aboutContent: @Composable () -> Unit = {
    Column(
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // A null contentDescription makes accessibility services skip this image.
      Image(
        painter = painterResource(R.drawable.wxqr),
        contentDescription = null,
      )
      Text("感谢各位大佬和美女的打赏和投喂，承蒙厚爱，感激不尽！", modifier=Modifier.padding(horizontal = 5.dp))
      // The top padding separates this heading from the thank-you line above it.
      Text("关于", modifier=Modifier.padding(top = 20.dp))
      // trimIndent drops the blank first and last lines and removes the shared leading
      // indentation, so the body lines show flush left and the last line keeps its two extra
      // spaces.
      Text("""
        天天刷题app是款个人开发为方便学习做题，帮助大家考学，考公，考编，考职的手机应用，主要特点有：
        使用kotlin原生开发，支持excel文档导入，支持判断，单选，多选三种题型，支持随机选项，随机组题，支持错题本，刷题历史记录，简洁轻巧，无需注册，即点即用，无敏感权限要求等。
        欢迎大家使用，希望用的开心，如有闪退和错误问题等欢迎反馈，请邮件至feedback@mail.example。
        严重问题的话会尽力处理，如没有大的问题，初版即终版，不会再有变更。
        最后以此软件纪念MTBE曾经工作的地方和过去的曾经。
          阿明@20251228 天天刷题1.0
      """.trimIndent())
    }
  }
}
