package prirelor.gmmp.audioengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.tags.AudioTag;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.TagTextField;
import org.jaudiotagger.tag.asf.AsfTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.reference.PictureTypes;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The tags and audio properties of one file, read and written through jaudiotagger.
 *
 * <p>A tag is built from a path (the file is read at once unless the tag is delayed, then by
 * load()), or from an open file descriptor and the file's extension (createWriteableTag): the
 * descriptor's content is copied to a work file that jaudiotagger reads, and save() writes the
 * work file back through the descriptor. Text getters return "" and numbers 0 for a missing
 * field; getDiscNumber returns null when the file has no disc number. The rating runs from 0 to
 * 10 (half stars). Embedded art is kept only when asked for (loadArt), and otherwise read again
 * from the file when getAlbumArt or getAlbumArtRaw is called. Setters are applied by save().
 */
public class Tag implements AudioTag {
	private static final String TAG = "Tag";

	/** getAudioCodec results. */
	public static final int CODEC_OTHER = 0;
	public static final int CODEC_ALAC = 1;
	public static final int CODEC_VORBIS = 2;
	public static final int CODEC_OPUS = 3;

	/**
	 * Formats the engine plays but jaudiotagger cannot read; such a file is still a valid track,
	 * without tags.
	 */
	private static final String[] UNTAGGED_AUDIO = {"ape", "wv", "tta", "mpc", "opus", "aac", "3gp", "mka", "amr"};

	/** Held so that the level set on it is kept. */
	private static final Logger JAUDIOTAGGER_LOGGER = Logger.getLogger("org.jaudiotagger");

	static {
		// No javax.imageio on Android: art is handled as plain bytes.
		TagOptionSingleton.getInstance().setAndroid(true);
		// WAV: the ID3 chunk is the one read and written (it holds every field), filled in from
		// the INFO chunk where that has more; both chunks are saved.
		TagOptionSingleton.getInstance().setWavOptions(org.jaudiotagger.audio.wav.WavOptions.READ_ID3_ONLY_AND_SYNC);
		TagOptionSingleton.getInstance().setWavSaveOptions(org.jaudiotagger.audio.wav.WavSaveOptions.SAVE_BOTH);
		JAUDIOTAGGER_LOGGER.setLevel(Level.OFF);
	}

	private final String m_Filename;
	private final boolean m_LoadArt;
	/** Descriptor of a writeable tag, -1 for a tag read from a path. */
	private final int m_Fd;
	private final String m_Extension;
	private File m_WorkFile;

	private boolean m_Loaded;
	private boolean m_Valid;
	private boolean m_Tagged;

	private String m_Title = "", m_Artist = "", m_Album = "", m_AlbumArtist = "", m_Genre = "";
	private String m_Comment = "", m_Composer = "", m_Lyrics = "", m_Cuesheet = "";
	private String m_AlbumSort = "", m_ArtistSort = "", m_AlbumArtistSort = "", m_ComposerSort = "";
	private int m_TrackNo, m_Year, m_Rating;
	private Integer m_DiscNo;
	private int m_Length, m_Bitrate, m_SampleRate, m_Channels;
	private double m_PreciseLength;
	private boolean m_HasArt;
	private byte[] m_Art;
	private float m_TrackGain = Float.NaN, m_AlbumGain = Float.NaN, m_TrackPeak = Float.NaN, m_AlbumPeak = Float.NaN;

	/** Changes made by the setters, written by save(). A null value removes the field. */
	private final Map<FieldKey, String> m_Changes = new LinkedHashMap<>();
	private Integer m_NewRating;
	private byte[] m_NewArt;

	public Tag(String Filename) {
		this(Filename, false, false);
	}

	public Tag(String Filename, boolean LoadArt) {
		this(Filename, LoadArt, false);
	}

	/**
	 * A delayed tag reads nothing until load() is called.
	 */
	public Tag(String Filename, boolean LoadArt, boolean Delayed) {
		m_Filename = stripFileScheme(Filename);
		m_LoadArt = LoadArt;
		m_Fd = -1;
		m_Extension = extensionOf(m_Filename);
		if (!Delayed) {
			load();
		}
	}

