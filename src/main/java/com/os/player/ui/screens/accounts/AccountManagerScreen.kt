/*
 * Draws the account screen for focus-driven navigation: a header, an optional connecting notice
 * and error line, then an adaptive grid with one cell per account followed by the add cell.
 * AccountManagerScreen collects the account list and the active account's user, server and name
 * flows from HomeViewModel. It passes those State objects, with two screen-local states, into
 * every grid item. AccountCard, AddAccountCard and CardButton are all built on FocusHighlight, so
 * every tappable area turns brand blue while focused. Every size is a base value scaled by
 * LocalScalingFactor.
 */
package com.os.player.ui.screens.accounts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.os.player.R
import com.os.player.data.models.Account
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Used for the focus highlight, the active card's border and label, and the connecting notice.
 */
private val BrandBlue = Color(0xFF4A6FA5)
/**
 * Background of every account card.
 */
private val GlassBg = Color.White.copy(alpha = 0.08f)
/**
 * Border of inactive cards and of the add card.
 */
private val GlassBorder = Color.White.copy(alpha = 0.15f)

/**
 * The saved accounts in a grid, the add card last. A switch, a removal or an edit goes through
 * AccountListItem; a failed switch (or the error the screen was opened with) shows above the grid.
 */
@Composable
fun AccountManagerScreen(
    viewModel: HomeViewModel,
    onNavigate: (String) -> Unit,
    initialError: String? = null
) {
    // Every dp and sp on this screen is a base value times this factor; at 1.5, the 32dp padding
    // becomes 48dp.
    val scalingFactor = LocalScalingFactor.current
    val context = LocalContext.current
    // Passed to each item so work can be launched from its click handlers; the scope is cancelled
    // when this screen leaves composition.
    val scope = rememberCoroutineScope()
    // The State objects themselves are passed down rather than their values, so the reads happen
    // inside each item.
    val accountsState = viewModel.accounts.collectAsState()
    val activeUserInfoState = viewModel.userInfo.collectAsState()
    val activeServerInfoState = viewModel.serverInfo.collectAsState()
    val activeAccountNameState = viewModel.activeAccountName.collectAsState()
    // Both states are remembered here and handed to every item as well as read by the header, so
    // all cards share one switching flag and one error line.
    val isSwitchingState = remember { mutableStateOf(false) }
    // initialError seeds the state on the first composition only; because remember has no key, a
    // later, different initialError is ignored.
    val errorMessageState = remember { mutableStateOf(initialError) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF16213E), Color(0xFF0F1923), Color(0xFF0A0A0F))))
            .padding((32 * scalingFactor).dp),
        verticalArrangement = Arrangement.spacedBy((12 * scalingFactor).dp)
    ) {
        Text(
            text = stringResource(R.string.account_management),
            color = Color.White,
            fontSize = (22 * scalingFactor).sp,
            fontWeight = FontWeight.ExtraBold
        )
        Text(
            text = stringResource(R.string.select_account_desc),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = (14 * scalingFactor).sp
        )
        // The switch validates the account and resyncs its data, which takes a while.
        if (isSwitchingState.value) {
            Text(text = stringResource(R.string.connecting), color = BrandBlue, fontSize = (14 * scalingFactor).sp)
        }
        errorMessageState.value?.let {
            Text(text = it, color = Color.Red, fontSize = (14 * scalingFactor).sp)
        }
        // With factor 1 and 900dp of width, three 260dp columns plus two 16dp gaps fit (812dp) but
        // four do not (1088dp), so three columns share the width.
        LazyVerticalGrid(
            columns = GridCells.Adaptive((260 * scalingFactor).dp),
            horizontalArrangement = Arrangement.spacedBy((16 * scalingFactor).dp),
            verticalArrangement = Arrangement.spacedBy((16 * scalingFactor).dp)
        ) {
            // Items have no key and are identified by position, so removing an account shifts
            // later cards onto the earlier indices.
            items(accountsState.value.size) { index ->
                AccountListItem(
                    index, scalingFactor, onNavigate, accountsState, activeUserInfoState, activeServerInfoState,
                    activeAccountNameState, scope, viewModel, context, isSwitchingState, errorMessageState
                )
            }
            // The add cell is always last, even when there are no accounts.
            item { AddAccountItem(scalingFactor, onNavigate) }
        }
    }
}

