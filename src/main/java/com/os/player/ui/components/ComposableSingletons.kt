@file:Suppress("ktlint")

package com.os.player.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.os.player.R

object ComposableSingletons {
  object YouTubePlayerDialogKt {
    /**
     * The RowScope receiver means this and lambda_2 can only be invoked inside a Row-scoped slot,
     * such as button content.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
      Text("YouTube'dan İzle")
    }

    /**
     * Only this text follows the device locale; the other lambdas always show the same fixed
     * strings.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.cancel))
    }

    internal val lambda_3: @Composable () -> Unit = {
      Text("Video Oynatılamıyor (Kısıtlı)")
    }

    internal val lambda_4: @Composable () -> Unit = {
      Text(
        "Bu fragmanın yayıncısı uygulama içinde gömülü izlemeyi yasaklamış. YouTube üzerinden izlemek ister misiniz?"
      )
    }
  }
}
