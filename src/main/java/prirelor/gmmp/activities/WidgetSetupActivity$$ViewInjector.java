/*
 * Binds the widget setup screen's views and handlers onto WidgetSetupActivity. inject finds each
 * required view in source and casts it to the field's type. It also attaches listeners that
 * forward spinner selections and button clicks to the activity's handlers. It then builds the
 * control-button list from the same five ids. reset clears every field it set, so the activity and
 * this class must agree on field names and types.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import prirelor.gmmp.R;

public class WidgetSetupActivity$$ViewInjector implements ButterKnife.Injector
{

   /**
    * Casts the untyped target; anything other than a WidgetSetupActivity throws ClassCastException
    * here.
    */
   @Override public void inject( ButterKnife.Finder finder, Object target, Object source )
   {
      inject( finder, ( WidgetSetupActivity ) target, source );
   }

   @Override public void reset( Object target )
   {
      reset( ( WidgetSetupActivity ) target );
   }

   /**
    * Every lookup uses findRequiredView, which fails with the given description when an id is
    * missing from the layout. castView then checks the view against the field's declared type. The
    * order of lookups does not matter except that a field must be set before any listener that
    * compares against it can fire.
    */
   public void inject( ButterKnife.Finder finder, final WidgetSetupActivity target, Object source )
   {
      View view;
      view = finder.findRequiredView( source, R.id.widget_setup_opacity_seek_bar, "field 'm_SeekBar'" );
      target.m_SeekBar = finder.castView( view, R.id.widget_setup_opacity_seek_bar, "field 'm_SeekBar'" );
      // The spinner is both stored in a field and given a selection listener. The listener is an
      // AdapterView listener, so it also fires for the initial or programmatic selection, not only
      // for user taps.
      view = finder.findRequiredView( source, R.id.widget_setup_button_count_spinner, "field 'm_ButtonCountSpinner' and method 'onImageSelected'" );
      target.m_ButtonCountSpinner = finder.castView( view, R.id.widget_setup_button_count_spinner, "field 'm_ButtonCountSpinner'" );
      (( AdapterView<?> ) view).setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener()
        {
          @Override public void onItemSelected( android.widget.AdapterView<?> p0, android.view.View p1, int p2, long p3 )
          {
            // All four arguments are forwarded unchanged; the activity uses only the position.
            target.onImageSelected( p0, p1, p2, p3 );
          }

          // Left empty, so clearing the selection keeps whatever buttons and order were last
          // shown.
          @Override public void onNothingSelected( android.widget.AdapterView<?> p0 )
          {

          }
        }
      );
      view = finder.findRequiredView( source, R.id.widget_setup_font_size_spinner, "field 'm_FontSizeSpinner'" );
      target.m_FontSizeSpinner = finder.castView( view, R.id.widget_setup_font_size_spinner, "field 'm_FontSizeSpinner'" );
      view = finder.findRequiredView( source, R.id.widget_setup_line_1_layout, "field 'm_LayoutLine1'" );
      target.m_LayoutLine1 = finder.castView( view, R.id.widget_setup_line_1_layout, "field 'm_LayoutLine1'" );
      view = finder.findRequiredView( source, R.id.widget_setup_line_2_layout, "field 'm_LayoutLine2'" );
      target.m_LayoutLine2 = finder.castView( view, R.id.widget_setup_line_2_layout, "field 'm_LayoutLine2'" );
      view = finder.findRequiredView( source, R.id.widget_setup_line_3_layout, "field 'm_LayoutLine3'" );
      target.m_LayoutLine3 = finder.castView( view, R.id.widget_setup_line_3_layout, "field 'm_LayoutLine3'" );
      view = finder.findRequiredView( source, R.id.widget_setup_line_4_layout, "field 'm_LayoutLine4'" );
      target.m_LayoutLine4 = finder.castView( view, R.id.widget_setup_line_4_layout, "field 'm_LayoutLine4'" );
      view = finder.findRequiredView( source, R.id.widget_setup_line_1_text, "field 'm_Slot1'" );
      target.m_Slot1 = finder.castView( view, R.id.widget_setup_line_1_text, "field 'm_Slot1'" );
      view = finder.findRequiredView( source, R.id.widget_setup_line_2_text, "field 'm_Slot2'" );
      target.m_Slot2 = finder.castView( view, R.id.widget_setup_line_2_text, "field 'm_Slot2'" );
      view = finder.findRequiredView( source, R.id.widget_setup_line_3_text, "field 'm_Slot3'" );
      target.m_Slot3 = finder.castView( view, R.id.widget_setup_line_3_text, "field 'm_Slot3'" );
      view = finder.findRequiredView( source, R.id.widget_setup_line_4_text, "field 'm_Slot4'" );
      target.m_Slot4 = finder.castView( view, R.id.widget_setup_line_4_text, "field 'm_Slot4'" );
      // Each slot button gets its own DebouncingOnClickListener, which drops rapid repeat clicks.
      // All four listeners call the same onClickSlotButton. That method tells the buttons apart by
      // comparing the clicked view against m_SlotButton1..4, which is why each field is assigned
      // just before its listener.
      view = finder.findRequiredView( source, R.id.widget_setup_line_1_button, "field 'm_SlotButton1' and method 'onClickSlotButton'" );
      target.m_SlotButton1 = finder.castView( view, R.id.widget_setup_line_1_button, "field 'm_SlotButton1'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            // The cast assumes the layout view really is an ImageButton; castView above has
            // already checked that for the field.
            target.onClickSlotButton( (android.widget.ImageButton) p0 );
         }
      } );
      view = finder.findRequiredView( source, R.id.widget_setup_line_2_button, "field 'm_SlotButton2' and method 'onClickSlotButton'" );
      target.m_SlotButton2 = finder.castView( view, R.id.widget_setup_line_2_button, "field 'm_SlotButton2'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickSlotButton( (android.widget.ImageButton) p0 );
         }
      } );
      view = finder.findRequiredView( source, R.id.widget_setup_line_3_button, "field 'm_SlotButton3' and method 'onClickSlotButton'" );
      target.m_SlotButton3 = finder.castView( view, R.id.widget_setup_line_3_button, "field 'm_SlotButton3'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickSlotButton( (android.widget.ImageButton) p0 );
         }
      } );
      view = finder.findRequiredView( source, R.id.widget_setup_line_4_button, "field 'm_SlotButton4' and method 'onClickSlotButton'" );
      target.m_SlotButton4 = finder.castView( view, R.id.widget_setup_line_4_button, "field 'm_SlotButton4'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickSlotButton( (android.widget.ImageButton) p0 );
         }
      } );
      // The control buttons follow the same pattern as the slot buttons. One shared handler,
      // onClickControlButton, identifies the button by reference against m_ControlButton1..5.
      view = finder.findRequiredView( source, R.id.widget_control_button_1, "field 'm_ControlButton1' and method 'onClickControlButton'" );
      target.m_ControlButton1 = finder.castView( view, R.id.widget_control_button_1, "field 'm_ControlButton1'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickControlButton( (android.widget.ImageButton) p0 );
         }
      } );
      view = finder.findRequiredView( source, R.id.widget_control_button_2, "field 'm_ControlButton2' and method 'onClickControlButton'" );
      target.m_ControlButton2 = finder.castView( view, R.id.widget_control_button_2, "field 'm_ControlButton2'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickControlButton( (android.widget.ImageButton) p0 );
         }
      } );
      view = finder.findRequiredView( source, R.id.widget_control_button_3, "field 'm_ControlButton3' and method 'onClickControlButton'" );
      target.m_ControlButton3 = finder.castView( view, R.id.widget_control_button_3, "field 'm_ControlButton3'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickControlButton( (android.widget.ImageButton) p0 );
         }
      } );
      view = finder.findRequiredView( source, R.id.widget_control_button_4, "field 'm_ControlButton4' and method 'onClickControlButton'" );
      target.m_ControlButton4 = finder.castView( view, R.id.widget_control_button_4, "field 'm_ControlButton4'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickControlButton( (android.widget.ImageButton) p0 );
         }
      } );
      view = finder.findRequiredView( source, R.id.widget_control_button_5, "field 'm_ControlButton5' and method 'onClickControlButton'" );
      target.m_ControlButton5 = finder.castView( view, R.id.widget_control_button_5, "field 'm_ControlButton5'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickControlButton( (android.widget.ImageButton) p0 );
         }
      } );
      // The two check boxes get no listeners; the activity only reads their checked state when
      // saving.
      view = finder.findRequiredView( source, R.id.widget_setup_album_art, "field 'm_AlbumArtBox'" );
      target.m_AlbumArtBox = finder.castView( view, R.id.widget_setup_album_art, "field 'm_AlbumArtBox'" );
      view = finder.findRequiredView( source, R.id.widget_setup_invert_colors, "field 'm_InvertColorsBox'" );
      target.m_InvertColorsBox = finder.castView( view, R.id.widget_setup_invert_colors, "field 'm_InvertColorsBox'" );
      // The list is built by looking up the same five ids again, so its elements are the same view
      // objects as m_ControlButton1..5, in order 1 to 5. onImageSelected relies on this to hide
      // all five with one action.
      target.m_ControlButtons = ButterKnife.Finder.listOf(
          finder.findRequiredView( source, R.id.widget_control_button_1, "field 'm_ControlButtons'" ), 
          finder.findRequiredView( source, R.id.widget_control_button_2, "field 'm_ControlButtons'" ), 
          finder.findRequiredView( source, R.id.widget_control_button_3, "field 'm_ControlButtons'" ), 
          finder.findRequiredView( source, R.id.widget_control_button_4, "field 'm_ControlButtons'" ), 
          finder.findRequiredView( source, R.id.widget_control_button_5, "field 'm_ControlButtons'" )
      );
   }

   /**
    * Clears every field assigned in inject so the activity stops pointing at its views. Listeners
    * set on the views themselves are not removed, and any field access after this returns null.
    */
   public void reset( WidgetSetupActivity target )
   {
      target.m_SeekBar = null;
      target.m_ButtonCountSpinner = null;
      target.m_FontSizeSpinner = null;
      target.m_LayoutLine1 = null;
      target.m_LayoutLine2 = null;
      target.m_LayoutLine3 = null;
      target.m_LayoutLine4 = null;
      target.m_Slot1 = null;
      target.m_Slot2 = null;
      target.m_Slot3 = null;
      target.m_Slot4 = null;
      target.m_SlotButton1 = null;
      target.m_SlotButton2 = null;
      target.m_SlotButton3 = null;
      target.m_SlotButton4 = null;
      target.m_ControlButton1 = null;
      target.m_ControlButton2 = null;
      target.m_ControlButton3 = null;
      target.m_ControlButton4 = null;
      target.m_ControlButton5 = null;
      target.m_AlbumArtBox = null;
      target.m_InvertColorsBox = null;
      target.m_ControlButtons = null;
   }
}
