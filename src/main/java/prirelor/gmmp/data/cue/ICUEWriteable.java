/*
 * One block of a cue sheet that save writes, in order, to the output.
 */
package prirelor.gmmp.data.cue;

import java.io.IOException;
import java.io.OutputStreamWriter;

public interface ICUEWriteable {

	public void write(OutputStreamWriter Writer) throws IOException;

}
