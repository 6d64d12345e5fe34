package app.fennonia

import app.smartplaylist.ConfigElement

/** The rule's id within the editor (ConfigElement keeps it as its value). */
var ConfigElement.id: Long
    get() = value
    set(id) {
        value = id
    }
