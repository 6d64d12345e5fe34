/*
 * Provides a crossfade for newly loaded drawables, an HTTP fetch whose body is parsed as JSON, and
 * static helpers for cancelling WorkManager work with its dependents, feature lookup, text
 * reading, smart-playlist rule parsing and media scan requests. fetchResults chains a string body
 * reader into a JSON parser whose result reaches the listener through a ResultForwarder. The scan
 * helpers each build a fresh ScanSettings and send it with a mode string.
 */
package app.media2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import app.collections.ArrayCollections
import app.collections.ArrayUtils
import collections.CollectionUtil
import collections.CollectionUtils
import app.collections.ListUtils
import app.flow.ColorFlow
import app.events.GestureEventListener
import app.features.Feature
import app.features.FeatureConstants
import app.features.FeatureSet
import app.flows.ValueSource
import app.futures.ChainedFuture
import app.futures.ResultFuture
import app.http.HttpRequest
import app.optional.OptionalHolder
import net.valnelor.JsonObjectParser
import net.valnelor.StringBodyParser
import settings.AppPreferences
import app.results.ResultForwarder
import app.results.ResultSource
import app.scanner2.ScanSettings
import app.sequences.ItemSequence
import app.sequences.OnceSequence
import app.smartplaylist.ConfigElement
import app.smartplaylist.FieldRule
import app.smartplaylist.GroupRule
import app.storage.MediaPaths
import text.StringUtils
import app.target.TargetHolder
import filter.Filter
import app.util5.ListCollector
import app.util5.ListCollectorAlt
import app.util5.WorkManagerHost
import androidx.work.Logger as Logger2
import androidx.work.WorkInfo.State as WorkState
import java.io.BufferedReader
import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.util.Collections
import org.w3c.dom.NodeList

class MediaHelpers : ResultSource, Filter<Any> {
  override fun transition(any: Any?, g: TargetHolder): Boolean {
    // The value must be a Drawable; any other type throws ClassCastException.
    var drawable = any as Drawable
    val imageView: ImageView = g.view
    // An empty view fades from a transparent layer.
    val resource = imageView.drawable ?: ColorDrawable(Color.TRANSPARENT)
    val transitionDrawable = TransitionDrawable(arrayOf<Drawable>(resource, drawable))
    // With crossfade off, the old layer stays drawn while the new one fades in over it for 300 ms.
    transitionDrawable.setCrossFadeEnabled(false)
    transitionDrawable.startTransition(300)
    imageView.setImageDrawable(transitionDrawable)
    return true
  }

  override fun fetchResults(request: HttpRequest, listener: GestureEventListener) {
    // The response body is read as a string and fed to the JSON parser chained onto the future.
    val future: ResultFuture<String> = StringBodyParser().read(request)
    val gibson = JsonObjectParser()
    (future as ChainedFuture).then(gibson)
    gibson.setCallback(ResultForwarder(this, listener))
  }

  override fun isSupported(): Boolean {
    return true
  }

  /** As a filter, every resource passes while the helper is supported. */
  override fun test(resource: Any, options: com.bumptech.glide.load.Options): Boolean = isSupported()

