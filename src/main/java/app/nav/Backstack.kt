package app.nav

/** The main screen's backstack (simple-stack; a stand-in in stubs/). */
typealias Backstack = com.zhuinden.simplestack.Backstack
