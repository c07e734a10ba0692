/*
 * Base for the challenge screens: the constructor records a layout resource, onCreateView inflates
 * it and binds the subclass's annotated views with ButterKnife, and onViewCreated then calls
 * initViews, so the bound views are ready there. onDestroyView releases those bindings.
 */
package com.rennera.challenge;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Random;

public abstract class BaseChallengeFragment extends Fragment {

    protected View rootView;
    protected Activity activity;
    private int layoutResId;
    private final String instanceKey;
    private Unbinder unbinder;

    protected BaseChallengeFragment(int layoutResource) {
        layoutResId = layoutResource;
        // The key is the class name followed by a random number from 0 to 999, for example the
        // class name followed by 417.
        instanceKey = getClass().getName() + new Random().nextInt(1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be ChallengeActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (ChallengeActivity) getContext();
        rootView = inflater.inflate(layoutResId, container, false);
        this.unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    protected abstract void initViews();

    public String getInstanceKey() {
        return instanceKey;
    }
}
