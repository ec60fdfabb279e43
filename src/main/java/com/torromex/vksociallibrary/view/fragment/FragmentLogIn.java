/*
 * Builds the VK screen shown before log-in. It inflates the layout, writes the connect bonus as
 * formatted money, and takes both the amount and its formatting from the VkBaseInput held by the
 * VkSocialManager singleton. Each of its three buttons forwards one FragmentEvents value to
 * VkSocialManager.sendFragmentEvent, and the fragment leaves all handling of those events to the
 * manager.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;

/**
 * VK screen shown while not logged in: the bonus for connecting, log in, the groups and close.
 */
public class FragmentLogIn extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vk_fragment_log_in, container, false);
        // The manager must already hold a VkBaseInput by the time the view is created, because the
        // next line calls it directly.
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        ((TextView) view.findViewById(R.id.vk_log_in_bonus_text)).setText(input.formatMoney(input.getMoneyForConnect()));
        // Each button gets its own listener bound to one event, and the listener only sends that
        // event.
        view.findViewById(R.id.vk_log_in_button).setOnClickListener(sendOnClick(FragmentEvents.LOG_IN));
        view.findViewById(R.id.vk_log_in_groups_button).setOnClickListener(sendOnClick(FragmentEvents.OPEN_FRAGMENT_GROUPS));
        view.findViewById(R.id.vk_log_in_close_button).setOnClickListener(sendOnClick(FragmentEvents.CLOSE_VK_BASE));
        return view;
    }

    /**
     * The method is static with package access, so any class in this package can build such a
     * listener. The returned listener captures the event and calls getInstance only when clicked,
     * so it reaches whichever manager instance exists at click time.
     */
    static View.OnClickListener sendOnClick(final FragmentEvents event) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VkSocialManager.getInstance().sendFragmentEvent(event);
            }
        };
    }
}
