package app.work

import optional.Preference

/** A details screen's state whose layout (list or grid) follows a stored style setting. */
interface ViewStateHost {
    /** The stored layout style (2: grid). */
    fun layoutStylePreference(): Preference<Int>
}
