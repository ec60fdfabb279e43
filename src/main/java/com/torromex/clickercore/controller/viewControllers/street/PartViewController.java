/*
 * A street cell that loads no image of its own. When its need to load is set, it asks each child
 * building cell to load; when the need is cleared, it clears each child's need. Its loaded flag
 * only tracks that state. The part width and x offset are stored for other code to read.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.util.AttributeSet;

public class PartViewController extends CellViewController {
    private int mPartWidth;
    private int mOffsetX;

    //region Get/Set

    public int getPartWidth() {
        return mPartWidth;
    }

    public void setPartWidth(int partWidth) {
        this.mPartWidth = partWidth;
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public void setOffsetX(int offsetX) {
        this.mOffsetX = offsetX;
    }

    //endregion

    //region Constructors

    public PartViewController(Context context) {
        this(context, null);
    }

    public PartViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    //region Other

    @Override
    protected void setNeedLoad(boolean needLoad) {
        super.setNeedLoad(needLoad);
        // Parent cells are not consulted here, unlike in BuildingViewController.
        setShouldLoad(isNeedLoad());
    }

    @Override
    protected void setShouldLoad(boolean shouldLoad) {
        super.setShouldLoad(shouldLoad);
        if (shouldLoad) {
            if (!isLoaded())
                startPartLoading();
        } else if (isLoaded()) {
            unloadImage();
        }
    }

    private void startPartLoading() {
        for (int childId : childsIds) {
            // Each child id is cast to BuildingViewController; ids with no controller are skipped.
            BuildingViewController bvc = (BuildingViewController) getStreetViewController().getCellViewControllerWithId(childId);
            if (bvc != null)
                bvc.setNeedLoad(true);
        }

        // setupDownloadOperation reaches downloadImage below, which only marks the part loaded.
        setupDownloadOperation();
    }

    @Override
    protected void downloadImage() {
        setLoaded(true);
    }

    @Override
    protected void unloadImage() {
        for (int childId : childsIds) {
            CellViewController child = getStreetViewController().getCellViewControllerWithId(childId);
            // This part's shouldLoad is already false at this point, so a child keeps loading only
            // if another of its parents should load.
            child.setNeedLoad(false);
        }
        setLoaded(false);
    }

    //endregion
}
