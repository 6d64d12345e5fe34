/*
 * Hosts the music library as swipeable tab pages whose order comes from a preference.
 * onActivityCreated builds a map from position to page, hands it to the pager adapter, styles the
 * tab strip, then selects and colours the starting page. Menu, item and key events go to whichever
 * child fragment is current, found by a tag built from the pager id. While resumed, the fragment
 * receives media control events on the main thread and switches to the page whose title matches
 * the event type.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import de.greenrobot.event.EventBus;

import com.astuetz.PagerSlidingTabStrip;

import prirelor.gmmp.R;
import prirelor.gmmp.events.MediaControlEvent;
import prirelor.gmmp.fragments.listeners.BackKeyListener;
import prirelor.gmmp.fragments.listeners.PageListener;
import prirelor.gmmp.loaders.LoadResult;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.PrefUtil;

import java.util.HashMap;
import text.StringUtils;

public class LibraryFragment extends Fragment implements PageListener, BackKeyListener
{
  private View rootView;

  @InjectView(R.id.library_pager_tab_strip)
  PagerSlidingTabStrip m_PagerTabStrip;

  @InjectView(R.id.library_view_pager)
  ViewPager m_ViewPager;	

  LibraryPagerAdapter pagerAdapter;

  /**
   * Maps tab position to a pair of page title and fragment class, built by buildPages.
   * getPageIndex searches it by title.
   */
  HashMap pageTypes;

  LinearLayout tabContainer;

  int selectedPage;

  int accentColor;

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = ViewInflater.inflate(getActivity(), R.layout.fragment_mat_library, null, false);
    ButterKnife.inject(this, rootView);
    return rootView;
  }			

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    accentColor = ThemeManager.getInstance().getTheme().getAccentColor();

    selectedPage = -1;
    pageTypes = buildPages();

    pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager(), pageTypes);

    m_PagerTabStrip.setAllCaps(true);
    m_PagerTabStrip.setIndicatorColor(accentColor);

    m_PagerTabStrip.setUnderlineHeight(0);
    m_PagerTabStrip.setDividerColorResource(android.R.color.transparent);

    m_PagerTabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.material_tab_indicator_height));

    m_PagerTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.material_tab_text_size));
    m_PagerTabStrip.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

    m_ViewPager.setAdapter(pagerAdapter);
    // A limit of 14 is far above the default four pages, so no page is destroyed when swiping
    // between them.
    m_ViewPager.setOffscreenPageLimit(14);
    // The pager id is part of the child fragment tags that getPageFragment looks up, so it must
    // stay this resource id.
    m_ViewPager.setId(R.id.library_view_pager);

    // The strip's first child holds one TextView per tab, which highlightTab recolours.
    tabContainer = (LinearLayout) m_PagerTabStrip.getChildAt(0);	

    m_PagerTabStrip.setOnPageChangeListener(new PageChangeListener(this));
    m_PagerTabStrip.setViewPager(m_ViewPager);
    m_PagerTabStrip.setTabReselectedListener(new TabReselectListener(this));

    int startPage = 0;
    // Turns the starting-view preference into a page type: 2 gives albums (1), 3 gives genres (3),
    // 4 gives songs (2), and any other value gives artists (0).
    int activePage = PrefUtil.getIntPref(getActivity(), "ui_starting_view", "0");

    switch (activePage) {
      case 2:
        startPage = 1;
        break;
      case 3:
        startPage = 3;
        break;
      case 4:
        startPage = 2;
        break;
    }

    String viewOrder = PrefUtil.getStringPref(getActivity(), "ui_material_library_view_order", "0,1,2,3");
    int page = 0;

    // Map the page type to its position in the user's tab order
    for (String s : StringUtils.split(viewOrder)) {
      // Example: with order "2,0,1,3" and starting view 2, type 1 is found at index 2, so the
      // pager opens on the third tab.
      if (Integer.parseInt(s) == startPage) {
        startPage = page;
        break;
      }
      page++;
    }

    m_ViewPager.setCurrentItem(startPage, true);
    highlightTab(startPage);

    Activity activity = getActivity();
    // Rebuilds the options menu now that there is a current page to delegate to.
    activity.invalidateOptionsMenu();
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onResume()
  {
    super.onResume();
    // Sticky registration also delivers a MediaControlEvent posted before this fragment resumed,
    // and 9 is the priority passed to EventBus. Unregistering in onPause stops page switches while
    // the fragment is paused.
    EventBus.getDefault().registerSticky(this, 9);
  }

  public void onPause()
  {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  public void onStop()
  {
    super.onStop();
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    ButterKnife.reset(this);
  }

  public void onDestroy()
  {
    super.onDestroy();
    pageTypes = null;
  }

  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // The menu comes entirely from the current page; with no page, nothing is added.
    Fragment page = getCurrentPage();

    if (page != null) {
      page.onCreateOptionsMenu(menu, inflater);
    }
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    Fragment page = getCurrentPage();

    return (page != null) && page.onOptionsItemSelected(item);
  }

  @SuppressWarnings("unchecked")
  public HashMap buildPages()
  {
    String viewOrder = PrefUtil.getStringPref(getActivity(), "ui_material_library_view_order", "0,1,2,3");
    HashMap<Integer, Pair<String, Class>> pagesMap = new HashMap<Integer, Pair<String, Class>>();
    int pageCount = 0;

    // The key is the tab position and the value is the page for the type number at that position.
    // A number outside 0 to 3 stores a null pair, and a non-numeric entry makes valueOf throw.
    for (String s : StringUtils.split(viewOrder)) {
      int pos = Integer.valueOf(s);

      Pair page = null;

      switch (pos)
      {
        case 0:
          page = new Pair(getString(R.string.artists), AbstractArtistsFragment.class);
          break;
        case 1:
          page = new Pair(getString(R.string.albums), AbstractLibraryFragment.class);
          break;
        case 2:
          page = new Pair(getString(R.string.songs), LibrarySongsFragment.class);
          break;
        case 3:
          page = new Pair(getString(R.string.genres), AbstractGenresFragment.class);
      }

      pagesMap.put(pageCount++, page);
    }

    return pagesMap;
  }

  void highlightTab(int position)
  {
    // The selected tab takes the accent colour and the others white at alpha 153 of 255. Tabs
    // whose left padding is still 0 get the strip's horizontal tab padding.
    int padding = m_PagerTabStrip.getTabPaddingLeftRight();

    for (int i = 0; i < tabContainer.getChildCount(); i++) {
      TextView tab = (TextView) tabContainer.getChildAt(i);

      if (i == position)
        tab.setTextColor(accentColor);
      else {
        tab.setTextColor(Color.argb(153, 255, 255, 255));
      }

      if (tab.getPaddingLeft() == 0) {
        tab.setPadding(padding, 0, padding, 0);
      }
    }
  }

  public Fragment getCurrentPage() {
    if (m_ViewPager == null)
      return null;

    return getPageFragment(m_ViewPager.getCurrentItem());
  }

  private Fragment getPageFragment(int position) {
    // Finds the child fragment by a tag made of the pager id and position; returns null when no
    // fragment carries that tag.
    return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.library_view_pager + ":" + position);
  }

  @Override
  public boolean onPageKeyDown(int keyCode, KeyEvent event) {
    // Keys go to the current page; the result is false when there is no page.
    BackKeyListener page = (BackKeyListener) getCurrentPage();

    return (page != null) && page.onPageKeyDown(keyCode, event);
  }

  @Override
  public void onLoadResult(LoadResult result)
  {
  }

  public void onEventMainThread(MediaControlEvent event)
  {
    int index = m_ViewPager.getCurrentItem();
    int newIndex = getPageIndex(event);
    // Events of type 0 stay sticky. Any other type is removed once handled, so it is not delivered
    // again on the next resume.
    if (event.getType() != 0)
      EventBus.getDefault().removeStickyEvent(event);

    // The pager moves only when the event maps to a page other than the current one.
    if ((index != newIndex) && (newIndex != -1))
      m_ViewPager.setCurrentItem(newIndex, true);
  }

  private int getPageIndex(MediaControlEvent event)
  {
    int type = event.getType();

    String tag;

    // Types 1, 2 and 3 map to the artists, albums and genres titles, and anything else gives -1.
    // The search is by title, so the index follows the user's tab order.
    switch (type)
    {
      case 1:
        tag = getString(R.string.artists);
        break;
      case 2:
        tag = getString(R.string.albums);
        break;
      case 3:
        tag = getString(R.string.genres);
        break;
      default:
        tag = null;
    }

    if (tag != null)
    {

      for (Object key : pageTypes.keySet()) {
        int i = (Integer) key;
        if (((String)((Pair)pageTypes.get(i)).first).equals(tag)) {
          return i;
        }
      }
    }
    return -1;
  }
}
