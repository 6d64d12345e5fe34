// Stand-in for StateBundle (com.zhuinden:state-bundle, not served): a parcelable key-value bundle
// of the members the backstack code calls, kept in a platform Bundle.
package com.zhuinden.statebundle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Keeps every value in a platform Bundle and parcels only that Bundle, read back with this class's
 * loader. A nested StateBundle is stored as a parcelable value, so getBundle gives null for a
 * missing key or a key holding another type.
 */
public class StateBundle implements Parcelable {
    private final Bundle values;

    public StateBundle() {
        this(new Bundle());
    }

    private StateBundle(Bundle values) {
        this.values = values;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return values.getInt(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        values.putBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.getBoolean(key, defaultValue);
    }

    public void putParcelable(String key, Parcelable value) {
        values.putParcelable(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(String key) {
        return (T) values.getParcelable(key);
    }

    public void putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        values.putParcelableArrayList(key, value);
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        return values.getParcelableArrayList(key);
    }

    /** A nested bundle is stored as a parcelable value. */
    public void putBundle(String key, StateBundle value) {
        values.putParcelable(key, value);
    }

    public StateBundle getBundle(String key) {
        Parcelable value = values.getParcelable(key);
        return value instanceof StateBundle ? (StateBundle) value : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Creator<StateBundle> CREATOR = new Creator<StateBundle>() {
        @Override
        public StateBundle createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle(StateBundle.class.getClassLoader());
            return new StateBundle(bundle != null ? bundle : new Bundle());
        }

        @Override
        public StateBundle[] newArray(int size) {
            return new StateBundle[size];
        }
    };
}
