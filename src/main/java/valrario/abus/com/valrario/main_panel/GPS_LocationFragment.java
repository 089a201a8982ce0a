/*
 * Runs a three-step wizard inside one fragment that finds the phone's position and saves it as the
 * gateway's city for weather data, with a readable place name. currentPage drives switchPage,
 * which clears the shared container and rebuilds one page: page 1 offers to turn on the weather
 * feature, page 2 starts the location lookup, and page 3 shows the place and saves it. A lookup
 * goes from runGPS through a permission check and a provider check to getGPSLocation. Its listener
 * then writes lat and lon and calls nextPage. The same chain started from page 3's refresh icon
 * redraws page 3, because nextPage stops at 3.
 */
package valrario.abus.com.valrario.main_panel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.p2p.pppp_api.JswGatewayCityInfo;

import java.util.List;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.MainFragment;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.LocationUtils;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.weather.WeatherOpen;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Pages are drawn into the inherited container main, using the inherited activity and actionBar.
 */
public class GPS_LocationFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true, true);
    /**
     * Tags log lines with the class name and this instance's hash in hex, for example
     * "GPS_LocationFragment@1a2b3c", so logs from two instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * The bundle is not read, and each call builds a new fragment that starts on page 1.
     */
    public static GPS_LocationFragment getInstance(Bundle arg) {
        return new GPS_LocationFragment();
    }

    public GPS_LocationFragment() {
        super();
    }

    @Override
    protected void initSubLayout(View sub) {
        actionBar.setTitle(activity.getResources().getString(R.string.Step_1_of_3));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.next));
        // This listener only matters while the right-hand text is visible, and every case in
        // switchPage hides it, so forward moves come from the cards and the location listener.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        sub.setBackgroundColor(activity.getResources().getColor(R.color.background_gray));
        // Opens page 1, the value currentPage starts at.
        setVirtualLayout();
    }

    private void setVirtualLayout(){
        switchPage(1);
    }


    /**
     * The wizard step on screen, kept between 1 and 3 by nextPage and by the left button, which
     * only steps back from pages 2 and 3.
     */
    int currentPage = 1;

    protected void nextPage(){

        // Capped at 3, so a call on page 3 keeps currentPage at 3 and just redraws page 3. This is
        // how a refreshed location reaches the screen.
        if(currentPage < 3)
            currentPage++;
        switchPage(currentPage);
    }
    protected void backPage(){

        // Has no lower bound of its own. onActionbarLeftButtonClick calls it only when currentPage
        // is above 1.
        switchPage(--currentPage);
    }

    protected void switchPage(int showPage){

        // Hides the soft keyboard before the views are swapped, so it does not stay open over the
        // new page.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            mLog.d(TAG, "Hide Keyboard");
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        switch (showPage) {
            case 1:
                actionBar.getTvRight().setVisibility(View.GONE);
                actionBar.setTitle(activity.getResources().getString(R.string.Step_1_of_3));
                page1();
                break;
            case 2:
                actionBar.getTvRight().setVisibility(View.GONE);
                actionBar.setTitle(activity.getResources().getString(R.string.Step_2_of_3));
                page2();
                break;
            case 3:
                actionBar.setTitle(activity.getResources().getString(R.string.Step_3_of_3));
                actionBar.getTvRight().setVisibility(View.GONE);
                page3();
                break;
            // Any other number leaves the current views and title as they are.
            default:
                break;
        }
    }

    protected void page1(){
        // Each page first empties main, then inflates without attaching and adds the view once, so
        // switching pages never stacks layouts.
        main.removeAllViews();
        View v = LayoutTools.getInflater(activity).inflate(R.layout.set_gps_location_layout_1of3, main, false);
        main.addView(v);
        TextView t1 = v.findViewById(R.id.t1);
        activity.getMaster().getFontMaster().setFont(t1, FontMaster.FontType.LATO_REGULAR);
        TextView t2 = v.findViewById(R.id.t2);
        activity.getMaster().getFontMaster().setFont(t2, FontMaster.FontType.LATO_REGULAR);
        TextView t3 = v.findViewById(R.id.t3);
        activity.getMaster().getFontMaster().setFont(t3, FontMaster.FontType.LATO_REGULAR);

        UnitViewBundle uvb = getNewUnitView(0, "");
        setUnitLayoutDarkStyle(uvb);
        uvb.getTextTitle().setVisibility(View.GONE);
        UnitViewBundle.CardViewBundle cvb = getNewCardView(0, "", uvb);
        cvb.card.getTvTitle().setVisibility(View.GONE);
        cvb.card.setTvMiddle(activity.getResources().getString(R.string.Button_activate_Weather_Feature));
        cvb.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
        cvb.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activate card advances to page 2 without any check.
                nextPage();
            }
        });

        uvb = getNewUnitView(0, activity.getResources().getString(R.string.cancel));
        setUnitLayoutDarkStyle(uvb);
        uvb.getTextTitle().setVisibility(View.GONE);
        cvb = getNewCardView(0, activity.getResources().getString(R.string.cancel), uvb);
        cvb.card.getTvTitle().setVisibility(View.GONE);
        cvb.card.setTvMiddle(activity.getResources().getString(R.string.cancel));
        cvb.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
        cvb.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the wizard through the activity's back handling, on every page.
                activity.onBackPressed();
            }
        });
    }

    protected void page2(){
        main.removeAllViews();
        View v = LayoutTools.getInflater(activity).inflate(R.layout.set_gps_location_layout_2of3, main, false);
        main.addView(v);

        TextView t1 = v.findViewById(R.id.t1);
        activity.getMaster().getFontMaster().setFont(t1, FontMaster.FontType.LATO_REGULAR);
        TextView t2 = v.findViewById(R.id.t2);
        activity.getMaster().getFontMaster().setFont(t2, FontMaster.FontType.LATO_REGULAR);
        TextView t3 = v.findViewById(R.id.t3);
        activity.getMaster().getFontMaster().setFont(t3, FontMaster.FontType.LATO_REGULAR);

        UnitViewBundle uvb = getNewUnitView(0, "");
        setUnitLayoutDarkStyle(uvb);
        uvb.getTextTitle().setVisibility(View.GONE);

        UnitViewBundle.CardViewBundle cvb = getNewCardView(0, "", uvb);
        cvb.card.getTvTitle().setVisibility(View.GONE);
        cvb.card.setTvMiddle(activity.getResources().getString(R.string.Button_Enable_GPS));
        cvb.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
        cvb.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 3 is never opened from here directly. runGPS can end in a permission
                // request or the settings screen, and only a location fix delivered to
                // ProviderLocationListener advances the wizard.
                runGPS();
            }
        });

        uvb = getNewUnitView(0, activity.getResources().getString(R.string.cancel));
        setUnitLayoutDarkStyle(uvb);
        uvb.getTextTitle().setVisibility(View.GONE);
        cvb = getNewCardView(0, activity.getResources().getString(R.string.cancel), uvb);
        cvb.card.getTvTitle().setVisibility(View.GONE);
        cvb.card.setTvMiddle(activity.getResources().getString(R.string.cancel));
        cvb.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
        cvb.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }


    private void page3(){
        // Closes the waiting dialog that getGPSLocation opened, now that a fix has arrived.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        main.removeAllViews();
        View v = LayoutTools.getInflater(activity).inflate(R.layout.set_gps_location_layout_3of3, main, false);
        final TextView tv_cityName = v.findViewById(R.id.tv_cityName);
        // Geocoding asks the network, so it runs on its own thread and the city is shown when it
        // comes. A failed or empty lookup leaves the city text empty, and that text is what Save
        // stores.
        final double fixLat = lat, fixLon = lon;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String city = parseCity(fixLat, fixLon);
                // post runs the update on the view's UI thread, because Android views may only be
                // changed from that thread.
                tv_cityName.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_cityName.setText(city);
                    }
                });
            }
        }).start();
        ImageView img_refresh_gps = v.findViewById(R.id.img_refresh_gps);
        img_refresh_gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the full lookup. When the new fix arrives, nextPage redraws page 3 with
                // the new coordinates and a new city lookup.
                runGPS();
            }
        });

        main.addView(v);
        TextView t1 = v.findViewById(R.id.t1);
        activity.getMaster().getFontMaster().setFont(t1, FontMaster.FontType.LATO_REGULAR);
        TextView t3 = v.findViewById(R.id.t3);
        activity.getMaster().getFontMaster().setFont(t3, FontMaster.FontType.LATO_REGULAR);

        UnitViewBundle uvb = getNewUnitView(0, "");
        setUnitLayoutDarkStyle(uvb);
        uvb.getTextTitle().setVisibility(View.GONE);
        UnitViewBundle.CardViewBundle cvb = getNewCardView(0, "", uvb);
        cvb.card.getTvTitle().setVisibility(View.GONE);
        cvb.card.setTvMiddle(activity.getResources().getString(R.string.save));
        cvb.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
        cvb.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the stored card of the gateway held by DeviceMaster.gatewayMaster. The
                // city saved is whatever text tv_cityName holds at the moment of the click.
                SystemCardBundle scb = SystemBundleHandler.getInstance().getSystem(getContext(), DeviceMaster.gatewayMaster.getGateway().getDid());
                JswGatewayCityInfo jswGatewayCityInfo = scb.getGwCityInfo();
                //update lat & lon
                jswGatewayCityInfo.setLatitude(lat);
                jswGatewayCityInfo.setLongitude(lon);
                //update city name
                scb.setCity(tv_cityName.getText().toString());

                //update jswGatewayCityInfo
                scb.setGwCityInfo(jswGatewayCityInfo);

                //update scb
                SystemBundleHandler.getInstance().updateSystem(getContext(), scb);

                //start fetch weather data
                WeatherOpen.retryWeather = true;
                // retryWeather is set before startUpdateWeather, so the flag is already true when
                // the update starts.
                MainFragment.getInstance().startUpdateWeather();

                activity.onBackPressed();
            }
        });

        uvb = getNewUnitView(0, activity.getResources().getString(R.string.cancel));
        setUnitLayoutDarkStyle(uvb);
        uvb.getTextTitle().setVisibility(View.GONE);
        cvb = getNewCardView(0, activity.getResources().getString(R.string.cancel), uvb);
        cvb.card.getTvTitle().setVisibility(View.GONE);
        cvb.card.setTvMiddle(activity.getResources().getString(R.string.cancel));
        cvb.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));
        cvb.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onActionbarLeftButtonClick() {
        // On page 1 the left button leaves the wizard. On pages 2 and 3 it steps back one page,
        // the same as going back within the wizard.
        if(currentPage == 1){
            activity.onBackPressed();
        }else {
            backPage();
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                mLog.d(TAG, "Hide Keyboard");
                InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * The lifecycle overrides only forward to the superclass. A registered location listener is
     * not touched here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Coordinates of the last accepted fix, 0.0 until one arrives. The listener writes them, and
     * page3 and the Save handler read them.
     */
    private double lat;
    private double lon;

    /**
     * Assigned in checkGPSIsOpen, which runGPS always calls before getGPSLocation, so it is set
     * before the listener can use it.
     */
    private LocationManager locationManager;
    private int GPS_REQUEST_CODE = 10;
    /**
     * Kept so page3 can dismiss it once the fix has moved the wizard on.
     */
    private MProgressDialog progressDialog;

    /**
     * Returns true when either the GPS provider or the network provider is enabled, because the
     * lookup listens on both. It also stores the LocationManager in the locationManager field.
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isOpen;
    }

    /**
     * Shows a waiting dialog and registers the location listener for network and GPS.
     */
    public void getGPSLocation() {
        // The dialog is stored in the field rather than a local so that page3, called later from
        // the listener, can close it.
        progressDialog = MProgressDialog.getInstance(activity, activity.getResources().getString(R.string.tips_waiting), "", false, true, 20);
        progressDialog.show();

        // One listener instance is created on first use and reused by later refreshes.
        if (providerLocationListener == null) {
            providerLocationListener = new ProviderLocationListener();
        }
        // The same listener is registered for the network and GPS providers, so whichever provider
        // reports first is the one handled.
        LocationUtils.addLocationListener(getActivity(), LocationManager.NETWORK_PROVIDER, providerLocationListener);
        LocationUtils.addLocationListener(getActivity(), LocationManager.GPS_PROVIDER, providerLocationListener);
    }

    private ProviderLocationListener providerLocationListener;

    /**
     * Receives the fix for a lookup and moves the wizard forward. It runs inside the fragment and
     * writes the fragment's lat and lon fields.
     */
    public class ProviderLocationListener implements LocationUtils.ILocationListener {

        @Override
        public void onSuccessLocation(Location location) {
            // Calls unRegisterListener before reading the fix, ahead of storing coordinates and
            // changing pages.
            LocationUtils.unRegisterListener(getActivity());
            try {
                    if (location != null) {
                        // Copies the fix into the fields that page3 and Save use.
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                    } else {
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest
                                .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Returns without calling nextPage, so the wizard stays on the current
                            // page.
                            return;
                        }
                        Location lastKnownLocation = locationManager.getLastKnownLocation(location.getProvider());
                        if(lastKnownLocation != null) {
                            lat = lastKnownLocation.getLatitude();
                            lon = lastKnownLocation.getLongitude();
                        }
                    }
                // From page 2 this opens page 3. From page 3 it redraws page 3 with the new
                // coordinates.
                nextPage();
            }catch (Exception e){
                // Any exception is only printed, and nextPage is skipped, so the page does not
                // change.
                e.printStackTrace();
            }
        }
    }

    /**
     * Both location permissions are requested together.
     */
    private String[] permissions = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};


    private void runGPS() {
        // Either permission is enough. The request is made only when neither fine nor coarse
        // location is granted.
        if (ActivityCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, 210);
        } else {//location permission granted
            if (checkGPSIsOpen()) {//GPS is Alive
                getGPSLocation();
            } else {//Open GPS
                // Opens the system location settings with GPS_REQUEST_CODE. onActivityResult only
                // forwards to the superclass, so returning from settings does not start a lookup.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST_CODE);
            }
        }
    }

    /**
     * Reverse-geocodes a coordinate into "locality, country", or just the country when no locality
     * is known. It blocks while the Geocoder works, which is why page3 calls it off the UI thread.
     */
    public String parseCity(double lat, double lon) {
        Geocoder gc = new Geocoder(activity);
        List<Address> addressList = null;
        try {
            // Asks for at most one address. An exception is printed and leaves addressList null.
            addressList = gc.getFromLocation(lat, lon, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both a null list and an empty list fall through to the empty string.
        if (addressList != null && addressList.size() > 0) {
            Address address = addressList.get(0);
            String locality = address.getLocality();
            String countryName = address.getCountryName();
            // For example, locality "Los Angeles" and country "United States" give "Los Angeles,
            // United States".
            if(locality != null) {//locality: 'Los Angeles'
                return locality + ", " + countryName;
            }else{//locality: 'Maldives'
                return countryName;
            }
        }
        return "";
    }


    /**
     * Receives the result of the location settings screen started with GPS_REQUEST_CODE and passes
     * it only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
