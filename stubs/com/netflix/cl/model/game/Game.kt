// Stand-in for the client-logging library's game model: error, error type, app states, engagement.
package com.netflix.cl.model.game

enum class ErrorType { drm, identity }

enum class AppStateType { foregrounded, backgrounded, none }

enum class EngagementType { active, inactive }

data class Error(val name: String?, val code: String?, val details: String?, val cause: Error?)
