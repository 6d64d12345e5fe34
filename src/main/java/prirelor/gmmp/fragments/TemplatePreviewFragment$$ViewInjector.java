/*
 * Finds the template fragment's style spinner, name spinner and preview button in an inflated
 * view, stores the two spinners on the fragment, and routes style selections and button clicks to
 * the fragment's handlers. reset nulls both spinner fields.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.R;

public class TemplatePreviewFragment$$ViewInjector<T extends TemplatePreviewFragment> implements Injector<T>
{
  @Override
  public void inject(Finder finder, final T target, Object source)
  {
    View view;
    // A missing view makes the lookup fail. The text names the field and the method that need the
    // view.
    view = finder.findRequiredView(source, R.id.template_style_spinner, "field 'm_StyleSpinner' and method 'onItemSelected'");
    target.m_StyleSpinner = ((Spinner)finder.castView(view, R.id.template_style_spinner, "field 'm_StyleSpinner'"));
    ((AdapterView)view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3)
      {
        target.onItemSelected(p0, p1, p2, p3);
      }

      // A cleared selection is ignored, so the name spinner keeps the list from the last style
      // chosen.
      public void onNothingSelected(AdapterView<?> p0)
      {
      }
    });
    view = finder.findRequiredView(source, R.id.template_name_spinner, "field 'm_NameSpinner'");
    target.m_NameSpinner = ((Spinner)finder.castView(view, R.id.template_name_spinner, "field 'm_NameSpinner'"));
    view = finder.findRequiredView(source, R.id.template_preview_button, "method 'onClickPreviewButton'");
    view.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View p0)
      {
        target.onClickPreviewButton();
      }
    });
  }

  @Override
  public void reset(T target)
  {
    target.m_StyleSpinner = null;
    target.m_NameSpinner = null;
  }
}
