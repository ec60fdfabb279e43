/*
 * A building cell that shows the fence_repeat resource. The resource is loaded as a Drawable by
 * DrawableXmlLoaderTask and stretched to fill the cell. No bitmap is kept, so the inherited
 * unloadImage skips recycling and only detaches the ImageView and returns it to the pool.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torromex.clickercore.Callback;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.DrawableXmlLoaderTask;

public class FenceViewController extends BuildingViewController {
    public FenceViewController(Context context) {
        super(context);
    }

    @Override
    protected int getDrawableId() {
        return R.drawable.fence_repeat;
    }

    @Override
    protected void downloadImage() {
        setBackgroundColor(0);
        mLoadTask = new DrawableXmlLoaderTask(getContext(), getDrawableId(), new Callback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // Dropped when the cell's own need was cleared during loading; there is no bitmap
                // to recycle.
                if (!isNeedLoad()) {
                    mLoadTask = null;
                    return;
                }
                rootImageView = getFreeImageView(getContext());
                addView(rootImageView, rootImageParams);
                rootImageView.setImageDrawable(result);
                // FIT_XY stretches the drawable to the full cell.
                rootImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Clearing the task lets a later setShouldLoad start another load.
                mLoadTask = null;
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
}
