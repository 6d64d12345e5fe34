/*
 * Builds an hours, minutes and seconds editor from a skinned layout, with one EditText between a
 * minus and a plus button for each unit. Each button gets a RepeatTouchListener wrapping a
 * ButtonClickListener, which steps its field by one and wraps at the field's limits, repeating
 * while held. The constructor fills the fields from a second count and derives the limits from a
 * maximum. The getters read the fields back by id and combine them into seconds.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import prirelor.gmmp.R;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;

public class TimeSelectView extends LinearLayout {
	private static final String TAG = "TimeSelectView";
	
	private RepeatTouchListener m_HourMinusTouchListener;
	private RepeatTouchListener m_MinMinusTouchListener;
	private RepeatTouchListener m_SecMinusTouchListener;

	private RepeatTouchListener m_HourPlusTouchListener;
	private RepeatTouchListener m_MinPlusTouchListener;
	private RepeatTouchListener m_SecPlusTouchListener;
	
	/**
	 * Steps the number in one EditText by a fixed amount and wraps past either end to the opposite
	 * bound; it serves as the step action of a RepeatTouchListener.
	 */
	static class ButtonClickListener implements Runnable {
		private int      m_ChangeAmount;
		private EditText m_EditView;
		private int      m_Min;
		private int      m_Max;
		private boolean  m_LeadingZeros;
		
		public ButtonClickListener(EditText EditView, int ChangeAmount, int Min, int Max, boolean LeadingZeros) {
			m_EditView    = EditView;
			m_ChangeAmount  = ChangeAmount;
			m_Min           = Min;
			m_Max           = Max;
			m_LeadingZeros  = LeadingZeros;
		}
		
		public void run() {
			Editable editable = m_EditView.getText();

			// Text that fails to parse, such as an empty field, counts as 0 before the step is
			// applied.
			Integer number = 0;
			
			try {
				number = Integer.parseInt(editable.toString());
			}
			catch (Exception ex) {
				GMLog.e(TAG, ex);
			}
	
			number += m_ChangeAmount;
			
			// This wraps rather than clamps: with Min 0 and Max 59, stepping 59 by +1 gives 60,
			// which becomes 0, and stepping 0 by -1 gives -1, which becomes 59.
			if (number < m_Min) {
				number = m_Max;
			}
			else if (number > m_Max) {
				number = m_Min;
			}
			
			editable.clear();
			// Minutes and seconds are shown as two digits (7 becomes 07); the hour field is built
			// with LeadingZeros false.
			if (m_LeadingZeros) {			
				editable.append(String.format("%02d",number));
			}
			else {
				editable.append(number.toString());
			}
		}
	}
	
	public TimeSelectView(Context TheContext,int TotalSeconds,int MaxSeconds) {
		super(TheContext);

		View TheView = SkinUtils.inflateLayout(R.layout.time_select_layout, this, true);

		ImageButton HourMinus   = (ImageButton)SkinUtils.findViewById(TheView, R.id.time_select_hour_minus);
		ImageButton MinMinus    = (ImageButton)SkinUtils.findViewById(TheView, R.id.time_select_minute_minus);
		ImageButton SecMinus    = (ImageButton)SkinUtils.findViewById(TheView, R.id.time_select_second_minus);
		HourMinus.setBackgroundResource(SkinUtils.getRemoteId(R.drawable.eq_minus_button));
		MinMinus.setBackgroundResource(SkinUtils.getRemoteId(R.drawable.eq_minus_button));
		SecMinus.setBackgroundResource(SkinUtils.getRemoteId(R.drawable.eq_minus_button));

		ImageButton HourPlus    = (ImageButton)SkinUtils.findViewById(TheView, R.id.time_select_hour_plus);
		ImageButton MinPlus     = (ImageButton)SkinUtils.findViewById(TheView, R.id.time_select_minute_plus);
		ImageButton SecPlus     = (ImageButton)SkinUtils.findViewById(TheView, R.id.time_select_second_plus);
		HourPlus.setBackgroundResource(SkinUtils.getRemoteId(R.drawable.eq_plus_button));
		MinPlus.setBackgroundResource(SkinUtils.getRemoteId(R.drawable.eq_plus_button));
		SecPlus.setBackgroundResource(SkinUtils.getRemoteId(R.drawable.eq_plus_button));
		
		EditText HourEdit   = (EditText)SkinUtils.findViewById(TheView, R.id.time_select_hour_text);
		EditText MinEdit    = (EditText)SkinUtils.findViewById(TheView, R.id.time_select_minute_text);
		EditText SecEdit    = (EditText)SkinUtils.findViewById(TheView, R.id.time_select_second_text);
		
		// Example: TotalSeconds 3725 gives 1 hour, 125 / 60 = 2 minutes and 125 % 60 = 5 seconds,
		// shown as 1, 02 and 05.
		int Hrs  = TotalSeconds / 3600;
		int Min  = (TotalSeconds % 3600) / 60;
		int Sec  = (TotalSeconds % 3600) % 60;

		setEditableText(HourEdit, String.format("%d", Hrs));
		setEditableText(MinEdit, String.format("%02d", Min));
		setEditableText(SecEdit, String.format("%02d", Sec));			

		int HrsLimit = 999;
		int MinLimit = 59;
		int SecLimit = 59;
		
		// Only narrow the smaller units when every larger unit limit is zero
		if (MaxSeconds > 0) {
			// Examples: MaxSeconds 5400 gives HrsLimit 1 while minutes and seconds keep 59; 90
			// gives HrsLimit 0, MinLimit 1 and SecLimit 59; 45 gives 0, 0 and 45. A MaxSeconds of
			// zero or below keeps all the defaults.
			HrsLimit = MaxSeconds / 3600;
			if (HrsLimit == 0) {
				MinLimit = (MaxSeconds % 3600) / 60;
				if (MinLimit == 0) {
					SecLimit = (MaxSeconds % 3600) % 60;
				}
			}				
		}
		
		// Each button steps once on press and, when held past the long-press timeout, repeats
		// every 100 ms; the plus and minus buttons of a unit share its limits.
		m_HourMinusTouchListener = new RepeatTouchListener(new ButtonClickListener(HourEdit,-1,0,HrsLimit,false),100);
		m_MinMinusTouchListener  = new RepeatTouchListener(new ButtonClickListener(MinEdit,-1,0,MinLimit,true),100);
		m_SecMinusTouchListener  = new RepeatTouchListener(new ButtonClickListener(SecEdit,-1,0,SecLimit,true),100);
		m_HourPlusTouchListener  = new RepeatTouchListener(new ButtonClickListener(HourEdit,1,0,HrsLimit,false),100);
		m_MinPlusTouchListener   = new RepeatTouchListener(new ButtonClickListener(MinEdit,1,0,MinLimit,true),100);
		m_SecPlusTouchListener   = new RepeatTouchListener(new ButtonClickListener(SecEdit,1,0,SecLimit,true),100);

		HourMinus.setOnTouchListener(m_HourMinusTouchListener);
		MinMinus.setOnTouchListener(m_MinMinusTouchListener);
		SecMinus.setOnTouchListener(m_SecMinusTouchListener);
		HourPlus.setOnTouchListener(m_HourPlusTouchListener);
		MinPlus.setOnTouchListener(m_MinPlusTouchListener);
		SecPlus.setOnTouchListener(m_SecPlusTouchListener);
	}

	/**
	 * Clears each listener's handler and repeat task; a repeat that is already posted sees the
	 * null handler when it runs and does not post again.
	 */
	public void finalize() {
		m_HourMinusTouchListener.destroy();
		m_MinMinusTouchListener.destroy();		
		m_SecMinusTouchListener.destroy();
		m_HourPlusTouchListener.destroy();
		m_MinPlusTouchListener.destroy();
		m_SecPlusTouchListener.destroy();
	}
	
	public int getHours() {
		// Looks the field up by id on each call; trimmed text that fails to parse, or a value
		// outside 0 to 999, yields 0.
		EditText TheEdit = (EditText)SkinUtils.findViewById(this, R.id.time_select_hour_text);
		Editable editable  = TheEdit.getText();
		
		int Hrs = 0;
		try {
			Hrs = Integer.parseInt(editable.toString().trim());
		} catch (Exception ignore) {}
		
		if (Hrs > 999 || Hrs < 0) Hrs = 0;

		return Hrs;
	}
	
	public int getMinutes() {
		EditText TheEdit = (EditText)SkinUtils.findViewById(this, R.id.time_select_minute_text);
		Editable editable  = TheEdit.getText();
		
		int Min = 0;
		try {
			Min = Integer.parseInt(editable.toString().trim());
		} catch (Exception ignore) {}
		
		if (Min > 59 || Min < 0) Min = 0;

		return Min;
	}

	public int getSeconds() {
		EditText TheEdit = (EditText)SkinUtils.findViewById(this, R.id.time_select_second_text);
		Editable editable  = TheEdit.getText();
		
		int Sec = 0;
		try {
			Sec = Integer.parseInt(editable.toString().trim());
		} catch (Exception ignore) {}
		
		if (Sec > 59 || Sec < 0) Sec = 0;

		return Sec;
	}

	public int getTotalSeconds() {
		// Combines the three range-checked fields; for example 1 h, 02 min and 05 s give 5 + 120 +
		// 3600 = 3725.
		return (getSeconds() + (getMinutes() * 60) + (getHours() * 3600));
	}
	
	private static void setEditableText(EditText View, String Text) {
		Editable editable  = View.getText();
		editable.clear();
		editable.append(Text);
	}	
}
