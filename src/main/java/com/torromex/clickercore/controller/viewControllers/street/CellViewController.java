/*
 * Base FrameLayout for one cell of a street. It holds the load flags, plus the ids that link it to
 * parent and child cells, which are resolved through a StreetViewController. Subclasses override
 * setNeedLoad and setShouldLoad to decide when to load, and downloadImage and unloadImage to do
 * it. Downloads start through setupDownloadOperation. Here the setters only store their values and
 * the load hooks do nothing.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CellViewController extends FrameLayout {
    /**
     * The effective decision to hold content, which subclasses derive from mNeedLoad.
     */
    private boolean mShouldLoad;
    /**
     * The cell's own request to load.
     */
    private boolean mNeedLoad;
    /**
     * True once the content is showing.
     */
    private boolean mLoaded;
    private boolean mFullyLoaded;
    private int mCellId;
    private StreetViewController mStreetViewController;

    /**
     * Parent ids decide whether this cell loads; child ids are the cells this cell tells to load.
     */
    protected List<Integer> parentsIds = new ArrayList<>();
    protected List<Integer> childsIds = new ArrayList<>();

    public int getCellId() {
        return mCellId;
    }

    protected void setCellId(int cellId) {
        mCellId = cellId;
    }

    public boolean isNeedLoad() {
        return mNeedLoad;
    }

    protected void setNeedLoad(boolean needLoad) {
        this.mNeedLoad = needLoad;
    }

    public boolean isShouldLoad() {
        return mShouldLoad;
    }

    protected void setShouldLoad(boolean shouldLoad) {
        this.mShouldLoad = shouldLoad;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    protected void setLoaded(boolean loaded) {
        this.mLoaded = loaded;
    }

    public boolean isFullyLoaded() {
        return mFullyLoaded;
    }

    protected void setFullyLoaded(boolean fullyLoaded) {
        this.mFullyLoaded = fullyLoaded;
    }

    public StreetViewController getStreetViewController() {
        return mStreetViewController;
    }

    public void setStreetViewController(StreetViewController streetViewController) {
        this.mStreetViewController = streetViewController;
    }

    //region Constructors

    public CellViewController(Context context) {
        this(context, null);
    }

    public CellViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    protected void setupDownloadOperation() {
        // The single entry point through which loading starts; here it just calls downloadImage.
        downloadImage();
    }

    protected void downloadImage() {

    }

    protected void unloadImage() {

    }

    /**
     * Returns true at the first parent whose shouldLoad is set, and false for an empty list. Ids
     * with no controller are skipped. The street controller must be set whenever parentsIds is not
     * empty.
     */
    protected boolean shouldParentsLoad() {
        boolean shouldLoad = false;
        for (int id : parentsIds) {
            CellViewController parent = getStreetViewController().getCellViewControllerWithId(id);
            if (parent != null && parent.isShouldLoad()) {
                shouldLoad = true;
                break;
            }
        }
        return shouldLoad;
    }
}
