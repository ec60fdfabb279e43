/*
 * Hosts a street view and keeps it in step with a city. The city's buildings go to the street view
 * once both the city and the inflated view exist. Each "ui_second_tick" broadcast received between
 * onResume and onPause is passed on to the street view as a tick.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.street.StreetViewController;
import com.torromex.clickercore.model.game.entities.city.City;

public class CityViewController extends FrameLayout {
	
	private City city;
	
	private StreetViewController streetViewController;
	
	/**
	 * Set in onFinishInflate. Until then setCity only stores the city, and onFinishInflate pushes
	 * the buildings afterwards.
	 */
	private boolean isLoaded;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            onSecondTick();
        }
    };

    public StreetViewController getStreetViewController() {
        return streetViewController;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        // Setting the same city again does nothing, so the street is not rebuilt.
        if(this.city != city){
            this.city = city;
            if(isLoaded){
                updateAll();
            }
        }
    }

	public CityViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CityViewController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CityViewController(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		streetViewController = (StreetViewController) findViewById(R.id.layout_city_street_controller);
		
		isLoaded = true;
		
		if(city != null){
			updateAll();
		}
	}
	
	private void updateAll(){
		if(city != null){
			streetViewController.setBuildings(city.getBuildings());
		}
	}


    public void onDestroy(){
        // Unsubscribes first, so no tick reaches the street view after it is destroyed.
        onPause();
        if(streetViewController!=null){
            streetViewController.onDestroy();
        }
    }

    public void onResume(){
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
    }

    public void onPause(){
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    private void onSecondTick() {
        if(streetViewController != null){
            streetViewController.onSecondTick();
        }
    }

}
