/*
 * Holds one socket connection that carries coverage protocol traffic, together with its handler,
 * writer and reader. The writer and reader must be assigned, and open set true, before readLoop or
 * sendEnd is used. readLoop drains incoming messages until the reader reports no more, then closes
 * the socket in a finally block.
 */
package app.coverage.export;


import app.coverage.protocol.ProtocolReader;
import app.coverage.protocol.ProtocolWriter;
import app.coverage.protocol.SessionHandler;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public final class CoverageSession {

    public final Socket socket;

    public final SessionHandler listener;

    public ProtocolWriter writer;

    public ProtocolReader reader;

    public boolean open;

    public CoverageSession(final Socket socket, final SessionHandler listener) {
        this.socket = socket;
        this.listener = listener;
        open = false;
    }

    public final void readLoop() throws IOException {
        try {
            while (reader.readNext()) {
            }
        } catch (final SocketException e) {
            if (!socket.isClosed()) {
                throw e;
            }
        } finally {
            closeSocket();
        }
    }

    public final void closeSocket() throws IOException {
        if (!socket.isClosed()) {
            socket.close();
        }
    }

    public final void sendEnd(final boolean data, final boolean reset) throws IOException {
        if (data) {
            listener.write(writer, writer, reset);
        } else if (reset) {
            listener.end();
        }
        writer.out.writeByte((byte) ' ');
    }

}
