/*
 * Builds the login form that adds a user: four labelled input rows (account name, server URL,
 * username, password) and two buttons, all sized by a shared scaling factor. Each field shows the
 * value collected from a LoginViewModel flow and sends every edit back through that view model's
 * update function, so typing only takes effect once the flow emits the new value. The add button
 * calls login, and a LaunchedEffect watches uiState, invokes onLoginSuccess on Success and then
 * asks the view model to reset. The private composables share one pattern: a
 * MutableInteractionSource handed to clickable reports focus, which drives border color, icon tint
 * or a scale animation.
 */
package com.os.player.ui.screens.login

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.os.player.R
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.LoginUiState
import com.os.player.ui.viewmodel.LoginViewModel

private val PrimaryBlue = Color(0xFF4A6FA5)
private val BgDark = Color(0xFF0A0A0F)
/**
 * Alpha 0.6 makes the card translucent, so the gradient layers drawn beneath it show through.
 */
private val GlassCardBg = Color(0xFF0F172A).copy(alpha = 0.6f)
private val InputBg = Color(0xFF050507)
private val BorderWhite10 = Color.White.copy(alpha = 0.1f)
private val TextSlate400 = Color(0xFF94A3B8)
private val TextSlate500 = Color(0xFF64748B)

@Composable
fun LoginScreen(
    viewModel: LoginViewModel = hiltViewModel(),
    onLoginSuccess: () -> Unit,
    onNavigateToAccounts: () -> Unit
) {
    // Each collectAsState subscribes for as long as the screen is composed and recomposes readers
    // whenever the flow emits.
    val uiState by viewModel.uiState.collectAsState()
    val serverUrl by viewModel.serverUrl.collectAsState()
    val username by viewModel.username.collectAsState()
    val password by viewModel.password.collectAsState()
    // Flows without an initial value need one for collectAsState, so the account list starts empty
    // until the session manager emits.
    val accounts by viewModel.sessionManager.accounts.collectAsState(initial = emptyList())

    // Keyed on uiState, so the block restarts on every change of state and only acts on Success.
    // If uiState stayed Success, recomposing this screen from scratch would rerun the effect and
    // fire onLoginSuccess again, so resetState is called right after the callback.
    LaunchedEffect(uiState) {
        if (uiState is LoginUiState.Success) {
            onLoginSuccess()
            viewModel.resetState()
        }
    }

    // Read from the current configuration, so a rotation or resize recomposes the card with the
    // new width rule.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp
    val scalingFactor = LocalScalingFactor.current

    // The outer Box paints the base gradient, and Box draws its children in order, so the next
    // full-size Box lays a second gradient on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF16213E),
                        Color(0xFF0F1923),
                        Color(0xFF0A0A0F)
                    )
                )
            )
    ) {
        // This overlay has no content and fills the parent, acting only as a tinted layer beneath
        // the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(BgDark, Color(0xFF0F172A).copy(alpha = 0.2f), BgDark)
                    )
                )
        )

        // Centered Login Card
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = (550 * scalingFactor).dp)
                .fillMaxWidth(if (screenWidthDp < 600.dp) 0.95f else 0.7f)
                .background(GlassCardBg, RoundedCornerShape(12.dp * scalingFactor))
                .border(1.dp, BorderWhite10, RoundedCornerShape(12.dp * scalingFactor))
                .padding(32.dp * scalingFactor)
        ) {
            // Vertical scrolling keeps the buttons reachable when the scaled fields are taller
            // than the card's available height.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp * scalingFactor)
            ) {
                // Collected inside this Column, so an account name edit recomposes only this scope
                // and not the whole screen.
                val accountName by viewModel.accountName.collectAsState()

                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp * scalingFactor),
                    modifier = Modifier
                ) {
                    // The field value comes only from accountName, so if updateAccountName did not
                    // emit the new text the field would appear frozen.
                    GlassInput(
                        label = stringResource(R.string.account_name_label),
                        value = accountName,
                        onValueChange = viewModel::updateAccountName,
                        icon = Icons.Default.Label,
                        placeholder = stringResource(R.string.account_name_placeholder),
                        scalingFactor = scalingFactor
                    )
                    GlassInput(
                        label = stringResource(R.string.server_url_label),
                        value = serverUrl,
                        onValueChange = viewModel::updateServerUrl,
                        icon = Icons.Default.Dns,
                        placeholder = stringResource(R.string.server_url_placeholder),
                        scalingFactor = scalingFactor
                    )
                    GlassInput(
                        label = stringResource(R.string.username_label),
                        value = username,
                        onValueChange = viewModel::updateUsername,
                        icon = Icons.Default.Person,
                        placeholder = stringResource(R.string.username_placeholder),
                        scalingFactor = scalingFactor
                    )
                    // The placeholder is a fixed literal rather than a string resource, and it
                    // only shows while the password is empty.
                    GlassPasswordInput(
                        label = stringResource(R.string.password_label),
                        value = password,
                        onValueChange = viewModel::updatePassword,
                        placeholder = "••••••••",
                        scalingFactor = scalingFactor
                    )
                }

                // uiState is a delegated property, which Kotlin cannot smart-cast, so the message
                // is read through an explicit cast below.
                if (uiState is LoginUiState.Error) {
                    Text(
                        text = (uiState as LoginUiState.Error).message,
                        color = Color.Red,
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = (13 * scalingFactor).sp),
                        textAlign = TextAlign.Center
                    )
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp * scalingFactor),
                    horizontalAlignment = Alignment.Start
                ) {
                    // While uiState is Loading the button shows a spinner and ignores clicks, so
                    // repeated presses cannot start a second login.
                    LoginButton(
                        text = stringResource(R.string.add_user_upper),
                        loading = uiState is LoginUiState.Loading,
                        scalingFactor = scalingFactor,
                        onClick = viewModel::login
                    )

                    // Navigation goes straight to the caller's callback and never touches the view
                    // model, so this button works in every uiState.
                    SecondaryLoginButton(
                        text = stringResource(R.string.user_list_upper),
                        scalingFactor = scalingFactor,
                        onClick = onNavigateToAccounts
                    )
                }
            }
        }
    }
}

