/*
 * Shows the account profile screen, reading account details from the userInfo state of
 * HomeViewModel and asking the view model to refresh them once when the screen first appears. A
 * full-screen gradient Box holds two things: a focusable back button pinned top-left that calls
 * onBack, and a centred translucent card with a header, a divider and four label/value rows drawn
 * by InfoItem. Every size and font size is multiplied by LocalScalingFactor, so the whole layout
 * grows or shrinks together. formatTimestamp turns the expiry value, a string of epoch seconds,
 * into dd/MM/yyyy text or a fallback.
 */
package com.os.player.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.os.player.R
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Colours used across the screen; GlassBg and GlassBorder are white at low alpha, so the card
 * takes its tint from the gradient behind it.
 */
private val BgDark       = Color(0xFF0A0A0F)
private val BrandBlue    = Color(0xFF4A6FA5)
private val GlassBg      = Color.White.copy(alpha = 0.08f)
private val GlassBorder  = Color.White.copy(alpha = 0.15f)

@Composable
fun ProfileScreen(
    onBack: () -> Unit,
    viewModel: HomeViewModel
) {
    val context      = LocalContext.current
    // collectAsState recomposes the screen on each emission; the value can be null before any data
    // arrives, so every field read below goes through ?. with a placeholder.
    val userInfo     = viewModel.userInfo.collectAsState().value
    // Width in dp decides the card's width fraction: at 600 dp or more the card takes half the
    // width, below that 90 percent, and in both cases no more than 500 scaled dp.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val scalingFactor = LocalScalingFactor.current

    // The Unit key runs the refresh once per entry into composition, not on every recomposition;
    // leaving the screen and coming back starts it again.
    LaunchedEffect(Unit) { viewModel.refreshUserInfo() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF16213E),
                        Color(0xFF0F1923),
                        BgDark
                    )
                )
            )
            .padding((24 * scalingFactor).dp),
        contentAlignment = Alignment.TopStart
    ) {
        // ── Bouton Retour Premium ────────────────────────────────────────────
        val backInteractionSource = remember { MutableInteractionSource() }
        // Reads focus from the same interaction source handed to clickable, so D-pad focus changes
        // the background and turns the border BrandBlue; with indication set to null this is the
        // button's only visual feedback.
        val backFocused by backInteractionSource.collectIsFocusedAsState()
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .clip(RoundedCornerShape((12 * scalingFactor).dp))
                .background(if (backFocused) Color.White.copy(alpha = 0.10f) else Color.Transparent)
                .border(
                    1.dp,
                    if (backFocused) BrandBlue else Color.White.copy(alpha = 0.15f),
                    RoundedCornerShape((12 * scalingFactor).dp)
                )
                .clickable(
                    interactionSource = backInteractionSource,
                    indication        = null,
                    onClick           = onBack
                )
                .padding(horizontal = (16 * scalingFactor).dp, vertical = (8 * scalingFactor).dp),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Icon and label both use R.string.back, so the text stays the same in every language
            // the resources provide.
            Icon(
                imageVector        = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                tint               = Color.White,
                modifier           = Modifier.size((18 * scalingFactor).dp)
            )
            Spacer(Modifier.width((8 * scalingFactor).dp))
            Text(
                text       = stringResource(R.string.back),
                color      = Color.White,
                fontSize   = (15 * scalingFactor).sp,
                fontWeight = FontWeight.Medium
            )
        }

        // ── Carte Glassmorphism Centrale ──────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxWidth(if (screenWidthDp >= 600) 0.5f else 0.9f)
                .widthIn(max = (500 * scalingFactor).dp)
                .align(Alignment.Center)
                .clip(RoundedCornerShape((16 * scalingFactor).dp))
                .background(GlassBg)
                .border(1.dp, GlassBorder, RoundedCornerShape((16 * scalingFactor).dp))
                .padding((20 * scalingFactor).dp),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment   = Alignment.Start
        ) {
            // En-tête avec icône Personne
            Row(
                modifier              = Modifier.padding(bottom = (16 * scalingFactor).dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A 40 by 40 scaled square with a 20 percent BrandBlue fill that centres the
                // person icon; the icon has no content description because the title beside it
                // names the card.
                Box(
                    modifier          = Modifier
                        .size((40 * scalingFactor).dp)
                        .clip(RoundedCornerShape((10 * scalingFactor).dp))
                        .background(BrandBlue.copy(alpha = 0.20f)),
                    contentAlignment  = Alignment.Center
                ) {
                    Icon(
                        imageVector        = Icons.Default.Person,
                        contentDescription = null,
                        modifier           = Modifier.size((22 * scalingFactor).dp),
                        tint               = BrandBlue
                    )
                }
                Spacer(Modifier.width((14 * scalingFactor).dp))
                Text(
                    text          = stringResource(R.string.profile_title),
                    color         = Color.White,
                    fontSize      = (18 * scalingFactor).sp,
                    fontWeight    = FontWeight.ExtraBold,
                    letterSpacing = 1.sp
                )
            }

            // The divider's bottom padding matches the header row's 16 scaled dp, so the gap above
            // and below the line is even.
            HorizontalDivider(
                modifier  = Modifier.padding(bottom = (16 * scalingFactor).dp),
                thickness = 1.dp,
                color     = Color.White.copy(alpha = 0.10f)
            )

            // Informations utilisateur avec la traduction
            InfoItem(stringResource(R.string.profile_username), userInfo?.username ?: "---", scalingFactor)
            
            // Only a status equal to "Active", ignoring case, is swapped for the localised string.
            // For example "ACTIVE" becomes status_active, any other value such as "Disabled" is
            // shown raw, and a null userInfo or status gives "---".
            val statusText = userInfo?.status?.let { status ->
                if (status.equals("Active", ignoreCase = true)) {
                    stringResource(R.string.status_active)
                } else {
                    status
                }
            } ?: "---"
            
            InfoItem(stringResource(R.string.profile_status), statusText, scalingFactor)
            
            // isExpiry is true here, so a missing, "null" or "0" expiry reads as the unlimited
            // string instead of "---".
            InfoItem(stringResource(R.string.profile_expiry), formatTimestamp(userInfo?.expDate, context, isExpiry = true), scalingFactor)

            // Missing values fall back to "0" active and "1" maximum, so with no userInfo the row
            // reads "0 / 1".
            InfoItem(
                stringResource(R.string.profile_max_conn),
                "${userInfo?.activeCons ?: "0"} / ${userInfo?.maxConnections ?: "1"}",
                scalingFactor
            )
        }
    }
}

