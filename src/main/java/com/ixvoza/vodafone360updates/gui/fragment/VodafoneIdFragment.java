package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.R;

/**
 * The side menu's login: the Vodafone ID login page; after login the catalogue is shown again.
 */
public class VodafoneIdFragment extends BaseLoginFragment {

    ProgressBar progressBar;

    private View busyView;

    /**
     * The arguments of the login screen for the login page at this address (the fragment reads the
     * token from the page's cookies once the login is done).
     */
    public static Bundle getSecureTokenFromCookies(String baseUrl) {
        // Only extra_base_url goes into the bundle. The caller sets it as the fragment's
        // arguments.
        Bundle args = new Bundle();
        args.putString("extra_base_url", baseUrl);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_login);
        busyView = view.findViewById(R.id.busy);
        // Set after super.onCreateView, since the web view is used right after the base view is
        // built.
        webView.setWebChromeClient(new VodafoneIdChromeClient(this));
        return view;
    }

    @Override
    public void hideLoading() {
        // Either view may be missing from the layout. The null checks keep these calls working
        // then.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (busyView != null) {
            busyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideContent() {
        // Only busyView changes. INVISIBLE keeps its space in the layout.
        setContentVisibility(View.INVISIBLE);
    }

    @Override
    public void setContentVisibility(int visibility) {
        if (busyView != null) {
            busyView.setVisibility(visibility);
        }
    }

    @Override
    public void navigateNext() {
        // When detached, getMainActivity may be null. Then the menu is not refreshed but the
        // screen still changes.
        if (getMainActivity() != null) {
            getMainActivity().refreshMenu();
        }
        openFragment(SubCategoryList.trackScreen());
    }

    @Override
    public void navigateBack() {
        // Going back also opens the list, but without refreshing the menu.
        openFragment(SubCategoryList.trackScreen());
    }

    @Override
    public String getFragmentName() {
        return "VodafoneIdFragment";
    }

    @Override
    protected String getLogTag() {
        return "VodafoneIdFragment";
    }
}
