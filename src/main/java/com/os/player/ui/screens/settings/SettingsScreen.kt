/*
 * Shows the app's settings as a grid of cards, one per SettingSection after the first, and swaps
 * the grid for one section's page when a card is picked. Which page shows is local state in
 * SettingsScreen, and a parental-PIN gate is checked before anything else. Each section reads
 * StateFlows from SettingsViewModel and writes changes back through its setters, while the TMDB
 * section also calls the HomeViewModel. All controls are built from FocusBox, through SettingRow,
 * into option, toggle, button, info and stepper rows. One FocusRequester is handed either to the
 * last opened card or to the open section's content, and an effect moves focus there whenever the
 * page changes.
 */
package com.os.player.ui.screens.settings

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.os.player.R
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.utils.getAutoBaseScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.SettingsViewModel
import java.util.Locale
import kotlin.math.roundToInt

/**
 * BgDark ends the background gradient, BrandBlue marks focus and selection in FocusBox, and
 * GlassBg is the idle fill of both controls and cards.
 */
private val BgDark    = Color(0xFF0A0A0F)
private val BrandBlue = Color(0xFF4A6FA5)
private val GlassBg   = Color.White.copy(alpha = 0.08f)

/** TMDB data languages offered beside the system default (null). */
private val TmdbDataLanguages = listOf("tr", "en", "de", "fr", "es", "ar")

/**
 * The settings: a grid of cards (SettingSection.NONE), each opening its section; Back returns to
 * the grid, then leaves. With "protect settings" on, the parental PIN is asked first: a wrong one is
 * refused, leaving the PIN dialog leaves the screen. [homeViewModel] is the NavHost's, whose
 * TMDB names a data language change clears.
 */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel = hiltViewModel(), homeViewModel: HomeViewModel, onBack: () -> Unit) {
    // Every dp and sp size in this file is a base number multiplied by this factor.
    val scale = LocalScalingFactor.current
    // These two flows drive the lock gate in the when below; the same flows are changed from
    // ParentalSection, so the gate reacts to toggles made on this screen.
    val pin by viewModel.parentalPin.collectAsState()
    val settingsProtected by viewModel.parentalSettingsProtected.collectAsState()
    // Kept with remember only, so it is not saved and starts false again each time this composable
    // enters composition. If the screen was opened without protection, unlocked is still false, so
    // switching protection on in ParentalSection brings up the PIN dialog as soon as the flow
    // reports the change.
    var unlocked by remember { mutableStateOf(false) }
    // NONE means the card grid is showing; lastSection records the card to refocus when coming
    // back to the grid, and starts at GENERAL.
    var section by remember { mutableStateOf(SettingSection.NONE) }
    var lastSection by remember { mutableStateOf(SettingSection.GENERAL) }
    // The handler is active only inside a section, so Back there returns to the grid; on the grid
    // or the PIN dialog it is disabled and Back reaches the outer handler.
    BackHandler(enabled = section != SettingSection.NONE) { section = SettingSection.NONE }

    // drop(1) leaves NONE out only while NONE is the enum's first entry; the cards keep the enum's
    // declaration order. settingCard resolves strings, so the list is rebuilt on each
    // recomposition.
    val cards = SettingSection.entries.drop(1).map { settingCard(it) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF16213E), Color(0xFF0F1923), BgDark)))
            .padding((24 * scale).dp)
    ) {
        // One requester serves both views, and only the branch the when picks attaches it.
        // requestFocus throws while it is not attached, e.g. while pin is null or the PIN dialog
        // shows, which is why the effect below wraps it in runCatching.
        val page = remember { FocusRequester() }
        when {
            // The stored settings are not read yet: nothing shows before the lock is known.
            pin == null -> {}
            // pin is non-null here because the branch above catches null. A correct PIN sets
            // unlocked for this visit, and the dialog's dismiss callback is onBack, which leaves
            // the whole screen.
            settingsProtected && !unlocked -> PinEntryDialog(scale, { unlocked = true }, onBack, pin!!)
            section == SettingSection.NONE -> Page(stringResource(R.string.settings_title), scale, null, onBack) {
                // Cards are laid out four to a row; for example, 11 cards give rows of 4, 4 and 3.
                cards.chunked(4).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy((14 * scale).dp)) {
                        row.forEach { card ->
                            CardItem(card, scale, Modifier.weight(1f).then(
                                if (card.section == lastSection) Modifier.focusRequester(page) else Modifier
                            )) {
                                // lastSection is set before the section opens, so that going back
                                // puts focus on this same card.
                                lastSection = card.section
                                section = card.section
                            }
                        }
                        // Pads a short last row with weighted spacers; a row of 3 gets one spacer,
                        // so its cards keep the width of those in full rows.
                        repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
            else -> Page(cards.first { it.section == section }.title, scale, page, { section = SettingSection.NONE }) {
                // Each section composes its rows straight into Page's scrolling column; only some
                // sections need the view model.
                when (section) {
                    SettingSection.GENERAL -> GeneralSection(viewModel, scale)
                    SettingSection.UI_MODE -> UiModeSection(viewModel, scale)
                    SettingSection.PLAYER -> PlayerSection(scale)
                    SettingSection.DEVICE_INFO -> DeviceInfoSection(viewModel, scale)
                    SettingSection.UPDATE -> UpdateSection(viewModel, scale)
                    SettingSection.SCALING -> ScalingSection(viewModel, scale)
                    SettingSection.PARENTAL_CONTROL -> ParentalSection(viewModel, scale)
                    SettingSection.LANGUAGE -> LanguageSection(scale)
                    SettingSection.TMDB -> TmdbSection(viewModel, homeViewModel, scale)
                    SettingSection.ABOUT -> AboutSection(scale)
                    SettingSection.CLEAR_CACHE -> ClearCacheSection(viewModel, scale)
                    SettingSection.NONE -> {}
                }
            }
        }
        // The grid focuses the card last opened, a section its first control.
        LaunchedEffect(section, pin == null, unlocked) { runCatching { page.requestFocus() } }
    }
}

