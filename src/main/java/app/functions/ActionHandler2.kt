/*
 * A single class whose behaviour is chosen by the kind code given at construction, and whose
 * target is cast to whatever that behaviour needs. It can act as an Rx Consumer that updates an
 * activity's task description, a TextView hint colour or a playlist editor's list. As an Rx
 * Function it collects installed lyrics apps and a track's tags, and as a Merger it writes flag
 * records to a BinaryOutput. Callers must pair each kind with the matching target type, or the
 * casts throw ClassCastException.
 */
package app.functions

import android.app.Activity
import android.app.ActivityManager
import android.content.pm.PackageManager
import android.content.res.Configuration.UI_MODE_TYPE_NORMAL
import android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
import android.content.res.Configuration.UI_MODE_TYPE_UNDEFINED
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.viewmodel.BaseAdViewModel
import app.compat.TaskDescriptionHelper
import app.compat.MiscUtilsKt.opaqueColor
import app.compat.MiscUtilsKt.uiModeManager
import app.smartplaylist.ConfigElement
import app.device.OutputMode
import app.dispatch2.FabShowAction
import app.encoder.Encoder
import app.event.TrackDao
import app.io.BinaryOutput
import app.json.DeviceInfo
import util.JsonUtils
import app.records.Merger
import app.records.Record
import app.fennonia.SmartPlaylistEditor
import app.support.ErrorLogger
import app.tags.AudioTagCache
import app.ui.base.PresenterActivity
import app.writer.WriteContext
import app.writer.WriteTarget
import prirelor.gmmp.ui.shared.view.scrollfab.ScrollFabBehavior
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import lyrics.LyricsApp
import lyrics.LyricsApps
import org.json.JSONException
import org.json.JSONObject

open class ActionHandler2(val target: Any, val kind: Int) : Consumer<Any>, Encoder, Function<Any, Any>, Merger {

    /**
     * Wraps the stream in a BinaryOutput, writes a fixed one-byte and two-char header right away,
     * and uses kind 6, so merge can then append records after that header.
     */
    constructor(stream: OutputStream) : this(BinaryOutput(stream).apply {
        writeByte(1)
        writeChar(49344)
        writeChar(4103)
    }, 6)

    /**
     * Writes nothing unless at least one flag is set; otherwise it writes exactly one record (tag
     * byte 17, id, UTF name, flag count, packed flags) and returns.
     */
    override fun merge(record: Record) {
        val w = target as BinaryOutput
        val flags = record.flags
        var i = 0
        // The loop only searches for the first true flag; once one is found, the whole flag array
        // is written and the method returns.
        while (true) {
            if (i >= flags.size) return
            if (!flags[i]) {
                ++i
                continue
            }

            try {
                w.writeByte(17)
                w.writeLong(record.id)
                w.writeUTF(record.name)
                w.writeLength(flags.size)

                // Flags are packed eight per byte, the first flag in the lowest bit
                var pattern = 0
                var bits = 0
                for (n in flags) {
                    if (n) pattern = pattern or (1 shl bits)
                    if (++bits == 8) {
                        w.writeByte(pattern)
                        pattern = 0
                        bits = 0
                    }
                }
                // Flushes the last partial byte, so the byte count is the flag count divided by
                // eight, rounded up.
                if (bits > 0) w.writeByte(pattern)
                return
            } catch (e: IOException) {
                ErrorLogger.handle(e)
                throw e
            }

        }
    }

