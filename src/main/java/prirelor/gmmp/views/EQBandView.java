/*
 * Builds the control for one equalizer band: a header with the band's label and gain, and a slider
 * between minus and plus buttons, tied to a DspController by band index. Gain in dB maps to slider
 * progress as tenths of a dB offset by 120. The skin layout picks a SeekBar (vertical stack) or a
 * VerticalSeekBar (side by side), and each kind has its own listener class. Dragging updates only
 * the text until release commits the gain. The buttons step the controller's gain, clamp it to
 * MinDb..MaxDb and move the slider, whose callback refreshes the text.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.R;
import prirelor.gmmp.core.dsp.DspController;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.views.VerticalSeekBar.VerticalSeekBar;

public class EQBandView extends LinearLayout
{
	private RepeatTouchListener m_MinusTouchListener;
	private RepeatTouchListener m_PlusTouchListener;
	
	public EQBandView(Context TheContext, int BandIndex, int MinDb, int MaxDb, DspController Dsp, boolean TwoBand, boolean ReadValues)
	{
		super(TheContext);
		
		int min = MinDb;
		int max = MaxDb;
		double band_gain = 0;
		
		if (ReadValues)
		{
			// Without ReadValues the band starts at 0 dB and the controller is not queried.
			band_gain = Dsp.getBandGain(BandIndex);
		}
	
		LinearLayout seperator = (LinearLayout)SkinUtils.inflateLayout(R.layout.dsp_seperator, this, true);
		TextView freq_text_view = (TextView)SkinUtils.findViewById(seperator, R.id.eq_seperator_freq);
		TextView gain_text_view = (TextView)SkinUtils.findViewById(seperator, R.id.eq_seperator_gain);
		// The gain header shows one decimal place, e.g. -3.5 dB.
		gain_text_view.setText(String.format("%.1f dB", band_gain));
		
		LinearLayout row = (LinearLayout)SkinUtils.inflateLayout(R.layout.plus_minus_seek_bar, this, true);
		View seek_bar_view = SkinUtils.findViewById(row, R.id.precision_seekbar_seekbar);
		
		if (seek_bar_view instanceof SeekBar)
		{
			SeekBar seek_bar = (SeekBar)seek_bar_view;
			
			seek_bar.setMax(max - min);
			// Example: a gain of -3.5 dB gives (int)(-35.0) + 120 = 85, and 0 dB gives 120.
			seek_bar.setProgress((int)(band_gain*10) + 120);
			seek_bar.setOnSeekBarChangeListener(new BandSeekBarListener(BandIndex, Dsp, gain_text_view));
			seek_bar.setThumbOffset((int)TheContext.getResources().getDimension(R.dimen.thumb_offset));
			// Each press steps by 0.1 dB, which is one progress unit; the runnable also gets MinDb
			// and MaxDb to clamp against.
			m_MinusTouchListener = new RepeatTouchListener(new EQButtonClickListener(BandIndex, min, max, Dsp, seek_bar, -0.1), 100);
			m_PlusTouchListener = new RepeatTouchListener(new EQButtonClickListener(BandIndex, min, max, Dsp, seek_bar, 0.1), 100);
			
			// Two-band mode labels band 0 with the bass string and any other index with the treble
			// string.
			if (TwoBand)
			{			
				if (BandIndex == 0)
				{
					freq_text_view.setText(TheContext.getString(R.string.eq_bass));
				}
				else
				{
					freq_text_view.setText(TheContext.getString(R.string.eq_treble));
				}				
			}
			else
			{				
				int band_freq = (int)Dsp.getBandFreq(BandIndex);
				
				// Frequencies of 1000 and above use integer kilohertz, e.g. 2500 Hz shows as 2k Hz
				// while 800 stays 800 Hz.
				if (band_freq < 1000)
				{
					freq_text_view.setText(String.format("%d Hz", band_freq));
				}
				else
				{
					freq_text_view.setText(String.format("%dk Hz", band_freq/1000));
				}
			}
			
			// With a horizontal slider the header sits above the row, and the view takes the full
			// width.
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		else // its vertical
		{
			VerticalSeekBar seek_bar = (VerticalSeekBar)seek_bar_view;
			
			// Uses the same mapping as the horizontal branch, but the vertical slider gets no
			// thumb offset.
			seek_bar.setMax(max - min);
			seek_bar.setProgress((int)(band_gain*10) + 120); // Progress is tenths of a dB, offset by 120
			seek_bar.setOnSeekBarChangeListener(new BandVertSeekBarListener(BandIndex, Dsp, gain_text_view));
			
			m_MinusTouchListener = new RepeatTouchListener(new EQButtonClickListener(BandIndex, min, max, Dsp, seek_bar, -0.1), 100);
			m_PlusTouchListener = new RepeatTouchListener(new EQButtonClickListener(BandIndex, min, max, Dsp, seek_bar, 0.1), 100);		
		
			// The vertical layout uses the low and high strings for two bands.
			if (TwoBand)
			{			
				if (BandIndex == 0)
				{
					freq_text_view.setText(TheContext.getString(R.string.eq_low));
				}
				else
				{
					freq_text_view.setText(TheContext.getString(R.string.eq_high));
				}				
			}
			else
			{				
				int band_freq = (int)Dsp.getBandFreq(BandIndex);
				
				// Uses the same integer kilohertz rule as above but without the unit, e.g. 16000
				// shows as 16k.
				if (band_freq < 1000)
				{
					freq_text_view.setText(String.format("%d", band_freq));
				}
				else
				{
					freq_text_view.setText(String.format("%dk", band_freq/1000));
				}
			}
			
			// Swap orientation since we are using vertical seekbars
			setOrientation(LinearLayout.HORIZONTAL);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));					
		}			
		
		//
		// Plus / Minus buttons
		//
		ImageButton minus_button = (ImageButton)SkinUtils.findViewById(row, R.id.precision_seekbar_minus_image);
		// The buttons are optional in the skin's layout; a missing one simply gets no listener.
		if (minus_button != null)
		{
			minus_button.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.eq_minus_button));		
			minus_button.setOnTouchListener(m_MinusTouchListener);
		}
		
		ImageButton plus_button = (ImageButton)SkinUtils.findViewById(row, R.id.precision_seekbar_plus_image);
		if (plus_button != null)
		{
			plus_button.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.eq_plus_button));
			plus_button.setOnTouchListener(m_PlusTouchListener); // Poor mans long click
		}
	}
	
	@Override
	public void finalize()
	{
		// Calls destroy on both repeat listeners when the garbage collector finalizes this view.
		m_MinusTouchListener.destroy();
		m_PlusTouchListener.destroy();
	}
	
	/**
	 * Listener for the horizontal slider: it updates the gain text while dragging and sends the
	 * gain to the controller only on release.
	 */
	static class BandSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		private int m_BandIndex;
		private DspController m_Dsp;
		private TextView m_GainText;
		
		public BandSeekBarListener(int BandIndex, DspController Dsp, TextView GainText)
		{
			m_BandIndex = BandIndex;
			m_Dsp = Dsp;
			m_GainText = GainText;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Progress is tenths of a dB, offset by 120
			double band_gain = (seekBar.getProgress() - 120) / 10.0;
			m_GainText.setText(String.format("%.1f dB", band_gain));			
		}		
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// stub
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Progress is tenths of a dB, offset by 120
			double band_gain = (seekBar.getProgress() - 120) / 10.0;
			// Example: releasing at progress 150 sets the band gain to (150 - 120) / 10 = 3.0 dB.
			m_Dsp.setBandGain(m_BandIndex, band_gain);
			m_GainText.setText(String.format("%.1f dB", band_gain));
		}
	}
	
	/**
	 * Runnable that steps one band's gain from the controller's current value; exactly one slider
	 * field is non-null, depending on which constructor was used.
	 */
	static class EQButtonClickListener implements Runnable
	{
		private SeekBar m_SeekBar;
		private VerticalSeekBar m_VertSeekBar;
		private DspController m_Dsp;
		private double m_ChangeAmount;
		private int m_BandIndex;
		private int m_MinDb;
		private int m_MaxDb;
		
		public EQButtonClickListener(int BandIndex, int MinDb, int MaxDb, DspController Dsp, SeekBar TheSeekBar, double ChangeAmount)
		{
			m_MinDb = MinDb;
			m_MaxDb = MaxDb;
			m_BandIndex = BandIndex;
			m_Dsp = Dsp;
			m_SeekBar = TheSeekBar;
			m_VertSeekBar = null;
			m_ChangeAmount = ChangeAmount;
		}
		
		public EQButtonClickListener(int BandIndex, int MinDb, int MaxDb, DspController Dsp, VerticalSeekBar TheSeekBar, double ChangeAmount)
		{
			m_MinDb = MinDb;
			m_MaxDb = MaxDb;
			m_BandIndex = BandIndex;
			m_Dsp = Dsp;
			m_VertSeekBar = TheSeekBar;
			m_SeekBar = null;
			m_ChangeAmount = ChangeAmount;
		}
		
		public void run()
		{
			// Example: a current gain of 11.95 dB plus 0.1 is 12.05, and with MaxDb 12 it is
			// clamped to 12.
			double band_gain = m_Dsp.getBandGain(m_BandIndex) + m_ChangeAmount;
		
			if (band_gain > m_MaxDb)
			{
				band_gain = m_MaxDb;
			}
			else if (band_gain < m_MinDb)
			{
				band_gain = m_MinDb;
			}			
			
			m_Dsp.setBandGain(m_BandIndex, band_gain);		
			
			// Moving the slider then fires its change listener, which redraws the gain text from
			// the new progress.
			if (m_SeekBar != null)
			{
				m_SeekBar.setProgress((int)(band_gain*10) + 120);
			}
			else
			{
				m_VertSeekBar.setProgress((int)(band_gain*10) + 120);
			}
		}
	}
	
	/**
	 * Behaves like BandSeekBarListener, but for a VerticalSeekBar.
	 */
	static class BandVertSeekBarListener implements VerticalSeekBar.OnSeekBarChangeListener
	{
		private int m_BandIndex;
		private DspController m_Dsp;
		private TextView m_GainText;
		
		public BandVertSeekBarListener(int BandIndex, DspController Dsp, TextView GainText)
		{
			m_BandIndex = BandIndex;
			m_Dsp = Dsp;
			m_GainText = GainText;
		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
		{
			// Progress is tenths of a dB, offset by 120
			double band_gain = (seekBar.getProgress() - 120) / 10.0;
			m_GainText.setText(String.format("%.1f dB", band_gain));
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar)
		{
			// stub
		}

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar)
		{
			// Progress is tenths of a dB, offset by 120
			double band_gain = (seekBar.getProgress() - 120) / 10.0;
			// The gain is committed to the controller only when the drag ends.
			m_Dsp.setBandGain(m_BandIndex, band_gain);
			m_GainText.setText(String.format("%.1f dB", band_gain));
		}
	}
	
}
