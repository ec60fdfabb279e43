/*
 * A building cell that shows the altar drawable and, when tapped, sends the "show_sacrifice"
 * intent; it does both only once its building has level 1 or more.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.view.View;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;

public class BuildingSacrificeViewController extends BuildingViewController {
    public BuildingSacrificeViewController(Context context) {
        super(context);
        setOnClickListener(onClickListener);
    }

    @Override
    protected int getDrawableId() {
        // Returns 0 when no building is set or its level is below 1, so the base loader is then
        // given resource id 0.
        return getBuilding() != null && getBuilding().getLevel() >= 1 ? R.drawable.building_altar : 0;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getBuilding() != null && getBuilding().getLevel() >= 1) {
                Common.sendIntent("show_sacrifice");
            }
        }
    };
}
