/*
 * Builds comparators that sort File lists, and SmartPlaylistFile lists by their files or names, by
 * name, extension, modification date, size, or tag data such as track number, track name and
 * artist. Each getter creates its anonymous comparator on first call, caches it in a static field
 * and hands back that same instance afterwards. Most comparators begin with InitialCompare, which
 * settles identity and directory-versus-file ordering or returns the NO_MATCH sentinel to pass the
 * decision on. The tag-based ones then call PlaylistCompare to lift playlist files to the front,
 * and only two ordinary files reach TrackNoCompare, TracknameCompare or ArtistCompare, which read
 * a Tag for each file.
 */
package prirelor.gmmp.util;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;

import java.io.File;
import java.util.Comparator;

/**
 * Comparators for sorting File and SmartPlaylistFile objects.
 * Directories are ordered before files.
 */
public class FileComparator
{
	/**
	 * Sentinel meaning "no decision yet"; the comparators test for it and go on to their next
	 * criterion instead of returning it.
	 */
	private static final int NO_MATCH = -99;
	
    /**
     * Cached comparator instances, null until their getter first runs; each getter creates its
     * instance once and returns the same object afterwards.
     */
    private static Comparator<File> NameAsc;
    private static Comparator<File> NameDesc;
    private static Comparator<File> TypeAsc;
    private static Comparator<File> TypeDesc;
    private static Comparator<File> DateAsc;
    private static Comparator<File> DateDesc;
    private static Comparator<File> SizeAsc;
    private static Comparator<File> SizeDesc;
	private static Comparator<File> TrackNoAsc;
	private static Comparator<File> TrackNoDesc;
	private static Comparator<File> TrackNameAsc;
	private static Comparator<File> TrackNameDesc;
	private static Comparator<File> ArtistAsc;
	private static Comparator<File> ArtistDesc;

    /**
     * Cached SmartPlaylistFile comparators, filled lazily by their getters in the same way as the
     * File comparators above.
     */
    private static Comparator<SmartPlaylistFile> SmartFilenameAsc;
    private static Comparator<SmartPlaylistFile> SmartFilenameDesc;
    private static Comparator<SmartPlaylistFile> SmartDateAsc;
    private static Comparator<SmartPlaylistFile> SmartDateDesc;
    /**
     * These two are public as well as reachable through their getters, so code that reads the
     * field directly sees null until getSmartNameAsc or getSmartNameDesc has run once.
     */
    public static Comparator<SmartPlaylistFile> SmartNameAsc;
    public static Comparator<SmartPlaylistFile> SmartNameDesc;


