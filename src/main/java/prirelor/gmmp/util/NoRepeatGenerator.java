package prirelor.gmmp.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

/**
 * Hands out each number in the pool once, in random order, until the pool is empty.
 */
public class NoRepeatGenerator
{
    Random m_Random = new Random();

    /** all remaining numbers we have not yet played */
    ArrayList<Integer> m_Numbers = new ArrayList<Integer>();

    /** inclusive limit passed to the last reset */
    int m_Limit;

    /**
     * Resets the state and creates a new list of numbers.
     * 
     * @param Limit the inclusive largest value or the list size (ie Limit + 1)
     */
    public void reset(int Limit)
    {
        m_Limit = Limit;
        m_Numbers.clear();
        // Limit 4 fills the pool with 0..4, five entries; a negative Limit leaves it empty.
        for (int i = 0; i <= Limit; i++)
        {
            m_Numbers.add(i);
        }
    }

    /**
     * Returns the next number in the sequence
     * 
     * @return the next number
     */
    public int next()
    {
        int val;
        int index = 0;

        // With one entry no random draw is needed; with none, get(0) throws, so size() must be
        // above zero before calling.
        if (m_Numbers.size() > 1)
        {
            index = m_Random.nextInt(m_Numbers.size());
        }

        val = m_Numbers.get(index);

        m_Numbers.remove(index);

        return (val);
    }

    /**
     * Returns the next number but will not return a value equal to SkipNumber unless
     * it is the only possibility
     * 
     * @param SkipNumber we don't want to return this number unless it's the only one left
     * @return the next number in the sequence
     */
    public int next(int SkipNumber)
    {
        int index;
        int val;

        if (m_Numbers.size() > 1)
        {
            index = 0;
            val = SkipNumber;

            // Redraws until the value differs, so with two or more entries at least one of them
            // must differ from SkipNumber.
            while (val == SkipNumber)
            {
                index = m_Random.nextInt(m_Numbers.size());
                val = m_Numbers.get(index);
            }

            m_Numbers.remove(index);
        }
        else
        {
            val = next();
        }

        return (val);
    }

    public void add(int Number)
    {
        m_Numbers.add(Number);
    }

    public int size()
    {
        return (m_Numbers.size());
    }

    public void remove(int Index)
    {
        int size;

        size = m_Numbers.size();

        // Indexes at or above size() are ignored rather than throwing.
        if (size > 0 && Index < size)
        {
            m_Numbers.remove(Index);
        }
    }

    public int getLimit()
    {
        return m_Limit;
    }

    public void writeState(FileOutputStream Stream) throws IOException
    {
        /* save our numbers */
        for (Integer num : m_Numbers)
        {
            byte[] the_bytes;

            // ByteBuffer writes big-endian by default. The format is just the remaining numbers at
            // four bytes each, with no count and no m_Limit.
            the_bytes = ByteBuffer.allocate(4).putInt(num).array();

            Stream.write(the_bytes);
        }

    }

    public void readState(FileInputStream Stream) throws IOException
    {
        ByteBuffer buffer;
        int int_value;
        byte[] data;

        m_Numbers.clear();

        data = new byte[4];

        /* ok, now read all the numbers back into the list */
        while (Stream.read(data, 0, 4) > 0)
        {
            buffer = ByteBuffer.wrap(data);
            int_value = buffer.getInt();
            m_Numbers.add(int_value);
        }

    }

}
