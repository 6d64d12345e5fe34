/*
 * Shows the equalizer for the DSP controller of the bound music service: band sliders, preamp,
 * balance, enable and limiter toggles, and a preset spinner. onStart binds to the service, and
 * only when it connects does createEqualizerUI build the controls from the controller's state.
 * Later actions fetch the controller through getDspController and do nothing while it is null. A
 * preference listener rebuilds the controls when the band count or engine preference changes, and
 * keeps the limiter toggle in step with its preference. Presets are .eq files in a folder chosen
 * by engine, and by band count for the built-in engine; save, load and delete go through
 * DspEQPreset and then re-list the spinner.
 */
package prirelor.gmmp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.R;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.dsp.DspAndroidEQWrapper;
import prirelor.gmmp.core.dsp.DspController;
import prirelor.gmmp.core.dsp.DspEQPreset;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.GenFileFilter;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.views.EQBalanceView;
import prirelor.gmmp.views.EQBandView;
import prirelor.gmmp.views.EQPreampView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DspActivity extends Activity implements GMOptionsMenuHandler {

    /**
     * Lower and upper bound handed to every EQBandView and EQPreampView built here.
     */
    private static final int MIN_DB_VAL = -120;
    private static final int MAX_DB_VAL = 120;

    private static final String TAG = "DspActivity";

    /**
     * The base handler runs before the controls are built, which happens on each connect, so the
     * UI always starts from the service's current DSP state.
     */
    private MusicServiceConnection m_MusicServiceConnection = new MusicServiceConnection(this) {
        @Override
        public void onServiceConnected(ComponentName ClassName, IBinder Service) {
            GMLog.v(TAG, "onServiceConnected()");
            super.onServiceConnected(ClassName, Service);
            if (m_MusicServiceConnection != null)
                createEqualizerUI();
        }
    };

    private View m_RootView;

    /**
     * SharedPreferences keeps registered listeners only weakly, so this field reference is what
     * keeps the listener alive until onDestroy unregisters it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    if (key.equals("audio_dsp_bands")) {
                        DspController dsp = getDspController();
                        if (dsp != null) {
                            // The band count is stored as a string preference, so it is parsed
                            // here; for example "10" rebuilds the layout with ten band views.
                            int bands = Integer.parseInt(sharedPreferences.getString("audio_dsp_bands", "5"));
                            refreshUI(bands, dsp.getUseGMDsp(), dsp);
                        }
                    } else if (key.equals("audio_dsp_use_gmmp_eq")) {
                        DspController dsp = getDspController();
                        if (dsp != null) {
                            int bands;
                            boolean gm_dsp = sharedPreferences.getBoolean("audio_dsp_use_gmmp_eq", true);
                            // The band count depends on the engine: the built-in engine uses the
                            // controller's count, while the platform equalizer uses the count
                            // reported by DspAndroidEQWrapper.
                            if (gm_dsp) {
                                bands = dsp.getBandCount();
                            } else {
                                bands = DspAndroidEQWrapper.getBandCount();
                            }
                            refreshUI(bands, gm_dsp, dsp);
                        }
                    } else if (key.equals("audio_dsp_limiter_enabled")) {
                        // The limiter click handler writes this preference itself, so this branch
                        // also runs after the button's own clicks and sets the button from the
                        // stored value.
                        ToggleButton limiter_toggle = (ToggleButton) SkinUtils.findViewById(DspActivity.this,
                                R.id.eq_limiter_toggle_button);
                        limiter_toggle.setChecked(sharedPreferences.getBoolean("audio_dsp_limiter_enabled", true));
                    }
                }
            };

    /**
     * Set just before refreshPresets calls setSelection, so the onItemSelected that selection
     * triggers only clears the flag instead of loading that preset again.
     */
    private boolean m_IgnoreSelection;
    private AdapterView.OnItemSelectedListener m_SpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            try {
                if (!m_IgnoreSelection) {
                    String preset_name = (String) parentView.getItemAtPosition(position);
                    // Position 0 is always the flat entry added by refreshPresets; choosing it
                    // resets the controller rather than reading a file.
                    if (preset_name.equals("Default (Flat)")) {
                        resetPreset();
                    } else {
                        loadPreset(preset_name);
                    }
                } else {
                    m_IgnoreSelection = false;
                }
            } catch (Exception ex) {
                GMLog.e(TAG, ex);
            }
        }

        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    /**
     * Inflates the skinned layout and wires the toggles, but the band, preamp, balance and preset
     * controls stay empty until the service connects.
     */
    @Override
    public void onCreate(Bundle SavedInstanceState) {
        GMLog.v("DSP", "onCreate()");
        super.onCreate(SavedInstanceState);
        SkinManager.getInstance().registerContext(this);

        m_IgnoreSelection = false;

        SkinManager.getInstance().setWindowContext(this);

        m_RootView = SkinUtils.inflateLayout(R.layout.dsp_layout, null, false);

        setContentView(m_RootView);

        BackgroundManager.getInstance().setBackground(m_RootView);

        // Make sure to be notified of preference changes
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);

        ToggleButton eq_toggle = (ToggleButton) SkinUtils.findViewById(this, R.id.eq_toggle_button);
        ToggleButton limiter_toggle = (ToggleButton) SkinUtils.findViewById(this, R.id.eq_limiter_toggle_button);

        eq_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleEQ();
            }
        });

        // The click only flips the stored preference with commit; the preference listener then
        // sets the button's checked state.
        limiter_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DspActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("audio_dsp_limiter_enabled", !prefs.getBoolean("audio_dsp_limiter_enabled", true));
                editor.commit();
            }
        });
    }

    /**
     * Paired with the unbind in onStop, so the service is bound only while the activity is
     * visible.
     */
    @Override
    protected void onStart() {
        GMLog.v(TAG, "onStart()");
        super.onStart();

        // Bind to the music service
        m_MusicServiceConnection.bindTo();
    }

    /**
     * Saves the EQ state every time the activity leaves the foreground, but only if the service is
     * still bound at that point.
     */
    @Override
    protected void onPause() {
        GMLog.v(TAG, "onPause()");
        super.onPause();
        DspController dsp = getDspController();
        if (dsp != null) {
            dsp.saveEQState();
        }
    }

    @Override
    protected void onStop() {
        GMLog.v(TAG, "onStop()");
        super.onStop();

        // Unbind from the music service
        m_MusicServiceConnection.unbindFrom();
    }

	/**
	 * Undoes what onCreate and createEqualizerUI registered: the preference listener and the
	 * spinner listener. It drops the view references and releases the service connection last.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();

        // Clean up
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
        m_PreferenceChangeListener = null;

        Spinner preset_spinner = (Spinner) SkinUtils.findViewById(this, R.id.eq_preset_spinner);
        preset_spinner.setOnItemSelectedListener(null);
        m_SpinnerItemSelectedListener = null;

        m_PreampView = null;

        m_RootView = null;

        m_MusicServiceConnection.destroy();
	}
	
	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu TheMenu) {
        getMenuInflater().inflate(R.menu.eq_menu, TheMenu);
        return true;
	}
	
	/* Handles item selections */
	@Override
	public boolean onGMOptionsItemSelected(MenuItem Item) {
		boolean bReturn;		
		bReturn = true;

		GMLog.v(TAG, "onOptionsItemSelected()");
	    switch (Item.getItemId()) {
	        case R.id.menu_eq_save_preset:
	        	onSavePreset();
	            break;
	        case R.id.menu_eq_delete_preset:
	        	onDeletePreset();
	            break;
	        case R.id.menu_eq_reset:
	            resetPreset();
                resetBalance();
	            break;
            default:
                bReturn = false;
	    }
	    
	    return bReturn;
	}

    /**
     * Reports every key as unhandled and skips the base Activity key handling entirely.
     */
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent Event) {
        return false;
    }
	
	/**
	 * Runs from the connection callback. It builds the bands, preamp and balance with InitValues
	 * true, so the views take their values from the controller. The spinner listener is attached
	 * before refreshPresets, whose programmatic selection is absorbed by m_IgnoreSelection.
	 */
	private void createEqualizerUI() {
        MusicService music_service = m_MusicServiceConnection.get();

        if (music_service != null) {
            // Set up the EQ controls from the service's DSP state
            ToggleButton eq_toggle = (ToggleButton) SkinUtils.findViewById(this, R.id.eq_toggle_button);
            ToggleButton limiter_toggle = (ToggleButton) SkinUtils.findViewById(this, R.id.eq_limiter_toggle_button);

            DspController dsp = m_MusicServiceConnection.get().getDSPController();
            int bands = dsp.getBandCount();
            boolean gm_dsp = dsp.getUseGMDsp();

            refreshBands(bands, dsp, true);
            refreshPreamp(dsp, gm_dsp, true);
            refreshBalance(dsp, gm_dsp, true);

            eq_toggle.setChecked(dsp.getEnabled());
            limiter_toggle.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("audio_dsp_limiter_enabled", true));

            Spinner preset_spinner = (Spinner) SkinUtils.findViewById(this, R.id.eq_preset_spinner);

            preset_spinner.setPrompt(getString(R.string.select_preset));
            preset_spinner.setOnItemSelectedListener(m_SpinnerItemSelectedListener);

            refreshPresets(bands, dsp.getActivePreset(), dsp.getUseGMDsp());
        }
	}
	
	/*
	 * This is the spinner that will have the user selectable presets in it.
	 * Upon selecting one of them the UI should change to the corresponding
	 * preset.
	 */
	private void refreshPresets(int BandCount, String ActivePreset, boolean GMMPEQEnabled) {
		// For example, with jazz.eq and rock.eq listed in that order after sorting and
		// ActivePreset "rock", the spinner holds "Default (Flat)", "jazz", "rock" and selects
		// position 2. If nothing matches ActivePreset, it selects position 0, the flat entry.
		int index, new_position;
		File preset_folder;
		File[] eq_files;
		ArrayList<String> eq_strings;
		
		try {
			Spinner preset_spinner = (Spinner) SkinUtils.findViewById(this, R.id.eq_preset_spinner);
			
			/*
			 * We are going to fill this spinner with the names of the EQ files.  In order to do
			 * that we need to get a list of the EQ files.
			 */
			if (GMMPEQEnabled) {
				preset_folder = DspEQPreset.getPresetFolder(BandCount);
			} else {
				preset_folder = DspEQPreset.getAndroidEQPresetFolder();
			}
            // File.listFiles returns null when the folder does not exist or cannot be read, which
            // is why both uses below are guarded.
            eq_files = preset_folder.listFiles(new GenFileFilter(new String[] { "eq" }));
            if (eq_files != null)
            	Arrays.sort(eq_files, FileComparator.getNameAsc());

            index = 1;
            // Index 0 is taken by the flat entry, so the preset names start at index 1;
            // new_position stays 0 unless a name matches.
            new_position = 0;

            /* We need to set the position of the spinner depending on what the
             * active preset is.
             */
            eq_strings = new ArrayList<String>();
            eq_strings.add("Default (Flat)");
            if (eq_files != null) {
                String name;
            	for (File eq_file : eq_files) {
            		name = StringUtil.removeExtension(eq_file.getName());
            		if (name.equals(ActivePreset)) {
            			new_position = index;
            		}
            		eq_strings.add(name);
            		index++;
            	}
            } else {
       			GMLog.e(TAG, "Cannot find any equalizer presets");
            }
            
            // The collapsed spinner item uses the skin's context and layout, while the drop-down
            // list uses the platform layout.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            		SkinManager.getInstance().getContext(), 
            		SkinUtils.getRemoteId(R.layout.spinner_text_item),
		            eq_strings.toArray(new String[0]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            preset_spinner.setAdapter(adapter);
            
            if (new_position >= 0) {
                m_IgnoreSelection = true;
                preset_spinner.setSelection(new_position, true);
            }
        } catch (Exception ex) {
        	GMLog.e(TAG, ex);
        }
	}
	
	/**
	 * Overload that looks up the controller itself and does nothing while the service is unbound.
	 */
	private void refreshBands(int Bands, boolean InitValues) {
		DspController dsp = getDspController();

        if (dsp != null) {
            refreshBands(Bands, dsp, InitValues);
        }
	}

    /**
     * Removes all existing views first, so a smaller band count leaves no stale sliders behind.
     * Each band view gets its index, the shared dB range, and a flag that is true only when there
     * are exactly two bands.
     */
    private void refreshBands(int Bands, DspController Dsp, boolean InitValues) {
        LinearLayout vert_layout = (LinearLayout)SkinUtils.findViewById(this, R.id.eq_vert_layout);
        EQBandView band_view;

        vert_layout.removeAllViews();

        for (int i = 0; i < Bands; i++) {
            band_view = new EQBandView(this, i, MIN_DB_VAL, MAX_DB_VAL, Dsp, (Bands == 2), InitValues);
            vert_layout.addView(band_view);
        }
    }
	
	/**
	 * Only the built-in engine has a preamp view; for the platform equalizer the layout is just
	 * emptied. m_PreampView keeps the last view that was built.
	 */
	private void refreshPreamp(DspController Dsp, boolean UseGMDsp, boolean InitValues) {
        LinearLayout preamp_layout = (LinearLayout)SkinUtils.findViewById(this, R.id.eq_preamp_layout);

        if (UseGMDsp) {
            m_PreampView = new EQPreampView(this, MIN_DB_VAL, MAX_DB_VAL, Dsp, InitValues);
            preamp_layout.removeAllViews();
            preamp_layout.addView(m_PreampView);
        } else {
            preamp_layout.removeAllViews();
        }
	}

    /**
     * Works like refreshPreamp: a balance view exists only for the built-in engine.
     */
    private void refreshBalance(DspController Dsp, boolean UseGMDsp, boolean InitValues) {
        LinearLayout balance_layout = (LinearLayout)SkinUtils.findViewById(this, R.id.eq_balance_layout);

        if (UseGMDsp) {
            EQBalanceView balance = new EQBalanceView(this, Dsp, InitValues);
            balance_layout.removeAllViews();
            balance_layout.addView(balance);
        } else {
            balance_layout.removeAllViews();
        }
    }

    /**
     * Called after a preference change, with InitValues false, unlike the other rebuild paths. The
     * preset list selects the flat entry, and its folder follows the controller's own engine flag
     * rather than the UseGMDsp argument.
     */
    private void refreshUI(int Bands, boolean UseGMDsp, DspController Dsp) {
        refreshBands(Bands, false);
        refreshPreamp(Dsp, UseGMDsp, false);
        refreshBalance(Dsp, UseGMDsp, false);
        refreshPresets(Bands, "Default (Flat)", Dsp.getUseGMDsp());
    }

	/**
	 * Reads the current state from the controller, not from the button, inverts it, and then
	 * mirrors the new state onto the button.
	 */
	private void onToggleEQ() {
		DspController dsp;
		ToggleButton eq_toggle;	
		
		dsp = getDspController();
        if (dsp != null) {
			boolean enabled = dsp.getEnabled();
			
			if (enabled) {
				enabled = false;
			} else {
				enabled = true;
			}
			
            dsp.setEnabled(enabled);
			
			eq_toggle = (ToggleButton)SkinUtils.findViewById(this, R.id.eq_toggle_button);
			eq_toggle.setChecked(enabled);
		}
	}
	
	/*
	 * Asks the user for a preset name and saves the current EQ settings
	 * under it.
	 */
	private void onSavePreset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText m_Text = new EditText(SkinManager.getInstance().getContext());
		m_Text.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		builder.setTitle(getString(R.string.eq_choose_preset_name));
		builder.setView(m_Text);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface Dialog, int Item) {
				try {	
					DspController dsp = getDspController();
		            if (dsp != null) {
	                    int bands = dsp.getBandCount();
	                    String preset_name = m_Text.getText().toString().trim().toLowerCase();
	                    String preset_filename;
	                    
	                    if (dsp.getUseGMDsp()) {
	                    	preset_filename = DspEQPreset.getPresetFilename(preset_name, bands);
	                    } else {
	                    	preset_filename = DspEQPreset.getAndroidEQPresetFilename(preset_name);
	                    }

	                    // Check for preset file existence
	    				File preset = new File(preset_filename);
	    				if (preset.exists()) {
	    					confirmOverwrite(preset_filename, preset_name);
	    				} else {
	    					// Save preset
	                        savePreset(preset_filename, preset_name);
	                    }
	                }
				} catch (Exception ex) {
                    GMLog.e(TAG, "EQ preset failed to save", ex);
				}
			}
	   	});
		
		builder.create().show();
	}



    /**
     * Lists only the presets of the active engine and has no flat entry. If listFiles returns
     * null, no dialog is shown.
     */
    private void onDeletePreset() {
        File preset_folder;
        File[] eq_files;
        ArrayList<String> eq_strings;
        final DspController dsp = getDspController();

        if (dsp != null) {
            final int bands = dsp.getBandCount();
            String name;
        	// Only the folder of the active engine is listed, per band count for the built-in
        	// DSP. The path to delete is built the same way.
            final boolean gm_dsp = dsp.getUseGMDsp();
        	// bands and gm_dsp are captured when the dialog opens, so the path to delete is built
        	// for the engine that was active when the list was made.
        	preset_folder = gm_dsp ? DspEQPreset.getPresetFolder(bands) : DspEQPreset.getAndroidEQPresetFolder();
            eq_files = preset_folder.listFiles(new GenFileFilter(new String[] { "eq" }));
        
            if (eq_files != null) {
        	    Arrays.sort(eq_files, FileComparator.getNameAsc());

                eq_strings = new ArrayList<String>();

                for (File eq_file : eq_files) {
                    name = StringUtil.removeExtension(eq_file.getName());
                    eq_strings.add(name);
            	}

        		final String[] array_strings = eq_strings.toArray(new String[0]);

        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle(getString(R.string.delete_preset));
        		builder.setItems(array_strings, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface Dialog, int Item) {
        				AlertDialog alert = (AlertDialog)Dialog;
        				// Reads the chosen name back from the dialog's list at the clicked
        				// position; it matches the entry in array_strings at that index.
        				String selected_preset = (String) alert.getListView().getItemAtPosition(Item);
        				confirmDelete(gm_dsp ? DspEQPreset.getPresetFilename(selected_preset, bands)
        						: DspEQPreset.getAndroidEQPresetFilename(selected_preset));
        			}
         	   	});
         		
         		builder.create().show();
            }
        }
	}
	
	/**
	 * Resets the controller, then rebuilds the bands and preamp with InitValues true so they show
	 * the reset values. The balance and the spinner selection are left unchanged.
	 */
	private void resetPreset() {
		DspController dsp = getDspController();

        if (dsp != null) {
            dsp.reset();
            refreshBands(dsp.getBandCount(), dsp, true);
            refreshPreamp(dsp, dsp.getUseGMDsp(), true);
        }
	}

    /**
     * Sets the controller's balance to 0.0 and rebuilds the balance view from that value.
     */
    private void resetBalance() {
        DspController dsp = getDspController();

        if (dsp != null) {
            dsp.setBalance(0.0);
            refreshBalance(dsp, dsp.getUseGMDsp(), true);
        }
    }

	/**
	 * Yes saves over the existing file. No reopens the name dialog so that a different name can be
	 * entered.
	 */
	private void confirmOverwrite(final String PresetFilename, final String PresetName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String playlist = PresetFilename;
		
		builder.setTitle(getString(R.string.overwrite_preset));
		builder.setPositiveButton(getString(R.string.comp_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface Dialog, int Item) {
				savePreset(playlist, PresetName);
			}
	   	});
		builder.setNegativeButton(getString(R.string.comp_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface Dialog, int Item) {
				onSavePreset();
			}
	   	});
		
		builder.create().show();
	}
	
	/**
	 * Deletes only if the file still exists. After a successful delete the spinner is re-listed
	 * with the controller's active preset; if that preset was the one deleted, nothing matches and
	 * the flat entry is selected. A failed delete changes nothing on screen.
	 */
	private void confirmDelete(final String PresetFilename) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.are_you_sure));
		builder.setPositiveButton(getString(R.string.comp_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface Dialog, int Item) {
				File file_to_delete = new File(PresetFilename);
				
				if (file_to_delete.exists()) {
					if (file_to_delete.delete()) {
                        DspController dsp = getDspController();

                        // Refresh presets
                        if (dsp != null) {
                            refreshPresets(dsp.getBandCount(), dsp.getActivePreset(), dsp.getUseGMDsp());
                        }
					}
				}
			}
	   	});
		builder.setNegativeButton(getString(R.string.comp_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface Dialog, int Item) {
			}
	   	});
		
		builder.create().show();
	}

	/**
	 * The preset is built from the controller's current values. Only on a successful save does the
	 * name become the active preset and get selected in the re-listed spinner.
	 */
	private void savePreset(String PresetFilename, String PresetName) {
		DspEQPreset preset;
		DspController dsp = getDspController();

        GMLog.i(TAG, "Saving EQ Preset: " + PresetName);

        if (dsp != null) {
            preset = new DspEQPreset(dsp);

            // Save preset
            if (preset.save(PresetFilename, PresetName)) {
                dsp.setActivePreset(PresetName);
                refreshPresets(dsp.getBandCount(), PresetName, dsp.getUseGMDsp());
            } else {
                GMLog.e(TAG, PresetFilename + " failed to save");
            }
        }
	}
	
	/**
	 * Builds the path the same way savePreset's caller does, so names round-trip. On success the
	 * bands and preamp are rebuilt with InitValues true so they read the loaded values; the
	 * balance view is not rebuilt.
	 */
	private void loadPreset(String PresetName) {
		DspEQPreset preset;
		String preset_filename;
		DspController dsp = getDspController();

        GMLog.i(TAG, "Loading EQ Preset: " + PresetName);

        if (dsp != null) {
            boolean gm_dsp = dsp.getUseGMDsp();
            int bands = dsp.getBandCount();
			if (gm_dsp) {
				preset_filename = DspEQPreset.getPresetFilename(PresetName, bands);			
			} else {
				preset_filename = DspEQPreset.getAndroidEQPresetFilename(PresetName);
			}
			
			preset = new DspEQPreset(dsp);
			
			if (preset.load(preset_filename)) {
                refreshBands(bands, dsp, true);
                refreshPreamp(dsp, gm_dsp, true);
            } else {
				GMLog.e(TAG, PresetName + " failed to load");
			}
		}
	}

    /*
     * Helper function for getting the DSP controller from the associated
     * music service
     */
    private DspController getDspController() {
        DspController dsp = null;
        MusicService music_service = m_MusicServiceConnection.get();

        if (music_service != null) {
            dsp = music_service.getDSPController();
        }

        return dsp;
    }

	/**
	 * Holds the last preamp view built by refreshPreamp; onDestroy clears it.
	 */
	EQPreampView m_PreampView = null;
}
