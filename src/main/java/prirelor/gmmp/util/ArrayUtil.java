/*
 * Converts numeric strings to doubles in order, returning null rather than an empty array for
 * empty input; Double.parseDouble throws on unparsable text.
 */
package prirelor.gmmp.util;

public class ArrayUtil
{
    public static double[] stringArrayToDoubleArray(String[] values)
    {
        double[] double_array = null;

        if(values.length > 0)
        {
            double_array = new double[values.length];

            for(int i = 0; i < values.length; ++i)
                double_array[i] = Double.parseDouble(values[i]);
        }

        return(double_array);
    }
}
