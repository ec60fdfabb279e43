/*
 * Shows a building's level number as an overlay. The overlay is hidden while the level is zero and
 * shows the number otherwise. The level label field is only stored and returned, and nothing here
 * reads it.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.city.LevelLabel;

public class BuildingLevelView extends FrameLayout {
	private int level;
	private LevelLabel levelLabel;
	private TextView levelTextView;
	
	public int getLevel() {
	    return level;
    }
	public void setLevel(int level) {
		// Only a changed value touches the view. Because level starts at 0 and onFinishInflate
		// hides the view, a first call with 0 does nothing and the overlay stays hidden.
		if (this.level != level) {
			this.level = level;
			
			if (level == 0) {
				setVisibility(View.INVISIBLE);
				return;
			}
			else {
				levelTextView.setText(Integer.toString(level));
				setVisibility(View.VISIBLE);
				return;
			}
		}
	}
	
	public LevelLabel getLevelLabel() {
		return levelLabel;
	}
	public void setLevelLabel(LevelLabel levelLabel) {
		this.levelLabel = levelLabel;
	}
	
	public BuildingLevelView(Context context) {
	    this(context, null);
	}
	
	public BuildingLevelView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	public BuildingLevelView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    levelTextView = (TextView)findViewById(R.id.building_level_text);
	    // The overlay is hidden from the start to match the initial level of 0; the text child is
	    // filled only on the first nonzero level.
	    setVisibility(View.INVISIBLE);
	}
}
