/*
 * Shows a popup list of station radio buttons, optionally led by an "everywhere" choice, and
 * reports the chosen station by its button tag. The constructor inflates the layout, gathers the
 * buttons into one list and wires each click to uncheck the rest and close the popup.
 * getSelectedStation and selectStation read and set the choice through that same list, so a hidden
 * "everywhere" button is never consulted by them.
 */
package com.pririto;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class StationSelectorPopupWindow extends PopupWindow {

	private View stationSelectorView;
	/**
	 * Buttons are added to the list in this order, after "everywhere" when it is included;
	 * getSelectedStation returns the first checked one in that order.
	 */
	private int[] stationButtonIDs = {
			R.id.antioch_button, 		R.id.ashby_button,			R.id.balboapark_button, 	R.id.bayfair_button,
			R.id.berryessa_button, 		R.id.castrovalley_button,	R.id.civiccenter_button,	R.id.coliseum_button,
			R.id.colma_button, 			R.id.concord_button,		R.id.dalycity_button, 		R.id.dubpleas_button,
			R.id.dwntnberk_button,		R.id.elcerritonorte_button,	R.id.elcerritoplaza_button,	R.id.embarcadero_button,
			R.id.fremont_button,		R.id.fruitvale_button,		R.id.glenpark_button, 		R.id.hayward_button,
			R.id.lafayette_button, 		R.id.lakemerritt_button,	R.id.macarthur_button, 		R.id.millbrae_button,
			R.id.milpitas_button,		R.id.montgomery_button,		R.id.nconcord_button, 		R.id.nineteenthst_button,
			R.id.northberk_button,		R.id.oakairport_button,		R.id.orinda_button, 		R.id.pittsbaypt_button,
			R.id.pittscenter_button,	R.id.pleashill_button,		R.id.powell_button, 		R.id.richmond_button,
			R.id.rockridge_button,		R.id.sanbruno_button,		R.id.sanleandro_button, 	R.id.sfo_button,
			R.id.sixteenth_button,		R.id.southayward_button,	R.id.southsf_button, 		R.id.twelfthst_button,
			R.id.twentyfourth_button,	R.id.unioncity_button,		R.id.walnutcreek_button,	R.id.warmsprings_button,
			R.id.westdub_button,		R.id.westoakland_button
			};
	
	private RadioButton everywhereButton;
	private ArrayList<RadioButton> stationButtons;
	
	public StationSelectorPopupWindow(Context context, boolean includeEverywhere, int width, int height) {
		super(width, height);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		stationSelectorView = inflater.inflate(R.layout.station_selector_layout, null, false);
		setContentView(stationSelectorView);
		
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bartholo_dropdownmenu_bg));

		final StationSelectorPopupWindow thisWindow = this;
		
	    stationButtons = new ArrayList<RadioButton>();
	    
	    everywhereButton = (RadioButton)stationSelectorView.findViewById(R.id.everywhere_button); 
	    // Only when included is "everywhere" added to the list and checked from the start, so a
	    // fresh popup reports its tag instead of null.
	    if (includeEverywhere){
	    	stationButtons.add(everywhereButton);
	    	everywhereButton.setChecked(true);
	    } else {
			everywhereButton.setVisibility(View.GONE);
	    }
	    
	    for (int id : stationButtonIDs){
	    	stationButtons.add((RadioButton)stationSelectorView.findViewById(id));
	    }
	    
	    for (RadioButton button : stationButtons){
	    	button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Keeps a single choice across the whole list by unchecking every other
					// button; the clicked one keeps the checked state its own click gave it.
					for (RadioButton button : stationButtons){
						if (button != v){
							button.setChecked(false);
						}
					}
					thisWindow.dismiss();
				}});
	    }
	    
	    // Field initializers run before this constructor body, so squishedLeftStations is already
	    // filled here even though it is declared further down.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
	    	for (int id : squishedLeftStations){
	    		RadioButton button = (RadioButton)stationSelectorView.findViewById(id);
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button.getLayoutParams();
	    		// Only the left margin changes; the top, right and bottom margins keep their
	    		// layout values.
	    		params.setMargins(-59, params.topMargin, params.rightMargin, params.bottomMargin);
	    		button.setLayoutParams(params);
	    	}
	    }
	}

	private int[] squishedLeftStations = {
			R.id.embarcadero_button,	R.id.montgomery_button,		R.id.civiccenter_button,	R.id.sixteenth_button,
			R.id.twentyfourth_button,	R.id.glenpark_button,		R.id.balboapark_button, 	R.id.dalycity_button,
			R.id.southsf_button,		R.id.sanbruno_button,		R.id.sfo_button,			R.id.millbrae_button
			};
	
	public String getSelectedStation(){
		for (RadioButton button : stationButtons){
			if (button.isChecked()){
				// The tag is upper-cased, so a button tagged "abc" is reported as "ABC".
				return ((String)button.getTag()).toUpperCase();
			}
		}
		// If nothing was selected
		return null;
	}
	
	public void selectStation(String station){
		for (RadioButton button : stationButtons){
			// Matching ignores case, so "ABC" checks a button tagged "abc". A name that matches no
			// tag, or null, unchecks every button, after which getSelectedStation returns null.
			// Unlike a click, this does not dismiss the popup.
			if (((String)button.getTag()).equalsIgnoreCase(station)){
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}
}
