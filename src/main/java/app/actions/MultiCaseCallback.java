/*
 * Function1 whose kind selects one of nine callbacks. first and second hold the objects each
 * callback needs, and input is the value passed at call time. The cases cover an album query, date
 * picking, mutex release, audio balance, two DAO writes, delete confirmation, silence removal and
 * a limiter seek bar. Each case casts its fields without checks.
 */
package app.actions;

import android.content.Context;
import android.widget.DatePicker;

import com.afollestad.materialdialogs.MaterialDialog;

import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.audioengine.DspManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import app.event.ShowDatePickerDialogEvent;
import app.helpers.MediaQueries;
import app.media.Podcast;
import app.media.Track2;
import app.files.FileEntry;
import app.library.dao.AlbumDaoImpl;
import app.library.dao.TrackLinkDao2;
import app.cast2.CastPlayer2;
import app.effects.EffectsFragment;
import app.effects.EffectsViewModel;
import app.media.AppUtils;
import app.settings.items.DualRangeItem;
import app.settings.items.RangeItem;
import optional.Preference2;
import dsp.DspSettingsHolder;
import dsp.LimiterHolder;
import span.SpanRecord;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import app.filter.MediaFilter;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.sync.Mutex;

public final class MultiCaseCallback implements Function1 {
  public final int kind;
  public final Object first;
  public final Object second;

  public MultiCaseCallback(final int kind, final Object first, final Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object invoke(final Object input) {
    Object second = this.second;
    Object first = this.first;
    switch(this.kind) {
      case 0:
        Context context = (Context)input;
        // Queries albums for the podcast under the filter and hands that query, with the context,
        // to subscribeToTracks.
        FileDeleteActions.subscribeToTracks(context, MediaQueries.queryAlbumsDefault((Podcast)first, context, (MediaFilter)second, 28));
        return Unit.INSTANCE;
      case 1:
        MaterialDialog dialog = (MaterialDialog)input;
        Calendar calendar = Calendar.getInstance();
        DatePicker picker = (DatePicker)second;
        // DatePicker months and Calendar months are both zero-based, so getMonth passes straight
        // through; the time of day stays as getInstance set it.
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        ((ShowDatePickerDialogEvent)first).callback.invoke(calendar);
        return Unit.INSTANCE;
      case 2:
        Throwable cause = (Throwable)input;
        // A mutex's unlock when the waiter it resumed is cancelled (the waiter is MutexImpl's
        // private CancellableContinuationWithOwner, whose owner is null here).
        ((CancellableContinuation)second).getClass();
        ((Mutex)first).unlock(null);
        return Unit.INSTANCE;
      case 3:
        Float amount = (Float)input;
        boolean balanceEnabled = (Boolean)((Preference2)((DspSettingsHolder)second).balanceFlow.getValue()).getValue();
        double balance = amount.floatValue();
        DspManager dspManager = ((LimiterHolder)first).dspManager;
        // When the balance preference is off, amount is ignored and 0.0 is applied, so moving the
        // slider never changes balance while it is disabled.
        if (balanceEnabled) {
          dspManager.setBalance(balance);
        } else {
          dspManager.setBalance(0.0D);
        }

        return Unit.INSTANCE;
      case 4:
        SQLiteConnection connection = (SQLiteConnection)input;
        ((AlbumDaoImpl)first).updateAdapter.handleMultiple(connection, (List)second);
        return Unit.INSTANCE;
      case 5:
        SQLiteConnection linkConnection = (SQLiteConnection)input;
        // This case returns the adapter's result instead of Unit.INSTANCE.
        return ((TrackLinkDao2)first).insertAdapter.insertAndReturnId(linkConnection, (SpanRecord)second);
      case 6:
        MaterialDialog confirmDialog = (MaterialDialog)input;
        String path = ((Track2)second).filePath;
        List files = AppUtils.wrapInList(new FileEntry(new File(path), null));
        // Confirmation is shown for exactly one file, built from the track's filePath.
        FileDeleteActions.showDeleteConfirmation((Context) first, files);
        return Unit.INSTANCE;
      case 7:
        boolean enabled = ((Boolean)input).booleanValue();
        // The threshold preference is narrowed to short, so values outside -32768 to 32767 wrap;
        // for example, 40000 becomes -25536.
        short threshold = (short)((Number)((Preference2)((CastPlayer2)second).readyState.getValue()).getValue()).intValue();
        ((AudioPlayer)first).setSilenceRemovalEnabled(enabled, threshold);
        return Unit.INSTANCE;
      default:
        com.jakewharton.rxbinding4.widget.SeekBarChangeEvent event = (com.jakewharton.rxbinding4.widget.SeekBarChangeEvent)input;
        kotlin.reflect.KProperty<Object>[] properties = EffectsFragment.properties;
        // Only progress changes update the effect. Other seek bar events, and a null view model,
        // leave it unchanged.
        if (event instanceof com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent) {
          DualRangeItem rangeItem = (DualRangeItem)first;
          EffectsViewModel viewModel = ((EffectsFragment)second).getViewModel();
          if (viewModel != null) {
            int progress = ((com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent)event).getView().getProgress();
            RangeItem range = rangeItem.lowRange;
            // Scales the seek bar position onto the low range: progress 5 with step 2 and offset
            // 10 sets 20.
            viewModel.setEffectValue(effectitems.LimiterAttackItem.INSTANCE, progress * range.step + range.offset);
          }
        }

        return Unit.INSTANCE;
    }
  }
}
