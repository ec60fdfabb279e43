/*
 * Shows league standings in a RecyclerView filled by TournamentStatsRecyclerAdapter, which is also
 * given the empty-state view, with pull-to-refresh and a loader overlay. Each onCreateView builds
 * a new adapter for the new views and deactivates any earlier one; onDestroy deactivates the last.
 * A pull to refresh asks the meta manager for the player's league, then stops the spinner and
 * reloads the adapter. Tapping the player's own entry opens a rename dialog; tapping anyone else
 * fetches that friend's data and opens FriendCityActivity. Help requests from the adapter go to
 * the alerts manager.
 */
package com.torromex.clickercore.controller.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.adapters.TournamentStatsRecyclerAdapter;
import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.LoaderView;

public class TournamentStatsFragment extends BaseFragment {

    //    ///////////////////////
    //    Controls

    private RecyclerView recyclerView;

    /**
     * The pull-to-refresh spinner; it is stopped in both refresh callbacks.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Loader state 1 is set while a friend is being fetched, and 0 once the fetch ends with the
     * activity still present.
     */
    private LoaderView loaderView;

    /**
     * The empty-state view is handed to the adapter, which manages it.
     */
    private View emptyView;

    //    ///////////////////////
    //    Adapters
    private TournamentStatsRecyclerAdapter adapter;

    //    ///////////////////////
    //    Lifecycle
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tournament_stats, container, false);

        recyclerView = (RecyclerView)v.findViewById(R.id.fragment_tournament_stats_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.fragment_tournament_stats_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        this.loaderView = (LoaderView)v.findViewById(R.id.fragment_tournament_stats_loader_view);

        emptyView = v.findViewById(R.id.fragment_tournament_stats_empty_state);
        // The view can be recreated while the fragment lives, so the old adapter is deactivated,
        // leaving only the one bound to the current views active.
        if (adapter != null) {
            adapter.deactivate();
        }
        adapter = new TournamentStatsRecyclerAdapter(this.recyclerView, this.emptyView);
        adapter.setListener(this.adapterListener);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.deactivate();
        }
    }

    //    ///////////////////////
    //    Logic
    private void showChangeNickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog's body is a custom layout whose EditText is read when the positive button is
        // pressed.
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_text_dialog, null);
        final EditText editText = (EditText)v.findViewById(R.id.layout_alert_edit_text);
        builder.setTitle(R.string.actionsheet_textfield_title)
                .setMessage(R.string.actionsheet_textfield_desc)
                .setView(v)
                .setPositiveButton(R.string.actionsheet_textfield_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String choosenNick = editText.getText().toString();
                        // A nickname of 2 to 9 characters is accepted; for example, "Al" passes
                        // but a 10-character name is rejected with a notification. The dialog
                        // still closes either way.
                        if (choosenNick.length() > 9 || choosenNick.length() < 2) {
                            NotificatorViewController.getInstance().showNotification(
                                    getString(R.string.actionsheet_note_wrong_name, true), true);
                            return;
                        }

                        // The order is: change the nick, save locally, push to the server, refresh
                        // the player's own friends entry, then reload the list so the new name
                        // shows.
                        Manager.getGeneralManager().changeNick(choosenNick);
                        Manager.saveState();
                        Manager.getGeneralManager().saveToServer();
                        Manager.getMetaManager().updateLocalPlayerIngameBordelloFriends();
                        adapter.loadData();
                    }
                })
                .setNegativeButton(R.string.actionsheet_textfield_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    private void showLeagueHelp() {
        // false asks for the league-reward help, while true in showPlaceHelp asks for the place
        // variant.
        Manager.getAlertsManager().showHelpLeagueReward(false);
    }

    private void showPlaceHelp() {
        Manager.getAlertsManager().showHelpLeagueReward(true);
    }

    /**
     * Wraps the league request and forwards its result to the optional callback; a null callback
     * is allowed and simply ignored.
     */
    private void reloadLeague(final Block<Void> callback) {
        Manager.getMetaManager().requestPlayerLeague(new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                if (callback != null) {
                    callback.onSuccess(success);
                }
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null) {
                    callback.onFail(exception);
                }
            }
        });
    }

    //    ///////////////////////
    //    Listeners

    private SwipeRefreshLayout.OnRefreshListener refreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            TournamentStatsFragment.this.reloadLeague(new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    // The spinner is stopped first on either outcome; data is reloaded only if the
                    // fragment is not detached.
                    TournamentStatsFragment.this.refreshLayout.setRefreshing(false);
                    if (!TournamentStatsFragment.this.isDetached()) {
                        TournamentStatsFragment.this.adapter.loadData();
                    }
                }

                @Override
                public void onFail(Exception exception) {
                    TournamentStatsFragment.this.refreshLayout.setRefreshing(false);
                }
            });
        }
    };

    private TournamentStatsRecyclerAdapter.Listener adapterListener = new TournamentStatsRecyclerAdapter.Listener() {
        @Override
        public void onFriendSelected(final Friend friend) {
            // Missing activity, friend or game id makes the tap do nothing.
            if (getActivity() == null || friend == null || friend.getGameId() == null) {
                return;
            }

            // Matching the player's own id turns the tap into a rename instead of a visit.
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                showChangeNickDialog();
            } else {
                // Loading friend cyti
                TournamentStatsFragment.this.loaderView.setLoaderState(1);
                // The friend is refreshed before visiting. If the activity is gone when the result
                // arrives, nothing is done and the loader is not reset.
                Friend.friendUpdate(friend, new Block<Friend>() {
                    @Override
                    public void onSuccess(Friend updatedFriend) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            // The Intent carries no extras, so the selected friend reaches the
                            // next screen only through game state, which must be set before
                            // startActivity.
                            Manager.getGameState().setSelectedFriend(updatedFriend);
                            activity.startActivity(new Intent(activity, FriendCityActivity.class));
                            TournamentStatsFragment.this.loaderView.setLoaderState(0);
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            NotificatorViewController.getInstance().showNotification(
                                    activity.getString(R.string.note_no_friend_cyti), true
                            );
                            TournamentStatsFragment.this.loaderView.setLoaderState(0);
                        }
                    }
                });
            }
        }

        @Override
        public void onLeagueHelpTakeRequest() {
            // Help requests are simply forwarded, so the adapter needs no access to the alerts
            // manager.
            TournamentStatsFragment.this.showLeagueHelp();
        }

        @Override
        public void onPlaceHelpTakeRequest() {
            TournamentStatsFragment.this.showPlaceHelp();
        }
    };
}
