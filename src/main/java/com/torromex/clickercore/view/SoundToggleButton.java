/*
 * A sound on/off control that swaps the speaker icon and shows either the on caption or the off
 * caption to match its checked flag. The flag starts false. onFinishInflate draws that state once,
 * so the off look appears before any setChecked call.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;

public class SoundToggleButton extends LinearLayout {
	
	private TextView enabledText;
	private TextView disabledText;
	private ImageView soundCheck;
	
	private boolean checked;
	public boolean isChecked() {
	    return checked;
    }
	public void setChecked(boolean checked) {
		// Redraws only on a change. A change made before inflation would reach child views that
		// have not been found yet.
		if (this.checked != checked) {
			this.checked = checked;
			
			updateView();
		}
    }
	
	public SoundToggleButton(Context context) {
	    super(context);
	}
	
	public SoundToggleButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public SoundToggleButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    soundCheck = (ImageView)findViewById(R.id.sound_check_image_view);
	    enabledText = (TextView)findViewById(R.id.sound_check_on_text);
	    disabledText = (TextView)findViewById(R.id.sound_check_off_text);
	    updateView();
    }
	
	private void updateView() {
		soundCheck.setImageResource(checked ? R.drawable.sound_on : R.drawable.sound_off);
		enabledText.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		// Exactly one caption is visible at a time, the opposite of the other.
		disabledText.setVisibility(checked ? View.INVISIBLE : View.VISIBLE);
	}
}
