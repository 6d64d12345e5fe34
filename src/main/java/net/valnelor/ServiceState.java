package net.valnelor;

import app.body.BodyBuffer;

/** The reading of a body stream: the task fed by it and the buffer the data goes into. */
public final class ServiceState {
    public StreamSource task;
    public BodyBuffer buffer;
}