/**
 * One labelled, single-line text row: the label takes 35% of the width and the bordered input box
 * takes 65%.
 */
@Composable
private fun GlassInput(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    icon: ImageVector,
    placeholder: String,
    scalingFactor: Float = 1f
) {
    // The source is passed only to the Box's clickable, so isFocused reflects focus on that Box,
    // not on the BasicTextField inside it.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val focusRequester = remember { FocusRequester() }
    
    val borderColor = if (isFocused) PrimaryBlue else BorderWhite10

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp * scalingFactor)
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(0.35f),
            color = TextSlate400,
            fontSize = (12 * scalingFactor).sp,
            fontWeight = FontWeight.Bold
        )
        Box(
            modifier = Modifier
                .weight(0.65f)
                .background(InputBg, RoundedCornerShape(8.dp * scalingFactor))
                .border(
                    width = if (isFocused) 2.dp else 1.6.dp, 
                    color = borderColor, 
                    shape = RoundedCornerShape(8.dp * scalingFactor)
                )
                .clickable(interactionSource = interactionSource, indication = null) { focusRequester.requestFocus() }
                .padding(horizontal = 10.dp * scalingFactor, vertical = (12 * scalingFactor).dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(17.dp * scalingFactor),
                    tint = if (isFocused) PrimaryBlue else TextSlate500
                )
                Spacer(Modifier.width(8.dp * scalingFactor))
                // Controlled field: value is always the caller's string and every edit goes out
                // through onValueChange.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = (14 * scalingFactor).sp
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(PrimaryBlue),
                    decorationBox = { innerTextField ->
                        if (value.isEmpty()) {
                            // Drawn before innerTextField so the cursor sits over the placeholder;
                            // innerTextField must still be called, or neither text nor cursor
                            // would appear.
                            Text(text = placeholder, color = TextSlate500, fontSize = (14 * scalingFactor).sp)
                        }
                        innerTextField()
                    }
                )
            }
        }
    }
}

/**
 * Same layout and focus handling as GlassInput, plus a lock icon, a password keyboard and an eye
 * button that switches between masked and plain text.
 */
