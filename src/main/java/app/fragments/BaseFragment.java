package app.fragments;

import androidx.fragment.app.Fragment;

import fragments.PageSelectable;

/**
 * Base of the app's fragments. Pages override onPageSelected to react when their pager shows them.
 */
public class BaseFragment extends Fragment implements PageSelectable {

    public BaseFragment() {
    }

    @Override
    public void onPageSelected() {
    }
}
