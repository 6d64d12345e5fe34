package effectitems

import app.settings.items.SettingItem

/** The limiter's attack time, as the item a seek bar change is reported against. */
object LimiterAttackItem : SettingItem(true) {
    override fun getTitle(): String = "attack"
}

/** The limiter's release time, as the item a seek bar change is reported against. */
object LimiterReleaseItem : SettingItem(true) {
    override fun getTitle(): String = "release"
}
