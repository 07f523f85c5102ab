/*
 * Shows places as markers on a Google map hosted in this support fragment, reloading the place
 * list on every resume, and tapping a marker's info window opens that place's quest summary. The
 * map belongs to a framework MapFragment with id maps, found through the activity's framework
 * fragment manager: setUpMapIfNeeded asks for it, and onMapReady stores it, sets the camera and
 * draws markers if places already arrived. refreshPlaceData draws only when mMap is set, and
 * onMapReady draws only when places is set, so the server reply and the map can arrive in either
 * order. onDestroyView removes the map fragment so the next view builds a new map.
 */
package com.soltarel.sukgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.activities.quests.QuestSummaryActivity;
import com.soltarel.sukgame.models.Place;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceMapsFragment extends Fragment implements OnMapReadyCallback {
	// google map object
	private GoogleMap mMap;
	private UiSettings mMapUiSetting;

	/**
	 * Latest place list from the server; null until the first successful load, and its size
	 * decides whether the camera is refitted.
	 */
	private List<Place> places;
	private List<Marker> markers;
	/**
	 * Links each drawn marker to its place; rebuilt by every updateMap and read by the info window
	 * adapter and the click listener.
	 */
	private Map<Marker, Place> mMarkerPlaces;
	/**
	 * Host activity kept from onAttach, so the API callbacks and the click listener can use it.
	 */
	private Activity activity;

	public PlaceMapsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_place_maps, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setUpMapIfNeeded();
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshPlaceData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// remove map fragment from activity's fragment manager, so that next time we show this fragment we
		// must create the new one and therefore initialize new map object.
		try {
			// remove mMap instance for make another new fragment
			if (mMap != null) {
				// Runs only when a map was obtained; clearing mMap afterwards makes
				// setUpMapIfNeeded look up and request a map again.
				getActivity().getFragmentManager().beginTransaction().remove(activity.getFragmentManager().findFragmentById(R.id.maps)).commit();
				mMap = null;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//check is map fragment is not null, it excute callback to OnMapReady
	private void setUpMapIfNeeded() {

		// Initializes the Maps API so factories such as BitmapDescriptorFactory can be used before
		// the map is ready.
		MapsInitializer.initialize(getActivity());
		//Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			//Try to obtain the map from the MapFragment.
			MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.maps);
			// getMapAsync reports back through onMapReady, while getMap may hand back the map now
			// so the setup below can run at once; if it returns null, setup is left to onMapReady.
			mapFragment.getMapAsync(this);
			mMap = mapFragment.getMap();
			//Check if we were successful in obtaining the map.
			if (mMap == null)
				return;
		}
		// Any exception from the location or UI settings is caught and reported with a short toast
		// instead of ending the app.
		try {
			//show my location
			mMap.setMyLocationEnabled(true);
			//show my location click button
			mMapUiSetting = mMap.getUiSettings();
			mMapUiSetting.setMyLocationButtonEnabled(true);
			mMapUiSetting.setZoomControlsEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Not support Google Maps", Toast.LENGTH_SHORT).show();
		}
	}

	protected void refreshPlaceData() {
		// Indeterminate, non-cancelable dialog that stays up until either callback dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, false);
		APIManager.getPlaces(activity, new APIManager.PlaceCallback() {
			@Override
			public void success(List<Place> response) {
				progressDialog.dismiss();
				// True on the first load or when the count changes, e.g. 5 places then 6 gives
				// true and the camera refits, while 5 then 5 gives false and the camera stays
				// where the user left it.
				boolean firstTimeLoad = places == null || places.size() != response.size();
				places = response;

				// With no map yet the list is only stored, and onMapReady draws it later.
				if (mMap != null) {
					updateMap(firstTimeLoad);
				}
			}

			@Override
			public void failure(APIError error) {
				error.printStackTrace();
				progressDialog.dismiss();
				BaseDialog.error(activity, error).show();
			}
		});
	}

	/**
	 * Removes the previous markers, adds one marker per place and rebuilds the marker-to-place
	 * map; requires both places and mMap to be set.
	 */
	protected void updateMap(boolean resetView) {
		// clear current markers
		if (markers != null) {
			for (Marker marker : markers) {
				marker.remove();
			}
		}
		markers = new ArrayList<>(places.size());
		mMarkerPlaces = new HashMap<>();

		// set marker
		for (Place place : places) {
			Marker marker = mMap.addMarker(new MarkerOptions()
					.title(place.getName())
					.icon(BitmapDescriptorFactory.fromResource(place.getMarkerIconResourceId()))
					.infoWindowAnchor(0.48f, 0.5f)
					.position(place.getLatLng()));
			markers.add(marker);
			mMarkerPlaces.put(marker, place);

		}

		// set display infomation
		mMap.setInfoWindowAdapter(new PlaceInfoAdapter());

		// LatLngBounds.Builder.build throws when no point was included, so an empty list skips the
		// camera move.
		if (resetView && mMarkerPlaces.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Map.Entry<Marker, Place> place : mMarkerPlaces.entrySet()) {
				builder.include(place.getKey().getPosition());
			}
			LatLngBounds bounds = builder.build();
			// Fits all markers on screen with 80 pixels of padding around the bounds.
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setMyLocationEnabled(true);
		// Fixed starting view at zoom 14, used until updateMap fits the camera to the markers.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17.019196, 99.703917), 14));

		//set click listener for display quest list
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Place place = mMarkerPlaces.get(marker);
				Intent intent = new Intent(activity, QuestSummaryActivity.class);
				// The Place goes through an Intent extra overload, so it must be Parcelable or
				// Serializable.
				intent.putExtra("place", place);
				activity.startActivity(intent);
			}
		});

		// optional refresh map data
		if (places != null) {
			// Places arrived before the map, so draw them now and fit the camera to them.
			updateMap(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}


	/*
	define marker info
	 */
	class PlaceInfoAdapter implements GoogleMap.InfoWindowAdapter {

		public PlaceInfoAdapter() {}

		/**
		 * Returning null here is fine because getInfoWindow supplies the whole window, and the map
		 * only asks for contents when that returns null.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			// do not change the info window default frame
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// A fresh view is inflated without a parent each time a window opens; the map renders
			// it as a still image.
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.info_adapter_place, null);

			Place place = mMarkerPlaces.get(marker);

			// add image
			((ImageView) v.findViewById(R.id.place_image)).setImageDrawable(place.getPlaceImage());

			// name
			((TextView) v.findViewById(R.id.place_text)).setText(place.getName());

			// score
			String status;
			// Passed wins over progress; otherwise completed quests show as a fraction, e.g. 2 of
			// 5 gives "2/5", and with none completed the place is marked new.
			if (place.getPassed() > 0) {
				status = getString(R.string.passed);
			} else if (place.getCompleted() > 0) {
				status = String.format("%d/%d", place.getCompleted(), place.getNumberOfQuest());
			} else {
				status = getString(R.string.new_place);
			}
			((TextView) v.findViewById(R.id.status_text)).setText(status);

			return v;
		}
	}

}
