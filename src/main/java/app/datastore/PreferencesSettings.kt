package app.datastore

/**
 * A preferences store by name: its data lives in files/datastore/<name>.preferences_pb.
 */
class PreferencesSettings(val name: String)
