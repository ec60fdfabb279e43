/*
 * Shows a building's collector as an overlay: a countdown while it fills, and a glowing, clickable
 * state once it is ready to take. setBuilding picks the gold or crystal background from the
 * collector's kind and forces a state refresh. After that, each checkTimer call switches between
 * the two states only on a transition and rewrites the countdown. A tap takes the collector,
 * broadcasts "ui_collector_tapped" with the building's identifier, and refreshes the state.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.model.game.entities.city.VisualCollector;

public class CollectorViewController extends FrameLayout {
	private Building building;
	private VisualCollector visualCollector;

	private ImageView backImageView;
	private View counterContainer;
	private TextView counterTextView;
	private View glowView;
	
	/**
	 * Image and color ids are read from the CollectorViewController styleable in the constructor;
	 * a missing attribute leaves 0.
	 */
	private int goldImageId;
	private int crystalImageId;
	
	private int goldBackColor;
	private int crystalBackColor;
	
	/**
	 * The state last drawn: true while the glow and clickable state are shown. Checks that are not
	 * forced act only when this disagrees with the collector.
	 */
	private boolean ready = false;

    public VisualCollector getVisualCollector() {
        return visualCollector;
    }

    public void setVisualCollector(VisualCollector visualCollector) {
        this.visualCollector = visualCollector;
    }


    public Building getBuilding() {
		return building;
	}

	public void setBuilding(Building newBuilding) {
        building = newBuilding;
		// Needs a built building with a collector; otherwise the overlay is hidden but keeps its
		// space.
		if(newBuilding != null && newBuilding.getCollector() != null && newBuilding.getLevel() > 0){
			int backImageId = 0;
			int bacgroundColor = 0;
			
			// Kinds 0 and 1 pick gold and crystal; any other kind leaves both the image and the
			// color at 0.
			switch (newBuilding.getCollector().getKind()) {
			case 0: //gold
				backImageId = goldImageId;
				bacgroundColor = goldBackColor;
				break;
			case 1: //crystal
				backImageId = crystalImageId;
				bacgroundColor = crystalBackColor;
				break;
			default:
				break;
			}
			
			backImageView.setImageResource(backImageId);
			counterContainer.setBackgroundColor(bacgroundColor);
			
			setVisibility(View.VISIBLE);
			
			// Forced because the new building's collector may be in a different state than the
			// ready flag left by the previous one. An upgrading building's overlay is hidden again.
			checkTimer(true);
			
			//isInLayout() is only available from API 18
			if(Build.VERSION.SDK_INT<18){
				requestLayout();
			}
			else if(!isInLayout()){
				requestLayout();
			}
		}
		else{
			setVisibility(View.INVISIBLE);
		}
	}

//initialization
	public CollectorViewController(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		// Attributes are read by index into the styleable array, so the indices depend on its
		// declared order: gold image at 0, gold color at 1, crystal image at 2 and crystal color
		// at 3.
		TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CollectorViewController, 0, 0);
		
		try{
			goldImageId = t.getResourceId(0, 0);
			crystalImageId = t.getResourceId(2, 0);
			goldBackColor = t.getColor(1, 0);
			crystalBackColor = t.getColor(3, 0);
		}
		finally {
			// Recycled in finally, so the TypedArray is returned even if reading it throws.
			t.recycle();
		}
		
		setOnClickListener(onClickListener);
		// setOnClickListener makes the view clickable, so clicking is turned off again until the
		// collector is ready.
		setClickable(false);
	}
	
	public CollectorViewController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollectorViewController(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		backImageView = (ImageView) findViewById(R.id.layout_collector_bg);
		counterContainer = findViewById(R.id.layout_collector_counter_container);
		counterTextView = (TextView) findViewById(R.id.layout_collector_counter_text_view);
		glowView = findViewById(R.id.layout_collector_glow);
		
		// If no building is set yet, this hides the overlay with GONE.
		checkTimer();
	}

	
//work with collector
	public void checkTimer() {
		checkTimer(false);
	}
	
	public void checkTimer(boolean forceChanges) {
		// Hidden with GONE while the building is unbuilt or upgrading, or has no collector or only
		// a level-0 collector.
		if(building != null && building.getLevel() > 0 && !building.isUpgrading() && building.getCollector() != null && building.getCollector().getLevel() > 0){
			setVisibility(View.VISIBLE);
			Collector collector = building.getCollector();
			// Enters the ready state when forced or when the collector changes from not ready to
			// ready. A collector that is ready and already drawn as ready falls to the else
			// branch, which changes no views there but still rewrites the hidden countdown text.
			if((collector.isReady() && forceChanges) || (collector.isReady() && !ready)){
				//collector ready!
	    		setClickable(true);
	    		counterContainer.setVisibility(View.GONE);

				glowView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.gift_glow_process));
                glowView.setVisibility(View.VISIBLE);
	    		
	    		ready = true;
			}
			else{
                // Goes back to the countdown when forced, or when the collector stops being ready
                // after being drawn as ready.
                if(forceChanges ||(ready && !collector.isReady())){
                    //not ready for collecting yet
					setClickable(false);

                    glowView.clearAnimation();
                    glowView.setVisibility(View.INVISIBLE);
	    			counterContainer.setVisibility(View.VISIBLE);

					ready = false;
				}
				
				// The cast is applied before the division; for example, 3,725,000 ms gives 3725 s,
				// shown as 1:02:05, and 125 s shows as 2:05. A negative time leaves the text
				// unchanged.
				int secondsLeft = (int) collector.getTimeToReady() / 1000;
				
                if(secondsLeft >= 0){
                    int hours = secondsLeft / 3600;
                    int minutes = (secondsLeft % 3600) / 60;
                    secondsLeft = secondsLeft % 60;
                    String counterTime = "";
                    if(hours > 0){
                            counterTime = String.format("%d:%02d:%02d", hours, minutes, secondsLeft);
                    }
                    else{
                            counterTime = String.format("%d:%02d", minutes, secondsLeft);
                    }

                    counterTextView.setText(counterTime);
                }
			}
		}
		else{
			setVisibility(View.GONE);
		}
	}

	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(building != null && building.getCollector() != null){
				Collector collector = building.getCollector();
				// The order is take, then announce, then checkTimer, so the overlay shows the
				// collector's state after the take.
				collector.take();
				
				Bundle bundle = new Bundle();
				bundle.putInt(Building.INTENT_KEY, building.getIdentifier());
				Common.sendIntent("ui_collector_tapped", bundle);
				
				switch (collector.getKind()) {
				case 0:{
					break;
                        }
				case 1:{
					break;
                        }
				}

				checkTimer();
			}
		}
	};
}
