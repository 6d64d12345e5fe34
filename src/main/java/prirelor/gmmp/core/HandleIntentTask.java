/*
 * Passes an intent the service was started with to the service's intent handling, as a runnable
 * task.
 */
package prirelor.gmmp.core;

import android.content.Intent;

/**
 * Handles an intent the service was started with.
 */
public class HandleIntentTask implements Runnable {
    private final MusicService service;
    private final Intent intent;

    public HandleIntentTask(MusicService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        service.handleIntent(intent);
    }
}
