// Stand-in for firebase-common's FirebaseApp (not in this build): the one default app, by name only; there is no Firebase backend.
package com.google.firebase;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final FirebaseApp DEFAULT = new FirebaseApp(DEFAULT_APP_NAME);

    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    /** The default app. */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public String getName() {
        return name;
    }
}