@Composable
private fun settingCard(section: SettingSection): SettingCard {
    val (icon, texts, accent) = when (section) {
        SettingSection.GENERAL -> Triple(Icons.Default.Settings, R.string.settings_general_title to R.string.settings_general_desc, Color(0xFF4A6FA5))
        SettingSection.UI_MODE -> Triple(Icons.Default.Tv, R.string.ui_mode_title to R.string.ui_mode_desc, Color(0xFF26A69A))
        SettingSection.PLAYER -> Triple(Icons.Default.PlayCircle, R.string.player_title to R.string.player_desc, Color(0xFFEF5350))
        SettingSection.DEVICE_INFO -> Triple(Icons.Default.Info, R.string.device_info_title to R.string.device_info_desc, Color(0xFF42A5F5))
        SettingSection.UPDATE -> Triple(Icons.Default.SystemUpdate, R.string.update_title to R.string.update_desc, Color(0xFF66BB6A))
        SettingSection.SCALING -> Triple(Icons.Default.AspectRatio, R.string.scaling_title to R.string.scaling_desc, Color(0xFFAB47BC))
        SettingSection.PARENTAL_CONTROL -> Triple(Icons.Default.Lock, R.string.parental_control_title to R.string.parental_control_desc, Color(0xFFFFA726))
        SettingSection.LANGUAGE -> Triple(Icons.Default.Language, R.string.app_language_title to R.string.app_language_desc, Color(0xFF29B6F6))
        SettingSection.TMDB -> Triple(Icons.Default.Movie, R.string.settings_tmdb_title to R.string.settings_tmdb_desc, Color(0xFF01B4E4))
        SettingSection.ABOUT -> Triple(Icons.Default.Description, R.string.about_title to R.string.about_desc, Color(0xFF8D6E63))
        else -> Triple(Icons.Default.CleaningServices, R.string.settings_clear_cache_title to R.string.settings_clear_cache_desc, Color(0xFFEC407A))
    }
    // The strings are resolved during composition, so the card text follows the current
    // configuration's locale.
    return SettingCard(section, icon, stringResource(texts.first), stringResource(texts.second), accent)
}

