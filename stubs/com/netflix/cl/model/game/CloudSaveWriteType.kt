// Stand-in for the client-logging library's cloud-save write kinds (the one the SDK part logs).
package com.netflix.cl.model.game

enum class CloudSaveWriteType { deleteSlot }
