package prirelor.gmmp.util;

import android.content.Context;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public class StringUtil
{
    public static final String TAG = "StringUtil";

    // Converts a string to proper case
    public static String toProperCase(String Input)
    {
        String output = "";

        StringTokenizer t = new StringTokenizer(Input);

        int count = t.countTokens();
        int counter = 0;

        while (t.hasMoreTokens())
        {
            String token = t.nextToken();

            output += token.substring(0, 1).toUpperCase();

            if (token.length() > 1)
            {
                output += token.substring(1, token.length()).toLowerCase();
            }

            // No space after the last token.
            if (counter != count - 1)
            {
                output += " ";
            }

            counter += 1;
        }

        return output;
    }

    /*
     * Gets the extension string from a filename
     */
    public static String getExtension(String Filename)
    {
        String extension = null;

        if (Filename != null)
        {
            // The last dot wins: a.tar.gz gives gz, name. gives an empty string, and a dot found
            // only in a folder name yields the rest of the path.
            int index = Filename.lastIndexOf('.');
            if (index == -1)
            {
                GMLog.v(TAG, "Filename has no extension");
            }
            else
            {
                try
                {
                    extension = Filename.substring(index + 1);
                }
                catch (Exception e)
                {
                    GMLog.w(TAG, "error (file has . but no extension");
                }
            }
        }

        return (extension);
    }

    public static boolean hasExtension(String Filename, String[] Extensions)
    {
        boolean ret_val = false;

        /* extract the extension */
        String extension = getExtension(Filename);

        // A name without an extension gives null, which never matches.
        ret_val = matchesNoCase(extension, Extensions);

        return (ret_val);
    }

    /**
     * Compares two strings case-insensitively, converting to lower case
     * if needed
     * 
     * @param Text first string to compare
     * @param CompareTo array of strings to compare to
     * @return true if the input string matches one of the strings in the array
     */
    public static boolean matchesNoCase(String Text, String[] CompareTo)
    {
        boolean ret_val = false;

        if (Text != null && CompareTo != null)
        {
            // Only Text is lowercased, so entries in CompareTo must already be lowercase to match.
            String lower_extension = Text.toLowerCase();

            /* match to a supported type */
            for (String types : CompareTo)
            {
                if (types.equals(lower_extension))
                {
                    ret_val = true;
                    break;
                }
            }
        }

        return (ret_val);
    }

    /**
     * Removes the extension from a filename and returns what's left.
     * If no extension is found the filename is returned as-is
     * 
     * @param Filename the input filename to process
     * @return the filename without an extension
     */
    public static String removeExtension(String Filename)
    {
        String result = Filename;

        // Example: song.mp3 gives song and a.tar.gz gives a.tar; a null Filename throws.
        int index = Filename.lastIndexOf('.');
        if (index >= 0)
        {
            result = Filename.substring(0, index);
        }

        return (result);

    }


    public static String toTimeString(int Seconds)
    {
        String result;
        Time time;

        int hours;
        int minutes;
        int seconds;
        int remainder;

        // Example: 3725 gives 1 hour, remainder 125, 2 minutes and 5 seconds, shown as 01:02:05;
        // 125 alone shows 02:05.
        hours = Seconds / 3600;
        remainder = Seconds % 3600;
        minutes = remainder / 60;
        seconds = (remainder % 60);
        time = new Time();
        time.set(seconds, minutes, hours, 0, 0, 0);

        // Hours appear only from 3600 seconds up.
        if (Seconds >= 3600)
        {
            result = time.format("%H:%M:%S");
        }
        else
        {
            result = time.format("%M:%S");
        }

        return (result);
    }

    /*
     * Reads a stream line by line into a string and closes the stream.
     */
    public static String convertInputStreamToString(InputStream Input)
    {
        // Decodes with the platform default charset; every line, the last one included, gets a \n
        // ending.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(Input));
        String line = "";
        StringBuilder result = new StringBuilder();

        try
        {
            line = bufferedReader.readLine();
            while (line != null)
            {
                result.append(line + "\n");
                line = bufferedReader.readLine();
            }
        }
        catch (IOException ex)
        {
            // On a read error the text read so far is returned.
            GMLog.e(TAG, ex);
        }
        finally
        {
            try
            {
                Input.close();
            }
            catch (IOException ex)
            {
                GMLog.e(TAG, ex);
            }
        }

        return result.toString();
    }

    /**
     * Removes illegal characters from a filename for saving purposes.
     * 
     * @param Input the filename to convert
     * @return the converted filename
     */
    public static String removeInvalidChars(String Input)
    {
        // Deletes every / : " * ? < > | character, e.g. AC/DC: Live? becomes ACDC Live.
        return (Input.replaceAll("[\\/:\"*?<>|]+", ""));
    }

    /**
     * replaces all whitespace characters with _
     * 
     * @param Input string to convert
     * @return result string with whitespace removed
     */
    public static String replaceWhitespaceWithUnderscore(String Input)
    {
        // Each run of whitespace becomes one underscore, so My  Song Mix gives My_Song_Mix.
        return (Input.replaceAll("\\s+", "_"));
    }

    /**
     * Reads a raw resource as UTF-8 with platform line endings; on failure it returns what was
     * read so far, possibly an empty string.
     */
    public static String getStringFromTextFile(Context TheContext, int ResId)
    {
        InputStream input_stream = null;
        BufferedReader reader = null;
        String line = null;
        StringBuffer data = new StringBuffer();

        try
        {
            input_stream = TheContext.getResources().openRawResource(ResId);
            reader = new BufferedReader(new InputStreamReader(input_stream, "UTF-8"));

            while ((line = reader.readLine()) != null)
            {
                data.append(line).append(System.getProperty("line.separator"));
            }
        }
        catch (Exception e)
        {
            GMLog.e(TAG, e);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ex)
                {
                    GMLog.e(TAG, ex);
                }
            }
        }

        return (data.toString());
    }

    /**
     * Retrieves the text enclosed in double quotation marks, with allowance for the first and last characters outside the quotes
     * to be discarded. The quotes are also removed. If no double quotes are found the method returns null.
     * 
     * @param Text The text to extract from
     * @return the extracted text or null if not found
     */
    public static String getInsideQuotes(String Text)
    {
        int start_index;
        int end_index;
        String result_text = null;

        start_index = Text.indexOf('\"');
        end_index = Text.lastIndexOf('\"');

        // Spans the first quote to the last, so x "a" "b" y gives a" "b; a single quote gives
        // null.
        if (start_index != -1 && end_index > start_index)
        {
            result_text = Text.substring(start_index + 1, end_index);
        }

        return (result_text);
    }

    /*
     * UTF-8 conversions that log the error and return null on failure
     */
    public static byte[] getBytesUtf8(String Str)
    {
        byte[] result = null;
        if (Str != null)
        {
            try
            {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run.
                result = Str.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                GMLog.e(TAG, e);
            }
        }

        return (result);
    }

    public static String newStringUtf8(byte[] bytes)
    {
        String result = null;
        if (bytes != null)
        {
            try
            {
                result = new String(bytes, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                GMLog.e(TAG, e);
            }
        }

        return (result);
    }

    public static String[] parseDelimitedString(CharSequence Text, String Delimiter)
    {
        String[] result = null;

        // Text must be a String or the cast throws. An empty Text returns null, not an empty
        // array, and Delimiter is a regular expression.
        if (!Text.equals(""))
        {
            result = ((String) Text).split(Delimiter);
        }

        return (result);
    }
}
