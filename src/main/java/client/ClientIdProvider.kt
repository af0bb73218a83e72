package client

import java.util.UUID

/**
 * The id is random per process, so it changes each time the app starts.
 */
object ClientIdProvider {
    private val clientId = UUID.randomUUID().toString()

    /** The client id of this run of the app, made when it is first asked for. */
    fun getClientId(): String = clientId
}
