/*
 * Builds the home dashboard from the flows of HomeViewModel. A header holds the account name, the
 * weather and the notification and refresh buttons; below it come the per-section update times
 * with the sync status, then two rows of navigation cards whose clicks pass the card's route to
 * onNavigate. Three remembered flags open the notifications, expiry and exit dialogs, all drawn
 * through DashboardDialog, which focuses its first button after a short delay. Focus is restored
 * through the view model: each card stores its route in lastDashboardCardSelected when focused,
 * and the first composition asks that card's requester for focus. The private helpers at the end
 * turn the expiry seconds and the update timestamps into texts and into the warning decision.
 */
package com.os.player.ui.screens.home

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.os.player.R
import com.os.player.data.models.Notification
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.HomeViewModel.SyncState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Focused fill for cards and buttons, and the colour of the sync text unless the state is ERROR.
 */
private val BrandBlue = Color(0xFF4A6FA5)
/**
 * Idle fill of cards, buttons and notification rows; the 0.08 alpha lets the background gradient
 * show through.
 */
private val GlassBg = Color.White.copy(alpha = 0.08f)
/**
 * Idle border, replaced by white while an element is focused.
 */
private val GlassBorder = Color.White.copy(alpha = 0.15f)
/**
 * Fill of the unread badge and colour of the sync error text.
 */
private val BadgeRed = Color(0xFFEF4444)

/** The warning shows from this many days before the subscription's end, and after it. */
private const val EXPIRY_WARNING_DAYS = 7

/**
 * The route is both the value handed to onNavigate and the key of the card's FocusRequester, so
 * routes must differ across both lists.
 */
private class DashboardSection(val route: String, @StringRes val title: Int, val icon: ImageVector)

/**
 * The large cards of the first row, 150 scaled dp tall; "live_tv" is also the focus fallback when
 * no card has been stored yet.
 */
private val mainSections = listOf(
    DashboardSection("live_tv", R.string.live_tv, Icons.Default.LiveTv),
    DashboardSection("movies", R.string.movies, Icons.Default.Movie),
    DashboardSection("series", R.string.series, Icons.Default.Tv)
)
/**
 * The smaller second-row cards, 90 scaled dp tall.
 */
private val otherSections = listOf(
    DashboardSection("search", R.string.search, Icons.Default.Search),
    DashboardSection("settings", R.string.settings, Icons.Default.Settings),
    DashboardSection("account_manager", R.string.account_management, Icons.Default.ManageAccounts),
    DashboardSection("profile", R.string.profile_title, Icons.Default.Person)
)

/**
 * The home screen: the account, the weather, the announcements and the sync state above the
 * section cards. The card last focused gets the focus again on return; Back asks to leave the app.
 */
