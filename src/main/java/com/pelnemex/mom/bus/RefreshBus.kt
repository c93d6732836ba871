/*
 * A single shared bus object typed to carry RefreshEvent instances.
 */
package com.pelnemex.mom.bus

import com.garvefen.core.bus.BaseBus
import com.pelnemex.mom.event.RefreshEvent

object RefreshBus: BaseBus<RefreshEvent>()
