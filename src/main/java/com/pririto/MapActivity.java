package com.pririto;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The menu's Map screen: the BART system map picture.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView mapView = new ImageView(this);
		mapView.setImageResource(R.drawable.bart_system_map);
		setContentView(mapView);
	}
}
