/*
 * Decodes a drawable resource into a Bitmap on AsyncTask's background thread and reports the
 * outcome to a Callback on the UI thread. Success passes the bitmap, a null result becomes an
 * error, and cancellation calls onCancel. Each path then drops the callback reference so the
 * caller is not held after completion.
 */
package com.torromex.clickercore.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.torromex.clickercore.Callback;

public class DrawableLoadTask extends AsyncTask<Object, Void, Bitmap> {

    private Callback<Bitmap> callback;
    private Context context;
    private int drawableId;

    public DrawableLoadTask(@NonNull Context context, @DrawableRes int drawableId, @NonNull Callback<Bitmap> callback) {
        this.context = context;
        this.drawableId = drawableId;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;

        // An id of 0 skips decoding, which ends as an error in onPostExecute.
        if(drawableId != 0){
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888;
            // dithering softens the reduced color depth.
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inDither = true;

            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    drawableId, o);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if(bitmap == null){
            callback.OnError(new NullPointerException());
        } else {
            callback.onSuccess(bitmap);
        }
        callback = null;
    }

    /**
     * Runs on the UI thread in place of onPostExecute when the task is cancelled.
     */
    @Override
    protected void onCancelled(){
        super.onCancelled();
        callback.onCancel();
        callback = null;
    }
}