	public static Comparator<File> getNameAsc()
	{
		if(NameAsc == null)
		{
			NameAsc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);

					// Reached only by two files or two directories, which are then ordered by name
					// ignoring case, so "b.mp3" follows "A.mp3".
					if(result == NO_MATCH)
						result = F1.getName().compareToIgnoreCase(F2.getName());
					
					return(result);
				}
			};
		}
		
		return(NameAsc);
	}
	
	public static Comparator<File> getNameDesc()
	{
		if(NameDesc == null)
		{
			NameDesc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					// Swapping the arguments reverses the directory rule too: InitialCompare(F2,
					// F1) returns 1 when F1 is a directory and F2 a file, so directories sort
					// after files here, and names descend.
					int result = InitialCompare(F2, F1);

					if(result == NO_MATCH)
						result = F2.getName().compareToIgnoreCase(F1.getName());
					
					return(result);
				}
			};
		}
		
		return(NameDesc);
	}

    public static Comparator<File> getTypeAsc()
    {
        if(TypeAsc == null)
        {
            TypeAsc = new Comparator<File>()
            {
                @Override
                public int compare(File F1, File F2)
                {
                    // Does not use InitialCompare: identical references give 0, directories
                    // precede files and are ordered by name ignoring case, and files are ordered
                    // only by the extension from StringUtil.getExtension ignoring case, so "b.mp3"
                    // and "a.mp3" compare equal and keep their input order under a stable sort
                    // such as Collections.sort.
                    return(F1 == F2 ? 0 : F1.isDirectory() ? (F2.isDirectory() ? (F1.getName().compareToIgnoreCase(F2.getName())) : (-1)) : (F2.isDirectory() ? 1 : (StringUtil.getExtension(F1.getName()).compareToIgnoreCase(StringUtil.getExtension(F2.getName())))));
                }
            };
        }

        return(TypeAsc);
    }

    public static Comparator<File> getTypeDesc()
    {
        if(TypeDesc == null)
        {
            TypeDesc = new Comparator<File>()
            {
                @Override
                public int compare(File F1, File F2)
                {
                    // Only the name and extension comparisons are reversed; the -1 for a directory
                    // against a file stays, so directories still come first here, in descending
                    // name order.
                    return(F1 == F2 ? 0 : F1.isDirectory() ? (F2.isDirectory() ? (F2.getName().compareToIgnoreCase(F1.getName())) : (-1)) : (F2.isDirectory() ? 1 : (StringUtil.getExtension(F2.getName()).compareToIgnoreCase(StringUtil.getExtension(F1.getName())))));
                }
            };
        }

        return(TypeDesc);
    }

    public static Comparator<File> getDateAsc()
	{
		if(DateAsc == null)
		{
			DateAsc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);

					if(result == NO_MATCH)
						result = Long.valueOf(F1.lastModified()).compareTo(F2.lastModified());
					
					return(result);
				}
			};
		}
		
		return(DateAsc);
	}

    public static Comparator<File> getDateDesc()
	{
		if(DateDesc == null)
		{
			DateDesc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					// As in getNameDesc, the swapped arguments put directories after files, and
					// the newest entries come first.
					int result = InitialCompare(F2, F1);

					if(result == NO_MATCH)
						result = Long.valueOf(F2.lastModified()).compareTo(F1.lastModified());
					
					return(result);
				}
			};
		}
		
		return(DateDesc);
	}

    public static Comparator<File> getSizeAsc()
	{
		if(SizeAsc == null)
		{
			SizeAsc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);

					// Directory pairs also reach this step, so they are ordered by File.length,
					// whose value for a directory java.io.File leaves unspecified.
					if(result == NO_MATCH)
						result = Long.valueOf(F1.length()).compareTo(F2.length());
					
					return(result);
				}
			};
		}
		
		return(SizeAsc);
	}

    public static Comparator<File> getSizeDesc()
	{
		if(SizeDesc == null)
		{
			SizeDesc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F2, F1);

					// Largest first, with directories after files.
					if(result == NO_MATCH)
						result = Long.valueOf(F2.length()).compareTo(F1.length());
					
					return(result);
				}
			};
		}
		
		return(SizeDesc);
	}
    
	public static Comparator<File> getTrackNoAsc()
	{
		if(TrackNoAsc == null)
		{
			TrackNoAsc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);
					
					// Directory pairs use case-sensitive name order here, unlike the name
					// comparators; otherwise playlists go first, and only two non-playlist files
					// reach the tag-based TrackNoCompare.
					if(result == NO_MATCH)
					{
						// If both are directories then alphabetic order
						if(F1.isDirectory() && F2.isDirectory())
							result = F1.getName().compareTo(F2.getName());
						else
						{
                            // Are the absolute paths playlists?
                            result = PlaylistCompare(F1, F2);

                            // if no decision yet
                            if(result == NO_MATCH)
                                result = TrackNoCompare(F1, F2);
						}							
					}
					
					return(result);
				}

			};
		}
		
		return(TrackNoAsc);
	}
	
	public static Comparator<File> getTrackNoDesc()
	{
		if(TrackNoDesc == null)
		{
			TrackNoDesc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);
					
					// InitialCompare and PlaylistCompare keep their ascending arguments, so
					// directories and then playlists still come first and playlists keep ascending
					// name order; only directory names and track order are reversed.
					if(result == NO_MATCH)
					{
						// If both are directories then alphabetic order
						if(F1.isDirectory() && F2.isDirectory())
							result = F2.getName().compareTo(F1.getName());
						else
						{
                            // Are the absolute paths playlists?
                            result = PlaylistCompare(F1, F2);

                            // if no decision yet
							if(result == NO_MATCH)
								result = TrackNoCompare(F2, F1);
						}							
					}
					
					return(result);
				}
				
			};
		}
		
		return(TrackNoDesc);
	}

	public static Comparator<File> getTrackNameAsc()
	{
		if(TrackNameAsc == null)
		{
			TrackNameAsc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);
					
					// Same layout as getTrackNoAsc, but directory names compare ignoring case and
					// files are decided by TracknameCompare.
					if(result == NO_MATCH)
					{
						// If both are directories then alphabetic order
						if(F1.isDirectory() && F2.isDirectory())
							result = F1.getName().compareToIgnoreCase(F2.getName());
						else
						{
                            // Are the absolute paths playlists?
                            result = PlaylistCompare(F1, F2);

                            // if no decision yet
							if(result == NO_MATCH)
								result = TracknameCompare(F1, F2);
						}							
					}
					
					return(result);
				}
			};
		}
		
		return(TrackNameAsc);
	}

	public static Comparator<File> getTrackNameDesc()
	{
		if(TrackNameDesc == null)
		{
			TrackNameDesc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);
					
					// As in getTrackNoDesc, only directory names and the tag comparison are
					// reversed.
					if(result == NO_MATCH)
					{
						// If both are directories then alphabetic order
						if(F1.isDirectory() && F2.isDirectory())
							result = F2.getName().compareToIgnoreCase(F1.getName());
						else
						{
                            // Are the absolute paths playlists?
                            result = PlaylistCompare(F1, F2);

                            // if no decision yet
							if(result == NO_MATCH)
								result = TracknameCompare(F2, F1);
						}							
					}
					
					return(result);
				}
			};
		}
		
		return(TrackNameDesc);
	}

	public static Comparator<File> getArtistAsc()
	{
		if(ArtistAsc == null)
		{
			ArtistAsc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);
					
					// Non-playlist files are ordered by ArtistCompare: artist, then track number,
					// then file name.
					if(result == NO_MATCH)
					{
						// If both are directories then alphabetic order
						if(F1.isDirectory() && F2.isDirectory())
							result = F1.getName().compareToIgnoreCase(F2.getName());
						else
						{
                            // Are the absolute paths playlists?
                            result = PlaylistCompare(F1, F2);

                            // if no decision yet
							if(result == NO_MATCH)
								result = ArtistCompare(F1, F2);
						}							
					}
					
					return(result);						
				}
			};
		}
		
		return(ArtistAsc);
	}
	
	public static Comparator<File> getArtistDesc()
	{
		if(ArtistDesc == null)
		{
			ArtistDesc = new Comparator<File>()
			{
				@Override
				public int compare(File F1, File F2)
				{
					int result = InitialCompare(F1, F2);
					
					// Reversing ArtistCompare's arguments also reverses its track-number and
					// file-name tie-breaks.
					if(result == NO_MATCH)
					{
						// If both are directories then alphabetic order
						if(F1.isDirectory() && F2.isDirectory())
							result = F2.getName().compareToIgnoreCase(F1.getName());
						else
						{
                            // Are the absolute paths playlists?
                            result = PlaylistCompare(F1, F2);

                            // if no decision yet
							if(result == NO_MATCH)
								result = ArtistCompare(F2, F1);
						}							
					}
					
					return(result);	
				}
			};
		}
		
		return(ArtistDesc);
	}

    public static Comparator<SmartPlaylistFile> getSmartFilenameAsc()
    {
        if(SmartFilenameAsc == null)
        {
            SmartFilenameAsc = new Comparator<SmartPlaylistFile>()
            {
                @Override
                public int compare(SmartPlaylistFile SF1, SmartPlaylistFile SF2)
                {
                    // Sorts SmartPlaylistFile objects by their underlying file, with the same
                    // rules as getNameAsc.
                    File F1 = SF1.getFile();
                    File F2 = SF2.getFile();
                    int result = InitialCompare(F1, F2);

                    if(result == NO_MATCH)
                        result = F1.getName().compareToIgnoreCase(F2.getName());

                    return(result);
                }
            };
        }

        return(SmartFilenameAsc);
    }

    public static Comparator<SmartPlaylistFile> getSmartFilenameDesc()
    {
        if(SmartFilenameDesc == null)
        {
            SmartFilenameDesc = new Comparator<SmartPlaylistFile>()
            {
                @Override
                public int compare(SmartPlaylistFile SF1, SmartPlaylistFile SF2)
                {
                    File F1 = SF1.getFile();
                    File F2 = SF2.getFile();
                    // The swapped arguments put directories after files, as in getNameDesc.
                    int result = InitialCompare(F2, F1);

                    if(result == NO_MATCH)
                        result = F2.getName().compareToIgnoreCase(F1.getName());

                    return(result);
                }
            };
        }

        return(SmartFilenameDesc);
    }

    public static Comparator<SmartPlaylistFile> getSmartDateAsc()
    {
        if(SmartDateAsc == null)
        {
            SmartDateAsc = new Comparator<SmartPlaylistFile>()
            {
                @Override
                public int compare(SmartPlaylistFile SF1, SmartPlaylistFile SF2)
                {
                    File F1 = SF1.getFile();
                    File F2 = SF2.getFile();
                    // Applies the rules of getDateAsc to each entry's file.
                    int result = InitialCompare(F1, F2);

                    if(result == NO_MATCH)
                        result = Long.valueOf(F1.lastModified()).compareTo(F2.lastModified());

                    return(result);
                }
            };
        }

        return(SmartDateAsc);
    }

    public static Comparator<SmartPlaylistFile> getSmartDateDesc()
    {
        if(SmartDateDesc == null)
        {
            SmartDateDesc = new Comparator<SmartPlaylistFile>()
            {
                @Override
                public int compare(SmartPlaylistFile SF1, SmartPlaylistFile SF2)
                {
                    File F1 = SF1.getFile();
                    File F2 = SF2.getFile();
                    // Newest first, with directories after files.
                    int result = InitialCompare(F2, F1);

                    if(result == NO_MATCH)
                        result = Long.valueOf(F2.lastModified()).compareTo(F1.lastModified());

                    return(result);
                }
            };
        }

        return(SmartDateDesc);
    }

    public static Comparator<SmartPlaylistFile> getSmartNameAsc()
    {
        if(SmartNameAsc == null)
        {
            SmartNameAsc = new Comparator<SmartPlaylistFile>()
            {
                @Override
                public int compare(SmartPlaylistFile SF1, SmartPlaylistFile SF2)
                {
                    // The SmartPlaylistFile's own name decides first, ignoring case, and the file
                    // is only a tie-break: two entries both named "Jazz" are then ordered by file
                    // name, so file "a" precedes file "b".
                    int comparison = SF1.getName().compareToIgnoreCase(SF2.getName());

                    // if the same name
                    if(comparison == 0)
                    {
                        File F1 = SF1.getFile();
                        File F2 = SF2.getFile();

                        comparison = InitialCompare(F1, F2);

                        // if no decision yet
                        if(comparison == NO_MATCH)
                            comparison = F1.getName().compareToIgnoreCase(F2.getName());
                    }

                    return(comparison);
                }
            };
        }

        return(SmartNameAsc);
    }

    public static Comparator<SmartPlaylistFile> getSmartNameDesc()
    {
        if(SmartNameDesc == null)
        {
            SmartNameDesc = new Comparator<SmartPlaylistFile>()
            {
                @Override
                public int compare(SmartPlaylistFile SF1, SmartPlaylistFile SF2)
                {
                    // Both the name and the file-level tie-break are reversed, including
                    // InitialCompare, so among equal names directories follow files.
                    int comparison = SF2.getName().compareToIgnoreCase(SF1.getName());

                    if(comparison == 0)
                    {
                        File F1 = SF1.getFile();
                        File F2 = SF2.getFile();

                        comparison = InitialCompare(F2, F1);

                        // if no decision yet
                        if(comparison == NO_MATCH)
                            comparison = F2.getName().compareToIgnoreCase(F1.getName());
                    }

                    return(comparison);
                }
            };
        }

        return(SmartNameDesc);
    }

	/**
	 * Disc numbers decide first and a missing disc number goes last; when both are missing or equal,
	 * track numbers decide.
	 * Track 0 counts as no number and goes after numbered tracks, and equal numbers fall back to
	 * the case-sensitive file name. Example: disc 1 track 9 precedes disc 2 track 1, and on one
	 * disc track 3 precedes track 0.
	 */
	private static int TrackNoCompare(File F1, File F2)
	{
		// Two new Tag objects are built on every call, so a sort repeats this work for each pair
		// it compares.
		Tag f1_tag = new Tag(F1.getAbsolutePath());
		Tag f2_tag = new Tag(F2.getAbsolutePath());
		Integer f1_disc = f1_tag.getDiscNumber();
		Integer f2_disc = f2_tag.getDiscNumber();
		Integer f1_no = f1_tag.getTrackNo();
		Integer f2_no = f2_tag.getTrackNo();
		int comparison;

        if((f1_disc != null) || (f2_disc != null))
        {
            // files without a disc number go last
            if(f1_disc == null)
                return(1);
            if(f2_disc == null)
                return(-1);

            // first compare disc number
            comparison = f1_disc.compareTo(f2_disc);

            // if no decision yet
            if(comparison != 0)
                return(comparison);
        }

        // files without a track number go last
        if((f1_no == 0) && (f2_no != 0))
			comparison = 1;
		else if((f1_no != 0) && (f2_no == 0))
			comparison = -1;
		else
		{
			// if track Nos are the same check their names
			comparison = f1_no.compareTo(f2_no);

			// The tie-break uses case-sensitive String.compareTo, so "B.mp3" sorts before "a.mp3".
			if(comparison == 0)
				comparison = F1.getName().compareTo(F2.getName());
		}
		
		return(comparison);
	}
	
	/**
	 * Orders by track-name tag ignoring case, with a file lacking a name placed after one that has
	 * it; equal or both-missing names fall back to the file name ignoring case. Example: "Alpha"
	 * precedes "beta", and an untagged file follows both.
	 */
	private static int TracknameCompare(File F1, File F2)
	{
		Tag f1_tag = new Tag(F1.getAbsolutePath());
		Tag f2_tag = new Tag(F2.getAbsolutePath());
		int comparison;
		String f1_trackname = f1_tag.getTrackName();
		String f2_trackname = f2_tag.getTrackName();
		
		// files without a track name go last
		if((f1_trackname == null) && (f2_trackname != null))
			comparison = 1;
		else if((f1_trackname != null) && (f2_trackname == null))
			comparison = -1;
		else
		{
			// Here both names are non-null or both are null; the null pair counts as equal, so the
			// file name decides.
			if(f1_trackname != null)
				comparison = f1_tag.getTrackName().compareToIgnoreCase(f2_tag.getTrackName());
			else
				comparison = 0;
			
			// Track names the same so alphanumeric order
			if(comparison == 0)
				comparison = F1.getName().compareToIgnoreCase(F2.getName());
		}
		
		return(comparison);
	}
	
	/**
	 * Orders by artist tag ignoring case with missing artists last, then by track number, then by
	 * file name ignoring case.
	 */
	private static int ArtistCompare(File F1, File F2)
	{
		Tag f1_tag = new Tag(F1.getAbsolutePath());
		Tag f2_tag = new Tag(F2.getAbsolutePath());
		int comparison;
		String f1_artist = f1_tag.getArtist();
		String f2_artist = f2_tag.getArtist();

		if((f1_artist == null) && (f2_artist != null))
			comparison = 1;
		else if((f1_artist != null) && (f2_artist == null))
			comparison = -1;
		else
		{
			if(f1_artist != null)
				comparison = f1_tag.getArtist().compareToIgnoreCase(f2_tag.getArtist());
			else
				comparison = 0;
			
			// Artists the same so check No.
			if(comparison == 0)
			{
				// Track numbers compare directly here, so unlike TrackNoCompare, track 0 comes
				// before track 1 rather than last, and disc numbers are not consulted.
				comparison = Integer.valueOf(f1_tag.getTrackNo()).compareTo(f2_tag.getTrackNo());

				// Track No same so alphanumeric order
				if(comparison == 0)
					comparison = F1.getName().compareToIgnoreCase(F2.getName());
			}
		}
				
		return(comparison);			
	}

	/**
	 * Returns 0 only when both arguments are the same File object, -1 when only the first is a
	 * directory, 1 when only the second is, and NO_MATCH otherwise; two distinct File objects for
	 * one path are not treated as equal.
	 */
	public static int InitialCompare(File F1, File F2)
	{
        return(F1==F2?0:F1.isDirectory() && !F2.isDirectory()?(-1):!F1.isDirectory() && F2.isDirectory()?1:NO_MATCH);
	}

	/**
	 * A file counts as a playlist when StringUtil.hasExtension matches its absolute path against
	 * Playlist.SUPPORTED_FILETYPES. Playlists precede other files and are ordered among themselves
	 * by name ignoring case; when neither file is a playlist the result is NO_MATCH.
	 */
	public static int PlaylistCompare(File F1, File F2)
	{
		boolean f1_is_playlist = StringUtil.hasExtension(F1.getAbsolutePath(), Playlist.SUPPORTED_FILETYPES);
		boolean f2_is_playlist = StringUtil.hasExtension(F2.getAbsolutePath(), Playlist.SUPPORTED_FILETYPES);
		int match = NO_MATCH;

		// if both files are playlist files
		if(f1_is_playlist && f2_is_playlist)
			match = F1.getName().compareToIgnoreCase(F2.getName());
		else if(f1_is_playlist && (!f2_is_playlist))
			match = -1;	// file 1 is playlist so goes first
		else if((!f1_is_playlist) && f2_is_playlist)
			match = 1;

		return(match);
	}
}