/**
 * One label/value row: SpaceBetween in a full-width row pushes the dimmed label to the left edge
 * and the bold value to the right; scale defaults to 1 when the caller passes none.
 */
@Composable
private fun InfoItem(label: String, value: String, scale: Float = 1f) {
    Row(
        modifier              = Modifier
            .fillMaxWidth()
            .padding(vertical = (6 * scale).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment     = Alignment.CenterVertically
    ) {
        Text(
            text       = label,
            color      = Color.White.copy(alpha = 0.50f),
            fontSize   = (13 * scale).sp,
            fontWeight = FontWeight.Medium
        )
        Text(
            text       = value,
            color      = Color.White,
            fontSize   = (14 * scale).sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Empty input, the literal text "null" and "0" all count as no date. Input that is not a whole
 * number is returned unchanged. A number is taken as epoch seconds and times 1000 gives the
 * milliseconds that Date expects, so "1700000000" becomes 1700000000000 ms. The result is
 * formatted in the default locale and time zone.
 */
private fun formatTimestamp(date: String?, context: Context, isExpiry: Boolean = false): String {
    if (date.isNullOrEmpty() || date == "null" || date == "0") {
        return if (isExpiry) context.getString(R.string.unlimited) else "---"
    }
    return try {
        // This return leaves formatTimestamp entirely and hands back the raw text, so a value such
        // as "2030-01-01" is shown as it came.
        val ts = date.toLongOrNull() ?: return date
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls; any exception thrown while formatting falls through to the catch, which returns
        // the raw input.
        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            .format(Date(ts * 1000))
    } catch (e: Exception) { date }
}
