/*
 * Holds the lines before a sheet's first TRACK and writes them back unchanged, each ended with a
 * newline.
 */
package prirelor.gmmp.data.cue;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class CUERemark implements ICUEWriteable {

	private String[] m_Remarks;

	public CUERemark(String[] Data) {
		m_Remarks = Data;
	}

	@Override
	public void write(OutputStreamWriter Writer) throws IOException {
		for (String remark : m_Remarks) {
			Writer.write(remark+"\n");
		}
	}

}
