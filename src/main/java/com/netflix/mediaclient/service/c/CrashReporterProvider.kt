/*
 * Every call to get returns the CrashReporterSetup object as the CrashReporter.
 */
package com.netflix.mediaclient.service.c

/** Gives the crash reporter, always the same one. */
class CrashReporterProvider {
    companion object {
        fun get(): CrashReporter = CrashReporterSetup
    }
}
