// Stand-in for the client-logging library's base types: an event, a context, a session.
package com.netflix.cl.model

abstract class Event

abstract class CLContext

abstract class Session