@Composable
private fun GlassPasswordInput(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    scalingFactor: Float = 1f
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val focusRequester = remember { FocusRequester() }
    // Visibility is local remembered state, so it starts hidden each time this row enters
    // composition and is never sent to the view model.
    var passwordVisible by remember { mutableStateOf(false) }

    val borderColor = if (isFocused) PrimaryBlue else BorderWhite10

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp * scalingFactor)
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(0.35f),
            color = TextSlate400,
            fontSize = (12 * scalingFactor).sp,
            fontWeight = FontWeight.Bold
        )
        Box(
            modifier = Modifier
                .weight(0.65f)
                .background(InputBg, RoundedCornerShape(8.dp * scalingFactor))
                .border(
                    width = if (isFocused) 2.dp else 1.6.dp, 
                    color = borderColor, 
                    shape = RoundedCornerShape(8.dp * scalingFactor)
                )
                .clickable(interactionSource = interactionSource, indication = null) { focusRequester.requestFocus() }
                .padding(horizontal = 10.dp * scalingFactor, vertical = (12 * scalingFactor).dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(17.dp * scalingFactor),
                    tint = if (isFocused) PrimaryBlue else TextSlate500
                )
                Spacer(Modifier.width(8.dp * scalingFactor))
                // The weight makes the field take only the space left after the icon and the eye
                // button; fillMaxWidth without it would push the button out of the row.
                Box(modifier = Modifier.weight(1f)) {
                    BasicTextField(
                        value = value,
                        onValueChange = onValueChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        textStyle = TextStyle(
                            color = Color.White,
                            fontSize = (14 * scalingFactor).sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordRevealLastTransformation(),
                        cursorBrush = SolidColor(PrimaryBlue),
                        decorationBox = { innerTextField ->
                            if (value.isEmpty()) {
                                Text(text = placeholder, color = TextSlate500, fontSize = (14 * scalingFactor).sp)
                            }
                            innerTextField()
                        }
                    )
                }

                // Eye icon is tinted while it has focus
                var isIconFocused by remember { mutableStateOf(false) }
                // A click only flips passwordVisible; the new transformation and icon follow on
                // the next recomposition.
                IconButton(
                    onClick = { passwordVisible = !passwordVisible }, 
                    modifier = Modifier
                        .size(24.dp * scalingFactor)
                        .onFocusChanged { isIconFocused = it.isFocused }
                ) {
                    Icon(
                        imageVector = if (passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        contentDescription = "Toggle Password",
                        modifier = Modifier.size(17.dp * scalingFactor),
                        tint = if (isIconFocused) PrimaryBlue else TextSlate500
                    )
                }
            }
        }
    }
}

/**
 * The default text is resolved with stringResource, which is allowed because default values of a
 * composable function are evaluated in composable context.
 */
@Composable
private fun LoginButton(text: String = stringResource(R.string.login_upper), loading: Boolean, scalingFactor: Float = 1f, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    // Focus animates the scale from 1.0 to 1.05 over 150 ms and back again on blur; the scale is
    // applied after fillMaxWidth, so the layout size stays the same and only the drawing grows.
    val scale by animateFloatAsState(targetValue = if (isFocused) 1.05f else 1.0f, animationSpec = tween(150), label = "")
    // The two hex literals are Longs, so this calls the Color(Long) constructor with whichever one
    // focus selects.
    val bgColor = Color(if (isFocused) 0xFF1E293B else 0xFF0F172A)
    
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .scale(scale)
            .background(bgColor)
            .clickable(interactionSource = interactionSource, indication = null, enabled = !loading, onClick = onClick)
            .padding(vertical = (12 * scalingFactor).dp),
        contentAlignment = Alignment.Center
    ) {
        // The spinner replaces the label, and the vertical padding keeps the button's height close
        // to the text version.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp * scalingFactor), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(
                text = text,
                color = Color.White,
                fontSize = (11 * scalingFactor).sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
        }
    }
}

/**
 * Outlined variant of LoginButton with the same focus scale animation but no loading state, so it
 * stays clickable at all times.
 */
@Composable
private fun SecondaryLoginButton(text: String, scalingFactor: Float = 1f, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    val scale by animateFloatAsState(targetValue = if (isFocused) 1.05f else 1.0f, animationSpec = tween(150), label = "")
    
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .scale(scale)
            .background(if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent)
            .border(1.dp, if (isFocused) PrimaryBlue else Color.White.copy(alpha = 0.15f), RoundedCornerShape(0.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(vertical = (12 * scalingFactor).dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = (11 * scalingFactor).sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
    }
}
