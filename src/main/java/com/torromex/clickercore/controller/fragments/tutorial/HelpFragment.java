/*
 * Base for tutorial help panels that take themselves off screen once their step is done.
 * Subclasses report whether they apply to the current quest and which container hosts them, and
 * they call hideHelp from their own listeners.
 */
package com.torromex.clickercore.controller.fragments.tutorial;

import android.os.Bundle;

import com.torromex.clickercore.controller.fragments.BaseFragment;
import com.torromex.clickercore.model.alerts.HelpAlert;

public abstract class HelpFragment extends BaseFragment {
    /**
     * Set in onResume and cleared in onSaveInstanceState, so hideHelp only acts between those two
     * calls.
     */
    private boolean isActivated = false;

    /**
     * Hide help
     */
    protected void hideHelp() {
        // Skipped while detached or after state was saved, because committing a transaction after
        // onSaveInstanceState throws IllegalStateException.
        if (getActivity() != null && isActivated) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Check if help should be shown
     */
    abstract public boolean prepare(HelpAlert alert);

    /**
     * Get container with fragment
     */
    abstract public int getFragmentContainer();

    @Override
    public void onResume() {
        super.onResume();
        isActivated = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isActivated = false;
    }
}
