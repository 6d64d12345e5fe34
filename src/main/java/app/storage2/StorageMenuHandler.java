/*
 * Supplies the storage screen's options menu and acts on its two entries by posting dialog
 * requests on the EventBus. Choosing a storage opens a folder chooser whose result goes to the
 * stored callback; adding a path opens a text input prefilled with the external storage path.
 */
package app.storage2;

import android.content.Context;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.events.EventSubscriber;

import app.playlistadd.DialogInputHandler;

import app.event.DialogRequest;
import app.event.FolderChooserDialogEvent;

import app.util.FileResolver;
import app.util.StorageUtil;

import app.helpers.LogTagged;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import java.util.ArrayList;
import java.util.HashSet;

import app.menu2.MenuHost;

import org.greenrobot.eventbus.EventBus;
import prirelor.gmmp.R;

public final class StorageMenuHandler implements MenuHost, EventSubscriber, LogTagged {
   public final FolderSelectState listener;
   public final Function1<File, Unit> callback;
   public final Context context;

   public StorageMenuHandler(final Context context,
                             final FolderSelectState listener,
                             final Function1<File, Unit> callback) {
      this.context = context;
      this.listener = listener;
      this.callback = callback;
   }

   @Override
   public final boolean isSearchEnabled() {
      return true;
   }

   @Override
   public final boolean onCreateMenu(final Menu menu, final MenuInflater inflater) {
      inflater.inflate(R.menu.menu_storage, menu);
      return true;
   }

   @Override
   public final boolean onItemSelected(final MenuItem item, final int id) {
      final Context context = this.context;

      if (id == R.id.action_select_storage) {
         // Touch StorageUtil's static state before listing the volumes
         final HashSet storagePaths = StorageUtil.grantedTreeUris;
         final ArrayList roots = new ArrayList<>();
         // The primary external storage comes first, followed by the roots that StorageUtil
         // reports for this context.
         roots.add(FileResolver.canonicalPathOf(Environment.getExternalStorageDirectory()));
         roots.addAll(StorageUtil.getExternalStorageRoots(context));
         final Function1<File, Unit> callback = this.callback;
         // With one root or none there is nothing to choose between, so the chooser starts in the
         // primary storage; with more, for example internal storage plus a card, it starts at
         // /storage instead.
         if (roots.size() <= 1) {
            EventBus.getDefault().post(new FolderChooserDialogEvent(Environment.getExternalStorageDirectory(), callback));
            return true;
         }
         EventBus.getDefault().post(new FolderChooserDialogEvent(new File("/storage"), callback));
         return true;
      }

      if (id == R.id.action_add_storage_path) {
         // The text input is prefilled with the absolute external storage path, and its result is
         // handled by a DialogInputHandler wrapping this handler.
         final DialogRequest request = new DialogRequest(context.getString(R.string.add), null, 17,
                 context.getString(R.string.folder),
                 Environment.getExternalStorageDirectory().getAbsolutePath(),
                 new DialogInputHandler(this));
         EventBus.getDefault().post(request);
         return true;
      }

      // Any other item id is reported as not handled.
      return false;
   }

   @Override
   public final void destroy() {
      // Unused
   }

   @Override
   public final String getLogTag() {
      // The log tag comes from the interface's default implementation.
      return LogTagged.DefaultImpls.getLogTag(this);
   }
}
