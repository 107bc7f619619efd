// Stand-in for the SDK's client-logging library (served by no registry). It keeps the contexts
// (the newest of each kind) and the sessions, and writes each event with them as one line to the
// sink given to start(). Events wait in a batch until it is full, flush() runs, or a sink starts.
package com.netflix.cl

import com.netflix.cl.model.CLContext
import com.netflix.cl.model.Event
import com.netflix.cl.model.Session

fun interface LogSink {
    fun write(line: String)
}

object Logger {
    private const val BATCH = 20
    private val contexts = LinkedHashMap<Class<*>, CLContext>()
    private val sessions = LinkedHashMap<Long, Session>()
    private val pending = ArrayList<String>()
    private var sink: LogSink? = null
    private var nextSessionId = 1L

    @Synchronized
    fun start(sink: LogSink) {
        this.sink = sink
        flush()
    }

    /** Writes what waits, then drops the sink and the contexts; later events wait for the next start. */
    @Synchronized
    fun stop() {
        flush()
        sink = null
        contexts.clear()
    }

    @Synchronized
    fun addContext(context: CLContext) {
        contexts[context.javaClass] = context
    }

    @Synchronized
    fun startSession(session: Session): Long? {
        val id = nextSessionId++
        sessions[id] = session
        return id
    }

    @Synchronized
    fun logEvent(event: Event) {
        pending.add("$event contexts=${contexts.values} sessions=$sessions")
        if (pending.size >= BATCH) flush()
    }

    @Synchronized
    fun flush() {
        val s = sink ?: return
        pending.forEach(s::write)
        pending.clear()
    }
}
