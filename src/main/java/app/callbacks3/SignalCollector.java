/*
 * Declares two entry points for gathering signals, one taking a string key and one without it,
 * each also receiving a config, a field mapper and a RequestState.
 */
package app.callbacks3;

import common.RequestState;

import app.helpers.GenericFieldMapper;

import config.SignalConfig;

import android.content.Context;

public interface SignalCollector {
    void collectSignals(Context context, String str, SignalConfig signalConfig, GenericFieldMapper genericFieldMapper, RequestState requestState);

    void collectSignalsWithoutKey(Context context, SignalConfig signalConfig, GenericFieldMapper genericFieldMapper, RequestState requestState);
}
