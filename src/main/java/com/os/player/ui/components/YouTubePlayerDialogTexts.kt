@file:Suppress("ktlint")

package com.os.player.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.os.player.R

object YouTubePlayerDialogTexts {
  /**
   * The RowScope receiver means this and cancelButtonText can only be invoked inside a Row-scoped slot,
   * such as button content.
   */
  internal val watchButtonText: @Composable RowScope.() -> Unit = {
    Text("YouTube'dan İzle")
  }

  /**
   * Only this text follows the device locale; the other lambdas always show the same fixed
   * strings.
   */
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
  }

  internal val titleText: @Composable () -> Unit = {
    Text("Video Oynatılamıyor (Kısıtlı)")
  }

  internal val messageText: @Composable () -> Unit = {
    Text(
      "Bu fragmanın yayıncısı uygulama içinde gömülü izlemeyi yasaklamış. YouTube üzerinden izlemek ister misiniz?"
    )
  }
}
