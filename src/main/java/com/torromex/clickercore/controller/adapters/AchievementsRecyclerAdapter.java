/*
 * Feeds a RecyclerView with achievements read from Manager.getGameState(): not-completed ones
 * first, then completed ones, each list with hidden entries removed. loadData rebuilds both lists
 * and switches between the recycler and an empty view, and positions map into the two lists by an
 * offset of the first list's size.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.AchievementViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementsRecyclerAdapter extends RecyclerView.Adapter {
    
    private List<Achievement> completedAchievements;
    private List<Achievement> notCompletedAchievements;
    
    private RecyclerView recyclerView;
    private View emptyView;
    
    /**
     * Attaches itself and loads data in the constructor, so both lists exist before any count or
     * bind request.
     */
    public AchievementsRecyclerAdapter(RecyclerView recyclerView, View emptyView) {
        super();

        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.recyclerView.setAdapter(this);

        loadData();
    }
    
    /**
     * Copying into new ArrayLists lets hidden entries be removed without touching the game state's
     * collections. A later call refreshes the lists and visibility but does not notify the
     * adapter.
     */
    public void loadData() {
        notCompletedAchievements = new ArrayList<>(Manager.getGameState().getActiveAchievements());

        for (int i = 0; i < notCompletedAchievements.size(); ++i) {
            Achievement achievement = notCompletedAchievements.get(i);
            if (achievement.isHidden()) {
                // Decrementing i makes the loop recheck the same index, which now holds the next
                // element; without it, two hidden achievements in a row would leave the second one
                // in.
                notCompletedAchievements.remove(i);
                --i;
            }
        }
        
        // Completed achievements come from a map's values, so their order follows that map's
        // iteration order.
        completedAchievements = new ArrayList<>(Manager.getGameState().getCompletedAchievements().values());

        for (int i = 0; i < completedAchievements.size(); ++i) {
            Achievement achievement = completedAchievements.get(i);
            if (achievement.isHidden()) {
                completedAchievements.remove(i);
                --i;
            }
        }
        
        // With no visible achievements at all, the recycler is hidden and the empty view shown
        // instead.
        if (getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.layout_achievement_item, parent, false);

        return new AchievementViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementViewHolder achievementViewHolder = (AchievementViewHolder) holder;
        
        boolean isLocked = false;
        Achievement achievement;
        // Example: 3 not completed and 2 completed give 5 items; positions 0 to 2 are locked, and
        // position 4 reads completed index 4 - 3 = 1.
        if (position < notCompletedAchievements.size()) {
            isLocked = true;
        }
        
        if (position < notCompletedAchievements.size()) {
            achievement = notCompletedAchievements.get(position);
        } else {
            achievement = completedAchievements.get(position - notCompletedAchievements.size());
        }
        
        achievementViewHolder.setAchievementInfo(achievement, isLocked);
    }

    @Override
    public int getItemCount() {
        return notCompletedAchievements.size() + completedAchievements.size();
    }
}
