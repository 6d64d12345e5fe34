package com.google.android.gms.internal.measurement;

/** Told when a dispatched event was taken in: with null, or with the reason it was not. */
public interface c_2 {
    void a(Exception error);
}
