/*
 * Builds one request for the game group plus the other groups and turns VK's answer into rows in
 * groupsContainer. Each row offers opening the group's page through an OPEN_LINK event and, when
 * VK does not report membership, a join button. Joining while logged out is handed to the activity
 * as JOIN_GROUP_WITHOUT_LOG_IN with the group id; joining while logged in records the bonus and
 * reloads the list so the button disappears.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.torromex.vksociallibrary.view.fragment.FragmentLogIn.sendOnClick;

/**
 * VK screen listing the groups to join, shown in VkSocialActivity's content container: the game
 * group (with its bonus) first, then the other groups. Joining while logged out logs in first.
 */
public class FragmentGroups extends Fragment {

    private static final String LOG_TAG = FragmentGroups.class.getSimpleName();

    private LinearLayout groupsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vk_fragment_groups, container, false);
        groupsContainer = (LinearLayout) view.findViewById(R.id.vk_groups_container);
        view.findViewById(R.id.vk_groups_back_button).setOnClickListener(sendOnClick(FragmentEvents.CLOSE_VK_BASE));
        reloadGroupInfo();
        return view;
    }

    /**
     * Fetches the group info again; VkSocialActivity calls it after a login.
     */
    public void reloadGroupInfo() {
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        // A missing list of other groups counts as empty, so the request then asks for the game
        // group alone.
        long[] others = input.getOtherGroups() == null ? new long[0] : input.getOtherGroups();
        long[] ids = new long[others.length + 1];
        ids[0] = input.getIdGameGroup();
        // The game group sits at index 0 and the others follow in order: game 10 with others {20,
        // 30} gives {10, 20, 30}, sent as "10,20,30".
        System.arraycopy(others, 0, ids, 1, others.length);
        VkRequestHelper.getInstance().getGroupsInfo(ids, new CallbackVkResponse<JSONArray>() {
            @Override
            public void onComplete(JSONArray groups) {
                showGroups(groups);
            }

            @Override
            public void onError(VKError error) {
                // On failure the rows already shown stay as they were.
                Log.e(LOG_TAG, "vk groups fail " + error);
            }
        });
    }

    private void showGroups(JSONArray groups) {
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        LayoutInflater inflater = LayoutInflater.from(groupsContainer.getContext());
        // Cleared first so a reload after a join or login replaces the rows instead of adding a
        // second set.
        groupsContainer.removeAllViews();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            final long id = group.optLong("id");
            View row = inflater.inflate(R.layout.vk_item_group, groupsContainer, false);
            ((TextView) row.findViewById(R.id.vk_group_name_text)).setText(group.optString("name"));
            TextView bonus = (TextView) row.findViewById(R.id.vk_group_bonus_text);
            // Only the game group's row shows a bonus, matching the amount getCountCoins pays for
            // it.
            if (id == input.getIdGameGroup()) {
                bonus.setText(input.formatMoney(input.getMoneyForJoinGameGroup()));
            } else {
                bonus.setVisibility(View.GONE);
            }
            View join = row.findViewById(R.id.vk_group_join_button);
            // VK sends is_member only for a logged-in user; when it is absent optInt gives 0 and
            // the join button stays visible.
            join.setVisibility(group.optInt("is_member") == 1 ? View.GONE : View.VISIBLE);
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    join(id);
                }
            });
            // Page address built from the group's short name as VK returned it.
            final String link = "https://vk.com/" + group.optString("screen_name");
            row.findViewById(R.id.vk_group_open_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK, link);
                }
            });
            groupsContainer.addView(row);
        }
    }

    private void join(final long id) {
        if (!VKSdk.isLoggedIn()) {
            // The id goes along as the event payload so the join can be repeated once login has
            // finished.
            VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.JOIN_GROUP_WITHOUT_LOG_IN, id);
            return;
        }
        VkRequestHelper.getInstance().joinInGroup(id, new CallbackVkResponse<Integer>() {
            @Override
            public void onComplete(Integer callbackObject) {
                // Recorded for any group joined, though getCountCoins only pays for the game
                // group.
                VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(id);
                // Reloading refreshes is_member, which hides the join button on the joined row.
                reloadGroupInfo();
            }

            @Override
            public void onError(VKError error) {
                // A failed join is only logged; no bonus is recorded and the list is not reloaded.
                Log.e(LOG_TAG, "vk join fail " + error);
            }
        });
    }
}
