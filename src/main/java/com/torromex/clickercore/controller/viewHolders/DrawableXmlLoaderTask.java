/*
 * Loads a drawable resource in an AsyncTask background step and hands the result to a Callback on
 * the UI thread. The callback gets onSuccess with the drawable, OnError with a
 * NullPointerException when the id is 0 or no drawable comes back, or onCancel when the task is
 * cancelled. The callback reference is cleared after use.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.torromex.clickercore.Callback;

public class DrawableXmlLoaderTask extends AsyncTask<Object, Void, Drawable> {

    private Context context;
    private int drawableId;

    private Callback<Drawable> callback;


    public DrawableXmlLoaderTask(@NonNull Context context, @DrawableRes int drawableId, @NonNull Callback<Drawable> callback) {
        this.context = context;
        this.drawableId = drawableId;
        this.callback = callback;
    }

    @Override
    protected Drawable doInBackground(Object... params) {

        // An id of 0 skips the lookup and yields null, which onPostExecute then reports as an
        // error.
        return drawableId == 0 ? null :  ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);

        if (drawable == null) {
            callback.OnError(new NullPointerException());
        } else {
            callback.onSuccess(drawable);
        }
        callback = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        callback.onCancel();
        callback = null;
    }
}
