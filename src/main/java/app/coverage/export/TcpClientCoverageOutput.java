/*
 * Connects out to a coverage receiver over TCP and serves that connection on a daemon thread.
 * start reads "address", where null means the loopback address under Socket's contract, and
 * "port", which defaults to 6300. It then connects, wires a writer and reader into a
 * CoverageSession and runs readLoop on the thread. flush sends the current data and an end marker
 * only while the session is open and its socket unclosed. shutdown closes the socket, which ends
 * readLoop, and then waits for the thread.
 */
package app.coverage.export;

import app.coverage.protocol.ProtocolReader;
import app.coverage.protocol.ProtocolWriter;
import app.coverage.protocol.SessionConfig;
import app.coverage.protocol.SessionHandler;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

public final class TcpClientCoverageOutput implements CoverageOutput {

    public CoverageSession session;

    public Thread thread;

    @Override
    public void start(final SessionConfig config, final SessionHandler listener) throws IOException {
        final HashMap<String, String> options = config.options;

        String address = options.get("address");
        if (address == null) {
            address = null;
        }

        String val = options.get("port");
        final int port;
        if (val != null) {
            // A non-numeric port makes start throw NumberFormatException before any connection is
            // made.
            port = Integer.parseInt(val);
        } else {
            port = 6300;
        }

        final Socket socket = new Socket(address, port);

        session = new CoverageSession(socket, listener);
        session.writer = new ProtocolWriter(socket.getOutputStream());
        session.reader = new ProtocolReader(socket.getInputStream());
        session.reader.session = session;
        session.open = true;

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    session.readLoop();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.setName(TcpClientCoverageOutput.class.getName());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void flush() throws IOException {
        if (!session.open || session.socket.isClosed()) {
            return;
        }
        session.sendEnd(true, false);
    }

    @Override
    public void shutdown() throws IOException, InterruptedException {
        session.closeSocket();
        thread.join();
    }
}
