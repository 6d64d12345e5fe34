/*
 * Base for audio effects that share one MulticastSubject. It is exposed both as the completion
 * subject and as the CompletableSource from getDisposableView, and release completes it.
 */
package audio.effects;

import android.content.Context;

import app.rx.subjects.MulticastSubject;

import effect.AudioEffectControl;

import io.reactivex.rxjava3.core.CompletableSource;

public abstract class EffectBase implements AudioEffectControl {
    public final MulticastSubject disposables = new MulticastSubject();

    @Override
    public final CompletableSource getDisposableView() {
        return getCompletionSubject();
    }

    public void release(Context context) {
        disposables.onComplete();
    }

    @Override
    public final MulticastSubject getCompletionSubject() {
        return this.disposables;
    }
}
