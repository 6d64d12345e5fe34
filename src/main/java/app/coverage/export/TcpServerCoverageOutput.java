/*
 * Listens for coverage clients on a daemon thread, serving one at a time and keeping the latest
 * connection in session. start binds to the "address" option and the "port" option, which defaults
 * to 6300, with a backlog of 1. "*" means all interfaces and a missing address means loopback. The
 * thread accepts, wires up and serves clients in turn until the server socket closes. flush writes
 * only to a live, open session. shutdown closes the server socket so accept fails and the loop
 * ends, then closes the current client and joins the thread.
 */
package app.coverage.export;

import app.coverage.protocol.ProtocolReader;
import app.coverage.protocol.ProtocolWriter;
import app.coverage.protocol.SessionConfig;
import app.coverage.protocol.SessionHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

public final class TcpServerCoverageOutput implements CoverageOutput {

    public ServerSocket serverSocket;

    public Thread thread;

    public CoverageSession session;

    @Override
    public void start(SessionConfig config, final SessionHandler handler) throws IOException {
        final HashMap<String, String> options = config.options;
        String value = options.get("address");
        if (value == null) {
            value = null;
        }

        InetAddress address;
        if (!"*".equals(value)) {
            address = InetAddress.getByName(value);
        } else {
            address = null;
        }

        value = options.get("port");
        int port;
        if (value != null) {
            port = Integer.parseInt(value);
        } else {
            port = 6300;
        }

        serverSocket = new ServerSocket(port, 1, address);
        this.thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        // Assigning session under the server socket's lock pairs with shutdown.
                        // shutdown closes the server socket first, which releases a blocked
                        // accept, and then takes this lock to close the session last assigned
                        // here.
                        synchronized (serverSocket) {
                            session = new CoverageSession(serverSocket.accept(), handler);
                        }

                        CoverageSession connection = session;
                        connection.writer = new ProtocolWriter(connection.socket.getOutputStream());
                        connection.reader = new ProtocolReader(connection.socket.getInputStream());
                        connection.reader.session = connection;
                        connection.open = true;
                        session.readLoop();
                    } catch (IOException e) {
                        // Once shutdown has closed the server socket, this exception is expected
                        // and stays silent. Other failures are printed, and the loop accepts the
                        // next client.
                        if (!serverSocket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        this.thread.setName(TcpServerCoverageOutput.class.getName());
        this.thread.setDaemon(true);
        this.thread.start();
    }

    @Override
    public void flush() throws IOException {
        CoverageSession current = this.session;
        if (current != null) {
            if (current.open && !current.socket.isClosed()) {
                current.sendEnd(true, false);
                return;
            }
        }

    }

    @Override
    public void shutdown() throws IOException, InterruptedException {
        serverSocket.close();
        synchronized(serverSocket) {
            CoverageSession current = this.session;
            if(current != null) {
                current.closeSocket();
            }
        }
        thread.join();
    }
}
