// Stand-in for the client-logging library's helpers: turns a throwable into a logged error.
package com.netflix.cl.util

import com.netflix.cl.model.game.Error

object ExtCLUtils {
    @JvmStatic
    fun toError(errorType: String, message: String?, throwable: Throwable?): Error =
        Error(errorType, throwable?.javaClass?.name, message ?: throwable?.message, null)
}
