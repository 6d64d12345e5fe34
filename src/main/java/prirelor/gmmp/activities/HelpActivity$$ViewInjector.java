/*
 * Wires HelpActivity's Okay and More buttons to onClickOkay and onClickMore through debouncing
 * click listeners, which drop a click that follows right after another. Both views are required,
 * so a layout without either id fails at inject time. reset has nothing to clear, because no view
 * is stored in a field.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

public class HelpActivity$$ViewInjector implements ButterKnife.Injector<HelpActivity> {
    @Override
    public void inject(ButterKnife.Finder finder, final HelpActivity target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.help_okay_button, "method 'onClickOkay'");
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onClickOkay();
          }
        });
      view = finder.findRequiredView(source, R.id.help_more_button, "method 'onClickMore'");
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onClickMore();
          }
        });
    }

  @Override public void reset(HelpActivity target) {
  }
}
