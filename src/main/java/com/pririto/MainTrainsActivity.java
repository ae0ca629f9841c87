/*
 * Lets the user pick an origin and a destination station, then shows either live departures from
 * the origin (when the destination is EVERYWHERE_ABBR) or scheduled trips and the fare between the
 * two. onCreate starts a station-list load, a route-colour load and location setup. When stations
 * arrive, selectClosestLocation picks the nearest station as origin and "everywhere" as
 * destination, but only until the user has made a choice. Every selection change (popup dismissal,
 * reverse, time dialog, refresh, resume) goes through updateResultsViewFromSelection, which builds
 * an XML request task, rebuilds resultsContainer on success and cancels the result request it
 * replaces. Shared state is the stations map (null until loaded, which blocks all result
 * requests), routeColors, myLocation and firstSelectionHasBeenMade.
 */
package com.pririto;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainTrainsActivity extends Activity{
	
	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
	 * the location permission answer.
	 */
	public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
	private Button fromSpinner;
	private LinearLayout resultsContainer;
	private StationSelectorPopupWindow fromPopup;
	private Button toSpinner;
	private StationSelectorPopupWindow toPopup;
	/**
	 * Each station is stored twice, under its abbreviation and under its name. The map stays null
	 * until the station load succeeds, and both updateResultsViewFromSelection and
	 * selectClosestLocation return early while it is null.
	 */
	private TreeMap<String, BartStation> stations;
	private Button timeSpinner;
	/**
	 * Route number to ARGB colour, filled by the routes parse; trip rows fall back to
	 * UNKNOWN_ROUTE_COLOR for numbers not present.
	 */
	private TreeMap<Integer, Integer> routeColors;
	private TextView fareText;	
	private TextView toTextView;
	private ImageButton reverseButton;
	
	/**
	 * The fare label toggles between one-way and doubled round-trip; a new trip result resets it
	 * to one-way.
	 */
	private boolean isDisplayingOneWay = true;
	private double oneWayFare;
	/**
	 * Destination value that switches the results from trip planning to live departures from the
	 * origin.
	 */
	public static final String EVERYWHERE_ABBR = "evry";
	/**
	 * Light grey for a route whose colour is unreadable or not in routeColors.
	 */
	private static final int UNKNOWN_ROUTE_COLOR = Color.rgb(221, 221, 221);
	/**
	 * Most recent results request; it is cancelled when a newer one is started, so a slow old
	 * reply can't overwrite newer results.
	 */
	private BartApiRequestTask currentUpdateSelectionTask;
	
	private DepartureTimeDialog departureTimeDialog;
	private ProgressBar progressSpinner;
	/**
	 * Becomes true on the first popup dismissal; from then on selectClosestLocation no longer
	 * overrides the user's stations.
	 */
	private boolean firstSelectionHasBeenMade;
	private Location myLocation;
	private LocationManager locManager;
	private LocationListener locListener;
	/**
	 * Tasks registered through notifyTaskStarted and not yet removed by notifyTaskEnded; onStop
	 * cancels every one of them.
	 */
	private ArrayList<AsyncTask> runningTasks;
	/**
	 * Kept so onResume can tell whether onStop cancelled the station load and restart it.
	 */
	private AsyncTask stationsTask;
	private AsyncTask routesTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_trains);
		firstSelectionHasBeenMade = false;
		runningTasks = new ArrayList<>();
		departureTimeDialog = new DepartureTimeDialog();
		// Only a confirmed time selection re-queries; cancelling the dialog leaves the current
		// results as they are.
		departureTimeDialog.setListener(new DepartureTimeDialog.DepatureTimeDialogListener() {
			
			@Override
			public void onDialogNegativeClick(DepartureTimeDialog dialog) {				
			}
			
			@Override
			public void onDialogPositiveClick(DepartureTimeDialog dialog) {
				updateResultsViewFromSelection(false);
				((AnalyticsApplication)getApplication()).sendAnalyticsEvent("ui_action", "button_press", "departure_dialog_confirmed");
			}
		});
		fromSpinner = (Button)findViewById(R.id.fromSpinner);
		// Captured for the anonymous listeners and tasks below, where "this" would be the inner
		// object.
		final MainTrainsActivity thisActivity = this;
		toSpinner = (Button)findViewById(R.id.toSpinner);
		progressSpinner = (ProgressBar)findViewById(R.id.progressSpinner);
		resultsContainer = (LinearLayout)findViewById(R.id.resultsContainer);
		final ScrollView resultsScroll = (ScrollView)findViewById(R.id.resultsScroll);
		toTextView = (TextView)findViewById(R.id.toTextView);
		reverseButton = (ImageButton)findViewById(R.id.reverseButton);
		// Swaps origin and destination and re-queries. It returns early when the destination is
		// "everywhere", so the origin never receives that value.
		reverseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String toStation = toPopup.getSelectedStation();
				String fromStation = fromPopup.getSelectedStation();
				if(toStation.equalsIgnoreCase(EVERYWHERE_ABBR)){
					//Can't reverse things if everywhere is selected.
					return;
				}
				fromPopup.selectStation(toStation);
				toPopup.selectStation(fromStation);
				updateResultsViewFromSelection(false);
				((AnalyticsApplication)getApplication()).sendAnalyticsEvent("ui_action", "button_press", "reverse_pressed");
			}
		});
		// Both popups are then widened to the full screen width, and their height follows the
		// results area.
		fromPopup = new StationSelectorPopupWindow(thisActivity, false, 700, 900);
		toPopup = new StationSelectorPopupWindow(thisActivity, true, 700, 900);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		
		fromPopup.setWidth(width);
		toPopup.setWidth(width);
		// Runs before every frame, so the popups always match the scroll view's current height;
		// returning true lets the frame draw.
		resultsScroll.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				int height = resultsScroll.getHeight();
				fromPopup.setHeight(height);
				toPopup.setHeight(height);
				return true;
			}
		});
		// Toggles the origin popup and closes the destination one, so at most one popup is open.
		fromSpinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!fromPopup.isShowing()){
					fromPopup.showAsDropDown(fromSpinner);								
				} else {					
					fromPopup.dismiss();
				}
				if(toPopup.isShowing()){
					toPopup.dismiss();
				}
			}
		});
		
		toSpinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!toPopup.isShowing()){
					//Display toPopup taking in account the width of the popup and the width of toSpinner.
					//The offset is negated so the popup lines up with the right edge of toSpinner.
					toPopup.showAsDropDown(toSpinner, -1*(toPopup.getWidth()-toSpinner.getWidth()), 0);								
				} else {
					toPopup.dismiss();
				}
				if(fromPopup.isShowing()){
					fromPopup.dismiss();
				}
			}
		});
		
		// Any dismissal counts as a user choice, even if the selection didn't change, which stops
		// automatic nearest-station selection, then re-queries.
		fromPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {		
			@Override
			public void onDismiss() {
				firstSelectionHasBeenMade = true;
				updateResultsViewFromSelection(false);
				((AnalyticsApplication)getApplication()).sendAnalyticsEvent("ui_action", "from_station_selected", fromPopup.getSelectedStation());
			}
		});

		toPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {		
			@Override
			public void onDismiss() {
				firstSelectionHasBeenMade = true;
				updateResultsViewFromSelection(false);
				((AnalyticsApplication)getApplication()).sendAnalyticsEvent("ui_action", "to_station_selected", toPopup.getSelectedStation());
			}
		});
		timeSpinner = (Button)findViewById(R.id.timeSpinner);
		fareText = (TextView)findViewById(R.id.fareText);
		// Toggles the label between one-way and twice that value, e.g. oneWayFare 3.5 shows
		// "$7.00" for round trip and "$3.50" back again.
		fareText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String toastText;
				if(isDisplayingOneWay){
					fareText.setText("$" + moneyRound((oneWayFare*2.0)));
					isDisplayingOneWay = false;
					toastText = "Round Trip Fare";

				} else {
					fareText.setText("$" + moneyRound(oneWayFare));
					isDisplayingOneWay = true;
					toastText = "One Way Fare";
				}
				Toast.makeText(thisActivity, toastText, Toast.LENGTH_SHORT).show();
				((AnalyticsApplication)getApplication()).sendAnalyticsEvent("ui_action", "fare_type_switched", isDisplayingOneWay?"one_way":"round_trip");
			}
		});
		
		timeSpinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				departureTimeDialog.show(getFragmentManager(), "departuretime");
			}
		});
		// Created before initRoutes, because that task's parse writes colours straight into this
		// map.
		routeColors = new TreeMap<>();
		// Each of the three setup calls returns immediately; station and route data arrive later
		// through their task callbacks, while location work begins in onResume.
		initStations();
		initRoutes();
		initLocationServices();
	}
	
	private void initRoutes(){
		// The Boolean result carries no data; the real output is the routeColors entries written
		// during parsing.
		BartApiRequestTask<Boolean> returnColorsTask = new BartApiRequestTask<Boolean>("Unable to load BART routes list", this, "routesRequest") {			
			@Override
		    public Boolean parse(XmlPullParser parser) throws XmlPullParserException, IOException {				
				int eventType;
				// Each nested loop reads child events until the END_TAG closing the current
				// element; non-start events are passed over and unrecognised elements are skipped
				// whole so the depth stays balanced.
				while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
					eventType = parser.getEventType();
					if (eventType != XmlPullParser.START_TAG) {
				        continue;
				    }
					String thisName = parser.getName();
					if(thisName.equals("routes")){
						parser.require(XmlPullParser.START_TAG, null, "routes");
						while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
							String thisName2 = parser.getName();
							eventType = parser.getEventType();
							if (eventType != XmlPullParser.START_TAG) {
						        continue;
						    }
							if(thisName2.equals("route")){
								parser.require(XmlPullParser.START_TAG, null, "route");
								// Defaults mark a route as incomplete: an empty colour or a number
								// left at -1 (missing or unparsable) keeps it out of the map.
								String hexColor = "";
								int routeNum = -1;
								while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
									String thisName3 = parser.getName();
									eventType = parser.getEventType();
									if (eventType != XmlPullParser.START_TAG) {
								        continue;
								    }
				
									if(thisName3.equals("hexcolor")){
										hexColor = BartParserUtils.readTagStringValue(parser, "hexcolor");
									} else if(thisName3.equals("number")){
										try {
											routeNum = Integer.parseInt(BartParserUtils.readTagStringValue(parser, "number"));
										} catch (Exception e){
										}
									} else {
										BartParserUtils.skip(parser);
									}
								}
								// Color.parseColor throws IllegalArgumentException for a string it
								// can't read; such a route still gets an entry, in grey. E.g.
								// hexcolor "#ff0000" with number 3 stores red for route 3.
								try{
									if(!hexColor.isEmpty() && routeNum >= 0){
										routeColors.put(routeNum, Color.parseColor(hexColor));
									}
								} catch (IllegalArgumentException e){
									if(routeNum >= 0){
										routeColors.put(routeNum, UNKNOWN_ROUTE_COLOR);
									}
								}
							} else {
								BartParserUtils.skip(parser);
							}
						}
					} else {
						BartParserUtils.skip(parser);
					}
				}
				return true;
			}
			
			@Override
		    protected void onSuccess(Boolean b){
				super.onSuccess(b);
			}
		};
		// Stored so onResume can restart it if onStop cancelled it.
		routesTask = returnColorsTask;
		returnColorsTask.execute("route.aspx?cmd=routes&key=YOUR_BART_API_KEY");
	}
	
	/**
	 * Synchronized with selectClosestLocation, which calls it. The flag is true when a
	 * location-driven or resume refresh calls it; then the old results stay visible until the new
	 * ones arrive, and no analytics event is sent.
	 */
	private synchronized void updateResultsViewFromSelection(boolean updatingBecauseOfLocationDetermination){
		String toStationAbbr = toPopup.getSelectedStation();
		String fromStationAbbr = fromPopup.getSelectedStation();

		// Nothing is requested until stations are loaded and both popups hold a non-empty
		// selection.
		if(stations == null || toStationAbbr == null || fromStationAbbr == null || toStationAbbr.length() <= 0 || fromStationAbbr.length() <= 0){
			return;
		}
				
		fromSpinner.setText(stations.get(fromStationAbbr).getName());
		if(!updatingBecauseOfLocationDetermination){
			resultsContainer.removeAllViews();
			progressSpinner.setVisibility(View.VISIBLE);
		}
		BartApiRequestTask<?> updatingResultsTask;
		final MainTrainsActivity thisActivity = this;
		String analyticsEventText = "QP: ";
		// "Everywhere" destination: hide the fare and time controls and the reverse button, and
		// request live departures for the origin only.
		if(toStationAbbr.equalsIgnoreCase(EVERYWHERE_ABBR)){
			analyticsEventText = "ETD:";
			setQuickPlannerPanelVisibility(View.GONE);
			toTextView.setVisibility(View.VISIBLE);
			reverseButton.setVisibility(View.GONE);
			toSpinner.setText("Everywhere");				
			updatingResultsTask = new BartApiRequestTask<ArrayList<BartETD>>("Unable to retrieve live departures", this, "etdRequest") {					
				@Override
			    public ArrayList<BartETD> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
					// Expects station elements holding etd elements, each parsed whole by
					// BartETD.parse; everything else is skipped.
					ArrayList<BartETD> etds = new ArrayList<>(5);
					int eventType;
					while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
						eventType = parser.getEventType();
						if (eventType != XmlPullParser.START_TAG) {
					        continue;
					    }
						String thisName = parser.getName();
						if(thisName.equals("station")){
							parser.require(XmlPullParser.START_TAG, null, "station");
							while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
								String thisName2 = parser.getName();
								eventType = parser.getEventType();
								if (eventType != XmlPullParser.START_TAG) {
							        continue;
							    }							
								if(thisName2.equals("etd")){
									BartETD thisETD = BartETD.parse(parser);
									etds.add(thisETD);
								} else {
									BartParserUtils.skip(parser);
								}
							}
						} else {
							BartParserUtils.skip(parser);
						}
					}
					return etds;
				}
				
				// On failure only the spinner is hidden; the container may stay empty because it
				// was cleared before the request.
				@Override
				protected void onFailure(Exception e){
					progressSpinner.setVisibility(View.GONE);					
				}
				
				@Override
			    protected void onSuccess(ArrayList<BartETD> returnedETDs){
					super.onSuccess(returnedETDs);
					setTitle("BART Live Departures");
					resultsContainer.removeAllViews();
					progressSpinner.setVisibility(View.GONE);
					LayoutInflater inflater = thisActivity.getLayoutInflater();
					// An empty reply shows a message; for origin "oakl" it explains that only
					// scheduled times exist there.
					if(returnedETDs.size() <= 0){
						TextView tView = new TextView(thisActivity);
						tView.setText("No real time estimates found!");	
						if(fromStationAbbr.equalsIgnoreCase("oakl")){
							tView.setText("BART doesn't provide real time departure estimates from the Oakland Int'l Airport station. Select a destination to view scheduled times.");	
						}
						tView.setGravity(Gravity.CENTER);
						tView.setPadding(15, 15, 15, 15);
						resultsContainer.addView(tView);
					} else {
						// Orders by platform string, then by colour value, so all departures from
						// one platform are adjacent, which the header loop below relies on.
						Collections.sort(returnedETDs, new Comparator<BartETD>() {
							@Override
							public int compare(BartETD right, BartETD left) {
								String rightPlatform = right.getPlatform();
								String leftPlatform = left.getPlatform();
								if(rightPlatform.equalsIgnoreCase(leftPlatform)){
									return right.getColor() - left.getColor();										
								}
								return rightPlatform.compareTo(leftPlatform);
							}
						});
						// Starts empty so the first departure always gets a header; a new header
						// is added each time the platform changes.
						String currentPlatformNumber = "";
						for(BartETD etd : returnedETDs){
							if(!etd.getPlatform().equalsIgnoreCase(currentPlatformNumber)){
								currentPlatformNumber = etd.getPlatform();
								LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.etd_platform_header, null, true);
								TextView headerTView = (TextView)headerLayout.findViewById(R.id.headerTitle);
								headerTView.setText("Platform " + currentPlatformNumber);
								resultsContainer.addView(headerLayout);
							}
							RelativeLayout resultETDLayout = (RelativeLayout) inflater.inflate(R.layout.etd_row, null, true);
							TextView nextMinsText = (TextView)resultETDLayout.findViewById(R.id.nextTrainMinsText);
							TextView moreMinsText = (TextView)resultETDLayout.findViewById(R.id.moreTrainsText);
							TextView destinationStationText = (TextView)resultETDLayout.findViewById(R.id.destinationName);
							String moreMins = "";
							// The first estimate gives the large minutes figure and the row
							// colours; the rest are joined with ", ". E.g. estimates 3, 12, 25
							// give "3" and "12, 25 mins"; a single estimate leaves " mins".
							int index = 0;		
							for (BartDepartureEstimate be : etd.getEstimates()){
								if(index == 0){
									nextMinsText.setText(be.getMinutes() + "");
									resultETDLayout.setBackgroundColor(be.getColor());
									BartUtils.getTextColor(be.getColor());
									nextMinsText.setTextColor(BartUtils.getTextColor(be.getColor()));
									moreMinsText.setTextColor(BartUtils.getTextColor(be.getColor()));
									destinationStationText.setTextColor(BartUtils.getTextColor(be.getColor()));
								} else {
									moreMins += be.getMinutes();
									if(index < etd.getEstimates().size()-1){
										moreMins += ", ";										
									}
								}							
								index++;
							}
							moreMinsText.setText(moreMins + " mins");
	
							destinationStationText.setText(etd.getDestinationName());
							
							resultsContainer.addView(resultETDLayout);						
						}
					}
				}
			};
			updatingResultsTask.execute("etd.aspx?cmd=etd&orig="+fromStationAbbr+"&key=YOUR_BART_API_KEY");
		} else {							
			toSpinner.setText(stations.get(toStationAbbr).getName());				
			// Trip-planning branch: the destination is a real station, so its name goes on the
			// destination button.
			updatingResultsTask = new BartApiRequestTask<ArrayList<BartTrip>>("Unable to find BART trips.", this, "qpRequest") {					
				@Override
			    public ArrayList<BartTrip> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
					// Expects schedule, then request, then trip elements; each trip is read by
					// BartTrip.parse.
					ArrayList<BartTrip> items = new ArrayList<>(15);
					int eventType;
					while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
						eventType = parser.getEventType();
						if (eventType != XmlPullParser.START_TAG) {
					        continue;
					    }
						String thisName = parser.getName();
						if(thisName.equals("schedule")){
							parser.require(XmlPullParser.START_TAG, null, "schedule");
							while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
								String thisName2 = parser.getName();
								eventType = parser.getEventType();
								if (eventType != XmlPullParser.START_TAG) {
							        continue;
							    }
								if(thisName2.equals("request")){
									parser.require(XmlPullParser.START_TAG, null, "request");
									while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
										String thisName3 = parser.getName();
										eventType = parser.getEventType();
										if (eventType != XmlPullParser.START_TAG) {
									        continue;
									    }							
										if(thisName3.equals("trip")){
											items.add(BartTrip.parse(parser));
											// Asserts BartTrip.parse stopped on the trip's own end
											// tag, so the enclosing loop resumes at the right
											// depth.
											parser.require(XmlPullParser.END_TAG, null, "trip");
										} else {
											BartParserUtils.skip(parser);
										}
									}
								} else {
									BartParserUtils.skip(parser);
								}
							}
						} else {
							BartParserUtils.skip(parser);
						}
					}
					return items;
				}
				@Override
				protected void onFailure(Exception e){
					progressSpinner.setVisibility(View.GONE);					
				}
				
				@Override
			    protected void onSuccess(ArrayList<BartTrip> returnedItems){
					super.onSuccess(returnedItems);
					setTitle("BART Scheduled Trips");
					resultsContainer.removeAllViews();
					progressSpinner.setVisibility(View.GONE);
					// An empty reply shows a message and leaves the fare and time controls in
					// their previous visibility.
					if(returnedItems.size() <= 0){
						TextView tView = new TextView(thisActivity);
						tView.setText("No scheduled trips found!");
						tView.setGravity(Gravity.CENTER);
						tView.setPadding(15, 15, 15, 15);
						resultsContainer.addView(tView);
					} else {
						LayoutInflater inflater = thisActivity.getLayoutInflater();
						for(BartTrip item : returnedItems){
							RelativeLayout tripLayout = (RelativeLayout) inflater.inflate(R.layout.trip_row, null, true);
							TextView originTimeText = (TextView)tripLayout.findViewById(R.id.originTime);
							TextView destTimeText = (TextView)tripLayout.findViewById(R.id.destTime);
							TextView originAmPmText = (TextView)tripLayout.findViewById(R.id.originAmPm);
							TextView destAmPmText = (TextView)tripLayout.findViewById(R.id.destAmPm);
							TextView originHeading = (TextView)tripLayout.findViewById(R.id.originHeading);
							TextView destHeading = (TextView)tripLayout.findViewById(R.id.destHeading);
							LinearLayout transferPanel = (LinearLayout)tripLayout.findViewById(R.id.transferPanel);
							View originTimePanelBg = tripLayout.findViewById(R.id.originPanelBg);
							View destTimePanelBg = tripLayout.findViewById(R.id.destPanelBg);
							String origTimeRaw = item.getOriginTime();
							String destTimeRaw = item.getDestTime();
							// Times end in a space and a two-letter suffix, e.g. "8:05 PM" splits
							// into "8:05" and "PM".
							originTimeText.setText(origTimeRaw.substring(0, origTimeRaw.length()-3));
							destTimeText.setText(destTimeRaw.substring(0, destTimeRaw.length()-3));
							originAmPmText.setText(origTimeRaw.substring(origTimeRaw.length()-2));
							destAmPmText.setText(destTimeRaw.substring(destTimeRaw.length()-2));
							// The first leg's head station is shown by name when it is in the map,
							// otherwise by the raw value from the reply.
							BartStation startStation = stations.get(item.getLegs().getFirst().getHeadStation());
							String firstHeading = (startStation == null)?item.getLegs().getFirst().getHeadStation():startStation.getName();
							if(firstHeading == null){
								firstHeading = "";
							}
							originHeading.setText(firstHeading);
							
							destHeading.setText("");
							// A route missing from the map (its list not loaded, or not listing it)
							// gets the light grey that an unreadable colour gets.
							Integer firstRouteColor = routeColors.get(item.getLegs().getFirst().getRouteNum());
							Integer lastRouteColor = routeColors.get(item.getLegs().getLast().getRouteNum());
							int firstLegColor = (firstRouteColor == null)?UNKNOWN_ROUTE_COLOR:firstRouteColor;
							int lastLegColor = (lastRouteColor == null)?UNKNOWN_ROUTE_COLOR:lastRouteColor;
							originTimePanelBg.setBackgroundColor(firstLegColor);
							destTimePanelBg.setBackgroundColor(lastLegColor);
							originTimeText.setTextColor(BartUtils.getTextColor(firstLegColor));
							originAmPmText.setTextColor(BartUtils.getTextColor(firstLegColor));
							originHeading.setTextColor(BartUtils.getTextColor(firstLegColor));
							
							destTimeText.setTextColor(BartUtils.getTextColor(lastLegColor));
							destAmPmText.setTextColor(BartUtils.getTextColor(lastLegColor));
							destHeading.setTextColor(BartUtils.getTextColor(lastLegColor));
							
							// Multi-leg trips show the transfer panel. More than two legs lists
							// every intermediate station, e.g. three legs give "2 transfers:" and
							// two names with the trailing ", " cut off; exactly two legs show
							// arrival and departure times at the single transfer.
							if(item.getLegs().size() > 1){
								TextView transferTimesText = (TextView)tripLayout.findViewById(R.id.transferTimes);
								TextView transferStationText = (TextView)tripLayout.findViewById(R.id.transferStation);
								transferPanel.setVisibility(View.VISIBLE);
								if(item.getLegs().size()>2){
									transferTimesText.setText((item.getLegs().size()-1) + " transfers:");
									String transferStationText2 = "";
									for(int index = 0; index < item.getLegs().size()-1; index++){
										transferStationText2 += stations.get(item.getLegs().get(index).getDestination()).getName() + ", ";
									}
									transferStationText.setText(transferStationText2.substring(0, transferStationText2.length()-2));
								} else {
									String time1 = item.getLegs().getFirst().getDestTime();
									String time2 = item.getLegs().getLast().getOrigTime();
									transferTimesText.setText(BartUtils.removeAMPM(time1) + " > " + BartUtils.removeAMPM(time2));
									transferStationText.setText("Transfer at " + stations.get(item.getLegs().getFirst().getDestination()));
								}
								// Only multi-leg trips get a destination heading, from the last
								// leg's head station; single-leg rows keep it empty.
								BartStation lastStationInTrip = stations.get(item.getLegs().getLast().getHeadStation());
								String lastDestHeading = (lastStationInTrip == null)?item.getLegs().getLast().getHeadStation():lastStationInTrip.getName();
								if(lastDestHeading != null){
									destHeading.setText(lastDestHeading);
								} else {
									destHeading.setText("");
								}
							} else {
								// Single-leg rows have no transfer panel; the content panel's
								// weight sum is set to 8 instead.
								transferPanel.setVisibility(View.GONE);
								LinearLayout contentPanel = (LinearLayout)tripLayout.findViewById(R.id.contentPanel);
								contentPanel.setWeightSum(8.0f);																
							}
							resultsContainer.addView(tripLayout);						
						}
						// Time, fare and reverse controls are shown only once a non-empty trip
						// list has arrived.
						String selectionDescription = departureTimeDialog.getSelectionDescription();
						timeSpinner.setText(selectionDescription);
						setQuickPlannerPanelVisibility(View.VISIBLE);
						toTextView.setVisibility(View.GONE);
						reverseButton.setVisibility(View.VISIBLE);
						// The fare is taken from the first trip only and shown as one-way.
						oneWayFare = returnedItems.get(0).getFare();
						isDisplayingOneWay = true;
						fareText.setText("$" + moneyRound(oneWayFare));
					}
				}
			};
			// "+" is a literal in the pattern, so 20:05 formats as "8:05+PM", which reads as a
			// space in a query string.
			SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm+a");
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			String timeText = timeFormat.format(departureTimeDialog.getSelectedTime().getTime());
			String dateText = dateFormat.format(departureTimeDialog.getSelectedTime().getTime());
			// depart or arrive follows the dialog's choice; time and date come from its selected
			// time.
			updatingResultsTask.execute("sched.aspx?cmd=" + (departureTimeDialog.isDepart()?"depart":"arrive") + "&orig="+fromStationAbbr+"&dest="+toStationAbbr+"&b=1&a=4&time=" + timeText + "&date=" + dateText + "&key=YOUR_BART_API_KEY");
		}		
		//Cancel the task that was running before this one.
		if(currentUpdateSelectionTask!=null && (currentUpdateSelectionTask.getStatus() == AsyncTask.Status.PENDING || currentUpdateSelectionTask.getStatus() == AsyncTask.Status.RUNNING)){
			currentUpdateSelectionTask.cancel(true);
		}
		// Cancelling the replaced task first means only the newest request can still deliver
		// results.
		currentUpdateSelectionTask = updatingResultsTask;
		//Log an analytics event.
		if(!updatingBecauseOfLocationDetermination){
			((AnalyticsApplication)getApplication()).sendAnalyticsEvent("ui_action", "results_updated", analyticsEventText + fromStationAbbr + " to " + toStationAbbr);
		}
	}
	
	/**
	 * Fare and time controls apply only to trip planning, so both are hidden or shown together.
	 */
	private void setQuickPlannerPanelVisibility(int visibility){
		fareText.setVisibility(visibility);
		timeSpinner.setVisibility(visibility);
	}
	
	private void initLocationServices(){
		locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Takes only the first fix: it stores it, unregisters itself and then tries
		// nearest-station selection.
		locListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				MainTrainsActivity.this.myLocation = location;
				locManager.removeUpdates(locListener);
				selectClosestLocation(true);
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}			
		};
	}
	
	private synchronized void selectClosestLocation(boolean duringInitialLocationDetermination){		
		// Skipped until both stations and a location exist, and skipped for good once the user has
		// chosen.
		if(stations == null || myLocation == null || firstSelectionHasBeenMade){
			return;
		}
		BartStation closestStation = null;
		float closestDistance = Float.MAX_VALUE;
		// Linear scan by straight-line distance in metres. Each station appears twice (by
		// abbreviation and by name) with the same distance, and the strict less-than keeps the
		// first one found.
		for(BartStation tempStation : stations.values()){
			Location tempLocation = new Location(myLocation);
			tempLocation.setLatitude(tempStation.getLatitude());
			tempLocation.setLongitude(tempStation.getLongitude());
			float tempDistance = myLocation.distanceTo(tempLocation);
			if(tempDistance < closestDistance){
				closestDistance = tempDistance;
				closestStation = tempStation;
			}
		}
		// Sets the nearest station as origin with live departures to everywhere, then requests
		// results.
		fromPopup.selectStation(closestStation.getAbbreviation());
		toPopup.selectStation(MainTrainsActivity.EVERYWHERE_ABBR);
		updateResultsViewFromSelection(duringInitialLocationDetermination);
	}
	
	private void initStations(){
		// Parses station elements through BartStation.parse and indexes each one by abbreviation
		// and by name.
		BartApiRequestTask<TreeMap<String, BartStation>> getStationsTask = new BartApiRequestTask<TreeMap<String, BartStation>>("Unable to load BART station list", this, "stationsRequest") {			
			@Override
		    public TreeMap<String, BartStation> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
				TreeMap<String, BartStation> items = new TreeMap<>();
				int eventType;
				while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
					eventType = parser.getEventType();
					if (eventType != XmlPullParser.START_TAG) {
				        continue;
				    }
					String thisName = parser.getName();
					if(thisName.equals("stations")){
						parser.require(XmlPullParser.START_TAG, null, "stations");
						while(parser.next() != XmlPullParser.END_TAG){ //If we parse this tag fully, we break,
							String thisName2 = parser.getName();
							eventType = parser.getEventType();
							if (eventType != XmlPullParser.START_TAG) {
						        continue;
						    }
							if(thisName2.equals("station")){
								BartStation parsedStation = BartStation.parse(parser);
								items.put(parsedStation.getAbbreviation(), parsedStation);
								items.put(parsedStation.getName(), parsedStation);
							} else {
								BartParserUtils.skip(parser);
							}
						}
					} else {
						BartParserUtils.skip(parser);
					}
				}
				return items;
			}
			
			// Stores the map before selectClosestLocation runs, because it returns early while
			// stations is null. Passing false clears the results and shows the spinner.
			@Override
		    protected void onSuccess(TreeMap<String, BartStation> returnedStations){
				super.onSuccess(returnedStations);
				stations = returnedStations;
				selectClosestLocation(false);
			}
		};
		stationsTask = getStationsTask;
		getStationsTask.execute("stn.aspx?cmd=stns&key=YOUR_BART_API_KEY");
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Cancels every registered task; onResume restarts the station and route loads if they
		// were among them.
		for(AsyncTask task : runningTasks){
			task.cancel(true);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// A GPS request still waiting for its first fix ends with the activity.
		locManager.removeUpdates(locListener);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// A station or route list load that onStop cancelled starts again.
		if(stationsTask.isCancelled()){
			initStations();
		}
		if(routesTask.isCancelled()){
			initRoutes();
		}
		// Until a user choice or a location exists, try to get one; otherwise refresh quietly,
		// which does nothing while stations are still loading.
		if(!firstSelectionHasBeenMade && myLocation == null){
			attemptToDetermineLocation();
		} else {
			updateResultsViewFromSelection(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_trains, menu);
		return true;
	}
	
	private void attemptToDetermineLocation()
	{
		// Without permission, either fall back to fixed coordinates (when a rationale would be
		// shown) or ask; the answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(MainTrainsActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(MainTrainsActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {

				// Fall back to a fixed location instead of asking again.
				setArbitraryMyLocation();

			} else {

				ActivityCompat.requestPermissions(MainTrainsActivity.this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						LOCATION_PERMISSION_REQUEST_CODE);
			}
		}
		else {
			// Default Criteria with false may pick a disabled provider, and its last fix may be
			// null, in which case fixed coordinates are used.
			Criteria crit = new Criteria();
			String provider = locManager.getBestProvider(crit, false);
			myLocation = locManager.getLastKnownLocation(provider);
			if(myLocation == null){
				setArbitraryMyLocation();
			} else {
				selectClosestLocation(true);
			}
			// GPS updates with a 120000 ms minimum interval and 50 m minimum distance; the
			// listener removes itself after the first one.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000, 50, locListener);
		}
	}

	private void setArbitraryMyLocation()
	{
		// Fixed coordinates so nearest-station selection still runs without a real fix.
		myLocation = new Location("ArbitraryLocation");
		myLocation.setLatitude(37.789294);
		myLocation.setLongitude(-122.401417);
		selectClosestLocation(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// When granted, attemptToDetermineLocation runs again and now takes its
			// permission-granted branch.
			case LOCATION_PERMISSION_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					attemptToDetermineLocation();

				} else {

					// Permission denied: fall back to a fixed location.
					Toast.makeText(this, "To enable BART app to automatically determine the closest BART station, allow the Location permissions in system settings.", Toast.LENGTH_LONG).show();
					setArbitraryMyLocation();
				}
				return;
			}
		}
	}

	private String moneyRound(double money){
		// Always two decimals, e.g. 3.5 becomes "3.50".
		DecimalFormat moneyFormat = new DecimalFormat("0.00");
		return moneyFormat.format(money);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_map:
			startActivity(new Intent(this, MapActivity.class));
			return true;
		case R.id.menu_refresh:
			// Refresh re-queries with the results cleared and the spinner shown.
			updateResultsViewFromSelection(false);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Removes a finished task so onStop no longer cancels it.
	 */
	public void notifyTaskEnded(AsyncTask task){
		runningTasks.remove(task);
	}

	/**
	 * Registers a task so onStop can cancel it.
	 */
	public void notifyTaskStarted(AsyncTask task){
		runningTasks.add(task);
	}
}
