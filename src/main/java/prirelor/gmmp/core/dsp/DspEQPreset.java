/*
 * Saves and loads equalizer presets as UTF-8, line-based text files under external storage. One
 * save variant takes its values from the DspController it was built with, and the other takes
 * explicit arguments; both write the same layout. Load reads that layout back and pushes the name,
 * the preamp and the band gains into the controller, in that order. The static helpers build
 * preset paths for each band count, for the platform equalizer, and for a saved EQ state file.
 */
package prirelor.gmmp.core.dsp;

import android.os.Environment;

import prirelor.gmmp.util.GMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class DspEQPreset {
    private static final String TAG = "DspEQPreset";
    private DspController m_DspController;

    /*
        Load and save eq presets.
        The eq preset consists of the preset's name, the preamp gain,
        the band count and the value of each band's gain.
        The default extension of the preset is 'eq'
    */
    public DspEQPreset(DspController Dsp) {
        // The controller is the source of values for the first save overload and the target of
        // every load.
        m_DspController = Dsp;
    }

    public boolean save(String Filename, String PresetName) {
        boolean success = false;

        try {
            File preset_file = new File(Filename);
            File parent = preset_file.getParentFile();

            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            // Missing parent folders are created first, because FileOutputStream fails when the
            // folder does not exist.
            FileOutputStream output_stream = new FileOutputStream(preset_file);
            OutputStreamWriter writer = new OutputStreamWriter(output_stream, "UTF-8");

            int band_count = m_DspController.getBandCount();

            // The layout has one value per line: name, preamp gain, band count, then each band
            // gain. For example, three bands give "Rock\n0.0\n3\n4.5\n-2.0\n1.0\n", with gains in
            // Java's default double text form.
            writer.write(PresetName
                    + "\n"
                    + m_DspController.getPreampGain()
                    + "\n"
                    + band_count
                    + "\n");

            for (int b = 0; b < band_count; b++) {
                writer.write(m_DspController.getBandGain(b) + "\n");
            }

            // Any failure to open or write is logged and leaves success false.
            success = true;
            writer.close();
            output_stream.close();
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }

        return success;
    }

    public boolean save(String Filename,
                        String PresetName,
                        double PreampGain,
                        double[] BandGains) {
        boolean success = false;

        try {
            File preset_file = new File(Filename);
            File parent = preset_file.getParentFile();

            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            FileOutputStream output_stream = new FileOutputStream(preset_file);
            OutputStreamWriter writer = new OutputStreamWriter(output_stream, "UTF-8");

            // Uses the same layout as the other overload, with the band count taken from the array
            // length. A null array throws and is logged as a failure.
            writer.write(PresetName
                    + "\n"
                    + PreampGain
                    + "\n"
                    + BandGains.length
                    + "\n");

            for (int b = 0; b < BandGains.length; b++) {
                writer.write(BandGains[b] + "\n");
            }

            success = true;
            writer.close();
            output_stream.close();
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }

        return success;
    }

    public boolean load(String Filename) {
        boolean success = false;
        File preset_file = new File(Filename);

        if (preset_file.exists()) {
            try {
                FileReader file_reader = new FileReader(preset_file);
                BufferedReader buffered_reader = new BufferedReader(file_reader);

                // An empty file gives a null name, so nothing is applied and false is returned.
                String name = buffered_reader.readLine();
                if (name != null) {
                    m_DspController.setActivePreset(name);

                    // A missing line makes readLine return null and trim throw, and a malformed
                    // number throws NumberFormatException. Both land in the last catch, and any
                    // values already applied to the controller stay applied.
                    double gain = Double.parseDouble(buffered_reader.readLine().trim());
                    m_DspController.setPreampGain(gain);

                    // The count stored in the file drives the loop, regardless of the controller's
                    // own band count, so setBandGain receives indices from 0 to this count minus
                    // one.
                    int band_crossover_count = Integer.parseInt(buffered_reader.readLine().trim());

                    for (int b = 0; b < band_crossover_count; b++) {
                        gain = Double.parseDouble(buffered_reader.readLine().trim());
                        m_DspController.setBandGain(b, gain);
                    }

                    success = true;
                }

                buffered_reader.close();
                file_reader.close();
            } catch (FileNotFoundException e) {
                GMLog.e(TAG, "Preset file not found: " + preset_file.getName());
            } catch (IOException e) {
                GMLog.e(TAG, "IOException: " + preset_file.getName());
            } catch (Exception ex) {
                GMLog.e(TAG, "Failed to read eq preset", ex);
            }
        } else {
            GMLog.w(TAG, Filename + " doesn't exist");
        }

        return success;
    }

    public static String getPresetFilename(String PresetName, int BandCount) {
        File storage = getPresetFolder(BandCount);
        // The ".eq" suffix is appended to the whole path: "Rock" with 10 bands gives
        // <external>/gmmp/eq_presets/10bands/Rock.eq.
        String preset_filename = new File(storage, PresetName).getPath() + ".eq";

        return preset_filename;
    }

    public static File getPresetFolder(int BandCount) {
        File external_dir = Environment.getExternalStorageDirectory();

        // Presets are kept apart by band count, so a 5-band and a 10-band preset with the same
        // name live in different folders.
        File storage = new File(external_dir.getPath()
                + "/gmmp/eq_presets/"
                + BandCount
                + "bands/");

        // Creating the folder here lets callers list it or write into it straight away; a failed
        // mkdirs is not reported.
        if (!storage.exists()) {
            storage.mkdirs();
        }

        return storage;
    }

    public static File getAndroidEQPresetFolder() {
        File external_dir = Environment.getExternalStorageDirectory();

        File storage = new File(external_dir.getPath()
                + "/gmmp/eq_presets/"
                + "android-eq/");

        if (!storage.exists()) {
            storage.mkdirs();
        }

        return storage;
    }

    public static String getAndroidEQPresetFilename(String PresetName) {
        File storage = getAndroidEQPresetFolder();
        String preset_filename = new File(storage, PresetName).getPath() + ".eq";

        return preset_filename;
    }

    public static String getEQStateFilename() {
        File external_dir = Environment.getExternalStorageDirectory();

        File storage = new File(external_dir.getPath()
                + "/gmmp/eq_presets/");

        // Unlike the preset folders, this folder is not created here; save creates it when the
        // file is written.
        return new File(storage, "eqstate.eq").getPath();
    }
}
