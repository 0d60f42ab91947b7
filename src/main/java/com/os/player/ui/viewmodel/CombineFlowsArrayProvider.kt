package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.Flow

/**
 * Array factory for Flow.combine: creates an empty array sized to the number of flows.
 */
class CombineFlowsArrayProvider(
    private val flows: Array<Flow<*>>
) : Function0<Array<Any?>> {
    /**
     * One null slot per flow, so indexes line up with the flows array.
     */
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