@Composable
fun DashboardScreen(viewModel: HomeViewModel, onNavigate: (String) -> Unit) {
    /**
     * Every dp and sp size below is multiplied by this factor; at 1.5 a 32 dp padding becomes 48
     * dp.
     */
    val scalingFactor = LocalScalingFactor.current
    val context = LocalContext.current
    /**
     * Null when the context is not an Activity; the Yes button then closes nothing.
     */
    val activity = context as? Activity
    val userInfo by viewModel.userInfo.collectAsState()
    val activeAccountName by viewModel.activeAccountName.collectAsState()
    val weatherInfo by viewModel.weatherInfo.collectAsState()
    val notifications by viewModel.notifications.collectAsState()
    val unreadCount by viewModel.unreadCount.collectAsState()
    val syncState by viewModel.syncState.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()
    val error by viewModel.error.collectAsState()
    val lastUpdateLive by viewModel.lastUpdateLive.collectAsState()
    val lastUpdateVod by viewModel.lastUpdateVod.collectAsState()
    val lastUpdateSeries by viewModel.lastUpdateSeries.collectAsState()
    // The "… ago" texts follow the clock, restarting whenever a section is updated.
    val now by produceState(System.currentTimeMillis(), lastUpdateLive, lastUpdateVod, lastUpdateSeries) {
        // produceState restarts this loop whenever one of the three timestamps changes, so the
        // labels refresh at once after a sync and then once a minute. Between ticks a label can
        // lag by up to 60 s.
        while (true) {
            value = System.currentTimeMillis()
            delay(60_000)
        }
    }
    /**
     * Plain remembered flags: they reset when the screen leaves the composition, unlike the expiry
     * flag kept on the view model.
     */
    val showExitDialog = remember { mutableStateOf(false) }
    val showExpiryDialog = remember { mutableStateOf(false) }
    val showNotifications = remember { mutableStateOf(false) }
    /**
     * One requester per route, seven in all. getValue at the focus call throws for a route outside
     * this map, and in this file only the cards' onFocusChanged writes lastDashboardCardSelected.
     */
    val focusRequesters = remember { (mainSections + otherSections).associate { it.route to FocusRequester() } }

    LaunchedEffect(Unit) {
        // Runs once per entry into the composition; the helper waits 150 ms so that the cards are
        // laid out and attached before the request.
        requestFocusAfterDelay(focusRequesters.getValue(viewModel.lastDashboardCardSelected ?: "live_tv"))
    }
    // Once per session: the expiry arrives with the user info that the start refreshes.
    LaunchedEffect(userInfo?.expDate) {
        // isExpiryNear is also true for an end already past, so an expired subscription shows the
        // dialog too. Setting the flag first keeps a later change of expDate from showing it
        // again.
        if (!viewModel.hasShownExpiryWarning && isExpiryNear(userInfo?.expDate)) {
            viewModel.hasShownExpiryWarning = true
            showExpiryDialog.value = true
        }
    }
    /**
     * Back never pops this screen; it only opens the exit confirmation.
     */
    BackHandler { showExitDialog.value = true }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF16213E), Color(0xFF0F1923), Color(0xFF0A0A0F))))
            .padding((32 * scalingFactor).dp),
        verticalArrangement = Arrangement.spacedBy((16 * scalingFactor).dp)
    ) {
        // Header: the name column takes the free width through weight, pushing the weather and the
        // buttons to the right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.app_name),
                    color = Color.White,
                    fontSize = (24 * scalingFactor).sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // The active account's name wins over the username; with neither, the line is
                // empty rather than hidden.
                Text(
                    text = activeAccountName ?: userInfo?.username ?: "",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = (14 * scalingFactor).sp
                )
            }
            // The weather block is absent until weatherInfo is non-null.
            weatherInfo?.let { weather ->
                // The icon is the weather service's picture; a failed fetch leaves the plain cloud.
                if (weather.icon.startsWith("http")) {
                    AsyncImage(model = weather.icon, contentDescription = null, modifier = Modifier.size((32 * scalingFactor).dp))
                } else {
                    Icon(Icons.Default.Cloud, contentDescription = null, tint = Color.White, modifier = Modifier.size((28 * scalingFactor).dp))
                }
                Text(
                    text = "${weather.temp}°C  ${weather.city}",
                    color = Color.White,
                    fontSize = (14 * scalingFactor).sp,
                    modifier = Modifier.padding(horizontal = (12 * scalingFactor).dp)
                )
            }
            // The badge is drawn in the Box over the button's top-right corner, shifted 8 scaled
            // dp outward on each axis; it disappears once unreadCount is zero.
            Box {
                // Opening the panel also reports the notifications as seen to the view model.
                DashboardButton(stringResource(R.string.notifications), Icons.Default.Notifications, scalingFactor, onClick = {
                    showNotifications.value = true
                    viewModel.markNotificationsAsSeen()
                })
                if (unreadCount > 0) {
                    Text(
                        text = unreadCount.toString(),
                        color = Color.White,
                        fontSize = (11 * scalingFactor).sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = (8 * scalingFactor).dp, y = (-8 * scalingFactor).dp)
                            .background(BadgeRed, CircleShape)
                            .padding(horizontal = (6 * scalingFactor).dp)
                    )
                }
            }
            Spacer(Modifier.width((12 * scalingFactor).dp))
            // A refresh while one runs would start a second sync beside it.
            DashboardButton(stringResource(R.string.btn_refresh), Icons.Default.Refresh, scalingFactor, onClick = {
                if (!isSyncing) viewModel.fullSync()
            })
        }

        // The three update states name the section being synced. ERROR shows the view model's
        // error text, and the line is hidden when that text is null. Any other state shows the
        // wait text while isSyncing is true and nothing otherwise.
        val syncText = when (syncState) {
            SyncState.UPDATING_LIVE -> stringResource(R.string.updating_live_tv)
            SyncState.UPDATING_VOD -> stringResource(R.string.updating_movies)
            SyncState.UPDATING_SERIES -> stringResource(R.string.updating_series)
            SyncState.ERROR -> error
            else -> if (isSyncing) stringResource(R.string.please_wait) else null
        }
        Row(horizontalArrangement = Arrangement.spacedBy((16 * scalingFactor).dp)) {
            Text(
                text = stringResource(R.string.last_update) + ":",
                color = Color.White.copy(alpha = 0.5f),
                fontSize = (13 * scalingFactor).sp
            )
            // Each section pairs its title with its own timestamp, so the live TV title is
            // followed by the timeAgo text for lastUpdateLive; a zero timestamp shows "---".
            listOf(R.string.live_tv to lastUpdateLive, R.string.movies to lastUpdateVod, R.string.series to lastUpdateSeries)
                .forEach { (title, timestamp) ->
                    Text(
                        text = stringResource(title) + " " + timeAgo(context, timestamp, now),
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = (13 * scalingFactor).sp
                    )
                }
            syncText?.let {
                Text(
                    text = it,
                    color = if (syncState == SyncState.ERROR) BadgeRed else BrandBlue,
                    fontSize = (13 * scalingFactor).sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Each pair is a list of cards and its row height in unscaled dp. weight(1f) splits each
        // row evenly: three wide cards above and four narrower ones below.
        listOf(mainSections to 150, otherSections to 90).forEach { (sections, height) ->
            Row(horizontalArrangement = Arrangement.spacedBy((16 * scalingFactor).dp)) {
                // Every card records its route when it gains focus, and the LaunchedEffect above
                // reads that route on the next visit; onClick only navigates.
                sections.forEach { section ->
                    DashboardCard(
                        section = section,
                        scalingFactor = scalingFactor,
                        modifier = Modifier
                            .weight(1f)
                            .height((height * scalingFactor).dp)
                            .focusRequester(focusRequesters.getValue(section.route))
                            .onFocusChanged { if (it.isFocused) viewModel.lastDashboardCardSelected = section.route },
                        onClick = { onNavigate(section.route) }
                    )
                }
            }
        }
    }

    /**
     * The dialogs sit outside the Column, so they take no part in its layout; each opens its own
     * dialog window.
     */
    if (showNotifications.value) {
        NotificationsDialog(notifications, scalingFactor) { showNotifications.value = false }
    }
    /**
     * The date comes from formatExpiry on the same expDate that isExpiryNear checked, so it is
     * shown as day/month/year.
     */
    if (showExpiryDialog.value) {
        DashboardDialog(
            title = stringResource(R.string.subscription_expiry_title),
            text = stringResource(R.string.subscription_expiry_desc) + "\n\n" +
                stringResource(R.string.expiry_date_label) + ": " + formatExpiry(userInfo?.expDate),
            scalingFactor = scalingFactor,
            onDismiss = { showExpiryDialog.value = false }
        ) { firstFocus ->
            DashboardButton(
                stringResource(R.string.ok), null, scalingFactor,
                modifier = Modifier.focusRequester(firstFocus),
                onKey = DashboardExpiryKeyHandler(showExpiryDialog),
                onClick = { showExpiryDialog.value = false }
            )
        }
    }
    /**
     * Yes gets the first focus, so a plain confirm press leaves the app.
     */
    if (showExitDialog.value) {
        DashboardDialog(
            title = stringResource(R.string.exit_confirm_title),
            text = stringResource(R.string.exit_confirm_desc),
            scalingFactor = scalingFactor,
            onDismiss = { showExitDialog.value = false }
        ) { firstFocus ->
            DashboardButton(
                stringResource(R.string.yes), null, scalingFactor,
                modifier = Modifier.focusRequester(firstFocus),
                onKey = DashboardExitKeyHandler(activity),
                onClick = { activity?.finishAndRemoveTask() }
            )
            // Closing through No and closing through onDismiss both just clear the flag, leaving
            // the screen as it was.
            DashboardButton(stringResource(R.string.no), null, scalingFactor, onClick = { showExitDialog.value = false })
        }
    }
}

/**
 * Focus is read from the clickable's own interaction source. With indication set to null, the
 * change of colour and border is the only focus cue: 2 dp white when focused, 1 dp faint
 * otherwise.
 */
@Composable
private fun DashboardCard(section: DashboardSection, scalingFactor: Float, modifier: Modifier, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape((16 * scalingFactor).dp)
    Column(
        modifier = modifier
            .clip(shape)
            .background(if (focused) BrandBlue.copy(alpha = 0.45f) else GlassBg)
            .border(if (focused) 2.dp else 1.dp, if (focused) Color.White else GlassBorder, shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(section.icon, contentDescription = null, tint = Color.White, modifier = Modifier.size((36 * scalingFactor).dp))
        Spacer(Modifier.height((8 * scalingFactor).dp))
        Text(
            text = stringResource(section.title),
            color = Color.White,
            fontSize = (16 * scalingFactor).sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/** A focusable button; onKey sees the keys before the click does. */
@Composable
private fun DashboardButton(
    text: String,
    icon: ImageVector?,
    scalingFactor: Float,
    modifier: Modifier = Modifier,
    onKey: (KeyEvent) -> Boolean = { false },
    onClick: () -> Unit
) {
    // Same focus scheme as DashboardCard with a smaller radius; the default onKey returns false,
    // so every key goes on to the click handling.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape((10 * scalingFactor).dp)
    Row(
        modifier = modifier
            .clip(shape)
            .background(if (focused) BrandBlue else GlassBg)
            .border(1.dp, if (focused) Color.White else GlassBorder, shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .onKeyEvent(onKey)
            .padding(horizontal = (14 * scalingFactor).dp, vertical = (8 * scalingFactor).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dialog buttons pass a null icon and show text only.
        icon?.let {
            Icon(it, contentDescription = null, tint = Color.White, modifier = Modifier.size((18 * scalingFactor).dp))
            Spacer(Modifier.width((6 * scalingFactor).dp))
        }
        Text(text = text, color = Color.White, fontSize = (14 * scalingFactor).sp, fontWeight = FontWeight.Medium)
    }
}

/** A dialog with a title, an optional text and a row of buttons; the first button gets the focus. */
@Composable
private fun DashboardDialog(
    title: String,
    text: String?,
    scalingFactor: Float,
    onDismiss: () -> Unit,
    buttons: @Composable (FocusRequester) -> Unit
) {
    // Callers must attach firstFocus to one of their buttons. The delayed request runs once when
    // the dialog enters the composition and is dropped silently if nothing carries the requester.
    val firstFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { requestFocusAfterDelay(firstFocus) }
    // onDismiss runs on Back or on a tap outside; each caller just clears its flag there.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape((16 * scalingFactor).dp))
                .background(Color(0xFF16213E))
                .border(1.dp, GlassBorder, RoundedCornerShape((16 * scalingFactor).dp))
                .padding((24 * scalingFactor).dp),
            verticalArrangement = Arrangement.spacedBy((16 * scalingFactor).dp)
        ) {
            Text(text = title, color = Color.White, fontSize = (20 * scalingFactor).sp, fontWeight = FontWeight.Bold)
            // A null text, as in the notifications dialog, leaves only the title above the
            // buttons.
            text?.let { Text(text = it, color = Color.White.copy(alpha = 0.8f), fontSize = (15 * scalingFactor).sp) }
            Row(horizontalArrangement = Arrangement.spacedBy((12 * scalingFactor).dp)) { buttons(firstFocus) }
        }
    }
}

/** The announcements, newest as the panel sends them; the rows take the focus so that the list scrolls. */
@Composable
private fun NotificationsDialog(notifications: List<Notification>, scalingFactor: Float, onDismiss: () -> Unit) {
    // The Close button takes the first focus, not the list; the rows above it are reached by
    // D-pad.
    DashboardDialog(stringResource(R.string.notifications), null, scalingFactor, onDismiss) { firstFocus ->
        Column(verticalArrangement = Arrangement.spacedBy((12 * scalingFactor).dp)) {
            // Capped at 320 scaled dp, so a long list scrolls inside the dialog instead of pushing
            // Close off-screen.
            LazyColumn(
                modifier = Modifier.heightIn(max = (320 * scalingFactor).dp),
                verticalArrangement = Arrangement.spacedBy((8 * scalingFactor).dp)
            ) {
                // The key lambda casts each item to Notification and reads its id; the
                // content-type object returns null for each item.
                items(
                    count = notifications.size,
                    key = NotificationListKeyFunction({ (it as Notification).id }, notifications),
                    contentType = NotificationListContentTypeFunction(NotificationListNoContentType, notifications)
                ) { index ->
                    NotificationRow(notifications[index], scalingFactor)
                }
            }
            DashboardButton(
                stringResource(R.string.close), null, scalingFactor,
                modifier = Modifier.focusRequester(firstFocus),
                onClick = onDismiss
            )
        }
    }
}

/**
 * Focusable but not clickable: the row can take D-pad focus, so the lazy list scrolls it into
 * view, but a press does nothing.
 */
@Composable
private fun NotificationRow(notification: Notification, scalingFactor: Float) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape((10 * scalingFactor).dp))
            .background(if (focused) BrandBlue.copy(alpha = 0.45f) else GlassBg)
            .focusable(interactionSource = interactionSource)
            .padding((12 * scalingFactor).dp)
    ) {
        Text(text = notification.title, color = Color.White, fontSize = (15 * scalingFactor).sp, fontWeight = FontWeight.Bold)
        // The date is shown as the string it arrives in, with no parsing.
        Text(text = notification.date, color = Color.White.copy(alpha = 0.5f), fontSize = (12 * scalingFactor).sp)
        Text(text = notification.content, color = Color.White.copy(alpha = 0.8f), fontSize = (14 * scalingFactor).sp)
    }
}

/** The expiry comes in seconds since the epoch; none, 0 or -1 is no end. */
private fun isExpiryNear(expDate: String?): Boolean {
    // Non-numeric, zero and negative values all return false, so a missing end never triggers the
    // warning.
    val expiry = expDate?.toLongOrNull()?.takeIf { it > 0 } ?: return false
    // Seconds become milliseconds before the subtraction. With the end 3 days away the gap is 259
    // 200 000 ms, below the 604 800 000 ms of seven days, so the result is true. An end already
    // past gives a negative gap and is also true.
    return expiry * 1000 - System.currentTimeMillis() < EXPIRY_WARNING_DAYS * 24 * 60 * 60 * 1000L
}

/**
 * Uses the device locale but a fixed day/month/year pattern; text that is not a number gives
 * "---".
 */
private fun formatExpiry(expDate: String?): String =
    expDate?.toLongOrNull()?.let { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(it * 1000)) } ?: "---"

/** "5 dakika önce" and the like; a section never updated shows "---". */
private fun timeAgo(context: Context, timestamp: Long, now: Long): String {
    // Zero or a negative timestamp means the section was never updated.
    if (timestamp <= 0L) return "---"
    // A timestamp ahead of now clamps to 0 seconds instead of giving a negative count.
    val seconds = maxOf(0L, (now - timestamp) / 1000)
    // Tiers by whole units, rounding down: 150 s gives 150/60 = 2 minutes, 7200 s gives 2 hours
    // and 90 000 s gives 1 day.
    val (count, one, many) = when {
        seconds < 60 -> Triple(seconds, R.string.seconds_ago_one, R.string.seconds_ago)
        seconds < 3600 -> Triple(seconds / 60, R.string.minutes_ago_one, R.string.minutes_ago)
        seconds < 86400 -> Triple(seconds / 3600, R.string.hours_ago_one, R.string.hours_ago)
        else -> Triple(seconds / 86400, R.string.days_ago_one, R.string.days_ago)
    }
    // A count of exactly 1 uses the singular string alone. Any other count, 0 included, is put
    // before the plural string, as in "2 " followed by the minutes text.
    return if (count == 1L) context.getString(one) else "$count ${context.getString(many)}"
}
