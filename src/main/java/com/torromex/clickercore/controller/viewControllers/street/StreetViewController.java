/*
 * Lays out a horizontally scrolling street with a fixed row of 52 background part controllers, one
 * building controller per visual building, and optional level labels and collectors, all placed by
 * absolute margins inside the scroll view's RelativeLayout child. The constructor builds every
 * controller and assigns cell ids: parts get 0 to 51 and buildings get 52 upward. One shared map
 * resolves either kind by id. onFinishInflate sizes the root and adds the children. The first
 * onLayout links each building to the parts it overlaps and then runs the scroll listener, which
 * marks as needing load only the parts near the viewport centre. Broadcasts and the per-second
 * tick drive a one-off collector help hint.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.helpers.billing.BuildingControllersHelper;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.Rectangle;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.LevelLabel;
import com.torromex.clickercore.model.game.entities.city.VisualBuilding;
import com.torromex.clickercore.model.game.entities.city.VisualCollector;
import com.torromex.clickercore.view.BuildingLevelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StreetViewController extends CellViewController {

    private static final String TAG = StreetViewController.class.getSimpleName();
    private static final String CLASS_SEARCH_PACKAGE_TEMPLATE = BuildingViewController.class.getPackage().getName();

    /**
     * Parts take cell ids 0 to PARTS_COUNT-1, so buildings start at PARTS_COUNT and the two ranges
     * never collide; the root width is also PARTS_COUNT times the part width.
     */
    public static final int PARTS_COUNT = 52;

    private HorizontalScrollView mScrollView;

    private RelativeLayout mRootLayout;

    private PartViewController[] mPartsArray;

    private BuildingViewController[] mBuildingsArray;
    private BuildingLevelView[] mLevelViewsArray;
    private CollectorViewController[] mCollectorViewsArray;

    private View helpView;

    /**
     * Keyed by cell id and holding both parts and buildings; it stays null in edit mode because
     * setup skips building it there.
     */
    private Map<Integer, CellViewController> mAllControllersMap;

    private List<Building> mBuildings;

    /**
     * Width in pixels of the horizontal window, centred on the viewport, inside which parts are
     * told to load.
     */
    private int mRangeForLoad;

    private ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            // The window is centred on the visible centre, e.g. scrollX 1000, width 800 and range
            // 1200 give centre 1400 and a window from 800 to 2000.
            int scrollViewCenter = mScrollView.getScrollX() + mScrollView.getWidth() / 2;
            int leftPointForLoad = scrollViewCenter - mRangeForLoad / 2;
            Rect rectNeedToBeLoaded = new Rect(
                    leftPointForLoad,
                    mScrollView.getTop(),
                    leftPointForLoad + mRangeForLoad,
                    mScrollView.getBottom());

            for (int i = 0; i < mPartsArray.length; i++) {

                PartViewController part = mPartsArray[i];

                Rect partRect = new Rect();
                part.getHitRect(partRect);

                // Every part is set on each scroll, so parts leaving the window are switched back
                // to not needing load.
                part.setNeedLoad(Rect.intersects(rectNeedToBeLoaded, partRect));
            }
        }

    };

    /**
     * Set once BindBuildsWithParts has run, so that onLayout links buildings to parts only once.
     */
    private boolean mBuildsBindedWithParts = false;

    public StreetViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public StreetViewController(Context context) {
        this(context, null);
    }

    public StreetViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setup() {

        mRangeForLoad = getResources().getDimensionPixelSize(R.dimen.range_for_load);

        // In the layout editor the view only gets a random half-transparent colour; none of the
        // arrays or the map are created, which is why later methods check isInEditMode.
        if (isInEditMode()) {
            Random random = new Random();
            this.setBackgroundColor(
                    Color.argb(
                            128,
                            random.nextInt(256),
                            random.nextInt(256),
                            random.nextInt(256)));
        } else {
            List<VisualBuilding> visualBuildings = Manager.getEntityManager().getVisualBuildings();
            // Sorting fixes each building's index, which decides its cell id and the order in
            // which it is added to the root; views added later draw over earlier ones.
            Collections.sort(visualBuildings);

            Map<Integer, CellViewController> tempAllViewControllersMap = new HashMap<Integer, CellViewController>();

            List<PartViewController> tempPartsArray = new ArrayList<PartViewController>(PARTS_COUNT);
            int i;
            for (i = 0; i < PARTS_COUNT; i++) {
                PartViewController tempPart = new PartViewController(getContext());
                tempPart.setStreetViewController(this);
                tempPart.setCellId(i);
                tempPartsArray.add(tempPart);
                tempAllViewControllersMap.put(tempPart.getCellId(), tempPart);
            }

            mPartsArray = new PartViewController[tempPartsArray.size()];
            mPartsArray = tempPartsArray.toArray(mPartsArray);

            List<BuildingViewController> tempBuildingsArray = new ArrayList<BuildingViewController>(visualBuildings.size());
            List<BuildingLevelView> tempLevelViewsArray = new ArrayList<BuildingLevelView>();
            List<CollectorViewController> tempCollectorViewsArray = new ArrayList<CollectorViewController>();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (i = 0; i < visualBuildings.size(); i++) {

                BuildingViewController tempBuilding = BuildingControllersHelper.createBuildingFromVisualName(getContext() , visualBuildings.get(i).getVisualName());

                // Falls back to a plain controller when the helper yields none for this visual
                // name.
                if (tempBuilding == null) {
                    tempBuilding = new BuildingViewController(getContext());
                }

                tempBuilding.setStreetViewController(this);
                // For example, the third sorted building (i = 2) gets cell id 54.
                tempBuilding.setCellId(i + PARTS_COUNT);
                tempBuilding.setVisualBuilding(visualBuildings.get(i));
                tempBuildingsArray.add(tempBuilding);
                tempAllViewControllersMap.put(tempBuilding.getCellId(), tempBuilding );

                LevelLabel levelLabel = Manager.getEntityManager().levelLabelWithId(tempBuilding.getVisualBuilding().getIdentifier());
                if (levelLabel != null) {
                    // Inflated against this view for its layout params but not attached;
                    // calculateLevelBounds adds it to the root later.
                    BuildingLevelView levelView = (BuildingLevelView) inflater.inflate(R.layout.layout_building_level, this, false);
                    tempBuilding.setLevelView(levelView);
                    levelView.setLevelLabel(levelLabel);
                    tempLevelViewsArray.add(levelView);
                }

                VisualCollector visualCollector = Manager.getEntityManager().visualCollectorWithId(tempBuilding.getVisualBuilding().getIdentifier());
                if (visualCollector != null) {
                    // Created only when the entity manager has a collector for this building's
                    // identifier, and added to the root later by calculateCollectorBounds.
                    CollectorViewController collectorView = (CollectorViewController) inflater.inflate(R.layout.layout_collector, this, false);
                    tempBuilding.setCollectorView(collectorView);
                    collectorView.setVisualCollector(visualCollector);
                    tempCollectorViewsArray.add(collectorView);
                }
            }

            mBuildingsArray = new BuildingViewController[tempBuildingsArray.size()];
            mBuildingsArray = tempBuildingsArray.toArray(mBuildingsArray);

            mLevelViewsArray = new BuildingLevelView[tempLevelViewsArray.size()];
            mLevelViewsArray = tempLevelViewsArray.toArray(mLevelViewsArray);

            mCollectorViewsArray = new CollectorViewController[tempCollectorViewsArray.size()];
            mCollectorViewsArray = tempCollectorViewsArray.toArray(mCollectorViewsArray);

            // The help hint is only inflated while the collector help has not been shown;
            // checkCollectorHelp places it later.
            if (!Manager.getHelpState().isCollectorShowed()) {
                helpView = LayoutInflater.from(getContext()).inflate(R.layout.layout_collector_help, null);
                helpView.setVisibility(View.INVISIBLE);
            }

            mAllControllersMap = tempAllViewControllersMap;
        }

    }

    /**
     * Replaces the list and rebinds at once; it needs the non-edit-mode setup to have run, since
     * the rebinding walks mBuildingsArray.
     */
    public void setBuildings(List<Building> buildings) {
        mBuildings = buildings;
        bindBuildingsWithVisualBuildings();
    }

    /**
     * Each controller gets the Building whose identifier matches its visual building, or null when
     * none matches. A null list unbinds every controller, and if two Buildings share an identifier
     * the later one wins.
     */
    private void bindBuildingsWithVisualBuildings() {
        Map<Integer, Building> buildingIdToBuilding = new HashMap<Integer, Building>();
        if (mBuildings != null) {
            for (Building building : mBuildings) {
                buildingIdToBuilding.put(building.getIdentifier(), building);
            }
        }
        for (int i = 0; i < mBuildingsArray.length; i++) {
            BuildingViewController buildingViewController = mBuildingsArray[i];
            if (buildingViewController != null) {
                buildingViewController.setBuilding(buildingIdToBuilding.get(buildingViewController.getVisualBuilding().getIdentifier()));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain a HorizontalScrollView with id scrollView whose first child is a
        // RelativeLayout, plus a view with id background.
        if (!isInEditMode()) {
            mScrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);

            findViewById(R.id.background).setBackgroundResource(R.drawable.map_background);

            mRootLayout = (RelativeLayout)mScrollView.getChildAt(0);

            calculateAllControllersBounds();

            // Both actions go to broadcastReceiver, which hides the hint on the first and places
            // it on the second.
            Common.subscribeToIntent("help_collector_collected", broadcastReceiver);
            Common.subscribeToIntent("helpCollector", broadcastReceiver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the broadcast subscription is dropped here; the scroll listener is removed in
        // onDestroy.
        Common.unsubcribeFromIntent(broadcastReceiver);
    }


    private boolean isFirstMeasure = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs once, on the first real measure.
        if (!isInEditMode() && isFirstMeasure) {
            isFirstMeasure = false;

            // real is the width set in calculateAllControllersBounds. When it is smaller, the
            // right padding becomes real minus measured, e.g. 5200 - 5400 gives -200.
            int measured = mRootLayout.getMeasuredWidth();
            int real = mRootLayout.getLayoutParams().width;
            if (real < measured) {
                mRootLayout.setClipToPadding(true);
                mRootLayout.setPadding(0, 0, real-measured, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Hit rects are only valid after layout, so linking is deferred to here. The listener then
        // runs once so the first visible parts load without waiting for a scroll.
        if (!isInEditMode() && !mBuildsBindedWithParts) {
            BindBuildsWithParts();
            mScrollListener.onScrollChanged();
        }
    }

    /**
     * Needs mScrollView and mRootLayout set first. For example, 52 parts of 200 px give a 10400 px
     * root.
     */
    private void calculateAllControllersBounds() {
        int partWidth = getResources().getDimensionPixelSize(R.dimen.part_controller_width);
        int rootWidth = mPartsArray.length * partWidth;
        mRootLayout.getLayoutParams().width = rootWidth;

        // Add order sets drawing order: parts at the back, then buildings, then level labels and
        // collectors on top.
        calculatePartsBounds();
        calculateBuildingBounds();
        calculateLevelBounds();
        calculateCollectorBounds();

        mScrollView.setClipChildren(true);
        mRootLayout.setClipChildren(true);
    }

    private void calculatePartsBounds() {
        int partWidth = getResources().getDimensionPixelSize(R.dimen.part_controller_width);
        for (int i = 0; i < mPartsArray.length; i++) {

            PartViewController part = mPartsArray[i];

            part.setPartWidth(partWidth);
            // Part i sits i part-widths from the left, so the parts tile the root without gaps.
            part.setOffsetX(part.getPartWidth() * i);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(part.getPartWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(part.getOffsetX(), 0, 0, 0);

            mRootLayout.addView(part, params);
        }
    }

    private void calculateBuildingBounds() {
        for (int i = 0; i < mBuildingsArray.length; i++) {

            BuildingViewController building = mBuildingsArray[i];
            // The visual rectangle is converted to pixels.
            Rectangle rect = building.getVisualBuilding().getVisualRectangle().getRectInPixelSize(getContext());

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            (int)rect.getWidth(),
                            (int)rect.getHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // With the view aligned to the parent's left and bottom, the left margin is the x
            // offset and the bottom margin lifts the view's bottom edge that many pixels above the
            // root's bottom.
            params.setMargins(
                    (int)rect.getLeft(),
                    0,
                    0,
                    (int)rect.getBottom());

            mRootLayout.addView(building, params);
        }
    }

    private void calculateLevelBounds() {
        for (int i = 0; i < mLevelViewsArray.length; i++) {
            BuildingLevelView levelView = mLevelViewsArray[i];
            // The label only gives a position, so the rectangle has zero size and the view wraps
            // its content.
            Rectangle rect = (new Rectangle(levelView.getLevelLabel().visualX, levelView.getLevelLabel().visualY, 0, 0)).getRectInPixelSize(getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(
                    (int)rect.getLeft(),
                    0,
                    0,
                    (int)rect.getBottom());

            mRootLayout.addView(levelView, params);
        }
    }

    private void calculateCollectorBounds() {
        for (int i = 0; i < mCollectorViewsArray.length; i++) {
            CollectorViewController collectorView = mCollectorViewsArray[i];
            // Collectors are placed the same way as level labels, from a zero-size rectangle at
            // the collector's visual point.
            Rectangle rect = (new Rectangle(collectorView.getVisualCollector().visualX, collectorView.getVisualCollector().visualY, 0, 0)).getRectInPixelSize(getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(
                    (int)rect.getLeft(),
                    0,
                    0,
                    (int)rect.getBottom());

            mRootLayout.addView(collectorView, params);
        }
    }

    /**
     * Compares every part against every building by hit rect and records each overlap in both
     * directions. A building spanning two parts is listed under both. Ids are appended, so a
     * second run would add duplicates, which the flag prevents.
     */
    private void BindBuildsWithParts() {
        for (PartViewController partVC : mPartsArray) {

            Rect partRect = new Rect();


            partVC.getHitRect(partRect);

            for (BuildingViewController buildVC : mBuildingsArray) {

                Rect buildRect = new Rect();
                buildVC.getHitRect(buildRect);

                if (Rect.intersects(partRect, buildRect)) {
                    partVC.childsIds.add(buildVC.getCellId());
                    buildVC.parentsIds.add(partVC.getCellId());
                }
            }
        }

        mBuildsBindedWithParts = true;
    }

    /**
     * Returns null for an id with no controller, for example one at or above 52 plus the building
     * count.
     */
    public CellViewController getCellViewControllerWithId(int id) {
        return mAllControllersMap.get(id);
    }

    /**
     * Stops scroll-driven loading and marks every part as not needing load before
     * BuildingViewController.clearPull runs.
     */
    public void onDestroy() {
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        for (PartViewController part : mPartsArray) {
            part.setNeedLoad(false);
        }
        BuildingViewController.clearPull();
    }

    /**
     * Controllers with no bound Building are skipped; every controller whose Building has this id
     * is refreshed.
     */
    public void onBuildingDone(int buildingId) {
        for (int i = 0; i < mBuildingsArray.length; i++) {
            BuildingViewController buildingViewController = mBuildingsArray[i];
            if (buildingViewController.getBuilding() != null && buildingViewController.getBuilding().getIdentifier() == buildingId) {
                buildingViewController.updateBuilding();
            }
        }
    }

    /**
     * Called once per second; it advances every collector's timer, which checkCollectorHelp also
     * does.
     */
    public void onSecondTick() {
        if (mCollectorViewsArray != null){
            CollectorViewController bonusCollector = null;

            // Stays 0 when no help building is set, so then only a collector whose building id is
            // 0 matches; if several match, the last one wins.
            int bonusId = 0;

            if (Manager.getHelpState().getBuildingForCollectorHelp() != null){
                bonusId = Manager.getHelpState().getBuildingForCollectorHelp().getIdentifier();
            }

            for (int i = 0; i < mCollectorViewsArray.length; i++) {
                mCollectorViewsArray[i].checkTimer();

                if (mCollectorViewsArray[i].getBuilding().getIdentifier() == bonusId){
                    bonusCollector = mCollectorViewsArray[i];
                }
            }

            // The hint is made visible only when the matching collector's collector is ready and
            // the hint is not already visible (0 is View.VISIBLE).
            if (helpView!= null && bonusCollector != null && bonusCollector.getBuilding().getCollector().isReady()
                    && helpView.getVisibility() != 0){
                helpView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the helpCollector broadcast. It finds the collector the same way as onSecondTick,
     * then adds the hint to the root next to that collector.
     */
    private void checkCollectorHelp() {
        if (mCollectorViewsArray != null){
            CollectorViewController bonusCollector = null;

            int bonusId = 0;

            if (Manager.getHelpState().getBuildingForCollectorHelp() != null){
                bonusId = Manager.getHelpState().getBuildingForCollectorHelp().getIdentifier();
            }

            for (int i = 0; i < mCollectorViewsArray.length; i++) {
                mCollectorViewsArray[i].checkTimer();

                if (mCollectorViewsArray[i].getBuilding().getIdentifier() == bonusId){
                    bonusCollector = mCollectorViewsArray[i];
                }
            }

            if (helpView!= null && bonusCollector != null){

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                RelativeLayout.LayoutParams clParams = (RelativeLayout.LayoutParams)bonusCollector.getLayoutParams();
                helpView.setLayoutParams(params);

                // Measuring with unspecified specs gives the hint's own height, which the bottom
                // margin below needs before the hint is attached.
                helpView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // For example, collector leftMargin 300, width 80 and offset 10 give 350. A
                // collector bottomMargin of 120, hint height 60, collector height 80 and top
                // offset 5 give 120 - 60 + 40 + 5 = 105.
                params.setMargins(
                        clParams.leftMargin + bonusCollector.getMeasuredWidth()/2 + getResources().getDimensionPixelSize(R.dimen.collector_help_left_offset),
                        0,
                        0,
                        clParams.bottomMargin - helpView.getMeasuredHeight() + bonusCollector.getMeasuredHeight()/2 +getResources().getDimensionPixelSize(R.dimen.collector_help_top_offset) );
                mRootLayout.addView(helpView, params);
                helpView.setVisibility(View.VISIBLE);
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // On collection the hint is hidden, removed and set to null, so later ticks and checks
            // skip it. Any other subscribed action, here only helpCollector, places the hint.
            if (intent.getAction().equals("help_collector_collected")){
                if (helpView != null){
                    helpView.setVisibility(View.GONE);
                    mRootLayout.removeView(helpView);
                    helpView = null;
                }
            } else {
                checkCollectorHelp();
            }
        }
    };
}
