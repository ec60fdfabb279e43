/*
 * Logged-in VK screen that labels its buttons with the bonus amounts and shows the running total
 * for this visit. Sharing and inviting call VkRequestHelper and, on success, set a flag in the
 * shared VkStatisticManager and recompute the total from it. Groups, log out and close only emit
 * FragmentEvents for the activity to handle. All state lives in VkSocialManager, so init and
 * setVkBaseInput must have run before this fragment is created.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.VkStatisticManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.api.VKError;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.torromex.vksociallibrary.view.fragment.FragmentLogIn.sendOnClick;

/**
 * VK screen shown while logged in: what this visit earned so far, sharing on the wall, inviting a
 * friend, the groups, log out and close. Each bonus is recorded in the statistic manager.
 */
public class FragmentGeneral extends Fragment {

    private static final String LOG_TAG = FragmentGeneral.class.getSimpleName();

    private TextView earnedText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vk_fragment_general, container, false);
        // Read once here, so the button labels keep the amounts set at creation time.
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        earnedText = (TextView) view.findViewById(R.id.vk_general_earned_text);

        Button share = (Button) view.findViewById(R.id.vk_general_share_button);
        share.setText("Share on the wall " + input.formatMoney(input.getMoneyForShareOnWall()));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnWall();
            }
        });
        Button invite = (Button) view.findViewById(R.id.vk_general_invite_button);
        invite.setText("Invite a friend " + input.formatMoney(input.getMoneyForInviteFriend()));
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFriend();
            }
        });
        Button groups = (Button) view.findViewById(R.id.vk_general_groups_button);
        groups.setText("Groups " + input.formatMoney(input.getMoneyForJoinGameGroup()));
        // Joining groups is done on the groups screen; this fragment only picks the event.
        groups.setOnClickListener(sendOnClick(FragmentEvents.OPEN_FRAGMENT_GROUPS));
        view.findViewById(R.id.vk_general_log_out_button).setOnClickListener(sendOnClick(FragmentEvents.LOG_OUT));
        view.findViewById(R.id.vk_general_close_button).setOnClickListener(sendOnClick(FragmentEvents.CLOSE_VK_BASE));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume so a group bonus earned on the groups screen shows after
        // coming back.
        updateEarned();
    }

    private void updateEarned() {
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        // Total is rebuilt from the bonus flags every time rather than kept here. With a connect
        // bonus of 5 and a share bonus of 10 both earned, the text reads "Earned +15 gold" for
        // typeMoney "gold".
        double earned = VkSocialManager.getInstance().getVkStatisticManager().getCountCoins(input);
        earnedText.setText("Earned " + input.formatMoney(earned));
    }

    private VkStatisticManager statistic() {
        return VkSocialManager.getInstance().getVkStatisticManager();
    }

    private void shareOnWall() {
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        VkRequestHelper.getInstance().shareOnWall(input.getMessageShareOnWall(), input.getShareLinkPhoto(),
                new CallbackVkResponse<Integer>() {
                    @Override
                    public void onComplete(Integer postId) {
                        // Setting the flag again has no effect, so sharing a second time adds
                        // nothing to the total.
                        statistic().setBonusShareOnWall();
                        updateEarned();
                    }

                    @Override
                    public void onError(VKError error) {
                        // A failure is only logged; no bonus is recorded and the total stays as it
                        // was.
                        Log.e(LOG_TAG, "vk share on wall fail " + error);
                    }
                });
    }

    /**
     * Lists the friends; the one picked gets the invite.
     */
    private void chooseFriend() {
        VkRequestHelper.getInstance().getFriends(new CallbackVkResponse<JSONArray>() {
            @Override
            public void onComplete(JSONArray friends) {
                // The friends answer can arrive after the fragment has left its activity; without
                // one no dialog can be built, so nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                String[] names = new String[friends.length()];
                // Kept parallel to names by index, so the item position the dialog reports picks
                // the matching friend id.
                final long[] ids = new long[friends.length()];
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = friends.optJSONObject(i);
                    // A friend without a name field gets an empty string, leaving a lone space in
                    // the list.
                    names[i] = friend.optString("first_name") + " " + friend.optString("last_name");
                    ids[i] = friend.optLong("id");
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle("Invite a friend")
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only one friend is invited per pick; the dialog closes after the
                                // choice.
                                invite(ids[which]);
                            }
                        })
                        .show();
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "vk friends fail " + error);
            }
        });
    }

    private void invite(long friendId) {
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        // Invites reuse the wall post message as their text.
        VkRequestHelper.getInstance().inviteFriend(friendId, input.getMessageShareOnWall(),
                new CallbackVkResponse<Integer>() {
                    @Override
                    public void onComplete(Integer requestId) {
                        // Like sharing, the invite bonus counts once however many friends are
                        // invited.
                        statistic().setBonusInviteFriend();
                        updateEarned();
                    }

                    @Override
                    public void onError(VKError error) {
                        Log.e(LOG_TAG, "vk invite fail " + error);
                    }
                });
    }
}
