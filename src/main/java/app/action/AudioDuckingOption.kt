/*
 * Raises the device's stream volume one step when built with enabled true and lowers it otherwise,
 * and reports a matching menu title string resource as its selected index.
 */
package app.action

import android.content.Context
import android.media.AudioManager
import android.os.Build
import app.actions.ResourceUtils
import app.helpers.LogTagged
import app.media3.MediaActions
import app.menu2.SelectionSource
import app.events.EventSubscriber
import app.util2.DataUtils
import prirelor.gmmp.R

class AudioDuckingOption(private val context: Context, private val enabled: Boolean) :
    MediaAction,
    SelectionSource,
    LogTagged,
    EventSubscriber {

  override fun execute() {
    val direction: Int

    if (enabled) {
      direction = AudioManager.ADJUST_RAISE
    } else {
      direction = AudioManager.ADJUST_LOWER
    }

    val audioManager: AudioManager

    // From API 23 the typed getSystemService lookup is used. Older releases look the service up by
    // the name MediaActions gives for the class and cast the result.
    if (ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.M)) {
      audioManager = context.getSystemService(AudioManager::class.java)
    } else {
      val serviceName = MediaActions.systemServiceName(AudioManager::class.java)
      audioManager = context.getSystemService(serviceName) as AudioManager
    }

    DataUtils.adjustStreamVolume(audioManager, direction)
  }

  override fun getSelectedIndex(): Int {
    val titleResId: Int

    if (enabled) {
      titleResId = R.string.menu_enable_audio_ducking
    } else {
      titleResId = R.string.menu_disable_audio_ducking
    }

    return titleResId
  }
}
