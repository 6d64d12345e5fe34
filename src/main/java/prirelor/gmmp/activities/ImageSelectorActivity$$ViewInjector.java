/*
 * Binds the image selector screen's views to fields of ImageSelectorActivity and forwards spinner
 * selections, pager page changes and two button clicks to its handler methods. inject looks up
 * each view by id through the Finder, casts it into the matching target field and attaches
 * listeners that call back into the activity. reset later clears those fields so the activity no
 * longer holds its views. The handlers read the fields, so inject has to run before any bound
 * event can arrive.
 */
package prirelor.gmmp.activities;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.R;

public class ImageSelectorActivity$$ViewInjector implements Injector<ImageSelectorActivity> {
   @Override public void inject(Finder finder, final ImageSelectorActivity target, Object source) {
    View view;
    // The description names both the field and the method because the lookup fails if this view is
    // absent, and it tells which bindings needed it.
    view = finder.findRequiredView(source, R.id.image_selector_spinner, "field 'm_Spinner' and method 'onImageSelected'");
    target.m_Spinner = finder.castView(view, R.id.image_selector_spinner, "field 'm_Spinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onImageSelected(p0, p1, p2, p3);
        }

        // An empty selection is ignored, so the activity keeps whatever state the last real
        // selection left.
        @Override public void onNothingSelected(
          AdapterView<?> p0
        ) {

        }
      });
    view = finder.findRequiredView(source, R.id.image_selector_search_layout, "field 'm_SearchLayout'");
    target.m_SearchLayout = finder.castView(view, R.id.image_selector_search_layout, "field 'm_SearchLayout'");
    view = finder.findRequiredView(source, R.id.image_selector, "field 'm_ImageSelectorPager' and method 'onImageSelectorPageSelected'");
    target.m_ImageSelectorPager = finder.castView(view, R.id.image_selector, "field 'm_ImageSelectorPager'");
    ((ViewPager) view).setOnPageChangeListener(
      new ViewPager.OnPageChangeListener() {
        @Override public void onPageSelected(
          int p0
        ) {
          target.onImageSelectorPageSelected(p0);
        }

        @Override public void onPageScrollStateChanged(
          int p0
        ) {

        }

        @Override public void onPageScrolled(
          int p0,
          float p1,
          int p2
        ) {

        }
      });
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'm_SearchEditText'");
    target.m_SearchEditText = finder.castView(view, R.id.search_edit_text, "field 'm_SearchEditText'");
    view = finder.findRequiredView(source, R.id.image_selector_powered_by_text, "field 'm_PoweredByText'");
    target.m_PoweredByText = finder.castView(view, R.id.image_selector_powered_by_text, "field 'm_PoweredByText'");
    view = finder.findRequiredView(source, R.id.image_selector_hyperlink, "field 'm_Hyperlink'");
    target.m_Hyperlink = finder.castView(view, R.id.image_selector_hyperlink, "field 'm_Hyperlink'");
    // The clear and search buttons get no fields, only click handlers, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.search_clear_button, "method 'onClickClear'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickClear();
        }
      });
    view = finder.findRequiredView(source, R.id.search_search_button, "method 'onClickSearch'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickSearch();
        }
      });
  }

  /**
   * Only the six field references are nulled; the listeners stay attached to the views themselves.
   */
  @Override public void reset(ImageSelectorActivity target) {
    target.m_Spinner = null;
    target.m_SearchLayout = null;
    target.m_ImageSelectorPager = null;
    target.m_SearchEditText = null;
    target.m_PoweredByText = null;
    target.m_Hyperlink = null;
  }
}
