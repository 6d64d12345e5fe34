/*
 * Binds ErrorLogActivity's views: the log list goes into m_ListView, and the submit and clear
 * buttons call submitReport and clearLogs. findRequiredView fails when an id is not in the layout.
 * The debouncing listeners drop a click that comes right after another one. reset clears only the
 * list field, because the buttons are not kept in fields.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

public class ErrorLogActivity$$ViewInjector implements ButterKnife.Injector<ErrorLogActivity> {
    @Override
    public void inject(ButterKnife.Finder finder, final ErrorLogActivity target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.error_log_list, "field 'm_ListView'");
      target.m_ListView = finder.castView(view, R.id.error_log_list, "field 'm_ListView'");
      view = finder.findRequiredView(source, R.id.error_log_submit_report_button, "method 'submitReport'");
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.submitReport();
          }
        });
      view = finder.findRequiredView(source, R.id.error_log_clear_button, "method 'clearLogs'");
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.clearLogs();
          }
        });
    }

  @Override public void reset(ErrorLogActivity target) {
      target.m_ListView = null;
  }
}
