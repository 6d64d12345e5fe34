package app.body;

/** A stream of body data (of an HTTP response): its charset, and a callback fed as data arrives. */
public interface BodyStream {
    /** The charset named by the stream, or null. */
    String getCharset();

    /** The callback that gets each chunk of data. */
    void setCallback(Object callback);

    /** Starts reading; task is told when the stream ends. */
    void start(Object task);

    void close();
}
