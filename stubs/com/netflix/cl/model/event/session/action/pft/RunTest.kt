// Stand-in for the client-logging library's performance-test session.
package com.netflix.cl.model.event.session.action.pft

import com.netflix.cl.model.Session
import com.netflix.cl.model.pft.RunType

data class RunTest(
    val build: String?, val device: String?, val runType: RunType, val runId: String,
    val scenario: String, val label: String?, val parent: String?
) : Session()
