package app.config

import app.helpers.LogTagged

/** The program's remote configuration (fetched from the remote config service); its log entries go under this tag. */
object RemoteConfig : LogTagged
