package iostreams

import java.util.logging.Logger

/** The logger of the socket streams (timeouts that fail to close their socket are logged here). */
object SocketLogs {
    @JvmField
    val logger: Logger = Logger.getLogger("okio.Okio")
}
