/*
 * Implements CrashReporter as a singleton that builds a CrashReporterConfig from the context's
 * package and app version and keeps it in config for getConfig. init, through buildConfig, must
 * run before getConfig, because config is lateinit and reading it earlier throws. Four key chars
 * set during object initialization feed restoreString, which leaveBreadcrumb uses to produce the
 * parameter name handed to the null check, while logged exceptions are dropped.
 */
package com.netflix.mediaclient.service.c

import android.content.Context
import android.view.ViewConfiguration
import com.a.c.VolleyError
import com.netflix.android.api.common.CrashReporterConfig
import kotlin.jvm.internal.Intrinsics

object CrashReporterSetup : CrashReporter {
    private lateinit var config: CrashReporterConfig
    /**
     * isAllowedPackage needs an exact match on the full package name against this list.
     */
    private val packageNames: List<String> = listOf("com.netflix.starfire")
    /**
     * The four key chars start as zero and initKeys fills them from init, before any restoreString
     * call can read them.
     */
    private var requestKey: Char = '\u0000'
    private var authKey: Char = '\u0000'
    private var requestResourceKey: Char = '\u0000'
    private var jsonKey: Char = '\u0000'

    init {
        initKeys()
    }

    private fun getProjectId(context: Context): String {
        // Allowed and other packages both get an empty project id
        return if (isAllowedPackage(context)) "" else ""
    }

    private fun isAllowedPackage(context: Context): Boolean {
        val packageName = context.packageName
        return packageNames.contains(packageName)
    }

    // Decodes the chars pairwise with the key chars and keeps the first len chars
    private fun restoreString(s: String, len: Int): String {
        val cs: CharArray = s.toCharArray()
        // The loop index is the shared static VolleyError.JSONException, so the whole decode holds
        // the VolleyError.NetworkError lock to keep concurrent callers from moving each other's
        // index.
        synchronized(VolleyError.NetworkError) {
            val cs1 = CharArray(cs.size)
            VolleyError.JSONException = 0

            val cs2 = CharArray(2)
            // s must have even length because each pass reads the chars at the index and the index
            // plus one, then advances by two.
            while (VolleyError.JSONException < cs.size) {
                cs2[0] = cs[VolleyError.JSONException]
                cs2[1] = cs[VolleyError.JSONException + 1]
                var i1 = 58224
                var i = 0

                // Each pair gets sixteen rounds: the second char loses a mix of the first char and
                // two keys, then the first char loses a mix of the new second char and the other
                // two keys, with i1 going from 58224 to 17721 after the first round.
                while (i < 16) {
                    val c0: Int = cs2.get(0).code
                    val x: Int = (c0 + i1) xor (requestResourceKey.code + (c0 shl 4)) xor (requestKey.code + (c0 ushr 5))
                    // The difference can be negative as an Int, and toChar keeps only its low 16
                    // bits, so the arithmetic wraps within the char range.
                    cs2[1] = (cs2.get(1).code - x).toChar()
                    val c1: Int = cs2.get(1).code
                    val y: Int = (c1 + i1) xor (authKey.code + (c1 shl 4)) xor (jsonKey.code + (c1 ushr 5))
                    cs2[0] = (cs2.get(0).code - y).toChar()
                    ++i
                    i1 -= 40503
                }
                cs1[VolleyError.JSONException] = cs2[0]
                cs1[VolleyError.JSONException + 1] = cs2[1]
                VolleyError.JSONException += 2
            }
            // len chooses how many decoded chars to keep and must not exceed the length of s.
            return String(cs1, 0, len)
        }
    }

    private fun initKeys() {
        requestKey = '\uc610'
        authKey = '\ubc86'
        requestResourceKey = '\u1f7b'
        jsonKey = '\u1922'
    }

    override fun logHandledException(throwable: Throwable) {
        // Throwables are ignored
    }

    override fun getConfig(context: Context): CrashReporterConfig =
        config

    override fun leaveBreadcrumb(jsonObject: String) {
        Intrinsics.checkNotNullParameter(
            jsonObject,
            restoreString("", 0 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern()
        )
    }

    override fun buildConfig(context: Context) {
        config = CrashReporterConfig(
            getProjectId(context),
            com.netflix.nfgsdk.internal.c.CrashReporterSettings.getAppVersion(context)
        )
    }

    override fun init(context: Context) {
        // buildConfig fills config before the read on the next line, which would throw if config
        // were still uninitialized.
        buildConfig(context)
        "init with projectId ${config.projectId}"
    }
}
