/*
 * Lets the user edit a list of folder paths kept in one preference as a '|'-separated string. On
 * construction the paths are loaded into the m_Paths set and copied into the list adapter. Add,
 * Remove and Clear change the set and the adapter together, and nothing is written until Save.
 * Browse scans mounted storage for candidate folders and offers them in a picker that fills the
 * text box, from which Add takes them. Tapping a listed path also fills the text box, so Remove
 * can act on it.
 */
package prirelor.gmmp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import prirelor.gmmp.R;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;

public class PathInputDialog extends Dialog {
	SharedPreferences m_Preferences;
	Context m_Context;
	String m_PrefName;
	EditText m_TextInput;
	/**
	 * Must hold the same paths as m_Adapter; each listener updates both, and the set's contains
	 * check keeps duplicates out of the list.
	 */
	HashSet<String> m_Paths;
	ArrayAdapter<String> m_Adapter;

	View.OnClickListener m_AddClickListener = new View.OnClickListener() {
		public void onClick(View V) {
			// Input is trimmed, so " /sdcard " and "/sdcard" count as one path.
			String path = m_TextInput.getText().toString().trim();

			if (!m_Paths.contains(path)) {
				m_Adapter.add(path);
				m_Paths.add(path);
				m_Adapter.notifyDataSetChanged();
			}
		}
	};
		
	View.OnClickListener m_SaveClickListener = new View.OnClickListener() {
		public void onClick(View V) {
			savePreferences();
			PathInputDialog.this.dismiss();
		}
	};
	
	View.OnClickListener m_RemoveClickListener = new View.OnClickListener() {
		public void onClick(View V) {
			String path = m_TextInput.getText().toString().trim();
			
			if (m_Paths.contains(path)) {
				// Removes by the trimmed text, so it must match a path exactly, as it does when
				// filled in by tapping the list.
				m_Adapter.remove(path);
				m_Paths.remove(path);
				m_Adapter.notifyDataSetChanged();
			}
		}
	};
	
	View.OnClickListener m_ClearClickListener = new View.OnClickListener() {
		public void onClick(View V) {
			// Clears the set and the list only in memory; the stored preference changes only if
			// Save is pressed afterwards.
			m_TextInput.setText("");
			m_Paths.clear();
			m_Adapter.clear();
			m_Adapter.notifyDataSetChanged();
		}
	};
	