/** A page under a title with a back button; [focus], if given, goes to the content's first control. */
@Composable
private fun Page(title: String, scale: Float, focus: FocusRequester?, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The header row and the content column are siblings, so the back arrow stays in place while
    // only the content scrolls.
    Column(verticalArrangement = Arrangement.spacedBy((12 * scale).dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back arrow is a FocusBox like every other control, with its own focus highlight
            // and no ripple.
            FocusBox(scale, Modifier, { Modifier.clickable(it, null, onClick = onBack) }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), tint = Color.White, modifier = Modifier.size((18 * scale).dp))
            }
            Spacer(Modifier.width((16 * scale).dp))
            Text(title, color = Color.White, fontSize = (24 * scale).sp, fontWeight = FontWeight.ExtraBold)
        }
        // The focus requester sits on this Column, which is not focusable itself, so requestFocus
        // moves focus to its first focusable child. It is placed before verticalScroll so it wraps
        // the whole scrolled content.
        Column(
            modifier = (focus?.let { Modifier.focusRequester(it) } ?: Modifier).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy((10 * scale).dp),
            content = content
        )
    }
}

/** The rounded surface of every control: blue while focused, tinted while [selected]. */
@Composable
private fun FocusBox(
    scale: Float,
    modifier: Modifier,
    action: (MutableInteractionSource) -> Modifier,
    selected: Boolean = false,
    content: @Composable RowScope.() -> Unit
) {
    // The box owns its interaction source and hands it to action, so the clickable, selectable or
    // toggleable that action builds reports focus to this source. When action ignores it, as the
    // stepper's outer row does, the box never shows focus.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape((10 * scale).dp)
    Row(
        modifier = modifier
            .clip(shape)
            .background(if (focused) BrandBlue else if (selected) BrandBlue.copy(alpha = 0.30f) else GlassBg)
            .border(1.dp, if (selected) BrandBlue else Color.White.copy(alpha = 0.12f), shape)
            .then(action(source))
            .padding(horizontal = (16 * scale).dp, vertical = (10 * scale).dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}

/** A full-width row: title, optional description, then [trailing]. */
@Composable
private fun SettingRow(
    title: String,
    scale: Float,
    desc: String? = null,
    selected: Boolean = false,
    action: (MutableInteractionSource) -> Modifier = { Modifier.focusable(interactionSource = it) },
    trailing: @Composable RowScope.() -> Unit = {}
) = FocusBox(scale, Modifier.fillMaxWidth(), action, selected) {
    // The weighted text column pushes trailing to the far end of the row.
    Column(Modifier.weight(1f)) {
        Text(title, color = Color.White, fontSize = (16 * scale).sp, fontWeight = FontWeight.SemiBold)
        desc?.let { Text(it, color = SubText, fontSize = (13 * scale).sp) }
    }
    // With the default action, rows that do nothing, such as InfoRow and the About lines, are
    // still focusable, so the D-pad can step through them and scroll the page.
    trailing()
}

/**
 * Selection both sets the semantics of selectable and tints the box; onSelect fires on every
 * click, even when the row is already selected.
 */
@Composable
private fun OptionRow(title: String, desc: String?, selected: Boolean, scale: Float, onSelect: () -> Unit) =
    SettingRow(title, scale, desc, selected, { Modifier.selectable(selected, it, null, onClick = onSelect) })

/**
 * The whole row is one toggleable focus stop and the Switch only displays the state.
 */
@Composable
private fun ToggleRow(title: String, desc: String?, checked: Boolean, scale: Float, onToggle: (Boolean) -> Unit) =
    SettingRow(title, scale, desc, action = { Modifier.toggleable(checked, it, null, onValueChange = onToggle) }) {
        // A null onCheckedChange leaves the Switch non-interactive, so clicks go to the row and no
        // second focus stop appears.
        Switch(checked = checked, onCheckedChange = null)
    }

/**
 * A plain clickable row with no trailing content.
 */
@Composable
private fun ButtonRow(title: String, scale: Float, onClick: () -> Unit) =
    SettingRow(title, scale, action = { Modifier.clickable(it, null, onClick = onClick) })

/**
 * The value is drawn as the trailing text on the right.
 */
@Composable
private fun InfoRow(label: String, value: String, scale: Float) = SettingRow(label, scale) {
    Text(value, color = Color.White, fontSize = (15 * scale).sp)
}

/** A value with − and + buttons; [onStep] gets -1 or 1. */
@Composable
private fun StepperRow(title: String, value: String, scale: Float, onStep: (Int) -> Unit) =
    SettingRow(title, scale, action = { Modifier }) {
        // The outer row's action adds no focus modifier, so only the − and + boxes are focus
        // stops, each calling onStep with its own sign.
        FocusBox(scale, Modifier, { Modifier.clickable(it, null) { onStep(-1) } }) { Text("−", color = Color.White, fontSize = (18 * scale).sp) }
        // A fixed width keeps the two buttons from moving as the number of digits changes.
        Text(value, Modifier.width((64 * scale).dp), color = Color.White, fontSize = (16 * scale).sp, textAlign = TextAlign.Center)
        FocusBox(scale, Modifier, { Modifier.clickable(it, null) { onStep(1) } }) { Text("+", color = Color.White, fontSize = (18 * scale).sp) }
    }

@Composable
private fun CardItem(card: SettingCard, scale: Float, modifier: Modifier, onClick: () -> Unit) {
    // Focus paints the card's own accent instead of BrandBlue, and clicks go through the same
    // source that reports focus.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape((14 * scale).dp)
    Column(
        modifier = modifier
            .height((124 * scale).dp)
            .clip(shape)
            .background(if (focused) card.accent.copy(alpha = 0.35f) else GlassBg)
            .border(if (focused) 2.dp else 1.dp, if (focused) card.accent else Color.White.copy(alpha = 0.12f), shape)
            .clickable(source, null, onClick = onClick)
            .padding((14 * scale).dp)
    ) {
        Icon(card.icon, null, tint = card.accent, modifier = Modifier.size((28 * scale).dp))
        Spacer(Modifier.height((10 * scale).dp))
        // Titles are cut to one line and subtitles to two, so that every card keeps the fixed
        // height.
        Text(card.title, color = Color.White, fontSize = (16 * scale).sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text(card.subtitle, color = SubText, fontSize = (12 * scale).sp, maxLines = 2)
    }
}

@Composable
private fun GeneralSection(viewModel: SettingsViewModel, scale: Float) {
    val added by viewModel.recentlyAddedLimit.collectAsState()
    val watched by viewModel.recentlyWatchedLimit.collectAsState()
    // Each press moves the limit by 5 and never goes below 5: 10 minus 5 gives 5, and 5 minus 5
    // gives 0, which is raised back to 5. No upper limit is set here.
    StepperRow(stringResource(R.string.recently_added), "$added", scale) { viewModel.saveRecentlyAddedLimit((added + 5 * it).coerceAtLeast(5)) }
    StepperRow(stringResource(R.string.recently_watched), "$watched", scale) { viewModel.saveRecentlyWatchedLimit((watched + 5 * it).coerceAtLeast(5)) }
}

@Composable
private fun UiModeSection(viewModel: SettingsViewModel, scale: Float) {
    // The selected row is the one whose number equals the stored mode.
    val mode by viewModel.uiMode.collectAsState()
    // 0 is the TV layout, 1 the mobile one (SessionManager's default follows the device).
    OptionRow(stringResource(R.string.settings_ui_mode_tv), stringResource(R.string.settings_ui_mode_tv_desc), mode == 0, scale) { viewModel.setUiMode(0) }
    OptionRow(stringResource(R.string.settings_ui_mode_mobile), stringResource(R.string.settings_ui_mode_mobile_desc), mode == 1, scale) { viewModel.setUiMode(1) }
}

@Composable
private fun ScalingSection(viewModel: SettingsViewModel, scale: Float) {
    val factor by viewModel.scalingFactor.collectAsState()
    // The automatic factor for the current configuration becomes the starting value when switching
    // to manual, so the size doesn't jump at the switch.
    val auto = getAutoBaseScalingFactor(LocalConfiguration.current)
    // null is automatic; the stored factor reaches every screen through MainActivity at once.
    OptionRow(stringResource(R.string.settings_mode_auto), null, factor == null, scale) { viewModel.setScalingFactor(null) }
    // Picking manual while it is already manual changes nothing.
    OptionRow(stringResource(R.string.settings_mode_manual), null, factor != null, scale) { if (factor == null) viewModel.setScalingFactor(auto) }
    factor?.let { current ->
        StepperRow(stringResource(R.string.settings_scaling_desc), String.format(Locale.US, "%.1f", current), scale) {
            // The value is rounded to tenths before stepping by 0.1 and kept between 0.5 and 2.
            // For example, 1.25 with + gives 12.5, which rounds to 13, then 14, then 1.4; 2.0 with
            // + gives 2.1, which is held at 2.0.
            viewModel.setScalingFactor((((current * 10).roundToInt() + it) / 10f).coerceIn(0.5f, 2f))
        }
    }
}

@Composable
private fun ParentalSection(viewModel: SettingsViewModel, scale: Float) {
    // The toggles write straight to the view model; the row states follow the flows, not local
    // state.
    val editProtected by viewModel.parentalEditProtected.collectAsState()
    val settingsProtected by viewModel.parentalSettingsProtected.collectAsState()
    // Kept with remember only, so the setup dialog closes if the section leaves composition.
    var showPinSetup by remember { mutableStateOf(false) }
    ButtonRow(stringResource(R.string.settings_parental_change_pin), scale) { showPinSetup = true }
    ToggleRow(stringResource(R.string.settings_parental_edit_mode), stringResource(R.string.settings_parental_edit_mode_desc), editProtected, scale) {
        viewModel.setParentalEditProtected(it)
    }
    ToggleRow(stringResource(R.string.settings_parental_settings_mode), stringResource(R.string.settings_parental_settings_mode_desc), settingsProtected, scale) {
        viewModel.setParentalSettingsProtected(it)
    }
    if (showPinSetup) {
        // Completing the dialog saves the new PIN and closes it; cancelling closes it without
        // saving.
        PinSetupDialog(scale, { pin ->
            viewModel.setParentalPin(pin)
            showPinSetup = false
        }, { showPinSetup = false })
    }
}

@Composable
private fun TmdbSection(viewModel: SettingsViewModel, homeViewModel: HomeViewModel, scale: Float) {
    // Turning TMDB off leaves the language rows shown and selectable.
    val enabled by viewModel.tmdbEnabled.collectAsState()
    val language by viewModel.tmdbDataLanguage.collectAsState()
    // The language list starts with null, shown as the system default, then the fixed codes in
    // order.
    ToggleRow(stringResource(R.string.settings_tmdb_title), stringResource(R.string.settings_tmdb_desc), enabled, scale) { viewModel.setTmdbEnabled(it) }
    (listOf(null) + TmdbDataLanguages).forEach { code ->
        val name = code?.let { Locale(it).run { getDisplayLanguage(this).replaceFirstChar { c -> c.titlecase(this) } } }
        // Codes are named in their own language, titlecased with that locale, so "fr" reads
        // "Français". The selected row is the one equal to the stored code, null included.
        OptionRow(name ?: stringResource(R.string.system_default), null, language == code, scale) {
            viewModel.setTmdbDataLanguage(code)
            // Names cleaned in the old language go, as the view model drops them when it sees the change.
            homeViewModel.clearCleanNameCache()
        }
    }
}

/** Nothing stores an app language: the system's is the one in use. */
@Composable
private fun LanguageSection(scale: Float) =
    OptionRow(stringResource(R.string.system_default), stringResource(R.string.language_selection_info), true, scale) {}

/** Videos play in the app's own player; no external player is wired. */
@Composable
private fun PlayerSection(scale: Float) {
    // This row is always shown as selected, and selecting it does nothing.
    OptionRow(stringResource(R.string.settings_player_internal), stringResource(R.string.settings_player_internal_desc), true, scale) {}
    // Trailing text stands where a switch would go, and the row is focusable but has no action.
    SettingRow(stringResource(R.string.settings_player_external), scale, stringResource(R.string.settings_player_external_desc)) {
        Text(stringResource(R.string.player_disable), color = SubText, fontSize = (15 * scale).sp)
    }
}

@Composable
private fun DeviceInfoSection(viewModel: SettingsViewModel, scale: Float) {
    // "active" and "demo" are the panel's statuses that let the device in; any other is shown as given.
    val status = when (val panelStatus = viewModel.deviceStatus.collectAsState().value) {
        "active" -> stringResource(R.string.settings_status_active)
        // A missing status is shown the same way as demo.
        null, "demo" -> stringResource(R.string.settings_status_demo)
        else -> panelStatus
    }
    // Each pair becomes one InfoRow, in this order; the flow values are collected here, while the
    // model and Android version come from the platform's Build fields.
    listOf(
        R.string.settings_mac_device_id to viewModel.deviceId.collectAsState().value,
        R.string.settings_device_key to viewModel.deviceKey.collectAsState().value,
        R.string.settings_status_label to status,
        R.string.settings_expiration_date to "${viewModel.deviceDaysLeft.collectAsState().value}",
        R.string.settings_device_model to Build.MODEL,
        R.string.settings_android_version to Build.VERSION.RELEASE,
        R.string.settings_current_version_format to viewModel.currentVersion.collectAsState().value
    ).forEach { (label, value) -> InfoRow(stringResource(label), value, scale) }
}

@Composable
private fun UpdateSection(viewModel: SettingsViewModel, scale: Float) {
    // Negative progress means no download is running; 0 to 100 is the download percentage.
    val checking by viewModel.isCheckingUpdate.collectAsState()
    val message by viewModel.updateMessage.collectAsState()
    val apk by viewModel.latestApkInfo.collectAsState()
    val progress by viewModel.downloadProgress.collectAsState()
    InfoRow(stringResource(R.string.settings_current_version_format), viewModel.currentVersion.collectAsState().value, scale)
    // A press during a running check is ignored, so only one check starts at a time.
    ButtonRow(stringResource(R.string.settings_check_updates), scale) { if (!checking) viewModel.checkForUpdates() }
    // The checking notice shows only when no download bar is showing.
    if (checking && progress < 0) Text(stringResource(R.string.update_checking), color = SubText, fontSize = (14 * scale).sp)
    message?.let { Text(it, color = Color.White, fontSize = (15 * scale).sp) }
    // The update button appears only when the latest APK info carries a download URL; presses
    // during a download are ignored.
    apk?.downloadUrl?.let { url ->
        ButtonRow("${stringResource(R.string.settings_update_btn)} (v${apk?.version})", scale) { if (progress < 0) viewModel.downloadAndInstall(url) }
    }
    // The percentage is scaled to the indicator's range of 0 to 1, so 45 gives 0.45.
    if (progress >= 0) {
        LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth(), color = BrandBlue)
    }
}

@Composable
private fun ClearCacheSection(viewModel: SettingsViewModel, scale: Float) {
    // clearSelectedCaches' order: live, movie, series recents, then live, movie, series favourites.
    val chosen = remember { mutableStateListOf(false, false, false, false, false, false) }
    // Index j * 3 + i keeps that order: i picks live, movie or series and j picks recents or
    // favourites, so Series · Favorites is 5, the sixth argument. Rows are shown grouped by part,
    // so Live · Recently watched (0) is followed by Live · Favorites (3).
    listOf(R.string.live_tv, R.string.movies, R.string.series).forEachIndexed { i, part ->
        listOf(R.string.recently_watched, R.string.favorites).forEachIndexed { j, list ->
            ToggleRow("${stringResource(part)} · ${stringResource(list)}", null, chosen[j * 3 + i], scale) { chosen[j * 3 + i] = it }
        }
    }
    // The button works even with nothing chosen; it then passes six false flags.
    ButtonRow(stringResource(R.string.settings_clear_cache_title), scale) {
        // The flags go positionally in index order, and the lambda passed last clears every toggle
        // when the view model calls it.
        viewModel.clearSelectedCaches(chosen[0], chosen[1], chosen[2], chosen[3], chosen[4], chosen[5]) {
            chosen.indices.forEach { chosen[it] = false }
        }
    }
}

@Composable
private fun AboutSection(scale: Float) {
    // A header row with the app's description, followed by one row per text.
    SettingRow(stringResource(R.string.about_personal_player), scale, stringResource(R.string.about_desc))
    // Each text is its own focusable row, so the D-pad scrolls through them one by one in this
    // order.
    listOf(
        R.string.about_intro_1, R.string.about_intro_2, R.string.about_bullet_1, R.string.about_bullet_2,
        R.string.about_bullet_3, R.string.about_legal_use, R.string.about_tmdb_attribution, R.string.about_developers_label,
        R.string.about_contact_label, R.string.about_privacy_label, R.string.about_terms_label
    ).forEach { SettingRow(stringResource(it), scale) }
}
