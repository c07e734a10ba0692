package com.rennera.refactor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Random;

/**
 * Inflates the given layout and binds its views. onAfterCreate is then called from onViewCreated,
 * so subclasses find every bound field set. The tag is what AdjustmentActivity shows the fragment
 * under and compares to tell fragments apart.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Activity activity;
    private int layoutResId;
    private final String tag;
    private Unbinder unbinder;

    protected BaseFragment(int layoutResource) {
        layoutResId = layoutResource;
        // The class name plus a random number from 0 to 999, as in BaseChallengeFragment.
        tag = getClass().getName() + new Random().nextInt(1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(layoutResId, container, false);
        this.unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onAfterCreate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    protected abstract void onAfterCreate();

    public String obtainTag() {
        return tag;
    }
}
