package prirelor.gmmp.loaders;

import androidx.fragment.app.Fragment;

/**
 * Visits the main screen's page fragments, each of which calls visit with itself.
 */
public interface FragmentVisitor {
    void visit(Fragment fragment);
}
