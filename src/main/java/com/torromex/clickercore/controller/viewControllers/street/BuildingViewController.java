/*
 * A street cell that shows one building image. It loads the bitmap on a background task when the
 * cell should load, and recycles it when the cell should not. setNeedLoad combines the cell's own
 * need with whether any parent cell should load. setShouldLoad then starts a download or unloads.
 * The download callback attaches an ImageView taken from a static pool. unloadImage cancels the
 * task, recycles the bitmap and returns the view to the pool. updateBuilding pushes the building's
 * level to the optional level and collector views.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torromex.clickercore.Callback;
import com.torromex.clickercore.controller.DrawableLoadTask;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.VisualBuilding;
import com.torromex.clickercore.view.BuildingLevelView;

import java.util.LinkedList;
import java.util.Queue;

public class BuildingViewController extends CellViewController {

    /**
     * One pool shared by every instance and subclass. unloadImage fills it and getFreeImageView
     * drains it.
     */
    private static Queue<ImageView> _IMAGE_VIEW_POOL = new LinkedList<>();

    protected ImageView rootImageView;

    private BuildingLevelView levelView;
    private CollectorViewController collectorView;

    private String TAG = BuildingViewController.class.getSimpleName();

    private Building building;
    private VisualBuilding visualBuilding;
    /**
     * Resource id looked up once and cached; later changes to the visual building do not alter it.
     */
    private Integer mImageId = null;
    /**
     * One params object, reused for every attach, so the image fills the cell.
     */
    protected FrameLayout.LayoutParams rootImageParams;

    protected AsyncTask mLoadTask;
    protected Bitmap bitmap;

    public BuildingViewController(Context context) {
        super(context);
        // The cell starts hidden; updateBuilding makes it visible.
        setVisibility(View.INVISIBLE);
        rootImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    protected static ImageView getFreeImageView(@NonNull Context context) {
        // poll returns null on an empty pool, and then a new view is made.
        ImageView view = _IMAGE_VIEW_POOL.poll();
        return view == null ? new ImageView(context) : view;
    }

    private static void putImageView(@NonNull ImageView imageView) {
        // The contains check keeps one view from being queued twice and handed to two cells.
        if (!_IMAGE_VIEW_POOL.contains(imageView)) {
            _IMAGE_VIEW_POOL.add(imageView);
        }
    }

    static void clearPull() {
        _IMAGE_VIEW_POOL.clear();
    }

    //region Get/Set

    public BuildingLevelView getLevelView() {
        return levelView;
    }

    public void setLevelView(BuildingLevelView levelView) {
        this.levelView = levelView;
    }

    public CollectorViewController getCollectorView() {
        return collectorView;
    }

    public void setCollectorView(CollectorViewController collectorView) {
        this.collectorView = collectorView;
    }

    public VisualBuilding getVisualBuilding() {
        return visualBuilding;
    }

    public void setVisualBuilding(VisualBuilding visualBuilding) {
        this.visualBuilding = visualBuilding;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
        updateBuilding();
    }

    //endregion

    //region Other

    @Override
    protected void setNeedLoad(boolean needLoad) {
        super.setNeedLoad(needLoad);
        // The cell should load if it needs to itself or if any parent cell should load.
        setShouldLoad(isNeedLoad() || shouldParentsLoad());
    }

    @Override
    protected void setShouldLoad(boolean shouldLoad) {
        super.setShouldLoad(shouldLoad);
        if (isShouldLoad()) {
            // Nothing starts while a task is running or after the image is loaded.
            if (!isLoaded() && mLoadTask == null) {
                setupDownloadOperation();
            }
        } else if (isLoaded() || mLoadTask != null) {
            unloadImage();
        }
    }

    @Override
    protected void downloadImage() {
        super.downloadImage();
        // Clears the background to transparent.
        setBackgroundColor(0);
        mLoadTask = new DrawableLoadTask(getContext(), getDrawableId(), new Callback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                // The cell may have stopped wanting the image while the task ran; the result is
                // then recycled and dropped.
                if (!isShouldLoad()) {
                    if (result != null)
                        result.recycle();
                    mLoadTask = null;
                    return;
                }
                rootImageView = getFreeImageView(getContext());
                addView(rootImageView, rootImageParams);
                bitmap = result;
                rootImageView.setImageBitmap(result);
                rootImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                mLoadTask = null;
                // Only success marks the cell loaded. Cancel and error just clear the task, so a
                // later setShouldLoad(true) starts a new one.
                setLoaded(true);
            }

            @Override
            public void onCancel() {
                mLoadTask = null;
            }

            @Override
            public void OnError(Exception e) {
                mLoadTask = null;
            }
        });
        mLoadTask.execute();
    }

    @Override
    protected void unloadImage() {
        super.unloadImage();
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        if (rootImageView != null) {
            // The bitmap is recycled, then the view is detached without a relayout and returned to
            // the pool for another cell.
            if (bitmap != null)
                bitmap.recycle();
            rootImageView.setImageBitmap(null);
            detachViewFromParent(rootImageView);
            putImageView(rootImageView);
            rootImageView = null;
            bitmap = null;
        }
        setLoaded(false);
    }

    protected int getDrawableId() {
        if (mImageId == null) {
            // The drawable name is the lowercased visual name; getIdentifier returns 0 when no
            // such drawable exists. The visual building must be set before the first call.
            String buildingName = getVisualBuilding().getVisualName().toLowerCase();
            mImageId = getContext().getResources().getIdentifier(buildingName, "drawable", getContext().getPackageName());
        }
        return mImageId;
    }

    public void updateBuilding() {
        // With no building the cell is shown. A level of 0 leaves visibility unchanged, and any
        // positive level shows the cell.
        if (building == null)
            setVisibility(View.VISIBLE);
        else {
            if (building.getLevel() > 0)
                setVisibility(View.VISIBLE);
            if (levelView != null)
                levelView.setLevel(building.getLevel());
            if (collectorView != null) {
                collectorView.setBuilding(building);
            }
        }
    }

    //endregion
}
