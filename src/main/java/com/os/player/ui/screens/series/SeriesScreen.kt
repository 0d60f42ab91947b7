/*
 * Thin extension accessors over Compose state holders: each getter returns the current value and
 * each setter assigns a new one through the state object, so Compose can observe the reads and
 * writes.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.os.player.data.models.Category
import com.os.player.data.models.Series

// Accessors for the remembered state values of the series screen. Each one reads or writes
// a single value (flag, text, series, selection or number) held in a compose state object.
internal fun MutableState<Boolean>.flag7() = value

/**
 * The parameter shadows the property, so the explicit this is what makes the assignment reach the
 * state rather than the argument.
 */
internal fun MutableState<Boolean>.flag8(value: Boolean) { this.value = value }

internal fun MutableState<String>.text10() = value

/**
 * The stored type is nullable, so callers get null when no series is held.
 */
internal fun MutableState<Series?>.series13() = value

internal fun MutableState<Series?>.series16() = value

private fun MutableState<Boolean>.flag19() = value

private fun MutableState<Boolean>.flag20(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.flag22() = value

private fun MutableState<Boolean>.flag23(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.flag32() = value

private fun MutableState<Boolean>.flag33(value: Boolean) { this.value = value }

internal fun MutableState<SeriesEditSubMode>.subMode35() = value

private fun MutableState<Boolean>.flag38() = value

private fun MutableState<Boolean>.flag39(value: Boolean) { this.value = value }

/**
 * The value is a read-only Set, so any change has to assign a whole new set.
 */
internal fun MutableState<Set<String>>.ids44() = value

internal fun MutableState<Set<String>>.ids47() = value

private fun MutableState<String>.name51() = value

internal fun MutableState<List<Category>>.categories54() = value

/**
 * MutableIntState exposes intValue, which reads the number without boxing it as an Int.
 */
internal fun MutableIntState.intValue57() = intValue

internal fun MutableState<Boolean>.flag60() = value

internal fun MutableState<Boolean>.flag61(value: Boolean) { this.value = value }

private fun MutableState<String>.text63() = value

internal fun MutableState<String>.text78() = value

internal fun MutableState<String>.text81() = value

/**
 * MutableLongState reads through longValue, which likewise avoids boxing.
 */
internal fun MutableLongState.longValue84() = longValue

internal fun MutableState<Boolean>.flag87() = value

internal fun MutableState<Boolean>.flag88(value: Boolean) { this.value = value }

internal fun MutableState<String>.text90() = value

internal fun MutableState<String>.text93() = value

internal fun MutableIntState.intValue96() = intValue

internal fun MutableState<Boolean>.flag99() = value

internal fun MutableState<Boolean>.flag100(value: Boolean) { this.value = value }

internal fun MutableState<SeriesDetailMode>.detailMode102() = value

/**
 * Null means no number is stored, and callers have to handle that case.
 */
internal fun MutableState<Int?>.number105() = value
