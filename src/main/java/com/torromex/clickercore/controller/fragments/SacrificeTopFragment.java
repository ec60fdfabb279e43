/*
 * Shows the titans leaderboard in a recycler whose adapter owns the data and reloads it.
 * Pull-to-refresh asks the adapter to reload and stops the spinner when the load ends. Tapping a
 * row either opens a nickname dialog, for the player's own row, or fetches fresh data for that
 * friend and opens their city. Views, adapter and listeners are wired in onCreateView, and onStart
 * only sets the header text.
 */
package com.torromex.clickercore.controller.fragments;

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
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.adapters.SacrificeTopRecyclerAdapter;
import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.LoaderView;

public class SacrificeTopFragment extends BaseFragment {
    private TextView headerTextView;
    private RecyclerView recyclerView;
    private LoaderView loaderView;
    private SacrificeTopRecyclerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The spinner is cleared on both success and failure so a failed load cannot leave it running.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            adapter.reloadTitansTop(new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFail(Exception e) {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };

    private SacrificeTopRecyclerAdapter.Listener adapterListener = new SacrificeTopRecyclerAdapter.Listener() {
        @Override
        public void onPlayerSelected(Friend friend) {
            // Rows with no friend or no game id are ignored.
            if (friend != null && friend.getGameId() != null) {

                // The player's own row opens the rename dialog instead of a city view.
                if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                    showChangeNickDialog();
                    return;
                }

                // loader states: 1 - loading, 0 - hidden
                loaderView.setLoaderState(1);

                // The loader stays visible while the friend is refreshed and is hidden on both
                // outcomes. On success the updated friend is stored as the selected friend before
                // FriendCityActivity starts.
                Friend.friendUpdate(friend, new Block<Friend>() {
                    @Override
                    public void onSuccess(Friend updatedFriend) {
                        Manager.getGameState().setSelectedFriend(updatedFriend);
                        getActivity().startActivity(new Intent(getActivity(), FriendCityActivity.class));
                        loaderView.setLoaderState(0);
                    }

                    @Override
                    public void onFail(Exception e) {
                        loaderView.setLoaderState(0);
                    }
                });
            }
        }
    };

    private void showChangeNickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_text_dialog, null);
        final EditText editText = ((EditText) v.findViewById(R.id.layout_alert_edit_text));

        builder.setTitle(R.string.actionsheet_textfield_title).
                setMessage(R.string.actionsheet_textfield_desc).
                setView(v).
                setPositiveButton(R.string.actionsheet_textfield_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String choosenNick = editText.getText().toString();

                        // Accepts 2 to 9 characters inclusive: "Al" passes, a 10-character name is
                        // rejected with a notification. The dialog still closes, but nothing is
                        // saved.
                        if (choosenNick.length() > 9 || choosenNick.length() < 2) {
                            NotificatorViewController.getInstance().showNotification(getString(R.string.actionsheet_note_wrong_name), true);
                            return;
                        }

                        // The new nick is saved locally, then sent to the server, then pushed into
                        // the local friend data, and finally the top list reloads with no
                        // callback.
                        Manager.getGeneralManager().changeNick(choosenNick);
                        Manager.saveState();
                        Manager.getGeneralManager().saveToServer();
                        Manager.getMetaManager().updateLocalPlayerIngameBordelloFriends();
                        adapter.reloadTitansTop(null);
                    }
                })
                .setNegativeButton(R.string.actionsheet_textfield_cancel, new DialogInterface.OnClickListener() {
                    // Cancelling only closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.create().show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_titan_top, container, false);

        headerTextView = (TextView) v.findViewById(R.id.layout_shop_header_text);

        recyclerView = (RecyclerView) v.findViewById(R.id.titan_top_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loaderView = (LoaderView) v.findViewById(R.id.titan_top_loader_view);

        // The adapter is given the recycler view directly; no setAdapter call is made here.
        adapter = new SacrificeTopRecyclerAdapter(recyclerView);
        adapter.setListener(adapterListener);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.titan_top_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set on each start, after onCreateView has bound the header view.
        headerTextView.setText(R.string.altar_list_title_titans);
    }
}
