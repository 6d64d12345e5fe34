/*
 * Lets the user edit an equalizer preset against the music service's live equalizer, then save,
 * rename, delete or discard it. onActivityCreated decides the preset name and whether the preset
 * is new. While started, the fragment listens to the lifecycle helper, and each service change
 * snapshots the current settings and rebuilds the band, preamp and balance controls. Save and
 * delete use PresetStore paths that include the band count only when the equalizer has extended
 * controls. On back, a new preset's edits are undone, and changed settings on an existing preset
 * are saved under the custom name.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.BaseActivity;
import prirelor.gmmp.audio.Equalizer;
import prirelor.gmmp.audio.EqualizerSettings;
import prirelor.gmmp.audio.PresetStore;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.LifecycleHost;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.ServiceListener;
import prirelor.gmmp.theme.DialogBuilder;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.views.BalanceView;
import prirelor.gmmp.views.BandSlider;
import prirelor.gmmp.views.PreampSlider;

import java.io.File;

public class EqualizerFragment extends Fragment
  implements ServiceListener
{
  protected View rootView;

  @InjectView(R.id.eq_balance_layout)
  LinearLayout m_BalanceLayout;

  @InjectView(R.id.eq_vert_layout)
  LinearLayout m_VertLayout;

  @InjectView(R.id.eq_preamp_layout)
  LinearLayout m_PreampLayout;

  @InjectView(R.id.eq_preset_name)
  EditText m_PresetEditText; 

  protected PreampSlider preampView;

  /**
   * Name the fragment was opened with, or the generated unique name. It is the old name when a
   * rename is saved and the name used for delete, while the text field holds the name to save
   * under.
   */
  private String presetName;

  private ActivityLifecycleHelper serviceConnection;

  /**
   * Settings captured from the equalizer before a new preset resets it. checkUnsavedChanges
   * restores this snapshot or compares against it.
   */
  private EqualizerSettings savedEqualizer;

  /**
   * True when the fragment was opened without arguments. It hides the delete item, makes back
   * revert the edits, and always triggers the overwrite check on save.
   */
  private boolean isNewPreset;

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = ViewInflater.inflate(getActivity(), R.layout.fragment_equalizer, null, false);
    ButterKnife.inject(this, rootView);
    return rootView;
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    FragmentActivity activity = getActivity();

    // With arguments, the preset name comes from the "preset" key and becomes the title. Without
    // them a new preset is being made, so the navigation icon becomes a cancel button.
    if (getArguments() != null) {
      presetName = getArguments().getString("preset");
      BaseActivity baseActivity = (BaseActivity) activity;
      baseActivity.setTitleText(presetName);
      baseActivity.setNavigationIcon((Drawable) null);
    } else {
      isNewPreset = true;
      BaseActivity baseActivity = (BaseActivity) activity;
      baseActivity.setTitleText(getString(R.string.new_preset));
      baseActivity.setNavigationIcon(ViewInflater.resolveDrawable(activity, R.attr.actionCancelButtonDrawable));
    }

    serviceConnection = ((LifecycleHost) activity).getLifecycleHelper();

    if (presetName == null) {
      int count = 1;

      // The name only has to be unique among presets for the band count in preferences, which
      // defaults to "10".
      int numBands = PrefUtil.getIntPref(getActivity(), "audio_dsp_bands", "10");	

      presetName = getActivity().getString(R.string.new_str);
      String tempPreset = presetName;

      // Append a number until the name does not clash with an existing preset
      while (PresetStore.exists(tempPreset, numBands)) {
        // Example: if the base name and the base plus "1" both exist, count reaches 2 and the name
        // becomes the base plus "2".
        tempPreset = presetName + count++;
      }

      presetName = tempPreset;
    }

    m_PresetEditText = (EditText) ButterKnife.findById(rootView, R.id.eq_preset_name);
    m_PresetEditText.setText(presetName);
  }

  public void onViewStateRestored(Bundle savedInstanceState)
  {
    super.onViewStateRestored(savedInstanceState);
  }

  public void onStart()
  {
    super.onStart();
    // Adding the listener here and removing it in onStop means service changes only rebuild the
    // controls while the fragment is started.
    serviceConnection.addListener(this);
  }

  public void onStop()
  {
    super.onStop();
    serviceConnection.removeListener(this);
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    ButterKnife.reset(this);

    preampView = null;
    rootView = null;
  }

  public void onDestroy()
  {
    super.onDestroy();
    serviceConnection = null;
  }

  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.menu_eq, menu);

    // A new preset has no file yet, so there is nothing to delete.
    if (isNewPreset) {
      MenuItem deletePresetItem = menu.findItem(R.id.menu_eq_delete_preset);
      deletePresetItem.setVisible(false);
    }
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      case R.id.menu_eq_delete_preset:
        deleteCurrentPreset();
        return true;
      case R.id.menu_eq_save_preset:
        saveCurrentPreset();
        return true;
    }

    return false;
  }

  public boolean handleBackKey(int keyCode)
  {
    // Only the back key runs the check. Returning false lets the key go on being handled normally.
    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
      checkUnsavedChanges();
    }

    return false;
  }

  public void checkUnsavedChanges()
  {
    Equalizer equalizer = getCurrentEqualizer();
    if (equalizer == null) return;

    if (isNewPreset) {
      // Nothing was saved for a new preset, so the snapshot taken before the reset is applied
      // back, discarding the user's edits.
      getCurrentEqualizer().applySettings(savedEqualizer);
    } else {
      EqualizerSettings settings = getCurrentEqualizer().getSettings();

      // Changed settings on an existing preset are saved under the custom name, not the preset's
      // own name, and savePreset then finishes the activity.
      if (!savedEqualizer.equals(settings)) {
        String preset = getActivity().getString(R.string.custom);
        int numBands = equalizer.getBandCount();
        String path = equalizer.hasExtendedControls() ? PresetStore.getPath(preset, numBands) : PresetStore.getPath(preset);
        savePreset(path, preset);
      }
    }
  }

  final Equalizer getCurrentEqualizer()
  {
    // Returns null while no service is bound; each caller here stops early on null.
    MusicService service = serviceConnection.getService();

    if (service != null) {
      return service.getEqualizer();
    }

    return null;
  }
	
  final void savePreset(String path, String preset)
  {
    Logger.debug("EqualizerFragment", "Saving EQ Preset: " + preset);
			
    Equalizer equalizer = getCurrentEqualizer();

    if (equalizer != null) {
      PresetStore store = new PresetStore(equalizer);

      // On success the equalizer records the preset name; on failure only an error is logged. The
      // activity finishes in both cases, so a failed save still closes the screen.
      if (store.save(path, preset)) {
        equalizer.setPresetName(preset);
      } else {
        Logger.error("EqualizerFragment", path + " failed to save");
      }

      getActivity().finish();
    }
  }

  @Override
  public void onPresetChanged()
  {
  }

  @Override
  public void onMusicServiceChanged(MusicService service)
  {
    // serviceConnection is null after onDestroy, so a late callback does nothing.
    if (serviceConnection != null) {
      updateFromService();
    }
  }
	
  private void updateFromService()
  {
    if (serviceConnection.getService() == null) {
      return;
    }

    Equalizer equalizer = serviceConnection.getService().getEqualizer();

    // The snapshot must be taken before the reset below. Otherwise checkUnsavedChanges would
    // restore the reset values instead of the earlier settings.
    savedEqualizer = equalizer.getSettings();

    if (isNewPreset) {
      getCurrentEqualizer().reset();
      resetEqualizer();
    }

    int numBands = equalizer.getBandCount();
    boolean hasExtendedControls = equalizer.hasExtendedControls();	

    // Each add method empties its layout first, so repeated service changes replace the controls
    // instead of stacking them. Passing show as false just clears the preamp or balance layout.
    addBandSliders(numBands, equalizer, true);
    addPreampSlider(equalizer, hasExtendedControls, true);
    addBalanceView(equalizer, hasExtendedControls, true);
  }
	
  private void resetEqualizer()
  {
    Equalizer equalizer = getCurrentEqualizer();

    if (equalizer != null) {
      // Sets the preamp to 0 and rebuilds the balance view for the reset state. updateFromService
      // then rebuilds the balance view again along with the other controls.
      equalizer.setPreamp(0.0);
      addBalanceView(equalizer, equalizer.hasExtendedControls(), true);
    }
  }

  protected void addBandSliders(int numSliders, Equalizer equalizer, boolean enabled)
  {
    m_VertLayout.removeAllViews();
    BandSlider slider;
		
    for (int i = 0; i < numSliders; i++) {
      // Each slider covers -120 to 120 for band i. The boolean argument is true only when there
      // are exactly two bands.
      slider = new BandSlider(getActivity(), i, -120, 120, equalizer, numSliders == 2, enabled);
      m_VertLayout.addView(slider);
    }
  }

  protected void addPreampSlider(Equalizer equalizer, boolean show, boolean enabled)
  {
    if (show) {
      preampView = new PreampSlider(getActivity(), -120, 120, equalizer, enabled);

      m_PreampLayout.removeAllViews();
      m_PreampLayout.addView(preampView);
    } else {
      m_PreampLayout.removeAllViews();
    }
  }

  protected void addBalanceView(Equalizer equalizer, boolean show, boolean enabled)
  {
    if (show) {
      BalanceView balanceView = new BalanceView(getActivity(), equalizer, enabled);

      m_BalanceLayout.removeAllViews();
      m_BalanceLayout.addView(balanceView);
    } else {
      m_BalanceLayout.removeAllViews();
    }
  }

  private void deleteCurrentPreset()
  {
    Equalizer equalizer = getCurrentEqualizer();
    if (equalizer == null) return;

    // Uses the name the fragment was opened with, not the edited text, so an unsaved rename does
    // not change which file is deleted.
    String path = equalizer.hasExtendedControls() ? PresetStore.getPath(presetName, equalizer.getBandCount()) : PresetStore.getPath(presetName);
    showDeleteDialog(path);
  }

  private void saveCurrentPreset()
  {
    // Example: opened as "Rock" with the field reading " Rock2 ", trimming gives "Rock2" and
    // nameChanged is true. If no Rock2 file exists, it is saved and the Rock file is removed; if
    // one exists, the overwrite dialog asks first. An existing preset saved under its unchanged
    // name overwrites its own file without asking.
    String preset = m_PresetEditText.getText().toString().trim();
    boolean nameChanged = !presetName.equals(preset);

    Equalizer equalizer = getCurrentEqualizer();
    if (equalizer == null) return;
    int numBands = equalizer.getBandCount();
    boolean hasExtendedControls = equalizer.hasExtendedControls();

    // Follows the same path rule as delete and the back-key save: the band count is part of the
    // path only with extended controls.
    String savePath = hasExtendedControls ? PresetStore.getPath(preset, numBands) : PresetStore.getPath(preset);
    File saveFile = new File(savePath);

    // A new or renamed preset must not silently replace an existing file
    if ((isNewPreset || nameChanged) && saveFile.exists()) {
      showOverwriteDialog(savePath, preset);
    } else {
      savePreset(savePath, preset);

      // Renaming an existing preset removes the file under the old name once the new file exists.
      // A failed delete is only logged.
      if (nameChanged && !isNewPreset && saveFile.exists()) {
        String oldPath = hasExtendedControls ? PresetStore.getPath(presetName, numBands) : PresetStore.getPath(presetName);
        File oldFile = new File(oldPath);
        if (!oldFile.delete()) {
          Logger.error("EqualizerFragment", "Error deleting preset " + presetName);
        }
      }
    }
  }

  private void showDeleteDialog(String filename)
  {
    DialogBuilder dialog = new DialogBuilder(getActivity());
    dialog.setTitle(getString(R.string.delete_preset));
    dialog.setMessage(R.string.are_you_sure);
    // The yes listener receives the path to delete; no goes to the plain cancel listener.
    dialog.setPositiveButton(R.string.comp_yes, new DeleteConfirmListener(this, filename));
    dialog.setNegativeButton(R.string.comp_no, new CancelListener(this));
    dialog.show();
  }

  private void showOverwriteDialog(String savePath, String preset)
  {
    DialogBuilder dialog = new DialogBuilder(getActivity());
    dialog.setTitle(getString(R.string.overwrite_preset));
    // The yes listener gets both the path and the preset name; the no listener gets only the
    // fragment.
    dialog.setPositiveButton(R.string.comp_yes, new OverwriteConfirmListener(this, savePath, preset));
    dialog.setNegativeButton(R.string.comp_no, new OverwriteCancelListener(this));
    dialog.show();
  }
}
