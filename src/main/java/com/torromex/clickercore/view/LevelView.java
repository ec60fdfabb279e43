package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;

/**
 * Level badge of an achievement or artifact row. Its child TextView level_view_text shows the
 * number.
 */
public class LevelView extends FrameLayout {

    private TextView levelTextView;

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        levelTextView = (TextView) findViewById(R.id.level_view_text);
    }

    /**
     * Shows the level as a plain number; 0 is shown too.
     */
    public void setLevel(int level) {
        levelTextView.setText(Integer.toString(level));
    }
}
