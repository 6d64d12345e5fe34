package prirelor.gmmp;

public final class BuildConfig
{
    public static final boolean DEBUG = true;
}
