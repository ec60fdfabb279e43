package com.torromex.vksociallibrary.view.fragment;

import android.support.v4.app.Fragment;

/**
 * VK screen listing the groups to join, shown in VkSocialActivity's content container.
 */
public class FragmentGroups extends Fragment {

    /**
     * Fetches the group info again; VkSocialActivity calls it after a login.
     */
    public void reloadGroupInfo() {
    }
}
