package com.netflix.nfgsdk.internal.e

import com.netflix.cl.model.Event

/**
 * An event the game sends to the client log itself, with its own type and context.
 */
data class ClientEvent(val clientEventType: String?, val clientEventContext: String?) : Event()