	View.OnClickListener m_BrowseClickListener = new View.OnClickListener() {
		public void onClick(View V){
			// The scan is handed to a ProgressBarTask, which is given a scanning message to show.
			Runnable task = new Runnable() {
				public void run() {
					File ext_storage = Environment.getExternalStorageDirectory();
					String state = Environment.getExternalStorageState();

					boolean scan_ext = true;
					
					// Unless external storage is mounted, writable or read-only, the task ends
					// without showing a picker.
					if (state.equals(Environment.MEDIA_MOUNTED) ||
							state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);

						ArrayList<String> paths = new ArrayList<String>();

						ArrayList<File> files = new ArrayList<File>();

						File[] temp_files;

						// Candidate roots are the children of /mnt/ and /Removable/. listFiles
						// returns null when a folder is missing or unreadable, so such a folder
						// adds nothing.
						temp_files = new File("/mnt/").listFiles();

						if (temp_files != null) {
							files.addAll(Arrays.asList(temp_files));
						}

						temp_files = new File("/Removable/").listFiles();

						if (temp_files != null) {
							files.addAll(Arrays.asList(temp_files));
						}

						for (File root_folder : files) {
							// File.equals compares path strings; if a root's path equals the
							// external storage directory's path, the separate scan below is
							// skipped.
							if (root_folder.equals(ext_storage)) {
								scan_ext = false;
							}

							File[] sub_files;

							try {
								// Lists the canonical target first and falls back to the raw path
								// if resolving it fails.
								sub_files = root_folder.getCanonicalFile().listFiles();
							} catch (IOException e) {
								sub_files = root_folder.listFiles();
							}

							// Roots with nothing to list are left out entirely.
							if (sub_files == null || sub_files.length <= 0) {
								continue;
							}

							try {
								paths.add(root_folder.getCanonicalPath());
							} catch (IOException e) {
								paths.add(root_folder.getAbsolutePath());
							}

							// Collects folders two levels below each root: its subfolders and
							// their subfolders. For example, a root with canonical path
							// /mnt/sdcard yields /mnt/sdcard, /mnt/sdcard/Music and
							// /mnt/sdcard/Music/Rock.
							for (File file : sub_files) {
								if (file.isDirectory()) {
									try {
										paths.add(file.getCanonicalPath());
									} catch (IOException e) {
										paths.add(file.getAbsolutePath());
									}

									File[] more_files = file.listFiles();

									if (more_files == null || more_files.length <= 0) {
										continue;
									}

									for (File more_file : more_files) {
										if (more_file.isDirectory()) {
											try {
												paths.add(more_file.getCanonicalPath());
											} catch (IOException e) {
												paths.add(more_file.getAbsolutePath());
											}
										}
									}
								}
							}
						}

						/*
						 * If the device we're running on has an SD Card, make sure that is in the list.
						 */
						
						if (scan_ext) {
							// Only one level below the external storage directory is added here,
							// and getPath is used rather than the canonical path.
							if (ext_storage.exists() && ext_storage.isDirectory()) {
								paths.add(ext_storage.getPath());

								File[] ex_files = ext_storage.listFiles();

								if (ex_files != null) {
									for (File file : ex_files) {
										if (file.isDirectory()) {
											paths.add(file.getPath());
										}
									}
								}
							}
						}

						String[] paths_array = paths.toArray(new String[0]);

						// Sorting by string order puts each parent before its subfolders, because
						// a prefix sorts first.
						Arrays.sort(paths_array);

						if (m_Context != null) {
							builder.setTitle(m_Context.getString(R.string.pick_a_folder));
						} else {
							builder.setTitle("Pick a folder");
						}

						// Choosing a folder only fills the text box; the user still has to press
						// Add.
						builder.setItems(paths_array, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface Dialog, int Item) {
		                    	AlertDialog alert = (AlertDialog)Dialog;
		                    	String s = (String)alert.getListView().getItemAtPosition(Item);
		                    	m_TextInput.setText(s);
		                    }
		                });

						((Activity)m_Context).runOnUiThread(new Runnable() {
							public void run() {
								// The picker is created and shown inside runOnUiThread so that it
								// happens on the UI thread whichever thread runs the task; this
								// and the ProgressBarTask both need m_Context to be an Activity.
								AlertDialog alert = builder.create();
								alert.show();
							}
						});
					}
				}
			};
			
			ProgressBarTask bar = new ProgressBarTask((Activity)m_Context, task);
            bar.setMessage(m_Context.getString(R.string.notif_scan_scanning));
            bar.start();
		}
	};
	
	public PathInputDialog(Context TheContext, String PathPrefName, String Default) {
		// The dialog style id is resolved through SkinUtils.
		super(TheContext, SkinUtils.getRemoteId(R.style.GMMPDialogStyle));

		m_Context = TheContext;
		m_PrefName = PathPrefName;
		m_Paths = new HashSet<String>();

		initView(Default);
	}
	
	private void initView(String Default) {
		m_Preferences = PreferenceManager.getDefaultSharedPreferences(m_Context);
		// Paths are loaded into m_Paths before the views exist; populateAdapter copies them once
		// the adapter has been created.
		getPreferences(Default);
		setTitle(R.string.edit_paths);
		setContentView(SkinUtils.inflateLayout(R.layout.path_input_dialog, null, false));

		Button add_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_add_button);
		Button remove_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_remove_button);
		Button save_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_save_button);
		Button clear_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_clear_button);
		Button browse_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_browse_button);

		add_button.setOnClickListener(m_AddClickListener);
		remove_button.setOnClickListener(m_RemoveClickListener);
		save_button.setOnClickListener(m_SaveClickListener);
		clear_button.setOnClickListener(m_ClearClickListener);
		browse_button.setOnClickListener(m_BrowseClickListener);

		m_TextInput = (EditText)SkinUtils.findViewById(this, R.id.path_input_dialog_edit_text);
		final ListView list_view = (ListView)SkinUtils.findViewById(this, R.id.path_input_dialog_listview);
		
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> Parent, View TheView, int Position, long Id) {
				m_TextInput.setText(Parent.getItemAtPosition(Position).toString());
			}
		});
		
		// The adapter uses the skin's context and the resolved list_item layout.
		m_Adapter = new ArrayAdapter<String>(SkinManager.getInstance().getContext(),
                                             SkinUtils.getRemoteId(R.layout.list_item));
		list_view.setAdapter(m_Adapter);

		populateAdapter();
	}


	/**
	 * Unhooks every button listener and drops the listener fields and the Context reference, so
	 * the buttons do nothing afterwards.
	 */
	@Override
	public void onDetachedFromWindow() {
		Button add_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_add_button);
		Button remove_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_remove_button);
		Button save_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_save_button);
		Button clear_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_clear_button);
		Button browse_button = (Button)SkinUtils.findViewById(this, R.id.path_input_dialog_browse_button);

		add_button.setOnClickListener(null);
		remove_button.setOnClickListener(null);
		save_button.setOnClickListener(null);
		clear_button.setOnClickListener(null);
		browse_button.setOnClickListener(null);

		m_AddClickListener = null;
		m_RemoveClickListener = null;
		m_SaveClickListener = null;
		m_ClearClickListener = null;
		m_BrowseClickListener = null;
		m_Context = null;
	}

	private void getPreferences(String Default) {
		String paths_string = m_Preferences.getString(m_PrefName, Default);
		
		// An empty stored string means no paths. StringTokenizer also skips empty tokens, so
		// "a||b" loads two paths.
		if (!paths_string.equals("")) {
			StringTokenizer tok = new StringTokenizer(paths_string, "|");
			
			while (tok.hasMoreTokens()) {
				m_Paths.add(tok.nextToken());
			}
		}
	}
		
	private void savePreferences() {
		String tokened_string = "";
		// The order follows the HashSet's iteration, not the order in which paths were added. An
		// empty set stores an empty string, which loads back as no paths.
		String[] paths = m_Paths.toArray(new String[0]);
		
		for (int i = 0; i < paths.length; i++) {
			if (i != 0) {
				tokened_string += '|';
			}
			
			tokened_string += paths[i].trim();
		}
		
		SharedPreferences.Editor editor = m_Preferences.edit();
		editor.putString(m_PrefName, tokened_string);
		editor.commit();
	}
	
	private void populateAdapter() {
		// Set iteration order decides the list order on load.
		for (String path : m_Paths) {
			m_Adapter.add(path);
		}
		
		m_Adapter.notifyDataSetChanged();
	}
}