  companion object {
    @JvmStatic
    fun newOptional(g: ValueSource, i: ColorFlow): OptionalHolder<*> {
      return OptionalHolder<Any?>(g, i)
    }

    @JvmStatic
    fun rangeErrorMessage(number: Number, number2: Number): String {
      return "Random range is empty: [" + number + ", " + number2 + ")."
    }

    @JvmStatic
    fun cancelWorkRecursive(g: WorkManagerHost, string2: String) {
      val workDatabase = g.workDatabase
      val workSpecDao = workDatabase.workSpecDao()
      val dependencyDao = workDatabase.dependencyDao()
      // Walks the dependency graph, cancelling every unfinished dependent work item
      val arrayList = ArrayUtils.arrayListOf(arrayOf<String>(string2))
      while (!arrayList.isEmpty()) {
        val string3 = arrayList.removeLast() as String
        val state = workSpecDao.getState(string3)
        // Work already SUCCEEDED or FAILED keeps its state, but its dependents are still visited.
        if (state != WorkState.SUCCEEDED && state != WorkState.FAILED) {
          workSpecDao.setCancelledState(string3)
        }
        arrayList.addAll(dependencyDao.getDependentWorkIds(string3))
      }
      val processor2 = g.processor
      // Under the processor lock the id is recorded as cancelled and its work removed; the removed
      // work is what gets interrupted.
      ListCollectorAlt.interrupt(
        string2, synchronized(processor2.lock) {
          Logger2.get().debug(ListCollectorAlt.TAG, "Processor cancelling $string2")
          processor2.cancelledIds.add(string2)
          processor2.removeWork(string2)
        }, 1
      )
      // Each scheduler is told to cancel only the root id, not the dependents found above.
      val iterator = g.schedulers.iterator()
      while (iterator.hasNext()) {
        (iterator.next() as ListCollector).cancel(string2)
      }
    }

    @JvmStatic
    fun hasInputType(editText: EditText): Boolean {
      // TYPE_NULL means the field takes no text input, so any other type counts as having one.
      return editText.inputType != EditorInfo.TYPE_NULL
    }

    @JvmStatic
    fun isFeatureSupported(string2: String): Boolean {
      val defaultEntry: FeatureSet.Entry = FeatureConstants.DEFAULT
      val hashSet = HashSet<Feature>()
      // Every feature whose name matches is collected; none at all throws, and the result is true
      // if any match is supported.
      for (feature in Collections.unmodifiableSet(FeatureSet.features) as Collection<*>) {
        if ((feature as Feature).featureName() != string2) continue
        hashSet.add(feature)
      }
      if (hashSet.isEmpty()) {
        throw RuntimeException("Unknown feature ".plus(string2))
      }
      for (feature in hashSet) {
        if (!feature.isSupported()) continue
        return true
      }
      return false
    }

    @JvmStatic
    fun lineSequence(reader: BufferedReader): ItemSequence<String> {
      return OnceSequence(ReaderLines(reader))
    }

    @JvmStatic
    fun parseGroups(nodeList: NodeList): ArrayList<*> {
      val arrayList = ArrayList<Any>()
      val n1 = nodeList.length
      for (i in 0..n1 - 1) {
        // Nodes named "Group" become GroupRule, all others FieldRule; each loads itself from its
        // node and list order follows node order.
        val configElement: ConfigElement = if ((nodeList.item(i).getNodeName() == "Group")) GroupRule() else FieldRule()
        configElement.loadFromNode(nodeList.item(i))
        arrayList.add(configElement)
      }
      return arrayList
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readAllText(reader: Reader): String {
      val stringWriter = StringWriter()
      // Reads in 8 KiB chunks until read() returns -1; the reader is left open.
      val cArray = CharArray(8 * 1024)
      while (true) {
        val n = reader.read(cArray)
        if (n < 0) {
          return stringWriter.toString()
        }
        stringWriter.write(cArray, 0, n)
      }
    }

    @JvmStatic
    fun startPlaceholderScan(context: Context) {
      val scanSettings = ScanSettings()
      scanSettings.showNotifications = false
      scanSettings.sendScanRequest(context, "placeholder")
    }

    @JvmStatic
    fun startQuickScan(context: Context, vararg arrstring: String) {
      val scanSettings = ScanSettings()
      // A LinkedHashSet keeps folder order and drops repeated paths.
      val set = LinkedHashSet<String>(CollectionUtil.mapCapacity(arrstring.size))
      ArrayCollections.toCollection(arrstring, set)
      scanSettings.scanFolders = set
      scanSettings.showNotifications = false
      scanSettings.sendScanRequest(context, "quick_scan")
    }

    @JvmStatic
    fun startScan(context: Context, string2: String) {
      val scanSettings = ScanSettings()
      // Only "full_scan" fills the folders, from the "scanner_scanFolders" preference with the
      // music directories as default; other modes send the settings unchanged.
      if ((string2 == "full_scan")) {
        scanSettings.scanFolders
          .addAll(
            AppPreferences.preferences()
              .getStringSet("scanner_scanFolders", MediaPaths.musicDirectories() as Set<String>)!!
          )
      }
      scanSettings.sendScanRequest(context, string2)
    }

    @JvmStatic
    fun parseIntList(string2: String, string3: String): IntArray {
      val iterable = StringUtils.split(string2, arrayOf(string3), 6)
      val arrayList = ArrayList<Int>(CollectionUtils.collectionSizeOrDefault(iterable))
      for (string4 in iterable) {
        // Each piece must parse as an Int, so "1,2,3" with "," gives [1, 2, 3] while an empty or
        // non-numeric piece throws NumberFormatException.
        arrayList.add(string4.toInt())
      }
      return ListUtils.toIntArray(arrayList)
    }
  }
}
