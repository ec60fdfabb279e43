/*
 * Binds one achievement to a list row. The constructor looks up the icon, name, description and
 * level views once. setAchievementInfo then refreshes all of them together, but only when the
 * bound achievement object or its locked flag changes. A locked row shows a fixed locked icon and
 * hides the level area, yet its name and description are still read from the achievement.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.view.LevelView;

public class AchievementViewHolder extends RecyclerView.ViewHolder {

    private Achievement achievement;
    private boolean locked;
    private ImageView iconImageView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private View levelViewContainer;
    private LevelView levelView;

    public Achievement getAchievement() {
        return achievement;
    }

    public boolean isLocked() {
        return locked;
    }

    public AchievementViewHolder(View itemView) {
        super(itemView);

        iconImageView = (ImageView)itemView.findViewById(R.id.achievement_item_icon);
        nameTextView = (TextView) itemView.findViewById(R.id.achievement_item_name_text);
        descriptionTextView = (TextView) itemView.findViewById(R.id.achievement_item_description_text);
        levelViewContainer = itemView.findViewById(R.id.achievement_item_level_container);
        levelView = (LevelView)itemView.findViewById(R.id.layout_level_view);
    }

    public void setAchievementInfo(Achievement achievement, boolean isLocked) {

        // The objects are compared by reference, so rebinding the same object with the same flag
        // does no view work, while a new but equal object still refreshes everything. On the first
        // call the field is null, so any non-null achievement triggers a refresh.
        if(this.achievement != achievement || locked != isLocked) {
            this.achievement = achievement;
            this.locked = isLocked;

            updateAll();
        }
    }

    private void updateAll() {
        updateIcon();
        updateName();
        updateDescription();
        updateLevel();
    }

    private void updateIcon() {
        if(locked) {
            iconImageView.setImageResource(R.drawable.achievement_locked);
        } else {
            int resId = achievement.getAchievementIconId(itemView.getContext());

            // A resource id of 0 means no icon was found for this achievement, so the default
            // drawable is shown instead.
            if(resId != 0) {
                iconImageView.setImageResource(resId);
            } else {
                iconImageView.setImageResource(R.drawable.achievement_default);
            }
        }
    }

    private void updateName() {
        nameTextView.setText(achievement.getCaption(itemView.getContext()));
    }

    private void updateDescription() {
        descriptionTextView.setText(achievement.getDescription(itemView.getContext()));
    }

    private void updateLevel() {
        if(isLocked()) {
            // INVISIBLE rather than GONE keeps the container's space, so locked and unlocked rows
            // keep the same layout.
            levelViewContainer.setVisibility(View.INVISIBLE);
        } else {
            levelViewContainer.setVisibility(View.VISIBLE);
            // The level is shown one higher than the stored value; for example, a stored level of
            // 0 displays as 1.
            levelView.setLevel(achievement.getLevel() + 1);
        }
    }
}
