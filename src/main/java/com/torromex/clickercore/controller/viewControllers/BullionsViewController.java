/*
 * Shows how full the bank is as a row of bullion views, each drawn as full, partial or empty.
 * After inflation, the child views with ids bullion_1 to bullion_21 are collected in order.
 * updateBullions then splits the bank capacity from the game state evenly across them and sets
 * each view's state from the bank's current value.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.view.BullionView;

import java.util.ArrayList;
import java.util.List;

public class BullionsViewController extends LinearLayout
{
	private List<BullionView> bullions = new ArrayList<>();

	public BullionsViewController(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super( context, attrs, defStyleAttr );
	}

	public BullionsViewController(Context context)
	{
		this( context, null );
	}

	public BullionsViewController(Context context, AttributeSet attrs)
	{
		this( context, attrs, 0 );
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		updateViews();
	}

	private void updateViews()
	{
		// Ids that do not exist in the resources are skipped, so the list holds only the bullions
		// the layout actually defines, in numeric order.
		for (int i = 0; i < 21; i++)
		{
			String bullionName = String.format( "bullion_%d", i + 1 );
			int resId = getResources().getIdentifier( bullionName, "id", getContext().getPackageName() );
			if (resId != 0)
			{
				BullionView bullionView = (BullionView) findViewById( resId );
				bullions.add( bullionView );
			}
		}
	}

	public void updateBullions()
	{
		// For example, a capacity of 2100 split across 21 bullions gives 100 per bullion. A
		// current value of 350 then gives 3 full bullions (indices 0 to 2), index 3 partial, and
		// the rest empty.
		double bullionCapacity = Manager.getGameState().getBankCapacity().getValue() / bullions.size();
		int bullionsDrawnCount = (int) ( Manager.getGameState().getBankCurrent().getValue() / bullionCapacity );
		if (Manager.getGameState().getBankCapacity().getValue() == Manager.getGameState().getBankCurrent().getValue())
		{
			// A completely full bank is forced to 21, so every bullion is drawn full and none is
			// left partial.
			bullionsDrawnCount = 21;
		}
		// States: 2 = full, 1 = partially filled, 0 = empty
		for (int i = 0; i < bullions.size(); i++)
		{
			BullionView bullion = bullions.get( i );
			if (i < bullionsDrawnCount)
			{
				bullion.setBullionState( 2 );
			}
			if (i == bullionsDrawnCount)
			{
				bullion.setBullionState( 1 );
			}
			if (i > bullionsDrawnCount)
			{
				bullion.setBullionState( 0 );
			}
		}
	}
}
