/*
 * Immutable wrapper that holds one Track2 reference and relies on Object's identity equality.
 */
package app.event;

import app.media.Track2;

public final class TrackHolder { public final Track2 track; public TrackHolder(Track2 t) {track=t;}}
