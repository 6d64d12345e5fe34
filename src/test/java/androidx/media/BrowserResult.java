package androidx.media;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test stand-in for a media browser client: receives what the service sends for one request. */
public final class BrowserResult<T> extends MediaBrowserServiceCompat.Result<T> {
    private final CountDownLatch sent = new CountDownLatch(1);
    private T value;

    public BrowserResult() {
        super("test");
    }

    @Override
    void onResultSent(T result) {
        value = result;
        sent.countDown();
    }

    /** The answer, waiting up to 15 seconds for it. */
    public T get() throws InterruptedException {
        if (!sent.await(15, TimeUnit.SECONDS)) throw new AssertionError("no answer");
        return value;
    }
}
