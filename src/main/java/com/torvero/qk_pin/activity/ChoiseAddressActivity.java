/*
 * Map screen for picking a place. The map opens at zoom 12, centred on the saved LOCATION
 * preference when one exists, and each time the camera stops moving the centre is stored and
 * reverse-geocoded into an address that is shown in the text view. The confirm button returns the
 * address and the centre coordinates as string extras with RESULT_OK, and the back button finishes
 * with no result. Every activity lifecycle call is passed on to the MapView.
 */
package com.torvero.qk_pin.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.rennevan.applib.MainApp;

import java.util.List;

public class ChoiseAddressActivity extends BaseActivity {

    private MapView mapView;
    private AMap aMap;
    private String lat = "";
    private String lng = "";
    private TextView tv_address;
    private double latitude;
    private double longitude;
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setAlpha(50);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // The preference holds "lat,lng": for "31.23,121.47", lat becomes "31.23" and lng becomes
        // "121.47". An empty preference leaves both empty, which skips the recentring below.
        String location = MainApp.getPref("LOCATION", "");

        if (!location.equals("")) {
            lat = location.split(",")[0];
            lng = location.split(",")[1];
        }
        // Must run before the aMap calls below, because aMap is fetched from the MapView here.
        init();

        ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
        TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
        tv_title.setText("选择地点");
        il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
        TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
        tv_right.setText("确定");
        tv_right.setOnClickListener(listener);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
        // Without a saved location the centre is not moved.
        if (!lat.equals("") && !lng.equals("")) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))));
        }
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                latitude = position.target.latitude;
                longitude = position.target.longitude;
                // The centre goes to integer micro-degrees and back, which truncates it to six
                // decimals: 39.90876543 becomes 39908765 and then 39.908765. Only this rounded
                // point is geocoded; the stored latitude and longitude keep full precision.
                GeoPoint geo = new GeoPoint((int) (latitude* 1E6), (int) (longitude * 1E6));
                Geocoder mGeocoder = new Geocoder(ChoiseAddressActivity.this);
                double x = geo.getLatitudeE6()/1E6;
                double y = geo.getLongitudeE6()/1E6;
                // Cleared first, so confirming while a lookup is still running returns an empty
                // address.
                address="";
                // The lookup goes to the network, so it runs off the UI thread; lookups run one at
                // a time, in order, so the last settle's address is the one kept.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            // Up to three results are asked for and only the first is used.
                            List<Address> listAddress = mGeocoder.getFromLocation(x, y, 3);
                            if (listAddress.size() != 0) {
                                Address lastAddress = listAddress.get(0);
                                // Country and locality are joined directly, and each finer part is
                                // appended only when present, with no separators between parts.
                                address = lastAddress.getCountryName() + lastAddress.getLocality() + (lastAddress.getSubLocality()==null?"":lastAddress.getSubLocality()) + (lastAddress.getThoroughfare()==null?"":lastAddress.getThoroughfare()) + (lastAddress.getSubThoroughfare()==null?"":lastAddress.getSubThoroughfare());
                                return true;
                            }
                        } catch (Exception e) {

                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean found) {
                        // Only a found address updates the text view; when there is no result or
                        // an error, the view keeps its earlier text.
                        if (found)
                            tv_address.setText(address);
                    }
                }.execute();
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    // Finishing without setResult leaves the caller with RESULT_CANCELED.
                    finish();
                    break;
                case R.id.tv_right:
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    // Coordinates are sent as strings built by concatenation; if no camera move
                    // has finished yet, they are still 0 and are sent as "0.0".
                    intent.putExtra("latitude", latitude + "");
                    intent.putExtra("longitude", longitude + "");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    private void init() {
        // The null check means the map is fetched, and its scale and location controls are set,
        // only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
