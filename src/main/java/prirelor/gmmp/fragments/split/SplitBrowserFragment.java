/*
 * File browser page for the split layout. It inflates the split browser layout and adds an
 * overflow button to what the parent browser fragment provides. The button is bound in
 * onCreateView, gets its listener in onActivityCreated, and loses it in onDestroyView before the
 * parent's teardown.
 */
package prirelor.gmmp.fragments.split;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.fragments.BrowserFragment;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.views.OverflowClickListener;

public class SplitBrowserFragment extends BrowserFragment
{
    @InjectView(R.id.split_overflow_button)  ImageButton m_OverflowButton;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // m_OverflowButton was bound in onCreateView, which runs before this callback.
        m_OverflowButton.setOnClickListener(new OverflowClickListener(this));
    }

    @Override
    public View onCreateView(final LayoutInflater  inflater,
                             final ViewGroup       container,
                             final Bundle          savedInstanceState)
    {
        rootView = ViewInflater.inflate(getActivity(),
                                   R.layout.fragment_browser_split,
                                   null,
                                   false);

        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Clearing the listener first releases its reference to this fragment before the parent's
        // teardown.
        m_OverflowButton.setOnClickListener(null);
        super.onDestroyView();
    }
}
