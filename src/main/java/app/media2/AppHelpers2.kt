/*
 * Collects static helpers for index and range checks, entry lookup in an ObjectArrayMap,
 * serialised Rx emission and one-time disposable slots, SQLite change counts, colour resolution
 * and runtime permission requests, plus instance methods that load blurred artwork with Glide.
 * allocateArrays and indexOfEntry share the map's parallel hashes and array, indexed together and
 * searched by hash. emitError and emitOnce share one AtomicInteger and ErrorCollector, so a
 * terminal error is delivered only once no onNext call is in progress. requestPermissions attaches
 * a headless fragment, subscribes a result chain scoped to the activity lifecycle, and only then
 * starts the request. The Glide loads skip the disk cache.
 */
package app.media2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import permission.PermissionResult
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import art.AlbumArtModel as ArtModel
import art.Artwork as MediaModel
import app.background.BackgroundRenderer
import app.cache.ResourceLoader
import app.callbacks.PlayerCallback
import app.callbacks2.MultiCallback
import app.collection.ObjectArrayMap
import app.common.LifecycleUtils
import app.common.StringConcat
import app.compat.Resources
import app.containers.Arrays2
import androidx.sqlite.SQLiteConnection
import com.bumptech.glide.load.engine.cache.DiskCache.Writer as CacheWriter
import com.bumptech.glide.load.engine.DiskCacheStrategy as DiskCachePolicy
import app.functions.Aesthetic
import app.graphics.Colors
import app.helpers.ObservableUtils
import app.helpers.SubscribeUtils
import app.compat.ConfigHolder
import app.io.Object2
import app.functions.Callback
import com.bumptech.glide.load.Key as CacheKey
import app.permissions.PermissionsFragment
import app.permissions.PermissionsFragmentFactory
import app.permissions.PermissionsHost
import app.playinginfo.PlayingInfoArtStyle
import app.playqueue.ListAddingCallback
import app.playqueue.RequestAction
import app.playqueue.SubjectForwarder
import io.reactivex.rxjava3.core.Observer
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import app.results.FragmentManagerHolder
import io.reactivex.rxjava3.disposables.Disposable
import app.rx.exceptions.SubscriptionError
import app.rx.operators.OperatorChain
import app.rx.operators.SettingsFragment
import io.reactivex.rxjava3.plugins.RxJavaPlugins as Scheduler
import app.rx.subjects.SimpleSubject
import app.rx2.ErrorCollector
import io.reactivex.rxjava3.internal.disposables.DisposableHelper as DisposableState
import app.scope.ScopedSubscriber
import app.support.ErrorLogger
import app.text.LocaleManager
import app.imaging.BlurEffect as BlurTransformation
import app.ui.base.PresenterActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import java.io.Closeable
import java.io.File
import java.util.ConcurrentModificationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class AppHelpers2 : ResourceLoader, BackgroundRenderer {
  companion object {
    @JvmStatic
    fun allocateArrays(b: ObjectArrayMap<*>, n2: Int) {
      // Both arrays get the same length so slot i of hashes describes slot i of array, which
      // indexOfEntry relies on.
      b.hashes = IntArray(n2)
      b.array = arrayOfNulls<Any>(n2)
    }

    @JvmStatic
    fun sizeErrorMessage(n2: Int, n3: Int, string2: String): String? {
      // A negative value is reported before the size is looked at, e.g. (-1, 5, "index") gives
      // "index (-1) must not be negative".
      return if (n2 < 0) {
        LocaleManager.format("%s (%s) must not be negative", string2, n2)
      } else if (n3 >= 0) {
        LocaleManager.format("%s (%s) must not be greater than size (%s)", string2, n2, n3)
      } else {
        ErrorLogger.log(26, n3, "negative size: ")
        null
      }
    }

    @JvmStatic
    fun checkAttached() {
      // Throws on every call; there is no condition inside.
      throw IllegalStateException("Not attached")
    }

    @JvmStatic
    fun checkIndex(n2: Int, n3: Int) {
      // Valid indices are 0 until n3, so checkIndex(5, 5) fails with "index (5) must be less than
      // size (5)".
      if (n2 < 0 || n2 >= n3) {
        var string2: String?
        if (n2 >= 0) {
          if (n3 >= 0) {
            string2 = LocaleManager.format("%s (%s) must be less than size (%s)", "index", n2, n3)
          } else {
            ErrorLogger.log(26, n3, "negative size: ")
            return
          }
        } else {
          string2 = LocaleManager.format("%s (%s) must not be negative", "index", n2)
        }
        throw IndexOutOfBoundsException(string2)
      }
    }

    @JvmStatic
    fun checkNoNullElements(n2: Int, objectArray: Array<Any?>) {
      // Only the first n2 slots are checked; an n2 larger than the array throws
      // ArrayIndexOutOfBoundsException instead.
      for (j in 0..n2 - 1) {
        if (objectArray[j] == null) {
          var stringBuilder = StringBuilder(20)
          stringBuilder.append("at index ")
          stringBuilder.append(j)
          throw NullPointerException(stringBuilder.toString())
        }
      }
    }

    @JvmStatic
    fun requireNotNull(`object`: Any?, string2: String) {
      if (`object` == null) {
        ErrorLogger.log(string2)
      }
    }

    @JvmStatic
    fun checkPosition(n2: Int, n3: Int) {
      // Unlike checkIndex, n2 equal to n3 is accepted, so checkPosition(5, 5) passes as the slot
      // just past the end.
      if (n2 < 0 || n2 > n3) {
        throw IndexOutOfBoundsException(sizeErrorMessage(n2, n3, "index"))
      }
    }

    @JvmStatic
    fun checkRange(n2: Int, n3: Int, n4: Int) {
      // The message names the first bound that fails: start, then end, then their order, e.g.
      // checkRange(3, 2, 5) reports "end index (2) must not be less than start index (3)".
      if (n2 < 0 || n3 < n2 || n3 > n4) {
        throw IndexOutOfBoundsException(
          if (n2 < 0 || n2 > n4)
            sizeErrorMessage(n2, n4, "start index")
          else if (n3 < 0 || n3 > n4)
            sizeErrorMessage(n3, n4, "end index")
          else
            LocaleManager.format("end index (%s) must not be less than start index (%s)", n3, n2)
        )
      }
    }

    @JvmStatic
    fun closeAndSuppress(closeable: Closeable?, throwable: Throwable?) {
      if (closeable == null) return
      // With no pending error, an exception from close() propagates to the caller.
      if (throwable == null) {
        closeable.close()
        return
      }
      // With a pending error, a failing close() is attached to it as suppressed, so the original
      // error stays the one reported.
      try {
        closeable.close()
      } catch (t: Throwable) {
        AppHelpers.addSuppressedSafely(throwable, t)
      }
    }

    @JvmStatic
    fun getChangedRowCount(database: SQLiteConnection): Int {
      // SQLite's changes() counts rows touched by the most recent INSERT, UPDATE or DELETE on this
      // connection.
      val sqlStatement = database.prepare("SELECT changes()")
      val changes = try {
        sqlStatement.step()
        sqlStatement.getLong(0)
      } catch (t: Throwable) {
        // On failure the statement is closed with the error attached and the error is rethrown.
        try {
          throw t
        } finally {
          Object2.closeWithSuppressed(sqlStatement, t)
        }
      }
      sqlStatement.close()
      // The Long from the statement is narrowed to Int.
      return changes.toInt()
    }

    @JvmStatic
    fun resolveColor(t: Aesthetic, n2: Int?, n3: Int?): Int {
      // A literal colour wins over a resource id; only when both are null is the message logged
      // and 0 returned.
      if (n2 != null) {
        return n2
      }
      if (n3 != null) {
        return Resources.getColor(t.context(), n3)
      }
      ErrorLogger.logMessage("Expected literal or res parameter to be non-null.")
      return 0
    }

    @JvmStatic
    fun indexOfEntry(b: ObjectArrayMap<*>, object2: Any?, n2: Int): Int {
      // Only the first size entries of hashes are searched; an IndexOutOfBoundsException there
      // means size and the arrays disagree, so it surfaces as ConcurrentModificationException.
      val n3 = b.size
      if (n3 == 0) {
        return -1
      }
      var i2 = try {
        Arrays2.binarySearch(b.hashes, n3, n2)
      } catch (indexOutOfBoundsException: IndexOutOfBoundsException) {
        throw ConcurrentModificationException()
      }
      // A negative result means no entry has this hash and is returned unchanged.
      if (i2 < 0 || object2 == b.array[i2]) return i2
      // Entries with the same hash sit next to each other; probe forward, then backward
      var i3 = i2 + 1
      while (i3 < n3 && b.hashes[i3] == n2) {
        if (object2 == b.array[i3]) {
          return i3
        }
        ++i3
      }
      --i2
      while (i2 >= 0 && b.hashes[i2] == n2) {
        if (object2 == b.array[i2]) {
          return i2
        }
        --i2
      }
      // Returns the inverse of the slot just past the run of equal hashes: with hashes [3, 7, 7,
      // 9] and an absent key of hash 7, i3 stops at 3 and the result is -4.
      return i3.inv()
    }

    @JvmStatic
    fun emitError(b: Observer<*>, throwable: Throwable, atomic: AtomicInteger, c: ErrorCollector) {
      // Only the caller that finds the counter at zero terminates; if an emission holds it, that
      // emitter sees the raised count in emitOnce and terminates instead.
      if (c.addError(throwable) && atomic.getAndIncrement() == 0) {
        c.tryTerminateSubscriber(b as Observer<Any>)
      }
    }

    @JvmStatic
    fun emitOnce(b: Observer<Any>, any: Any?, atomicInteger: AtomicInteger, c: ErrorCollector): Boolean {
      // The plain read skips the compare-and-set when another call already holds the counter; the
      // CAS from 0 to 1 claims the right to call onNext.
      if (atomicInteger.get() == 0 && atomicInteger.compareAndSet(0, 1)) {
        b.onNext(any!!)
        // A count above zero after decrementing means an error arrived during onNext, so this
        // thread performs termination and reports false.
        return if (atomicInteger.decrementAndGet() == 0) {
          true
        } else {
          c.tryTerminateSubscriber(b)
          false
        }
      }
      return false
    }

    @JvmStatic
    fun reportReSubscribe(cls: Class<*>) {
      // Reported through RxJavaPlugins.onError rather than thrown, so the caller keeps running.
      val string2 = cls.name
      Scheduler.onError(
        SubscriptionError(
          StringConcat.concat(
            "It is not allowed to subscribe with a(n) ",
            string2,
            " multiple times. Please create a fresh instance of ",
            string2,
            " and subscribe that to the target source instead."
          )
        )
      )
    }

    @JvmStatic
    fun requestPermissions(activity: PresenterActivity<*>, string2: String, arrstring: Array<String>, callback: Callback) {
      val arrstring2 = arrstring.copyOf()
      val managerHolder = FragmentManagerHolder(activity.supportFragmentManager)
      val holder = ConfigHolder(3)
      holder.value = activity
      val arrstring3 = arrstring2.copyOf()
      // string2 is placed first and the array follows, e.g. ("A", ["B", "C"]) becomes ["A", "B",
      // "C"].
      val permissions = Array(arrstring3.size + 1) { arrstring: Int ->
        if (arrstring == 0) {
          string2
        }
        else {
          arrstring3[arrstring - 1]
        }
      }
      val fragmentManager = managerHolder.fragmentManager
      val fragment: Fragment? = fragmentManager.findFragmentByTag("KPermissionsFragment")
      var permissionsFragment: PermissionsFragment? = if (fragment is PermissionsFragment) fragment else null
      // Reuse the headless permissions fragment when it is already attached
      if (permissionsFragment == null) {
        val newFragment = PermissionsFragmentFactory()
        permissionsFragment = newFragment
        val transaction = fragmentManager.beginTransaction()
        transaction.add(newFragment, "KPermissionsFragment")
        // Committing now, allowing state loss, attaches the fragment synchronously so request() at
        // the end has a live fragment.
        transaction.commitNowAllowingStateLoss()
      }
      val permissionsHost = PermissionsHost(holder.value as FragmentActivity, permissions, permissionsFragment)
      val subject = SimpleSubject<List<PermissionResult>>()
      val forwarder = SubjectForwarder(subject)
      val list = ListAddingCallback(subject, permissionsHost, forwarder)
      val settings = SettingsFragment(subject, MultiCallback(list, 5))
      val requestAction = RequestAction(subject, permissionsHost, forwarder)
      val chain = OperatorChain(settings, requestAction)
      // Binding to the activity lifecycle ends the subscription with the activity's scope.
      val scopeProvider = LifecycleUtils.scopeProvider(activity.lifecycle)
      val scopeHolder = AppHelpers.wrapProvider(scopeProvider)
      // The chain is subscribed before the request is issued, so the subject already has its
      // subscriber when results arrive.
      SubscribeUtils.subscribe(
        ObservableUtils.toConsumer(PlayerCallback(callback, 5)),
        ObservableUtils.defaultConsumer(),
        ScopedSubscriber(chain, scopeHolder.scope)
      )
      // Starts the system request with the combined permission array built above.
      permissionsHost.fragment.request(permissionsHost.permissions)
    }

    /** Writes the album into navigation arguments, the way the album art picker reads it. */
    @JvmStatic
    fun add(arguments: android.os.Bundle?, release: app.media.Release?) {
      // A missing bundle or release leaves the arguments untouched.
      if (arguments == null || release == null) return
      app.util5.AppUtils.writeAlbum(arguments, release)
    }

    @JvmStatic
    fun setOnceDisposable(reference: AtomicReference<Disposable?>, next: Disposable?, cls: Class<*>): Boolean {
      if (next == null) {
        ErrorLogger.log("next is null")
        return false
      }
      // A second disposable is disposed; unless the slot was disposed, the re-subscription is reported
      while (!reference.compareAndSet(null, next)) {
        // If the slot reads null after a failed CAS, it was cleared in between and the store is
        // retried.
        if (reference.get() == null) continue
        next.dispose()
        // A slot already marked DISPOSED rejects next silently; any other occupant means a second
        // subscription, which is reported. Returns true only when next was stored in an empty
        // slot.
        if (reference.get() === DisposableState.DISPOSED) return false
        reportReSubscribe(cls)
        return false
      }
      return true
    }
  }

  /**
   * Lookups always miss here, and put() drops writes.
   */
  override fun getFile(key: CacheKey): File? {
    return null
  }

  override fun bindBackground(context: Context, c: MediaModel, a: PlayingInfoArtStyle, view: CrossfadeImageView, view2: View?) {
    // Disabling the disk cache keeps blurred results from being written to disk.
    val options = ImageRequestOptions().diskCacheStrategy(DiskCachePolicy.NONE)
    view.loadInto((Glide.with(view).load(c).transform(BlurTransformation(a.blurRadius, a.blurDownsample)) as RequestBuilder<Drawable>).apply(options))
    // The overlay's alpha falls as brightness rises: brightness 0.75 gives 255 × 0.25 = 63.75,
    // truncated to 63; brightness 1 leaves it transparent.
    view2?.setBackgroundColor(Colors.withAlpha(Color.BLACK, (255.0 * (1.0 - a.brightness)).toInt()))
  }

  override fun put(key: CacheKey, writer: CacheWriter) {}

  override fun bindImage(context: Context, a: ArtModel, a1: PlayingInfoArtStyle, imageView: ImageView) {
    // Same blurred load as bindBackground, without the dimming overlay, into a plain ImageView.
    val options = ImageRequestOptions().diskCacheStrategy(DiskCachePolicy.NONE)
    (Glide.with(imageView).load(a).transform(BlurTransformation(a1.blurRadius, a1.blurDownsample)) as RequestBuilder<*>).apply(options).into(imageView)
  }
}
