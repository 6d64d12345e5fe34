/*
 * Reads and writes an equalizer preset as UTF-8 text with one value per line: the name, the
 * preamp, the band count, then each band level in order. write emits exactly the layout that read
 * parses, so a written file reads back into the same fields. Both methods close their stream
 * through AppHelpers2.closeAndSuppress, passing the pending exception when one occurred.
 */
package app.equalizer.presets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import kotlin.text.Charsets;

import app.media2.AppHelpers2;

import app.util5.AppUtils;

public final class PresetFileIo {
    /**
     * Starts empty so a fresh object never writes a null name line; read replaces it with the
     * file's first line.
     */
    public String name = "";
    public double preamp;
    public final ArrayList<Double> bands = new ArrayList<>();

    public final void read(File file) throws IOException {
        Closeable reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charsets.UTF_8), 8192);
        try {
            this.name = ((BufferedReader) reader).readLine();
            this.preamp = Double.parseDouble(((BufferedReader) reader).readLine());
            // The declared count drives the loop, so a file with fewer band lines than declared
            // makes readLine return null and the parse throw.
            int bandCount = Integer.parseInt(((BufferedReader) reader).readLine());

            // Cleared only after the header parses, so a bad header leaves the old bands untouched
            // even though name may already have been replaced.
            bands.clear();

            for (int i = 0; i < bandCount; i++) {
                bands.add(Double.parseDouble(((BufferedReader) reader).readLine()));
            }
        } catch (Throwable exception) {
            AppHelpers2.closeAndSuppress(reader, exception);
            // Rethrowing the caught Throwable compiles because Java narrows it to what the try
            // block can throw, here IOException or unchecked exceptions.
            throw exception;
        }
        AppHelpers2.closeAndSuppress(reader, null);
    }

    public final void write(File file) {
        try {
            AppUtils.ensureParentDirectory(file);

            Closeable writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8), 8192);
            try {
                ((BufferedWriter) writer).write(name);
                ((BufferedWriter) writer).newLine();
                ((BufferedWriter) writer).write(String.valueOf(preamp));
                ((BufferedWriter) writer).newLine();
                ((BufferedWriter) writer).write(String.valueOf(bands.size()));
                ((BufferedWriter) writer).newLine();

                // String.valueOf output such as 1.5 or -0.0 is exactly what Double.parseDouble
                // accepts in read.
                for (double value : bands) {
                    ((BufferedWriter) writer).write(String.valueOf(value));
                    ((BufferedWriter) writer).newLine();
                }
            } catch (Throwable exception) {
                AppHelpers2.closeAndSuppress(writer, exception);
                throw exception;
            }
            AppHelpers2.closeAndSuppress(writer, null);
        } catch (IOException exception) {
            // The IOException escapes unchecked, so write declares nothing yet callers can still
            // receive an IOException at runtime.
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
