/*
 * Layout that declares the reveal-support contract. Each of its members runs throw null, so every
 * call, whether getter, setter, showReveal or hideReveal, raises a NullPointerException. No reveal
 * state, overlay drawable or scrim color is ever stored or returned.
 */
package app.reveal;

import app.layout.BaseLayout;
import app.revealwidget.RevealSupport;

import android.graphics.drawable.Drawable;

public class RevealView extends BaseLayout implements RevealSupport {
    @Override
    public void setRevealInfo(RevealState revealInfo) {
        throw null;
    }

    @Override
    public RevealState getRevealInfo() {
        throw null;
    }

    public Drawable getCircularRevealOverlayDrawable() {
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        throw null;
    }

    @Override
    public final void hideReveal() {
        throw null;
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(int i) {
        throw null;
    }

    @Override
    public final void showReveal() {
        throw null;
    }
}
