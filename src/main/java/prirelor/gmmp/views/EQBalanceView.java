/*
 * Builds one stereo balance control: a header with a label and a value, and a slider between minus
 * and plus buttons, all tied to a DspController. Balance runs from -1 (left) to 1 (right) and maps
 * to slider progress 0 to 200 as 100*balance + 100. The inflated skin layout decides the slider
 * kind. A SeekBar gives a vertical stack; anything else is treated as a VerticalSeekBar, laid out
 * side by side with different label strings. Dragging changes only the text until release, when
 * the value reaches the controller. The buttons set the controller first and then move the slider,
 * whose change callback refreshes the text.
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

public class EQBalanceView extends LinearLayout
{
	/**
	 * These wrap the minus and plus step runnables and are kept as fields so finalize can call
	 * destroy on them.
	 */
	private RepeatTouchListener m_MinusTouchListener;
	private RepeatTouchListener m_PlusTouchListener;
	
	public EQBalanceView(Context TheContext, DspController Dsp, boolean ReadValues)
	{
		super(TheContext);
		
		// Without ReadValues the control starts centred at 0 and the controller is not queried.
		double balance = 0;
		
		if (ReadValues)
		{
			balance = Dsp.getBalance();
		}
	
		LinearLayout seperator = (LinearLayout)SkinUtils.inflateLayout(R.layout.dsp_seperator, this, true);
		TextView freq_text_view = (TextView)SkinUtils.findViewById(seperator, R.id.eq_seperator_freq);
		TextView balance_text_view = (TextView)SkinUtils.findViewById(seperator, R.id.eq_seperator_gain);
		
		LinearLayout row = (LinearLayout)SkinUtils.inflateLayout(R.layout.plus_minus_seek_bar, this, true);
		
		View seek_bar_view = SkinUtils.findViewById(row, R.id.precision_seekbar_seekbar);
		
		// The skin's layout decides the slider type; anything that is not a SeekBar is cast to
		// VerticalSeekBar.
		if (seek_bar_view instanceof SeekBar)
		{
			SeekBar seek_bar = (SeekBar)seek_bar_view;
			
			seek_bar.setMax(200);
			// Example: a balance of -0.25 gives (int)(-25.0) + 100 = 75, and +1 gives 200.
			seek_bar.setProgress((int)(100*balance) + 100); // Slider is 0 - 200
			seek_bar.setOnSeekBarChangeListener(new BalanceSeekBarListener(TheContext, Dsp, balance_text_view));
			seek_bar.setThumbOffset((int)TheContext.getResources().getDimension(R.dimen.thumb_offset));
			// Each step is one hundredth of balance, which is one progress unit; the runnable is
			// wrapped in a RepeatTouchListener with 100 as its second argument.
			m_MinusTouchListener = new RepeatTouchListener(new BalanceButtonClickListener(Dsp, seek_bar, -0.01), 100);
			m_PlusTouchListener = new RepeatTouchListener(new BalanceButtonClickListener(Dsp, seek_bar, 0.01), 100);
			
			freq_text_view.setText(TheContext.getString(R.string.eq_balance));
			
			// An exact comparison with 0 picks the centre label; otherwise the percentage is
			// truncated, e.g. -0.337 shows 33% with the left string.
			if (balance == 0)
			{
				balance_text_view.setText(TheContext.getString(R.string.center));
			}
			else if (balance < 0)
			{
				balance_text_view.setText(String.format("%d%% " + TheContext.getString(R.string.left), (int)(-100*balance)));
			}
			else
			{
				balance_text_view.setText(String.format("%d%% " + TheContext.getString(R.string.right), (int)(100*balance)));		
			}
			
			// With a horizontal slider the header is stacked over the row, and the view fills the
			// parent's width.
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		else // its vertical
		{
			VerticalSeekBar seek_bar = (VerticalSeekBar)seek_bar_view;
			
			seek_bar.setMax(200);
			seek_bar.setProgress((int)(100*balance) + 100); // Slider is 0 - 200
			seek_bar.setOnSeekBarChangeListener(new BalanceVertSeekBarListener(TheContext, Dsp, balance_text_view));
			
			m_MinusTouchListener = new RepeatTouchListener(new BalanceButtonClickListener(Dsp, seek_bar, -0.01), 100);
			m_PlusTouchListener = new RepeatTouchListener(new BalanceButtonClickListener(Dsp, seek_bar, 0.01), 100);	
					
			freq_text_view.setText(TheContext.getString(R.string.eq_bal));
			
			if (balance == 0)
			{
				balance_text_view.setText(TheContext.getString(R.string.eq_c));
			}
			else if (balance < 0)
			{
				balance_text_view.setText(String.format("%d%% " + TheContext.getString(R.string.left), (int)(-100*balance)));
			}
			else
			{
				balance_text_view.setText(String.format("%d%% " + TheContext.getString(R.string.right), (int)(100*balance)));		
			}
			
			// With a vertical slider the pieces sit side by side, and the view fills the parent's
			// height.
			setOrientation(LinearLayout.HORIZONTAL);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));					
		}			
		
		//
		// Plus / Minus buttons
		//
		ImageButton minus_button = (ImageButton)SkinUtils.findViewById(row, R.id.precision_seekbar_minus_image);
		// The buttons may be absent from the skin's layout; in that case no touch listener is
		// attached.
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
	 * Listener for the horizontal slider: it shows the value live and commits it to the controller
	 * only on release.
	 */
	static class BalanceSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		private DspController m_Dsp;
		private TextView m_BalanceText;
		private Context m_Context;
		
		public BalanceSeekBarListener(Context TheContext, DspController Dsp, TextView BalanceText)
		{
			m_Dsp = Dsp;
			m_BalanceText = BalanceText;
			m_Context = TheContext;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Make sure the text updates even when set programatically (ie button clicks)			
			double balance = (seekBar.getProgress() - 100) / 100.0;
			refreshText(seekBar.getContext(), balance);
		}		
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// stub
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Slider is 0 - 200
			double balance = (seekBar.getProgress() - 100) / 100.0;
			// Only here does a drag reach the controller, e.g. releasing at progress 140 sets the
			// balance to (140 - 100) / 100 = 0.4.
			m_Dsp.setBalance(balance);
			refreshText(seekBar.getContext(), balance);
		}
		
		/**
		 * Uses the stored m_Context rather than the TheContext argument; if m_Context is null the
		 * text is left unchanged.
		 */
		private void refreshText(Context TheContext, double Balance)
		{
			if (m_Context != null)
			{
				if (Balance == 0)
				{
					m_BalanceText.setText(m_Context.getString(R.string.center));
				}
				else if (Balance < 0)
				{
					m_BalanceText.setText(String.format("%d%% " + m_Context.getString(R.string.left), (int)(-100*Balance)));
				}
				else
				{
					m_BalanceText.setText(String.format("%d%% " + m_Context.getString(R.string.right), (int)(100*Balance)));		
				}
			}			
		}
	}
	
	/**
	 * Runnable that steps the balance from the controller's current value rather than from the
	 * slider; exactly one of the two slider fields is non-null, depending on which constructor was
	 * used.
	 */
	static class BalanceButtonClickListener implements Runnable
	{
		private SeekBar m_SeekBar;
		private VerticalSeekBar m_VertSeekBar;
		private DspController m_Dsp;
		private double m_ChangeAmount;
		
		public BalanceButtonClickListener(DspController Dsp, SeekBar TheSeekBar, double ChangeAmount)
		{
			m_Dsp = Dsp;
			m_SeekBar = TheSeekBar;
			m_VertSeekBar = null;
			m_ChangeAmount = ChangeAmount;
		}
		
		public BalanceButtonClickListener(DspController Dsp, VerticalSeekBar TheSeekBar, double ChangeAmount)
		{
			m_Dsp = Dsp;
			m_SeekBar = null;
			m_VertSeekBar = TheSeekBar;
			m_ChangeAmount = ChangeAmount;
		}
		
		public void run()
		{
			// Example: a current value of 1.0 plus 0.01 gives 1.01, which is clamped back to 1; at
			// -1 a minus step clamps back to -1.
			double balance = m_Dsp.getBalance() + m_ChangeAmount;		
			
			// Limit range
			if (balance > 1)
			{
				balance = 1;
			}
			else if (balance < -1)
			{
				balance = -1;
			}			
			
			m_Dsp.setBalance(balance);		
			
			if (m_SeekBar != null)
			{
				// Moving the slider fires its change listener, which refreshes the text; the
				// controller was already updated above.
				m_SeekBar.setProgress((int)(balance*100) + 100);
			}
			else
			{
				m_VertSeekBar.setProgress((int)(balance*100) + 100);
			}
		}
	}
	
	/**
	 * Behaves like BalanceSeekBarListener, but for a VerticalSeekBar, and it uses the eq_c string
	 * for the centre.
	 */
	static class BalanceVertSeekBarListener implements VerticalSeekBar.OnSeekBarChangeListener
	{
		private DspController m_Dsp;
		private TextView m_BalanceText;
		private Context m_Context;
		
		public BalanceVertSeekBarListener(Context TheContext, DspController Dsp, TextView BalanceText)
		{
			m_Dsp = Dsp;
			m_BalanceText = BalanceText;
			m_Context = TheContext;
		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
		{
			double balance = (seekBar.getProgress() - 100) / 100.0;
			refreshText(seekBar.getContext(), balance);			
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar)
		{
			// stub
		}

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar)
		{
			// Slider is 0 - 200
			double balance = (seekBar.getProgress() - 100) / 100.0;
			// Commits the value on release, as the horizontal listener does.
			m_Dsp.setBalance(balance);
			refreshText(seekBar.getContext(), balance);			
		}		

		private void refreshText(Context TheContext, double Balance)
		{
			if (m_Context != null)
			{
				if (Balance == 0)
				{
					m_BalanceText.setText(m_Context.getString(R.string.eq_c));
				}
				else if (Balance < 0)
				{
					m_BalanceText.setText(String.format("%d%% " + m_Context.getString(R.string.left), (int)(-100*Balance)));
				}
				else
				{
					m_BalanceText.setText(String.format("%d%% " + m_Context.getString(R.string.right), (int)(100*Balance)));		
				}
			}				
		}
	}	
}
