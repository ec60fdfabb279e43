/*
 * A building cell that always shows the embankment drawable, stretched to fill the cell. Its own
 * DrawableLoadTask callback checks isNeedLoad rather than isShouldLoad, so a result that arrives
 * after the cell's own need is cleared is recycled, even if a parent still wants the cell loaded.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torromex.clickercore.Callback;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.DrawableLoadTask;

public class EmbankmentViewController extends BuildingViewController {
    public EmbankmentViewController(Context context) {
        super(context);
    }

    @Override
    protected int getDrawableId() {
        return R.drawable.embankment_overground;
    }

    @Override
    protected void downloadImage() {
        super.downloadImage();
        setBackgroundColor(0);
        mLoadTask = new DrawableLoadTask(getContext(), getDrawableId(), new Callback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                if (!isNeedLoad()) {
                    if (result != null)
                        result.recycle();
                    mLoadTask = null;
                    return;
                }
                rootImageView = getFreeImageView(getContext());
                addView(rootImageView, rootImageParams);
                bitmap = result;
                rootImageView.setImageBitmap(result);
                // FIT_XY stretches the bitmap to the cell's size regardless of its aspect ratio,
                // unlike the FIT_CENTER used by the base class.
                rootImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Every outcome clears mLoadTask, since setShouldLoad only starts a new load when
                // it is null.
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
