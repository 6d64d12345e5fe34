/*
 * Builds the equalizer's preamp row: a label showing the gain in dB, a seek bar, and minus and
 * plus buttons, all bound to one DspController. The skin's layout decides whether the bar is a
 * SeekBar or a VerticalSeekBar, and the view picks its orientation and label text from that. Bar
 * progress maps to gain as (progress - 120) / 10, so progress counts tenths of a dB, with 0 dB at
 * 120. Dragging updates only the label until the touch ends, when the gain is sent to the
 * DspController. The buttons step the gain by 0.1 dB, write it at once and move the bar to match.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.R;
import prirelor.gmmp.core.dsp.DspController;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.views.VerticalSeekBar.VerticalSeekBar;

public class EQPreampView extends LinearLayout {
	/**
	 * Handles the horizontal SeekBar case; both callbacks recompute the gain from the bar itself
	 * rather than from the Progress argument, so the label and the DSP use the same formula.
	 */
	static class BandSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private DspController m_Dsp;
		private TextView m_GainText;

		public BandSeekBarListener(DspController Dsp, TextView GainText) {
			m_Dsp = Dsp;
			m_GainText = GainText;
		}

		public void onProgressChanged(SeekBar seekBar, int Progress, boolean FromUser) {
			// Updates only the label while dragging. Example: progress 135 gives (135 - 120) / 10
			// = 1.5, shown as "1.5 dB"; progress 100 gives -2.0 dB.
			double gain = (seekBar.getProgress() - 120) / 10.0;
			m_GainText.setText(String.format("%.1f dB", gain));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// The gain reaches the DspController only on release, so one drag makes one
			// setPreampGain call rather than one per step.
			double gain = (seekBar.getProgress() - 120) / 10.0;
			m_Dsp.setPreampGain(gain);
			m_GainText.setText(String.format("%.1f dB", gain));
		}
	}

	/**
	 * Behaves the same as BandSeekBarListener but implements the VerticalSeekBar listener
	 * interface, which is a separate type.
	 */
	static class BandVertSeekBarListener implements VerticalSeekBar.OnSeekBarChangeListener {
		private DspController m_Dsp;
		private TextView m_GainText;

		public BandVertSeekBarListener(DspController Dsp, TextView GainText) {
			m_Dsp = Dsp;
			m_GainText = GainText;
		}

		public void onProgressChanged(VerticalSeekBar seekBar, int Progress, boolean FromUser) {
			double gain = (seekBar.getProgress() - 120) / 10.0;
			m_GainText.setText(String.format("%.1f dB", gain));
		}

		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		}

		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			double gain = (seekBar.getProgress() - 120) / 10.0;
			m_Dsp.setPreampGain(gain);
			m_GainText.setText(String.format("%.1f dB", gain));
		}
	}

	/**
	 * The two constructors let one class drive whichever bar kind the skin supplied and leave the
	 * other reference null; run() relies on exactly one of them being set.
	 */
	static class EQButtonClickListener implements Runnable {
		private int m_MinDb;
		private int m_MaxDb;
		private DspController m_Dsp;
		private SeekBar m_SeekBar;
		private VerticalSeekBar m_VertSeekBar;
		private double m_ChangeAmount;

		public EQButtonClickListener(int MinDb, int MaxDb, DspController Dsp, SeekBar TheSeekBar, double ChangeAmount) {
			m_MinDb = MinDb;
			m_MaxDb = MaxDb;
			m_Dsp = Dsp;
			m_SeekBar = TheSeekBar;
			m_VertSeekBar = null;
			m_ChangeAmount = ChangeAmount;
		}

		public EQButtonClickListener(int MinDb, int MaxDb, DspController Dsp, VerticalSeekBar TheSeekBar, double ChangeAmount) {
			m_MinDb = MinDb;
			m_MaxDb = MaxDb;
			m_Dsp = Dsp;
			m_SeekBar = null;
			m_VertSeekBar = TheSeekBar;
			m_ChangeAmount = ChangeAmount;
		}

		public void run() {
			// Starts from the gain stored in the DspController, not from the bar, so each step
			// builds on the last value written, whether by a button or a finished drag.
			double gain = m_Dsp.getPreampGain() + m_ChangeAmount;

			// Clamps to [MinDb, MaxDb]. For example, with MaxDb 12 and a stored gain of 11.95,
			// 11.95 + 0.1 = 12.05 is cut to 12.
			if (gain > m_MaxDb) {
				gain = m_MaxDb;
			} else if (gain < m_MinDb) {
				gain = m_MinDb;
			}

			m_Dsp.setPreampGain(gain);

			if (m_SeekBar != null) {
				// The (int) cast truncates toward zero: a gain of -0.35 gives -3.5, then -3, then
				// progress 117. For a standard SeekBar, setProgress also fires onProgressChanged,
				// which refreshes the label.
				m_SeekBar.setProgress((int)(gain * 10) + 120);
			} else {
				m_VertSeekBar.setProgress((int)(gain * 10) + 120);
			}
		}
	}

	/**
	 * Kept as fields so that finalize can call destroy on both.
	 */
	private RepeatTouchListener m_MinusTouchListener;
	private RepeatTouchListener m_PlusTouchListener;

	public EQPreampView(Context TheContext, int MinDb, int MaxDb, DspController Dsp, boolean ReadValues) {
		super(TheContext);

		// Without ReadValues, the label and bar start at 0 dB (progress 120) while the
		// DspController keeps its own value until the next change.
		double preamp_gain = 0;

		if (ReadValues) {
			preamp_gain = Dsp.getPreampGain();
		}

        LinearLayout seperator = (LinearLayout)SkinUtils.inflateLayout(R.layout.dsp_seperator, this, true);

        TextView freq_text_view = (TextView)SkinUtils.findViewById(seperator, R.id.eq_seperator_freq);
        TextView gain_text_view = (TextView)SkinUtils.findViewById(seperator, R.id.eq_seperator_gain);

        gain_text_view.setText(String.format("%.1f dB", preamp_gain));

        LinearLayout row = (LinearLayout)SkinUtils.inflateLayout(R.layout.plus_minus_seek_bar, this, true);

        SeekBar seek_bar = null;
        VerticalSeekBar vert_seek_bar = null;

        View seek_bar_view = SkinUtils.findViewById(row, R.id.precision_seekbar_seekbar);
		// The skin's plus_minus_seek_bar layout may supply either bar kind; anything that is not a
		// SeekBar is cast to VerticalSeekBar.
		if (seek_bar_view instanceof SeekBar) {
			seek_bar = (SeekBar)seek_bar_view;
		} else {
			vert_seek_bar = (VerticalSeekBar)seek_bar_view;
		}

        if (seek_bar != null) {
        	seek_bar.setMax(MaxDb - MinDb);
            seek_bar.setProgress((int)(preamp_gain * 10) + 120);
            seek_bar.setOnSeekBarChangeListener(new BandSeekBarListener(Dsp, gain_text_view));
            seek_bar.setThumbOffset((int)TheContext.getResources().getDimension(R.dimen.thumb_offset));

            // Each button gets a RepeatTouchListener wrapping a 0.1 dB step down or up.
            m_MinusTouchListener = new RepeatTouchListener(new EQButtonClickListener(MinDb, MaxDb, Dsp, seek_bar, -0.1), 100);
            m_PlusTouchListener = new RepeatTouchListener(new EQButtonClickListener(MinDb, MaxDb, Dsp, seek_bar, 0.1), 100);

            freq_text_view.setText(TheContext.getString(R.string.eq_preamp));

            // With a horizontal bar, the label sits above the row and the view fills the width.
            setOrientation(VERTICAL);
    		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					                                      ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
        	vert_seek_bar.setMax(MaxDb - MinDb);
        	vert_seek_bar.setProgress((int)(preamp_gain * 10) + 120);
        	vert_seek_bar.setOnSeekBarChangeListener(new BandVertSeekBarListener(Dsp, gain_text_view));

            m_MinusTouchListener = new RepeatTouchListener(new EQButtonClickListener(MinDb, MaxDb, Dsp, vert_seek_bar, -0.1), 100);
            m_PlusTouchListener = new RepeatTouchListener(new EQButtonClickListener(MinDb, MaxDb, Dsp, vert_seek_bar, 0.1), 100);

            freq_text_view.setText(TheContext.getString(R.string.eq_pre));

            // With a vertical bar, the label and row sit side by side, the view fills the height,
            // and the shorter eq_pre label is used.
            setOrientation(HORIZONTAL);
    		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					                                      ViewGroup.LayoutParams.FILL_PARENT));
        }

        ImageButton minus_button = (ImageButton)SkinUtils.findViewById(row, R.id.precision_seekbar_minus_image);

        // A skin layout need not have these buttons, so each one is wired only if it is found.
        if (minus_button != null) {
        	minus_button.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.eq_minus_button));
            minus_button.setOnTouchListener(m_MinusTouchListener);
        }

        ImageButton plus_button = (ImageButton)SkinUtils.findViewById(row, R.id.precision_seekbar_plus_image);

        if (plus_button != null) {
        	plus_button.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.eq_plus_button));
            plus_button.setOnTouchListener(m_PlusTouchListener);
        }
	}

	/**
	 * Calls destroy on both touch listeners when the view is finalized.
	 */
	public void finalize() {
		m_MinusTouchListener.destroy();
		m_PlusTouchListener.destroy();
	}
}
