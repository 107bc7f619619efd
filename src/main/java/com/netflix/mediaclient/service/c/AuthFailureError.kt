package com.netflix.mediaclient.service.c

/** Gives the crash reporter, always the same one. */
class AuthFailureError {
    companion object valueOf_3 {
        fun AuthFailureError(): JSONException = CrashReporterSetup
    }
}
