/*
 * A button that shows the given text on a skin background and passes taps and long presses to an
 * optional quick-nav listener, along with its target activity class and that class's name. The
 * constructor styles the button and attaches both inner listeners. destroy() detaches them and
 * drops the quick-nav listener.
 */
package prirelor.gmmp;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;

// TODO Consolidate common code from QuickNavButton
public class QuickNavTextButton extends Button implements IQuickNavButton
{
	private static final String TAG = "QuickNavButton";

	// Listeners
	private View.OnClickListener m_OnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View V )
			{
				if( m_QuickNavClickListener != null )
				{
					// getName() is called on m_ActivityClass, so a null activity class passed to
					// the constructor would fail here on the first click.
					m_QuickNavClickListener.onClick( V, m_ActivityClass, m_ActivityClass.getName() );
				}
			}
		};

	private View.OnLongClickListener m_OnLongClickListener = new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick( View V )
			{
				// With no quick-nav listener, false reports the long press as not consumed.
				return ( m_QuickNavClickListener != null ) ? m_QuickNavClickListener.onLongClick( V, m_ActivityClass, m_ActivityClass.getName() ) : false;
			}
		};

	OnQuickNavClickListener m_QuickNavClickListener = null;

	Class<?> m_ActivityClass;

	public QuickNavTextButton( Context TheContext, Class<?> ActivityClass, int ResourceId, int BackgroundId, String Text, 
								int Height )
	{
		super( TheContext );
		m_ActivityClass = ActivityClass;

		// If loading the drawable runs out of memory, the rest of the styling is skipped, but the
		// click listeners below are still attached.
		try
		{
			this.setBackgroundDrawable( SkinUtils.getDrawable( BackgroundId ) );
			this.setText( Text );
			this.setPadding( 20, 0, 20, 0 );
			this.setTextColor( 0xffebebeb );

			// A height of zero or less keeps the button's default height.
			if( Height > 0 )
			{
				this.setHeight( Height );
			}
		}
		catch( OutOfMemoryError e )
		{
			GMLog.e( TAG, "Failed to load image. Out of memory" );
		}

		// Both listener fields are set when they are declared, before this body runs, so they are
		// not null here.
		this.setOnClickListener( m_OnClickListener );
		this.setOnLongClickListener( m_OnLongClickListener );
	}

	@Override
	public void destroy()
	{
		this.setOnClickListener( null );
		this.setOnLongClickListener( null );
		m_OnClickListener = null;
		m_OnLongClickListener = null;
		m_QuickNavClickListener = null;
	}

	@Override
	public Class<?> getActivityClass()
	{
		return m_ActivityClass;
	}

	@Override
	public String getActivityName()
	{
		return m_ActivityClass.getName();
	}

	@Override
	public void setQuickNavClickListener( OnQuickNavClickListener Listener )
	{
		m_QuickNavClickListener = Listener;
	}

	@Override
	public void setBackgroundResource( int ResId )
	{
		super.setBackgroundResource( ResId );
	}
}