    override fun accept(obj: Any) {
        var bitmap: Bitmap?
        when (kind) {
            // Kind 0: the value is a colour, used to set the recent-tasks entry of the target's
            // activity; if the context is not an Activity, nothing happens.
            0 -> {
                val color = obj as Int
                val activity = (target as Aesthetic).context() as? Activity
                        ?: return
                // From API 28 the description can take the icon resource id directly, so no bitmap
                // has to be built.
                if (Build.VERSION.SDK_INT >= 28) {
                    val title = activity.title as String
                    val icon = activity.applicationInfo.icon
                    activity.setTaskDescription(TaskDescriptionHelper.createTaskDescription(icon, opaqueColor(color), title))
                    return
                } else if (Build.VERSION.SDK_INT >= 26) {
                    val packageManager = activity.packageManager
                    val packageName = activity.packageName
                    try {
                        val icon = packageManager.getApplicationIcon(packageName)
                        // A plain bitmap icon is used as it is; an adaptive icon is flattened by
                        // drawing its background and then its foreground into an ARGB bitmap at
                        // the drawable's intrinsic size.
                        if (icon is BitmapDrawable) {
                            bitmap = icon.bitmap
                        } else if (icon is AdaptiveIconDrawable) {
                            val background = icon.background
                            val foreground = icon.foreground
                            val drawable = LayerDrawable(arrayOf(background, foreground))
                            bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                            val canvas = Canvas(bitmap)
                            drawable.setBounds(0, 0, canvas.width, canvas.height)
                            drawable.draw(canvas)
                        } else bitmap = null

                    } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
                        nameNotFoundException.message
                        // With an unknown package or another drawable type, the bitmap stays null
                        // and the task description is left unchanged.
                        bitmap = null
                    }

                } else {
                    // Below API 26 the icon is cast straight to BitmapDrawable.
                    bitmap = (activity.applicationInfo
                            .loadIcon(activity.packageManager) as BitmapDrawable).bitmap
                }
                if (bitmap == null) return
                val title = activity.title as String
                activity.setTaskDescription(ActivityManager.TaskDescription(title, bitmap, opaqueColor(color)))

            }
            // Kind 1: sets the hint colour of the target TextView from any Number.
            1 -> {
                val intValue = (obj as Number).toInt()
                (target as TextView).setHintTextColor(intValue)
            }
            else -> {
                // Remaining kinds: submits the list to the playlist editor's view, but only while
                // that view exists.
                val items = obj as MutableList<ConfigElement>
                val playlistEditor = target as SmartPlaylistEditor

                val view = playlistEditor.view
                if (view != null) {

                    // A non-empty list sets the FAB behaviour's suppressHide to false, and an
                    // empty list sets it to true; if any link in the handler, FAB or behaviour
                    // chain is missing, nothing is changed.
                    if (items.size > 0) {
                        val adsAction = playlistEditor.findHandler(BaseAdViewModel::class, FabShowAction::class)
                        val fabBehavior = (adsAction?.fabHost?.getFab()?.layoutParams as? CoordinatorLayout.LayoutParams)
                                ?.behavior as? ScrollFabBehavior
                        fabBehavior?.suppressHide = false
                    } else {
                        val adsAction = playlistEditor.findHandler(BaseAdViewModel::class, FabShowAction::class)
                        val fabBehavior = (adsAction?.fabHost?.getFab()?.layoutParams as? CoordinatorLayout.LayoutParams)
                                ?.behavior as? ScrollFabBehavior
                        fabBehavior?.suppressHide = true
                    }

                    view.submitItems(items)
                }
            }
        }
    }

    /**
     * Keeps the lyrics apps that report themselves installed for the target activity's application
     * context, looks up the cached tag for the track's path, and returns both as a Pair of tag and
     * app list.
     */
    override fun apply(t: Any): Any {
        val w = t as TrackDao

        val apps = LyricsApps.apps
        val result = ArrayList<LyricsApp>()
        for (app in apps) {
            if (app.checkInstalled((target as PresenterActivity<*>).applicationContext)) {
                result.add(app)
            }
        }

        val tags = AudioTagCache.getTag(w.path)

        return Pair(tags, result)
    }

    /**
     * The result depends only on the UI mode: only a television mode type takes
     * DeviceInfo.outputMode, and every other mode, including an unavailable UiModeManager, gives
     * UNKNOWN.
     */
    fun createDeviceInfo(view: View): JSONObject {
        val json = JsonUtils.createObject(0, 0, 0, 0)

        val mode = uiModeManager?.currentModeType
        val uiModeName = when {
            mode == UI_MODE_TYPE_UNDEFINED -> OutputMode.UNKNOWN
            mode == UI_MODE_TYPE_NORMAL -> OutputMode.UNKNOWN
            mode == UI_MODE_TYPE_TELEVISION -> DeviceInfo.outputMode
            else -> OutputMode.UNKNOWN
        }

        // True only when the mode is television and DeviceInfo.outputMode is itself TELEVISION.
        val noOutputDevice = uiModeName == OutputMode.TELEVISION

        // If put throws, the exception is dropped and the object is returned without the key.
        try {
            json.put("noOutputDevice", noOutputDevice)
        } catch (exception: JSONException) {
        }

        return json
    }

    /**
     * Hands the target, cast to WriteTarget, to the given writer.
     */
    override fun writeTo(context: WriteContext, writer: WriteTarget) = writer.accept(target as WriteTarget)
}
