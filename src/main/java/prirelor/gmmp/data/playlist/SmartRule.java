/*
 * Turns one smart-playlist condition (a field code, an operator code, a text value and a time
 * unit) into a parameterized SQL fragment with its bound argument, and saves or restores that
 * condition as a "Rule" XML element. getQuery builds the "(column operator ?)" text from
 * translateField and translateOperator. getQueryParams produces the string bound to that "?": it
 * adds LIKE wildcards, scales ratings, or turns dates and relative times into milliseconds. The
 * three static operator tables are filled by the static initializer before any lookup can run.
 * Field codes 0 to 13 pick both the column and the operator table that applies.
 */
package prirelor.gmmp.data.playlist;

import android.content.Context;

import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.XmlUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class SmartRule {
	
	public static final String TAG = "SmartRule";
	
	/**
	 * Written into every serialized rule; deserialize parses the stored number without keeping it.
	 */
	private static final int VERSION			= 1;
	
	public static final int FIELD_ARTIST 		= 0;
	public static final int FIELD_ALBUM_ARTIST 	= 1;
	public static final int FIELD_TRACK 		= 2;
	public static final int FIELD_ALBUM 		= 3;
	public static final int FIELD_GENRE 		= 4;
	public static final int FIELD_FILENAME 		= 5;
	public static final int FIELD_YEAR 			= 6;
	public static final int FIELD_DURATION 		= 7;
	public static final int FIELD_RATING 		= 8;
	public static final int FIELD_PLAYCOUNT 	= 9;
	public static final int FIELD_DATE_ADDED 	= 10;
	public static final int FIELD_LAST_PLAYED 	= 11;
	public static final int FIELD_TRACK_NUM 	= 12;
	public static final int FIELD_DISC_NUM 		= 13;
	
	/**
	 * Operator codes depend on the field: text fields use 0..5 from the text table, numeric fields
	 * 0..5 from the number table, and date fields 0..3 from the time table. TimeUnit only affects
	 * relative times and durations: 1 multiplies by 60, 2 by 3600, 3 by 86400, and any other value
	 * leaves the base amount.
	 */
	private int 	m_Field, m_Operator, m_TimeUnit;
	private String 	m_Value;
	
	/**
	 * Codes stay 0 and the value stays null until deserialize sets them.
	 */
	public SmartRule() { }
	
	public SmartRule(int Field, int Operator, String Value, int TimeUnit) {
		m_Field = Field;
		m_Operator = Operator;
		m_Value = Value;
		m_TimeUnit = TimeUnit;
	}
	
	public int getField() {
		return m_Field;
	}
	
	public int getOperator() {
		return m_Operator;
	}
	
	public String getValue() {
		return m_Value;
	}
	
	public int getTimeUnit() {
		return m_TimeUnit;
	}
	
	/**
	 * Children are written in a fixed order, but deserialize matches them by name, so reading does
	 * not depend on that order.
	 */
	public void serialize(XmlSerializer Serializer, String Namespace) throws IllegalArgumentException, IllegalStateException, IOException {
		Serializer.startTag(Namespace, "Rule");
    	XmlUtil.writeElement(Serializer, Namespace, "Version", String.valueOf(VERSION));
    	XmlUtil.writeElement(Serializer, Namespace, "Field", String.valueOf(m_Field));
    	XmlUtil.writeElement(Serializer, Namespace, "Operator", String.valueOf(m_Operator));
    	XmlUtil.writeElement(Serializer, Namespace, "Value", m_Value);
    	XmlUtil.writeElement(Serializer, Namespace, "TimeUnit", String.valueOf(m_TimeUnit));
    	Serializer.endTag(Namespace, "Rule");
	}
	
	/**
	 * Children with other names, such as whitespace text nodes, are skipped. A numeric element
	 * with no text child or with non-integer text throws out of this method. Fields absent from
	 * the XML keep their previous values.
	 */
	public void deserialize(Node RuleNode) {
		NodeList rule_nodes = RuleNode.getChildNodes();
		for (int j = 0; j < rule_nodes.getLength(); ++j) {
			Node rule_node = rule_nodes.item(j);
			
			if (rule_node.getNodeName().equals("Version")) {
				Integer.parseInt(rule_node.getFirstChild().getNodeValue());
				
			} else if (rule_node.getNodeName().equals("Field")) {
				m_Field = Integer.parseInt(rule_node.getFirstChild().getNodeValue());
				
			} else if (rule_node.getNodeName().equals("Operator")) {
				m_Operator = Integer.parseInt(rule_node.getFirstChild().getNodeValue());
			
			} else if (rule_node.getNodeName().equals("Value")) {
				// An empty Value element has no text child, so m_Value is left as it was instead
				// of throwing.
				Node the_node = rule_node.getFirstChild();
				if (the_node != null) {
					m_Value = rule_node.getFirstChild().getNodeValue();
				}
				
			} else if (rule_node.getNodeName().equals("TimeUnit")) {
				m_TimeUnit = Integer.parseInt(rule_node.getFirstChild().getNodeValue());
			}
		}
	}
	
	/**
	 * The value is never inlined; the "?" must be bound to the string from getQueryParams. For
	 * FIELD_ALBUM with operator 2 this gives "(albums.album LIKE ?)".
	 */
	public String getQuery() {
		return "(" + translateField(m_Field) + " " + translateOperator(m_Field, m_Operator) + " ?)";
	}
	
	/**
	 * The conversion is chosen by the Field and Operator arguments, while the value and time unit
	 * come from this rule. Fields not listed, such as year or play count, return m_Value
	 * unchanged.
	 */
	public String getQueryParams(int Field, int Operator, Context TheContext) {
		String return_val = m_Value;
		
		switch (Field) {
		
		// Strings
		case FIELD_ARTIST:
		case FIELD_ALBUM_ARTIST:
		case FIELD_TRACK:
		case FIELD_ALBUM:
		case FIELD_GENRE:
		case FIELD_FILENAME:
			// Operators 2 and 3 wrap the value in % to mean contains and not contains, 4 appends %
			// so the text must match the start, and 5 prepends % so it must match the end.
			// Operators 0 and 1 leave it bare, so LIKE compares the whole string. Example: "rock"
			// with operator 4 becomes "rock%".
			if (Operator == 2 || Operator == 3) {
				return_val = "%" + return_val + "%";
			} else if (Operator == 4) {
				return_val += "%";
			} else if (Operator == 5) {
				return_val = "%" + return_val;
			}
			break;
			
		// Rating
		case FIELD_RATING:
			// The stored rating is doubled and truncated, so "3.5" binds as 7 and "2.25" as 4;
			// text that does not parse is logged and binds 0.
			int num_val = 0;
			try {
				num_val = (int)(Float.valueOf(m_Value) * 2.0f);
			} catch (Exception ex) {
				GMLog.e(TAG, ex);
			}
			return_val = String.valueOf(num_val);
			
			break;
			
		// Times
		case FIELD_DATE_ADDED:
		case FIELD_LAST_PLAYED:			
			// Operators 0 and 1 compare against an absolute date written in the device's locale
			// date format, bound as epoch milliseconds; if parsing fails, the calendar keeps the
			// current time. Operators 2 and 3 treat the value as an amount of time back from now.
			if (Operator < 2) {
				DateFormat date_format = android.text.format.DateFormat.getDateFormat(TheContext);
				
				Calendar new_calendar = Calendar.getInstance();
				try {
					new_calendar.setTime(date_format.parse(return_val));
				} catch (ParseException e) {
					GMLog.e(TAG, e);
				}
				return_val = String.valueOf(new_calendar.getTime().getTime());
			} else {
				return_val = scaleTimeValue(true);
			}
			break;
			
		// Time
		case FIELD_DURATION:
			return_val = scaleTimeValue(false);
			break;
		}
		
		return return_val;
	}
	
	/**
	 * With Date true, the result is the epoch-millisecond instant that many units before now;
	 * otherwise it is just the scaled amount. Example: value "2", unit 2, Date true gives a scaler
	 * of 1000*3600, so 7,200,000 ms is subtracted from the current time. A value that does not
	 * parse counts as 0.
	 */
	private String scaleTimeValue(boolean Date) {
		long num_val = 0;
		try { num_val = Long.valueOf(m_Value); } catch (Exception ex) { GMLog.e(TAG, ex); }
		long scaler = 1;
		if (Date) scaler = 1000;
		
		if (m_TimeUnit == 1) {
			scaler *= 60;
		} else if (m_TimeUnit == 2) {
			scaler *= 3600;
		} else if (m_TimeUnit == 3) {
			scaler *= 24 * 3600;
		}
		
		num_val *= scaler;
		if (Date)
			num_val = new Date().getTime() - num_val;

		return String.valueOf(num_val);
	}
	
	/**
	 * Returns null for any index outside 0..13.
	 */
	public static String translateField(int Index) {
		String translation = null;
		switch (Index) {
		case FIELD_ARTIST: translation = "artists.artist"; break;
		case FIELD_ALBUM_ARTIST: translation = "albumartist.artist"; break;
		case FIELD_TRACK: translation = "tracks.track_name"; break;
		case FIELD_ALBUM: translation = "albums.album"; break;
		case FIELD_GENRE: translation = "genres.genre"; break;
		case FIELD_FILENAME: translation = "tracks.track_uri"; break;
		case FIELD_YEAR: translation = "track_year"; break;
		case FIELD_DURATION: translation = "track_duration"; break;
		case FIELD_RATING: translation = "song_rating"; break;
		case FIELD_PLAYCOUNT: translation = "playcount"; break;
		case FIELD_DATE_ADDED: translation = "track_date_added"; break;
		case FIELD_LAST_PLAYED: translation = "track_last_played"; break;
		case FIELD_TRACK_NUM: translation = "track_no"; break;
		case FIELD_DISC_NUM: translation = "disc_no"; break;
		}
		return translation;
	}
	
	/**
	 * Returns null for an unknown field, or for an operator code missing from the chosen table;
	 * date fields accept only 0..3.
	 */
	public static String translateOperator(int FieldIndex, int OperatorIndex) {
		String translation = null;
		
		switch (FieldIndex) {
		case FIELD_ARTIST:
		case FIELD_ALBUM_ARTIST:
		case FIELD_TRACK:
		case FIELD_ALBUM:
		case FIELD_GENRE:
		case FIELD_FILENAME:
			translation = s_TextOperatorLookup.get(OperatorIndex);
			break;
			
		case FIELD_YEAR:
		case FIELD_DURATION:
		case FIELD_RATING:
		case FIELD_PLAYCOUNT:
		case FIELD_TRACK_NUM:
		case FIELD_DISC_NUM:
			translation = s_NumberOperatorLookup.get(OperatorIndex);
			break;
			
		case FIELD_DATE_ADDED:
		case FIELD_LAST_PLAYED:
			translation = s_TimeOperatorLookup.get(OperatorIndex);
			break;
		}
		
		return translation;
	}
	
	/*** PRIVATE ***/
	
	static {
		// This runs before the static field declarations below, but those declarations have no
		// initializers, so the maps assigned here are kept.
		initLookups();
	}
	
	static HashMap<Integer, String> s_TextOperatorLookup;
	static HashMap<Integer, String> s_NumberOperatorLookup;
	static HashMap<Integer, String> s_TimeOperatorLookup; 
	
	/**
	 * Text codes 0, 2, 4 and 5 all map to LIKE and 1 and 3 to NOT LIKE; the wildcards added in
	 * getQueryParams make the difference. In the time table, code 2 maps to ">" against now minus
	 * the amount, which matches dates within that span.
	 */
	private static void initLookups() {
		s_TextOperatorLookup = new HashMap<Integer, String>();
		s_TextOperatorLookup.put(0, "LIKE");
		s_TextOperatorLookup.put(1, "NOT LIKE");
		s_TextOperatorLookup.put(2, "LIKE");
		s_TextOperatorLookup.put(3, "NOT LIKE");
		s_TextOperatorLookup.put(4, "LIKE");
		s_TextOperatorLookup.put(5, "LIKE");
		
		s_NumberOperatorLookup = new HashMap<Integer, String>();
		s_NumberOperatorLookup.put(0, "=");
		s_NumberOperatorLookup.put(1, "!=");
		s_NumberOperatorLookup.put(2, ">");
		s_NumberOperatorLookup.put(3, ">=");
		s_NumberOperatorLookup.put(4, "<");
		s_NumberOperatorLookup.put(5, "<=");
		
		s_TimeOperatorLookup = new HashMap<Integer, String>();
		s_TimeOperatorLookup.put(0, ">");
		s_TimeOperatorLookup.put(1, "<");
		s_TimeOperatorLookup.put(2, ">");
		s_TimeOperatorLookup.put(3, "<");
	}
}
