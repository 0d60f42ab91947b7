/*
 * Creates the per-flow value array that the movie combine fills in.
 */
package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.Flow

internal class VodStreamsArrayFactory(private val flows: Array<Flow<*>>) : Function0<Array<Any?>> {
    override fun invoke(): Array<Any?> {
        return arrayOfNulls(flows.size)
    }
}
