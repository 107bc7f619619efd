// Stand-in for the client-logging library's game contexts (called members only).
package com.netflix.cl.model.context.game

import com.netflix.cl.model.CLContext
import com.netflix.cl.model.game.EngagementType

data class EngagementState(val engagement: EngagementType) : CLContext()

data class GameAppVersion(val version: String?) : CLContext()

data class GameSdkVersion(val version: String) : CLContext()

data class GameTextLocale(val locale: String) : CLContext()
