package prirelor.gmmp.core;

/**
 * A screen that keeps the equalizer's service connection for its fragments.
 */
public interface EqualizerHost {
    EqualizerController getEqualizerController();
}
