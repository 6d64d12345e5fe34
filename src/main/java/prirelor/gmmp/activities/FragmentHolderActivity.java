/*
 * Generic host that picks one fragment by the "fragment_type" string extra and places it in the
 * fragment slot, with the intent's extras as its arguments. An unknown or missing type closes the
 * activity at once. The "home_as_up" extra turns on the toolbar back arrow. Activity results go to
 * ActivityResultHelper first and reach the superclass only if it does not handle them.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import prirelor.gmmp.R;
import prirelor.gmmp.fragments.FolderSelectFragment;
import prirelor.gmmp.fragments.RenameViewFragment;
import prirelor.gmmp.fragments.SavePlaylistFragment;
import prirelor.gmmp.fragments.TemplatePreviewFragment;
import prirelor.gmmp.fragments.ViewOrderFragment;
import prirelor.gmmp.util.ActivityResultHelper;

public class FragmentHolderActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);

        // Runs on recreation too, so an unknown type still closes the activity; the new instance
        // is only added on a fresh start.
        Fragment fragment = createFragment(getIntent());

        if (fragment != null)
        {
            // On recreation the fragment manager restores the earlier fragment, and adding another
            // would duplicate it.
            if (savedInstanceState == null)
            {
                FragmentManager fragMan = getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragMan.beginTransaction();
                fragTransaction.replace(R.id.fragment_slot, fragment);
                fragTransaction.commit();
            }

            // Enable back button on the toolbar
            boolean useHomeAsUp = getIntent().getBooleanExtra("home_as_up", false);
            if (useHomeAsUp)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else // no fragment types matched
        {
            finish();
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    private Fragment createFragment(Intent intent)
    {
        Fragment fragment = null;

        String fragType = intent.getStringExtra("fragment_type");

        // Checked before the switch because switching on a null String throws.
        if (fragType != null)
        {
            switch (fragType)
            {
                case "FolderSelectFragment":
                    fragment = new FolderSelectFragment();
                    break;
                case "SavePlaylistFragment":
                    fragment = new SavePlaylistFragment();
                    break;
                case "ViewOrderFragment":
                    fragment = new ViewOrderFragment();
                    break;
                case "RenameViewFragment":
                    fragment = new RenameViewFragment();
                    break;
                case "TemplatePreviewFragment":
                    fragment = new TemplatePreviewFragment();
                    break;
            }

            // Every fragment built here receives the full extras bundle, including the type and
            // home_as_up entries.
            if (fragment != null)
                fragment.setArguments(intent.getExtras());
        }

        return fragment;
    }

    @Override
    public boolean navigateUpTo(Intent upIntent)
    {
        finish();

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result the helper handles stops there, so the superclass and fragments do not see it.
        if (ActivityResultHelper.handleActivityResult(this, requestCode, resultCode, data))
            return;
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
