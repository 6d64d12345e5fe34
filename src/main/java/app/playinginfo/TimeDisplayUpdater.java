/*
 * Runs the playing-info time refresh as a self-rescheduling chain posted to the main thread. Each
 * run reads the playback position from the music service into the presenter's counter. It then
 * pushes the position, elapsed text, remaining text and duration to the presenter's view and posts
 * a fresh updater 250 ms later. The chain continues only while the presenter reports tracking, so
 * the first run after tracking stops returns without posting. The arg value is non-zero on every
 * self-posted run and marks that run as scheduled.
 */
package app.playinginfo;

import app.event.SeekPosition;
import app.helpers.MainThreadHandler;
import app.text.SpanBuilder;
import app.ui.base.BasePresenter;
import app.util.AppUtils;

import prirelor.gmmp.playback.service.MusicService;

import layout.Collator;

import android.text.SpannableStringBuilder;

import java.util.ArrayDeque;

/**
 * Runnable that dispatches on kind. Kind 0 refreshes the time display of a PlayingInfoPresenter
 * and reposts itself. Any other kind (a library class's step) does nothing.
 */
public final class TimeDisplayUpdater implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    /**
     * Parameter order is (arg, kind, target), unlike the field order; self-posted updaters pass
     * 250 as arg and 0 as kind.
     */
    public TimeDisplayUpdater(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int arg = this.arg;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                PlayingInfoPresenter playingInfoPresenter = (PlayingInfoPresenter) target;
                if (!playingInfoPresenter.isTracking()) {
                    return;
                }
                MusicService musicService = BasePresenter.getMusicService();
                // Negative service positions are clamped to 0, and with no service the previous
                // counter is kept and shown again.
                playingInfoPresenter.counter = musicService != null ? Math.max(musicService.getCurrentPosition(), 0) : playingInfoPresenter.counter;
                if (arg != 0) {
                    int current = playingInfoPresenter.counter;
                    // On a scheduled run, a position under 250 ms while SeekPosition reports 2
                    // skips this update entirely and retries 250 ms later.
                    if (current < 250 && SeekPosition.getPosition() == 2) {
                        MainThreadHandler.postDelayedOnMain(new TimeDisplayUpdater(250, 0, playingInfoPresenter), 250L);
                        return;
                    }
                }
                int position = playingInfoPresenter.counter;
                boolean scheduled = arg != 0;
                PlayingInfoView playingInfoView = playingInfoPresenter.getView();
                playingInfoView.setPosition(position, scheduled);
                SpannableStringBuilder elapsed = new SpannableStringBuilder();
                ArrayDeque elapsedSpans = new ArrayDeque();
                ArrayDeque elapsedSizes = new ArrayDeque();
                ArrayDeque elapsedColors = new ArrayDeque();
                // Integer division truncates, so 61999 ms shows as 61 seconds.
                elapsed.append(AppUtils.formatDuration(position / 1000));
                while (!elapsedSpans.isEmpty()) {
                    SpanBuilder.SpanEntry spanEntry = (SpanBuilder.SpanEntry) elapsedSpans.removeLast();
                    // Each queued span is closed at the current end of the text with flag 17
                    // (Spanned.SPAN_INCLUSIVE_EXCLUSIVE), and closing a size or colour span pops
                    // its matching stack.
                    elapsed.setSpan(spanEntry.span, spanEntry.start, elapsed.length(), 17);
                    String spanKind = spanEntry.kind;
                    if (spanKind.equals("RelativeSizeSpan")) {
                        elapsedSizes.pop();
                    } else if (spanKind.equals("ForegroundColorSpan")) {
                        elapsedColors.pop();
                    }
                }
                playingInfoView.setElapsedTime(elapsed);
                SpannableStringBuilder remaining = new SpannableStringBuilder();
                ArrayDeque remainingSpans = new ArrayDeque();
                ArrayDeque remainingSizes = new ArrayDeque();
                ArrayDeque remainingColors = new ArrayDeque();
                // The track length in seconds; it also goes to setDuration below.
                int lengthSeconds = playingInfoPresenter.getTrackLengthSeconds();
                if (playingInfoPresenter.getStateHolder().isRunning()) {
                    // While running, remaining time counts down from the length: 200 s with
                    // position 61500 ms leaves 138500 ms, shown as minus 138 s, and a position
                    // past the end shows a minus sign before zero. When not running, the full
                    // length is shown with no sign.
                    remaining.append(Collator.concat("-", AppUtils.formatDuration(Math.max((lengthSeconds * 1000) - position, 0) / 1000)));
                } else {
                    remaining.append(AppUtils.formatDuration(lengthSeconds));
                }
                while (!remainingSpans.isEmpty()) {
                    SpanBuilder.SpanEntry spanEntry2 = (SpanBuilder.SpanEntry) remainingSpans.removeLast();
                    remaining.setSpan(spanEntry2.span, spanEntry2.start, remaining.length(), 17);
                    String spanKind2 = spanEntry2.kind;
                    if (spanKind2.equals("RelativeSizeSpan")) {
                        remainingSizes.pop();
                    } else if (spanKind2.equals("ForegroundColorSpan")) {
                        remainingColors.pop();
                    }
                }
                playingInfoView.setRemainingTime(remaining);
                playingInfoView.setDuration(lengthSeconds);
                // Keep refreshing every 250 ms while tracking
                MainThreadHandler.postDelayedOnMain(new TimeDisplayUpdater(250, 0, playingInfoPresenter), 250L);
                return;
            default:
                // (Only kind 0 is created; the other kinds belonged to a library class.)
                return;
        }
    }
}
