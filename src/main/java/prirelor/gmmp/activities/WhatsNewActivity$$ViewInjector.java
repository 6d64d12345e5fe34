/*
 * Connects the two buttons of the what's-new screen to WhatsNewActivity. inject looks up each
 * required view in source and gives it a debouncing click listener that calls onClickOkay or
 * onClickRate on the target. The untyped overrides cast and pass on to the typed ones.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import prirelor.gmmp.R;

public class WhatsNewActivity$$ViewInjector implements ButterKnife.Injector
{

   /**
    * Entry point used by ButterKnife; the cast throws ClassCastException if target is not a
    * WhatsNewActivity.
    */
   @Override public void inject( ButterKnife.Finder finder, Object target, Object source )
   {
      inject( finder, ( WhatsNewActivity ) target, source );
   }

   @Override public void reset( Object target )
   {
      reset( ( WhatsNewActivity ) target );
   }

   public void inject( ButterKnife.Finder finder, final WhatsNewActivity target, Object source )
   {
      View view;
      // findRequiredView fails with the description string if the layout has no view with this id.
      view = finder.findRequiredView( source, R.id.whats_new_okay_button, "method 'onClickOkay'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickOkay();
         }
      } );
      view = finder.findRequiredView( source, R.id.whats_new_rate_button, "method 'onClickRate'" );
      view.setOnClickListener( new DebouncingOnClickListener()
      {
         @Override public void doClick( android.view.View p0 )
         {
            target.onClickRate();
         }
      } );
   }

   /**
    * Left empty because inject assigns no fields on the target, so there is nothing to clear.
    */
   public void reset( WhatsNewActivity target )
   {
   }
}
