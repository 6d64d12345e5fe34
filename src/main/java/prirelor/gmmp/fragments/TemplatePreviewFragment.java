/*
 * Lets the user pick a theme through two linked spinners, preview it, and save it. The style
 * spinner lists the keys of the catalog's theme sets. Choosing a style refills the name spinner
 * with that set's names. The pair is joined as style, space, name to look the Theme up in
 * getThemes. Preview stores a ThemeSelection in ThemeManager and posts it as a sticky event before
 * starting the preview activity. Save applies the theme, announces the change and finishes with
 * RESULT_OK. themeCatalog is built in onActivityCreated, so the menu, button and selection
 * handlers depend on that step having run first.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.BaseActivity;
import prirelor.gmmp.activities.ThemePreviewActivity;
import prirelor.gmmp.events.ThemeChangedEvent;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeCatalog;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemeSelection;
import prirelor.gmmp.theme.ViewInflater;

import java.util.Set;
import java.util.TreeSet;

public class TemplatePreviewFragment extends Fragment
{
    @InjectView(R.id.template_style_spinner) Spinner    m_StyleSpinner;
    @InjectView(R.id.template_name_spinner)  Spinner    m_NameSpinner;

    /**
     * Created in onActivityCreated. The save, preview and style-selection handlers read theme sets
     * and themes from it.
     */
    ThemeCatalog themeCatalog;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater    inflater,
                             final ViewGroup         container,
                             final Bundle            savedInstanceState)
    {
        // The container argument is not used. The root is inflated with no parent and not
        // attached.
        View result = ViewInflater.inflate(getActivity(),R.layout.fragment_template_preview,null,false);
        // Binds the spinner fields, which onActivityCreated needs when it sets their adapters.
        ButterKnife.inject(this, result);
        return result;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // Cancelled is the default result. Only the save branch replaces it with RESULT_OK, so
        // back or cancel reports cancelled.
        getActivity().setResult(Activity.RESULT_CANCELED);
        ((BaseActivity)getActivity()).setTitle(getString(R.string.template));
        ((BaseActivity)getActivity()).setNavigationIcon(
                ViewInflater.getDrawable(getActivity(),R.attr.actionCancelButtonDrawable));

        themeCatalog = new ThemeCatalog(getActivity());

        // The style list follows the iteration order of the theme-set key set. toArray fills an
        // array sized to that set.
        Set<String> thisKeys = themeCatalog.getThemeSets().keySet();
        String[] themeKeys = new String[thisKeys.size()];
        thisKeys.toArray(themeKeys);

        // The name spinner holds only a "Default" placeholder until a style selection replaces its
        // adapter.
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(ThemeManager.getInstance().getContext(), R.layout.spinner_textitem, new String[]{"Default"});
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_NameSpinner.setAdapter(nameAdapter);

        ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(ThemeManager.getInstance().getContext(), R.layout.spinner_textitem, themeKeys);

        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_StyleSpinner.setAdapter(styleAdapter);

        m_NameSpinner.setSelection(0);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_view_order, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_save)
        {
            // Example: style "Dark" and name "Blue" give the key "Dark Blue", which must match a
            // key in getThemes.
            Theme theme = themeCatalog.getThemes().get(((String) m_StyleSpinner.getSelectedItem() + " " + m_NameSpinner.getSelectedItem()));
            theme.apply(getActivity());
            // Posted after apply, so subscribers react to a theme that is already in effect.
            EventBus.getDefault().post(new ThemeChangedEvent());
            // The result is set before finish so the calling activity receives OK rather than the
            // cancelled default.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        else if(id == R.id.menu_cancel)
        {
            getActivity().finish();
        }
        else
        {
            // Returning false leaves unhandled menu items to other handlers.
            return false;
        }

        return true;
    }

    @OnClick(R.id.template_preview_button)
    protected void onClickPreviewButton()
    {
        String themeID = (String) m_StyleSpinner.getSelectedItem() + " " + m_NameSpinner.getSelectedItem();
        Theme theme = themeCatalog.getThemes().get(themeID);
        Intent myIntent = new Intent(getActivity(),ThemePreviewActivity.class);
        ThemeSelection themeSelection = new ThemeSelection(getActivity(),theme);
        // The selection is kept in ThemeManager and also posted as a sticky event. A sticky event
        // stays on the bus, so a subscriber that registers after the preview activity starts still
        // receives it.
        ThemeManager.getInstance().setThemeSelection(themeSelection);
        EventBus.getDefault().postSticky(themeSelection);
        startActivity(myIntent);
    }

    @OnItemSelected(R.id.template_style_spinner)
    protected void onItemSelected(final AdapterView<?> parent,final View view,final int position,final long id)
    {
        String themeParent = (String) m_StyleSpinner.getItemAtPosition(position);
        // The set is a TreeSet, so the names come out in sorted order.
        TreeSet<String> cldKeys = themeCatalog.getThemeSets().get(themeParent);
        String[] themeKeys = new String[cldKeys.size()];
        cldKeys.toArray(themeKeys);

        ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(ThemeManager.getInstance().getContext(),R.layout.spinner_textitem,themeKeys);
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_NameSpinner.setAdapter(nameAdapter);
        // Selecting the first entry makes the next lookup pair the new style with one of its own
        // names, not a stale one.
        m_NameSpinner.setSelection(0);
    }
}
