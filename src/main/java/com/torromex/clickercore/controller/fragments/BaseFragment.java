/*
 * Forwards the fragment's resume, pause and view-destroy lifecycle events to one optional
 * listener, so a host can track its fragments without subclassing each one. Every callback runs
 * after the superclass method and is skipped while no listener is set.
 */
package com.torromex.clickercore.controller.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment
{
    /**
     * Holds a single listener; setting a new one replaces the old one, and null turns forwarding
     * off.
     */
    private BaseFragmentListener listener;

    public BaseFragmentListener getListener()
    {
        return listener;
    }

    public void setListener(BaseFragmentListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (listener != null)
        {
            listener.onFragmentViewResumed(this);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (listener != null)
        {
            listener.onFragmentViewPaused(this);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (listener != null)
        {
            listener.onFragmentViewDestroyed(this);
        }
    }

    public interface BaseFragmentListener
    {
        void onFragmentViewDestroyed(BaseFragment baseFragment);
        void onFragmentViewPaused(BaseFragment baseFragment);
        void onFragmentViewResumed(BaseFragment baseFragment);
    }
}
