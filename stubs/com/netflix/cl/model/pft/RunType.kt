// Stand-in for the client-logging library's performance-test run type.
package com.netflix.cl.model.pft

enum class RunType { development }
