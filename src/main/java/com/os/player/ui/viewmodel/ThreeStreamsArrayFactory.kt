package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.Flow

/**
 * Factory for a combine in HomeViewModel: returns an array with one slot per combined flow.
 */
internal class ThreeStreamsArrayFactory(private val flows: Array<Flow<*>>) : Function0<Array<Any?>> {
    /**
     * The array is sized from the flows array, so the slot count always matches the flow count.
     */
    override fun invoke(): Array<Any?> {
        return arrayOfNulls(flows.size)
    }
}
