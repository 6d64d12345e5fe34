/*
 * A queue fragment for the split layout that inflates its own layout and wires an overflow button.
 * onCreateView inflates and binds the views, onActivityCreated attaches the click listener, and
 * onDestroyView detaches it before the parent tears down.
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
import prirelor.gmmp.fragments.QueueFragment;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.views.OverflowClickListener;

public class SplitQueueFragment extends QueueFragment {
    @InjectView(R.id.split_overflow_button)
    ImageButton m_OverflowButton;

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        // This runs after onCreateView has injected m_OverflowButton, so the field is set. The
        // listener is given this fragment.
        m_OverflowButton.setOnClickListener(new OverflowClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // The supplied inflater and container are not used. The layout is inflated with no parent
        // and not attached, and is stored in the inherited rootView.
        rootView = ViewInflater.inflate(getActivity(),
                R.layout.fragment_queue_split,
                null, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener holds this fragment, so it is removed before the parent destroys the view.
        m_OverflowButton.setOnClickListener(null);
        super.onDestroyView();
    }
}
