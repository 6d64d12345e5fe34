/*
 * Accepts any path, file or folder alike, whose text after the last dot, lower-cased, equals one
 * of the given extensions.
 */
package prirelor.gmmp.util;

import java.io.File;
import java.io.FileFilter;

/**
 * A basic filter class
 */
public class GenFileFilter implements FileFilter
{
    String m_Extensions[] = null;

    public GenFileFilter(String[] Extensions)
    {
        m_Extensions = Extensions;
    }

    public boolean accept(File pathname)
    {
        return (StringUtil.hasExtension(pathname.toString(), m_Extensions));
    }
};
