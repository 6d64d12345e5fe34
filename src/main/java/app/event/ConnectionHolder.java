/*
 * Immutable wrapper that holds one Album in a field named connection.
 */
package app.event;

import data.model.Album;

public final class ConnectionHolder {
    public final Album connection;
    public ConnectionHolder(Album c) {
        connection=c;
    }
}
