/*
 * Axis-aligned rectangle given by its left and bottom origin, width and height, tagged as dp or
 * pixels. JSON-loaded rectangles are dp, and getRectInPixelSize scales each field by screen
 * density through DimensionHelper and tags the result as pixels.
 */
package com.torromex.clickercore.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.torromex.clickercore.helpers.DimensionHelper;

import org.json.JSONArray;

public class Rectangle
{
    //JSON VALUES
    private float left;
    private float bottom;
    private float width;
    private float height;

    /**
     * True while the values are dp and still need scaling.
     */
    private boolean inDpi;

    //GETTERS AND SETTERS
    public float getLeft()                      {return this.left;}
    public void setLeft(float left)            {this.left = left;}

    public float getBottom()                    {return this.bottom;}
    public void setBottom(float bottom)        {this.bottom = bottom;}

    public float getWidth()                     {return this.width;}
    public void setWidth(float width)          {this.width = width;}

    public float getHeight()                    {return this.height;}
    public void setHeight(float height)        {this.height= height;}

    public boolean isInDpi() {
        return inDpi;
    }

    //ENTITY FROM JSON
    public static Rectangle entityFromJSON(JSONArray object)
    {
        // Expects [[left, bottom], [width, height]], e.g. [[10, 20], [100, 50]]; a null array or a
        // missing or non-numeric entry leaves that field 0.
        float left = 0;
        float bottom = 0;
        float width = 0;
        float height = 0;

        if(object != null)
        {
            JSONArray originArray = object.optJSONArray(0);

            if(originArray != null)
            {
                left = (float)originArray.optDouble(0, 0);
                bottom = (float)originArray.optDouble(1, 0);
            }

            JSONArray sizeArray = object.optJSONArray(1);

            if(sizeArray != null)
            {
                width = (float)sizeArray.optDouble(0, 0);
                height = (float)sizeArray.optDouble(1, 0);
            }
        }

        return new Rectangle(left, bottom, width, height);
    }

    public Rectangle(float left, float bottom, float width, float height)
    {
        // Defaults to dp, so JSON-loaded rectangles still need converting.
        this(left, bottom, width, height, true);
    }

    public Rectangle(float left, float bottom, float width, float height, boolean inDpi)
    {
        this.left = left;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        this.inDpi = inDpi;
    }

    @Override
    public Object clone()
    {
        return new Rectangle(this.left, this.bottom, this.width, this.height, this.inDpi);
    }

    public Rectangle getRectInPixelSize(@NonNull Context context)
    {
        // Already pixels: a fresh copy is returned, not this instance.
        if (!isInDpi()) {
            return (Rectangle) this.clone();
        }

        // E.g. width 100 dp at density 2.0 becomes 200 px; the pixel flag stops a later call from
        // scaling again.
        return new Rectangle(
                DimensionHelper.getDimension(context, this.left),
                DimensionHelper.getDimension(context, this.bottom),
                DimensionHelper.getDimension(context, this.width),
                DimensionHelper.getDimension(context, this.height),
                false
        );
    }
}
