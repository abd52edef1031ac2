package a2z.Mobile.BaseMultiEvent.fragments;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.support.v4.app.Fragment;

/**
 * Base of the app's plain (non-list) fragments.
 */
public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public String getReferrer() {
        return A2zApplication.getApp().getReferrer();
    }
}
