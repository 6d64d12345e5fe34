/*
 * Callback taking a context and a float. It hands the float, with the stored player and track, to
 * a RatingUpdateTask on the io scheduler, and returns Unit without waiting for the task.
 */
package app.action;

import android.content.Context;

import app.media.Track2;

import io.reactivex.Scheduler;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import io.reactivex.schedulers.Schedulers;

public final class VolumeCallback implements Function2 {
    public final ScanTrackAction player;
    public final Track2 track;

    public VolumeCallback(ScanTrackAction player, Track2 track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Context context = (Context) obj;
        float floatValue = (Float) obj2;
        Scheduler dispatcher = Schedulers.io();
        dispatcher.scheduleDirect(new RatingUpdateTask(this.player, this.track, floatValue));
        return Unit.INSTANCE;
    }
}