	/**
	 * A writeable tag on an open, readable and writeable file descriptor (for example one from
	 * the storage access framework). Extension names the format, as jaudiotagger picks its reader
	 * by it.
	 */
	public Tag(int FileDescriptor, String Extension, boolean LoadArt) {
		m_Fd = FileDescriptor;
		m_Extension = Extension == null ? "" : Extension.toLowerCase(Locale.ROOT);
		m_LoadArt = LoadArt;
		m_Filename = "/proc/self/fd/" + FileDescriptor;
		try {
			m_WorkFile = File.createTempFile("gmtag", "." + m_Extension);
			copy(new File(m_Filename), m_WorkFile);
		} catch (IOException e) {
			Log.w(TAG, "Cannot copy descriptor " + FileDescriptor, e);
			deleteWorkFile();
		}
		load();
	}

	private static String stripFileScheme(String Filename) {
		if (Filename != null && Filename.startsWith("file://")) {
			return Filename.substring("file://".length());
		}
		return Filename == null ? "" : Filename;
	}

	private static String extensionOf(String Filename) {
		int dot = Filename.lastIndexOf('.');
		if (dot < 0 || dot < Filename.lastIndexOf('/')) {
			return "";
		}
		return Filename.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	/** The file jaudiotagger reads: the path, or the work copy of a descriptor. */
	private File sourceFile() {
		return m_Fd >= 0 ? m_WorkFile : new File(m_Filename);
	}

	private AudioFile readAudioFile() throws Exception {
		File file = sourceFile();
		if (file == null || !file.isFile()) {
			throw new IOException("No such file: " + m_Filename);
		}
		if (m_Fd >= 0 || !m_Extension.isEmpty()) {
			return AudioFileIO.readAs(file, m_Extension);
		}
		return AudioFileIO.read(file);
	}

	/* LOADING */

	@Override
	public synchronized void load() {
		if (m_Loaded) {
			return;
		}
		m_Loaded = true;
		File file = sourceFile();
		try {
			AudioFile audio_file = readAudioFile();
			readHeader(audio_file.getAudioHeader());
			org.jaudiotagger.tag.Tag tag = audio_file.getTag();
			if (tag != null) {
				readFields(tag);
			}
			m_Valid = true;
		} catch (Throwable e) {
			// jaudiotagger reads no Ogg Opus; formats it does not know at all are still tracks,
			// with no tags.
			m_Valid = file != null && file.isFile() && file.canRead()
					&& (readOpus(file) || isUntaggedAudio(m_Extension));
			if (!m_Valid) {
				Log.d(TAG, "Cannot read tags of " + m_Filename + ": " + e);
			}
		}
	}

	/**
	 * Reads an Ogg Opus file: channels from its OpusHead packet, the comments of its OpusTags
	 * packet (the Vorbis comment names), and the length from the granule position of the last
	 * page. Returns false when the file is no Ogg Opus.
	 */
	private boolean readOpus(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] head = readOggPacket(in);
			if (head == null || !new String(head, 0, Math.min(8, head.length), StandardCharsets.ISO_8859_1).equals("OpusHead")) {
				return false;
			}
			m_Channels = head[9] & 0xff;
			int pre_skip = readLe(head, 10, 2);
			m_SampleRate = 48000;
			byte[] tags = readOggPacket(in);
			if (tags != null && tags.length > 16) {
				int pos = 8;
				pos += 4 + readLe(tags, pos, 4);
				int count = readLe(tags, pos, 4);
				pos += 4;
				for (int i = 0; i < count && pos + 4 <= tags.length; i++) {
					int length = readLe(tags, pos, 4);
					pos += 4;
					if (length < 0 || pos + length > tags.length) {
						break;
					}
					String comment = new String(tags, pos, length, StandardCharsets.UTF_8);
					pos += length;
					int eq = comment.indexOf('=');
					if (eq > 0) {
						setOpusField(comment.substring(0, eq).toUpperCase(Locale.ROOT), comment.substring(eq + 1));
					}
				}
				m_Tagged = count > 0;
			}
			// The last page's granule position counts 48 kHz samples, pre-skip included.
			long tail = Math.max(0, in.length() - 65536);
			byte[] end = new byte[(int) (in.length() - tail)];
			in.seek(tail);
			in.readFully(end);
			for (int i = end.length - 14; i >= 0; i--) {
				if (end[i] == 'O' && end[i + 1] == 'g' && end[i + 2] == 'g' && end[i + 3] == 'S') {
					long granule = readLe(end, i + 6, 4) & 0xffffffffL | ((long) readLe(end, i + 10, 4)) << 32;
					m_PreciseLength = Math.max(0, granule - pre_skip) / 48000.0;
					break;
				}
			}
			m_Length = (int) Math.round(m_PreciseLength);
			m_Bitrate = m_PreciseLength > 0 ? (int) (in.length() * 8 / m_PreciseLength / 1000) : 0;
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** The next packet of the stream, joined across pages; null at the end. */
	private static byte[] readOggPacket(RandomAccessFile In) throws IOException {
		java.io.ByteArrayOutputStream packet = new java.io.ByteArrayOutputStream();
		byte[] header = new byte[27];
		while (In.read(header) == 27 && header[0] == 'O' && header[1] == 'g' && header[2] == 'g' && header[3] == 'S') {
			byte[] segments = new byte[header[26] & 0xff];
			In.readFully(segments);
			for (int i = 0; i < segments.length; i++) {
				int length = segments[i] & 0xff;
				byte[] data = new byte[length];
				In.readFully(data);
				packet.write(data);
				if (length < 255) {
					// The rest of the page belongs to later packets, which are not needed.
					int rest = 0;
					for (int j = i + 1; j < segments.length; j++) {
						rest += segments[j] & 0xff;
					}
					In.seek(In.getFilePointer() + rest);
					return packet.toByteArray();
				}
			}
		}
		return packet.size() > 0 ? packet.toByteArray() : null;
	}

	private static int readLe(byte[] Data, int Offset, int Length) {
		int value = 0;
		for (int i = Length - 1; i >= 0; i--) {
			value = (value << 8) | (Data[Offset + i] & 0xff);
		}
		return value;
	}

	private void setOpusField(String Name, String Value) {
		switch (Name) {
			case "TITLE": m_Title = Value; break;
			case "ARTIST": m_Artist = Value; break;
			case "ALBUM": m_Album = Value; break;
			case "ALBUMARTIST": case "ALBUM ARTIST": m_AlbumArtist = Value; break;
			case "GENRE": m_Genre = Value; break;
			case "COMMENT": case "DESCRIPTION": m_Comment = Value; break;
			case "COMPOSER": m_Composer = Value; break;
			case "LYRICS": case "UNSYNCEDLYRICS": m_Lyrics = Value; break;
			case "ALBUMSORT": m_AlbumSort = Value; break;
			case "ARTISTSORT": m_ArtistSort = Value; break;
			case "ALBUMARTISTSORT": m_AlbumArtistSort = Value; break;
			case "COMPOSERSORT": m_ComposerSort = Value; break;
			case "TRACKNUMBER": m_TrackNo = leadingNumber(Value, 0); break;
			case "DATE": case "YEAR": m_Year = leadingNumber(Value, 0); break;
			case "DISCNUMBER":
				int disc = leadingNumber(Value, -1);
				m_DiscNo = disc > 0 ? Integer.valueOf(disc) : null;
				break;
			case "RATING": m_Rating = (int) Math.min(10, Math.round(leadingNumber(Value, 0) / 10.0)); break;
			case "REPLAYGAIN_TRACK_GAIN": m_TrackGain = parseDecibels(Value); break;
			case "REPLAYGAIN_ALBUM_GAIN": m_AlbumGain = parseDecibels(Value); break;
			case "REPLAYGAIN_TRACK_PEAK": m_TrackPeak = parseDecibels(Value); break;
			case "REPLAYGAIN_ALBUM_PEAK": m_AlbumPeak = parseDecibels(Value); break;
			// R128 gains are Q7.8 dB against -23 LUFS, 5 dB below the ReplayGain reference.
			case "R128_TRACK_GAIN": m_TrackGain = leadingSigned(Value) / 256f + 5f; break;
			case "R128_ALBUM_GAIN": m_AlbumGain = leadingSigned(Value) / 256f + 5f; break;
			case "CUESHEET": m_Cuesheet = Value; break;
			case "METADATA_BLOCK_PICTURE":
				m_HasArt = true;
				if (m_LoadArt) {
					m_Art = pictureData(Value);
				}
				break;
			default: break;
		}
	}

	private static int leadingSigned(String Value) {
		String trimmed = Value.trim();
		return trimmed.startsWith("-") ? -leadingNumber(trimmed.substring(1), 0) : leadingNumber(trimmed, 0);
	}

	/** The image inside a base64 FLAC picture block. */
	private static byte[] pictureData(String Base64) {
		try {
			byte[] block = java.util.Base64.getDecoder().decode(Base64.trim());
			int pos = 4;
			pos += 4 + readInt(block, pos, 4);
			pos += 4 + readInt(block, pos, 4);
			pos += 16;
			int length = readInt(block, pos, 4);
			return java.util.Arrays.copyOfRange(block, pos + 4, pos + 4 + length);
		} catch (Throwable e) {
			return null;
		}
	}

	private static boolean isUntaggedAudio(String Extension) {
		for (String ext : UNTAGGED_AUDIO) {
			if (ext.equals(Extension)) {
				return true;
			}
		}
		return false;
	}

	private void readHeader(AudioHeader header) {
		if (header == null) {
			return;
		}
		m_PreciseLength = header.getPreciseTrackLength();
		m_Length = (int) Math.round(m_PreciseLength);
		m_Bitrate = (int) header.getBitRateAsNumber();
		m_SampleRate = header.getSampleRateAsNumber();
		m_Channels = parseChannels(header.getChannels());
	}

	private static int parseChannels(String Channels) {
		if (Channels == null) {
			return 0;
		}
		int value = leadingNumber(Channels, -1);
		if (value >= 0) {
			return value;
		}
		String lower = Channels.toLowerCase(Locale.ROOT);
		if (lower.contains("mono")) {
			return 1;
		}
		if (lower.contains("stereo") || lower.contains("dual")) {
			return 2;
		}
		return 0;
	}

	private void readFields(org.jaudiotagger.tag.Tag tag) {
		m_Tagged = !tag.isEmpty();
		m_Title = text(tag, FieldKey.TITLE);
		m_Artist = text(tag, FieldKey.ARTIST);
		m_Album = text(tag, FieldKey.ALBUM);
		m_AlbumArtist = text(tag, FieldKey.ALBUM_ARTIST);
		m_Genre = text(tag, FieldKey.GENRE);
		m_Comment = text(tag, FieldKey.COMMENT);
		m_Composer = text(tag, FieldKey.COMPOSER);
		m_Lyrics = text(tag, FieldKey.LYRICS);
		m_AlbumSort = text(tag, FieldKey.ALBUM_SORT);
		m_ArtistSort = text(tag, FieldKey.ARTIST_SORT);
		m_AlbumArtistSort = text(tag, FieldKey.ALBUM_ARTIST_SORT);
		m_ComposerSort = text(tag, FieldKey.COMPOSER_SORT);
		m_TrackNo = leadingNumber(text(tag, FieldKey.TRACK), 0);
		m_Year = leadingNumber(text(tag, FieldKey.YEAR), 0);
		int disc = leadingNumber(text(tag, FieldKey.DISC_NO), -1);
		m_DiscNo = disc > 0 ? Integer.valueOf(disc) : null;
		int raw_rating = leadingNumber(text(tag, FieldKey.RATING), 0);
		m_Rating = (int) Math.min(10, Math.round(raw_rating * 10.0 / ratingScale(tag)));
		m_Art = null;
		Artwork art = null;
		try {
			art = tag.getFirstArtwork();
		} catch (Throwable e) {
		}
		m_HasArt = art != null && art.getBinaryData() != null && art.getBinaryData().length > 0;
		if (m_HasArt && m_LoadArt) {
			m_Art = art.getBinaryData();
		}
		readCustomFields(tag);
	}

	private static String text(org.jaudiotagger.tag.Tag tag, FieldKey Key) {
		try {
			String value = tag.getFirst(Key);
			return value == null ? "" : value;
		} catch (Throwable e) {
			// A key the format has no field for.
			return "";
		}
	}

	/**
	 * The highest rating value the format stores: 255 in ID3 popularimeter frames, 100 in
	 * Vorbis comments and MP4, 99 in ASF.
	 */
	private static int ratingScale(org.jaudiotagger.tag.Tag tag) {
		if (tag instanceof VorbisCommentTag || tag instanceof FlacTag || tag instanceof Mp4Tag) {
			return 100;
		}
		if (tag instanceof AsfTag) {
			return 99;
		}
		return 255;
	}

	/**
	 * ReplayGain and cue sheets are free-form fields: TXXX frames in ID3, comments in Vorbis and
	 * FLAC, "----" atoms in MP4.
	 */
	private void readCustomFields(org.jaudiotagger.tag.Tag tag) {
		Iterator<TagField> fields;
		try {
			fields = tag.getFields();
		} catch (Throwable e) {
			return;
		}
		while (fields.hasNext()) {
			TagField field = fields.next();
			String name = field.getId();
			String value = null;
			if (field instanceof AbstractID3v2Frame
					&& ((AbstractID3v2Frame) field).getBody() instanceof FrameBodyTXXX) {
				FrameBodyTXXX body = (FrameBodyTXXX) ((AbstractID3v2Frame) field).getBody();
				name = body.getDescription();
				value = body.getText();
			} else if (field instanceof TagTextField) {
				value = ((TagTextField) field).getContent();
			}
			if (name == null || value == null) {
				continue;
			}
			// MP4 names carry a "----:com.apple.iTunes:" prefix.
			String key = name.substring(name.lastIndexOf(':') + 1).toUpperCase(Locale.ROOT);
			switch (key) {
				case "REPLAYGAIN_TRACK_GAIN":
					m_TrackGain = parseDecibels(value);
					break;
				case "REPLAYGAIN_ALBUM_GAIN":
					m_AlbumGain = parseDecibels(value);
					break;
				case "REPLAYGAIN_TRACK_PEAK":
					m_TrackPeak = parseDecibels(value);
					break;
				case "REPLAYGAIN_ALBUM_PEAK":
					m_AlbumPeak = parseDecibels(value);
					break;
				case "CUESHEET":
					m_Cuesheet = value;
					break;
				default:
					break;
			}
		}
	}

	/** "-6.52 dB" gives -6.52; text that holds no number gives NaN. */
	private static float parseDecibels(String Value) {
		String number = Value.trim();
		int end = 0;
		while (end < number.length() && "+-.0123456789".indexOf(number.charAt(end)) >= 0) {
			end++;
		}
		try {
			return Float.parseFloat(number.substring(0, end));
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}

	/** "3/12" gives 3 and "2001-05-03" gives 2001; no leading digits give Default. */
	private static int leadingNumber(String Value, int Default) {
		if (Value == null) {
			return Default;
		}
		String trimmed = Value.trim();
		int end = 0;
		while (end < trimmed.length() && end < 9 && Character.isDigit(trimmed.charAt(end))) {
			end++;
		}
		return end == 0 ? Default : Integer.parseInt(trimmed.substring(0, end));
	}

	/* CODEC PROBE */

	/**
	 * The codec inside a container that may hold several: CODEC_ALAC for Apple Lossless in MP4,
	 * CODEC_VORBIS or CODEC_OPUS for Ogg, CODEC_OTHER for anything else or an unreadable file.
	 */
	public static int getAudioCodec(String Filename) {
		String path = stripFileScheme(Filename);
		byte[] head = new byte[4096];
		int read;
		try (InputStream in = new FileInputStream(path)) {
			read = in.read(head);
		} catch (IOException e) {
			return CODEC_OTHER;
		}
		if (read < 8) {
			return CODEC_OTHER;
		}
		String start = new String(head, 0, read, StandardCharsets.ISO_8859_1);
		if (start.startsWith("OggS")) {
			if (start.contains("OpusHead")) {
				return CODEC_OPUS;
			}
			if (start.contains("\u0001vorbis")) {
				return CODEC_VORBIS;
			}
			return CODEC_OTHER;
		}
		if (start.startsWith("ftyp", 4)) {
			return containsAlac(path) ? CODEC_ALAC : CODEC_OTHER;
		}
		return CODEC_OTHER;
	}

	/** Looks for the "alac" sample entry in the MP4 file's boxes. */
	private static boolean containsAlac(String Path) {
		try {
			AudioHeader header = AudioFileIO.readAs(new File(Path), "m4a").getAudioHeader();
			String encoding = header.getEncodingType();
			return encoding != null && encoding.toLowerCase(Locale.ROOT).contains("alac")
					|| encoding != null && encoding.toLowerCase(Locale.ROOT).contains("lossless");
		} catch (Throwable e) {
			return false;
		}
	}

	/* GETTERS */

	@Override
	public String getTrackName() {
		return m_Title;
	}

	@Override
	public String getAlbum() {
		return m_Album;
	}

	@Override
	public String getArtist() {
		return m_Artist;
	}

	@Override
	public String getGenre() {
		return m_Genre;
	}

	@Override
	public String getAlbumArtist() {
		return m_AlbumArtist;
	}

	@Override
	public String getComment() {
		return m_Comment;
	}

	@Override
	public String getComposer() {
		return m_Composer;
	}

	@Override
	public String getLyrics() {
		return m_Lyrics;
	}

	@Override
	public Date getLastModifiedDate() {
		return new Date(new File(m_Filename).lastModified());
	}

	@Override
	public String getAlbumSort() {
		return m_AlbumSort;
	}

	@Override
	public String getAlbumArtistSort() {
		return m_AlbumArtistSort;
	}

	@Override
	public String getArtistSort() {
		return m_ArtistSort;
	}

	@Override
	public String getComposerSort() {
		return m_ComposerSort;
	}

	@Override
	public String getFilename() {
		return m_Filename;
	}

	@Override
	public int getTrackNo() {
		return m_TrackNo;
	}

	@Override
	public int getYear() {
		return m_Year;
	}

	/** In whole seconds. */
	@Override
	public int getLength() {
		return m_Length;
	}

	/** In kbit/s. */
	@Override
	public int getBitrate() {
		return m_Bitrate;
	}

	@Override
	public int getSampleRate() {
		return m_SampleRate;
	}

	@Override
	public int getChannelCount() {
		return m_Channels;
	}

	@Override
	public int getRating() {
		return m_Rating;
	}

	@Override
	public boolean hasAlbumArt() {
		return m_HasArt;
	}

	@Override
	public Integer getDiscNumber() {
		return m_DiscNo;
	}

	@Override
	public String getCuesheet() {
		return m_Cuesheet;
	}

	/**
	 * The embedded art as stored (JPEG or PNG bytes), or null when there is none.
	 */
	public synchronized byte[] getAlbumArtRaw() {
		if (m_Art == null && m_HasArt) {
			try {
				if (getAudioCodec(sourceFile().getPath()) == CODEC_OPUS) {
					return new Tag(sourceFile().getPath(), true).m_Art;
				}
				Artwork art = readAudioFile().getTag().getFirstArtwork();
				return art == null ? null : art.getBinaryData();
			} catch (Throwable e) {
				Log.d(TAG, "Cannot read art of " + m_Filename + ": " + e);
				return null;
			}
		}
		return m_Art;
	}

	/**
	 * The embedded art decoded, or null when there is none or it does not decode.
	 */
	public Bitmap getAlbumArt() {
		byte[] art = getAlbumArtRaw();
		if (art == null || art.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(art, 0, art.length);
	}

	/**
	 * ReplayGain in dB of the album (or the track when Album is false), falling back to the
	 * other one; NaN when the file has neither.
	 */
	float getReplayGain(boolean Album) {
		float first = Album ? m_AlbumGain : m_TrackGain;
		return Float.isNaN(first) ? (Album ? m_TrackGain : m_AlbumGain) : first;
	}

	/** The matching ReplayGain peak (1.0 is full scale), NaN when unknown. */
	float getReplayGainPeak(boolean Album) {
		float first = Album ? m_AlbumPeak : m_TrackPeak;
		return Float.isNaN(first) ? (Album ? m_TrackPeak : m_AlbumPeak) : first;
	}

	/** Length with fractions of a second. */
	double getPreciseLength() {
		return m_PreciseLength;
	}

	/* SETTERS */

	@Override
	public boolean isValid() {
		return m_Valid;
	}

	@Override
	public boolean hasValidData() {
		return m_Loaded && m_Valid;
	}

	/** Whether the file holds any tag field. */
	boolean isTagged() {
		return m_Tagged;
	}

	/**
	 * An empty array removes the embedded art.
	 */
	@Override
	public synchronized void setAlbumArt(byte[] img) {
		m_NewArt = img;
		m_HasArt = img != null && img.length > 0;
		m_Art = m_HasArt ? img : null;
	}

	private synchronized void change(FieldKey Key, String Value) {
		m_Changes.put(Key, Value == null || Value.isEmpty() ? null : Value);
	}

	private static String number(int Value) {
		return Value > 0 ? Integer.toString(Value) : null;
	}

	@Override
	public void setTrackName(String name) {
		m_Title = orEmpty(name);
		change(FieldKey.TITLE, name);
	}

	@Override
	public void setAlbum(String name) {
		m_Album = orEmpty(name);
		change(FieldKey.ALBUM, name);
	}

	@Override
	public void setAlbumSort(String sortName) {
		m_AlbumSort = orEmpty(sortName);
		change(FieldKey.ALBUM_SORT, sortName);
	}

	@Override
	public void setArtist(String name) {
		m_Artist = orEmpty(name);
		change(FieldKey.ARTIST, name);
	}

	@Override
	public void setArtistSort(String sortName) {
		m_ArtistSort = orEmpty(sortName);
		change(FieldKey.ARTIST_SORT, sortName);
	}

	/** 0 removes the track number. */
	@Override
	public void setTrackNo(int trackNumber) {
		m_TrackNo = Math.max(0, trackNumber);
		change(FieldKey.TRACK, number(trackNumber));
	}

	/** 0 removes the year. */
	@Override
	public void setYear(int year) {
		m_Year = Math.max(0, year);
		change(FieldKey.YEAR, number(year));
	}

	@Override
	public void setGenre(String genre) {
		m_Genre = orEmpty(genre);
		change(FieldKey.GENRE, genre);
	}

	@Override
	public void setComment(String comment) {
		m_Comment = orEmpty(comment);
		change(FieldKey.COMMENT, comment);
	}

	/** From 0 to 10; 0 removes the rating. */
	@Override
	public synchronized void setRating(int rating) {
		m_Rating = Math.max(0, Math.min(10, rating));
		m_NewRating = m_Rating;
	}

	@Override
	public void setLyrics(String lyrics) {
		m_Lyrics = orEmpty(lyrics);
		change(FieldKey.LYRICS, lyrics);
	}

	@Override
	public void setComposer(String composer) {
		m_Composer = orEmpty(composer);
		change(FieldKey.COMPOSER, composer);
	}

	@Override
	public void setComposerSort(String composerSort) {
		m_ComposerSort = orEmpty(composerSort);
		change(FieldKey.COMPOSER_SORT, composerSort);
	}

	@Override
	public void setAlbumArtist(String albumArtist) {
		m_AlbumArtist = orEmpty(albumArtist);
		change(FieldKey.ALBUM_ARTIST, albumArtist);
	}

	@Override
	public void setAlbumArtistSort(String albumArtistSort) {
		m_AlbumArtistSort = orEmpty(albumArtistSort);
		change(FieldKey.ALBUM_ARTIST_SORT, albumArtistSort);
	}

	/** 0 removes the disc number. */
	@Override
	public void setDiscNumber(int discNumber) {
		m_DiscNo = discNumber > 0 ? Integer.valueOf(discNumber) : null;
		change(FieldKey.DISC_NO, number(discNumber));
	}

	private static String orEmpty(String Value) {
		return Value == null ? "" : Value;
	}

	/**
	 * Writes the changes made by the setters to the file (through the descriptor for a writeable
	 * tag). Returns false when nothing could be written.
	 */
	@Override
	public synchronized boolean save() {
		try {
			AudioFile audio_file = readAudioFile();
			org.jaudiotagger.tag.Tag tag = audio_file.getTagOrCreateAndSetDefault();
			for (Map.Entry<FieldKey, String> change : m_Changes.entrySet()) {
				try {
					if (change.getValue() == null) {
						tag.deleteField(change.getKey());
					} else {
						tag.setField(change.getKey(), change.getValue());
					}
				} catch (UnsupportedOperationException | org.jaudiotagger.tag.KeyNotFoundException e) {
					// A field the format cannot hold (a disc number in a WAV INFO chunk) is skipped.
					Log.d(TAG, "Skipping " + change.getKey() + " for " + m_Filename);
				}
			}
			if (m_NewRating != null) {
				if (m_NewRating == 0) {
					tag.deleteField(FieldKey.RATING);
				} else {
					long raw = Math.round(m_NewRating * ratingScale(tag) / 10.0);
					tag.setField(FieldKey.RATING, Long.toString(raw));
				}
			}
			if (m_NewArt != null) {
				tag.deleteArtworkField();
				if (m_NewArt.length > 0) {
					Artwork art = new SizedArtwork();
					art.setBinaryData(m_NewArt);
					art.setMimeType(imageMimeType(m_NewArt));
					art.setDescription("");
					art.setPictureType(PictureTypes.DEFAULT_ID);
					tag.setField(art);
				}
			}
			audio_file.commit();
			if (m_Fd >= 0) {
				copyBack();
			}
			m_Changes.clear();
			m_NewRating = null;
			m_NewArt = null;
			return true;
		} catch (Throwable e) {
			Log.e(TAG, "Cannot write tags of " + m_Filename, e);
			return false;
		}
	}

	/**
	 * Art from bytes. FLAC and Vorbis store the picture's size, which jaudiotagger's Android
	 * artwork cannot work out, so it is read here from the PNG or JPEG header.
	 */
	private static final class SizedArtwork extends AndroidArtwork {
		@Override
		public boolean setImageFromData() {
			byte[] data = getBinaryData();
			int[] size = imageSize(data);
			setWidth(size[0]);
			setHeight(size[1]);
			return true;
		}
	}

	/** Width and height from a PNG or JPEG header; 0, 0 for anything else. */
	static int[] imageSize(byte[] Image) {
		if (Image == null) {
			return new int[] {0, 0};
		}
		if ("image/png".equals(imageMimeType(Image)) && Image.length >= 24) {
			return new int[] {readInt(Image, 16, 4), readInt(Image, 20, 4)};
		}
		int pos = 2;
		while (Image.length > 1 && (Image[0] & 0xff) == 0xFF && (Image[1] & 0xff) == 0xD8 && pos + 9 < Image.length) {
			if ((Image[pos] & 0xff) != 0xFF) {
				break;
			}
			int marker = Image[pos + 1] & 0xff;
			boolean frame = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
			if (frame) {
				return new int[] {readInt(Image, pos + 7, 2), readInt(Image, pos + 5, 2)};
			}
			pos += 2 + readInt(Image, pos + 2, 2);
		}
		return new int[] {0, 0};
	}

	private static int readInt(byte[] Data, int Offset, int Length) {
		int value = 0;
		for (int i = 0; i < Length; i++) {
			value = (value << 8) | (Data[Offset + i] & 0xff);
		}
		return value;
	}

	private static String imageMimeType(byte[] Image) {
		if (Image.length > 3 && (Image[0] & 0xff) == 0x89 && Image[1] == 'P' && Image[2] == 'N' && Image[3] == 'G') {
			return "image/png";
		}
		if (Image.length > 2 && Image[0] == 'G' && Image[1] == 'I' && Image[2] == 'F') {
			return "image/gif";
		}
		return "image/jpeg";
	}

	/** Replaces the descriptor's content with the work file's. */
	private void copyBack() throws IOException {
		try (RandomAccessFile out = new RandomAccessFile(m_Filename, "rw");
			 InputStream in = new FileInputStream(m_WorkFile)) {
			out.seek(0);
			byte[] buffer = new byte[65536];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.setLength(m_WorkFile.length());
		}
	}

	private static void copy(File From, File To) throws IOException {
		try (InputStream in = new FileInputStream(From);
			 RandomAccessFile out = new RandomAccessFile(To, "rw")) {
			byte[] buffer = new byte[65536];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.setLength(out.getFilePointer());
		}
	}

	private void deleteWorkFile() {
		if (m_WorkFile != null && !m_WorkFile.delete()) {
			m_WorkFile.deleteOnExit();
		}
		m_WorkFile = null;
	}

	/**
	 * Drops the work copy of a writeable tag; the values read stay available.
	 */
	@Override
	public synchronized void close() {
		deleteWorkFile();
		if (!m_LoadArt) {
			m_Art = null;
		}
	}
}