/** One account: the card switches to it, EDIT opens its prefilled login form, DELETE removes it. */
@Composable
fun AccountCard(
    account: Account,
    isActive: Boolean,
    scalingFactor: Float,
    onSwitch: () -> Unit,
    onRemove: () -> Unit,
    onLogin: () -> Unit
) {
    // One shape for both clip and border, so the outline follows the clipped corners.
    val shape = RoundedCornerShape((12 * scalingFactor).dp)
    // The active account gets a 2dp brand-blue border and the others a 1dp GlassBorder; clip comes
    // before background so the fill stays inside the rounded shape.
    Column(
        modifier = Modifier
            .clip(shape)
            .background(GlassBg)
            .border(if (isActive) 2.dp else 1.dp, if (isActive) BrandBlue else GlassBorder, shape)
            .padding((12 * scalingFactor).dp),
        verticalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp)
    ) {
        // The whole upper part is a single focus target that calls onSwitch; the EDIT and DELETE
        // buttons below are separate targets.
        FocusHighlight(onClick = onSwitch, scalingFactor = scalingFactor, modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding((8 * scalingFactor).dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the name the remaining width, which keeps the active label
                    // at the right end of the row.
                    Text(
                        text = account.accountName ?: account.username,
                        color = Color.White,
                        fontSize = (16 * scalingFactor).sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    if (isActive) {
                        Text(text = stringResource(R.string.active), color = BrandBlue, fontSize = (12 * scalingFactor).sp, fontWeight = FontWeight.Bold)
                    }
                }
                Text(text = account.username, color = Color.White.copy(alpha = 0.7f), fontSize = (13 * scalingFactor).sp)
                // A null serverUrl gives an empty line, so cards keep the same layout.
                Text(text = account.serverUrl ?: "", color = Color.White.copy(alpha = 0.5f), fontSize = (12 * scalingFactor).sp)
                // The expiry is kept in seconds since the epoch, as the server sends it.
                account.expDate?.toLongOrNull()?.takeIf { it > 0 }?.let { seconds ->
                    Text(
                        text = stringResource(R.string.expiry_date_label) + ": " +
                            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(seconds * 1000)),
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = (12 * scalingFactor).sp
                    )
                }
            }
        }
        // weight(1f) on both buttons splits the row into two equal halves.
        Row(horizontalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp)) {
            CardButton(stringResource(R.string.edit_upper), onLogin, scalingFactor, Modifier.weight(1f))
            CardButton(stringResource(R.string.delete_upper), onRemove, scalingFactor, Modifier.weight(1f))
        }
    }
}

/**
 * Uses the same FocusHighlight as the other cards, with a 140dp scaled minimum height and a
 * GlassBorder outline; onClick alone decides what happens.
 */
@Composable
fun AddAccountCard(scalingFactor: Float, onClick: () -> Unit) {
    FocusHighlight(
        onClick = onClick,
        scalingFactor = scalingFactor,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = (140 * scalingFactor).dp)
            .border(1.dp, GlassBorder, RoundedCornerShape((12 * scalingFactor).dp))
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon has no content description because the label below names the action.
            Icon(Icons.Default.Add, contentDescription = null, tint = Color.White, modifier = Modifier.size((32 * scalingFactor).dp))
            Text(text = stringResource(R.string.add_account_upper), color = Color.White, fontSize = (13 * scalingFactor).sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Wraps a label in FocusHighlight; the caller's modifier carries the weight that sizes it within
 * the row.
 */
@Composable
private fun CardButton(text: String, onClick: () -> Unit, scalingFactor: Float, modifier: Modifier) {
    FocusHighlight(onClick = onClick, scalingFactor = scalingFactor, modifier = modifier) {
        Text(
            text = text,
            color = Color.White,
            fontSize = (11 * scalingFactor).sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(vertical = (8 * scalingFactor).dp)
        )
    }
}

/** A clickable area whose background lights up while it has the D-pad focus. */
@Composable
private fun FocusHighlight(
    onClick: () -> Unit,
    scalingFactor: Float,
    modifier: Modifier,
    content: @Composable () -> Unit
) {
    // The source is remembered so it survives recomposition; clickable reports focus into it, and
    // collectIsFocusedAsState turns that into isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // indication = null removes the default ripple, which leaves the background colour swap as the
    // only visual feedback.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape((8 * scalingFactor).dp))
            .background(if (isFocused) BrandBlue else Color.White.copy(alpha = 0.05f))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The Box centres the content, which the add card's column and the button labels rely on.
        content()
    }
}
