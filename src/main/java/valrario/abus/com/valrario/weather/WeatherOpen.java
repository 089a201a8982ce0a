/*
 * Fetches current weather for the gateway's stored coordinates and hands it to a listener, reusing
 * a cached result for the device when it can. getCityAndWeather reads latitude and longitude from
 * the current gateway's system bundle, reverse-geocodes them into a city label, saves that label
 * if it changed, and then calls getWeatherOpen. getWeatherOpen either returns the cached response
 * or sends an HTTP GET, parses the JSON with Gson, caches the result in SharedPreferences keyed by
 * device ID, and reports it. Failures call onRetry on the listener. getCityAndWeather sets lat,
 * lon, cityString and bundle, which the later methods read, so it has to run before
 * getWeatherOpen.
 */
package valrario.abus.com.valrario.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvarel.device.JswP2PGateway;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.tools.MLog;

public class WeatherOpen {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    final String appId = "YOUR_OPENWEATHER_APP_ID";
    final String url = System.getProperty("valrario.openweather.url", "https://api.openweathermap.org") + "/data/2.5/weather";
    /**
     * Static, so one failure makes the next call from any instance fetch over the network,
     * skipping the cache even while it is still fresh. It is cleared as soon as a fetch starts.
     */
    public static boolean retryWeather = false;

    private Context mContext;
    private OnJswWeatherListener mOnJswWeatherListener;
    private double lat;
    private double lon;
    private String cityString = "";
    private SystemCardBundle bundle;

    public WeatherOpen(Context mContext, OnJswWeatherListener mOnJswWeatherListener) {
        this.mContext = mContext;
        this.mOnJswWeatherListener = mOnJswWeatherListener;
    }

    public synchronized void getCityAndWeather() {
        // The bundle is refreshed only when a gateway is available. Otherwise the bundle from an
        // earlier call is reused, and if there is none the method returns.
        JswP2PGateway jswp2pg = DeviceMaster.gatewayMaster.getGateway();
        if (jswp2pg != null)
            bundle = SystemBundleHandler.getInstance().getSystem(mContext, jswp2pg.getDid());
        if (bundle == null) return;
        if (bundle.getGwCityInfo() == null) return;

        lat = bundle.getGwCityInfo().getLatitude();
        lon = bundle.getGwCityInfo().getLongitude();

        // Coordinates of exactly 0,0 are treated as unset: the stored city is cleared and no
        // weather request is made.
        if (lat == 0 && lon == 0) {
            bundle.setCity("");
            SystemBundleHandler.getInstance().updateSystem(mContext, bundle);
            return;
        }

        Geocoder gcd = new Geocoder(mContext);
        List<Address> addresses = null;
        try {
            // A failed lookup leaves cityString at its previous value, so isHasRun compares
            // against the last city that did resolve. Example: locality "Bonn" and country
            // "Germany" give "Bonn, Germany"; with no locality, only the country is used.
            addresses = gcd.getFromLocation(lat, lon, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String city = address.getLocality();
            String country = address.getCountryName();
            if (city != null) {
                cityString = city + ", " + country;
            } else {
                cityString = country;
            }
        }
        // The bundle is written back only when the label differs, so the store is not updated on
        // every poll.
        if (!bundle.getCity().equals(cityString)) {
            bundle.setCity(cityString);
            SystemBundleHandler.getInstance().updateSystem(mContext, bundle);
        }
        getWeatherOpen(mOnJswWeatherListener);
    }

    public synchronized void getWeatherOpen(OnJswWeatherListener onJswWeatherListener) {
        // The cache is used when it holds a response for the same city label, fetched within three
        // hours, and no retry is pending.
        if (isHasRun() && !retryWeather) {
            mLog.d(TAG, "loading WeatherCache");
            onJswWeatherListener.onWeatherOpen(getWeatherCache(mContext, bundle.getDeviceDID()));
        } else {
            retryWeather = false;
            HttpClient client = new DefaultHttpClient();
            try {
                HttpGet httpGet = new HttpGet(URI.create(queryUrl()));
                HttpResponse response = client.execute(httpGet);
                HttpEntity httpEntity = response.getEntity();

                // When the response has no entity, neither callback fires and retryWeather stays
                // false.
                if (httpEntity != null) {
                    String result = EntityUtils.toString(httpEntity, "utf-8");
                    mLog.d(TAG, "OpenWeather result= " + result);
                    OpenWeather openWeather = new Gson().fromJson(result, OpenWeather.class);
                    // The name is replaced by the geocoded label, and the fetch time is stored as
                    // epoch milliseconds in text form. isHasRun later compares both against the
                    // current city and clock.
                    openWeather.setName(cityString);
                    openWeather.setRetrievingTime("" + System.currentTimeMillis());
                    // The status code is compared as a string, and only "200" is cached. Otherwise
                    // the listener first gets the cached result, which is null if none exists,
                    // then onRetry is called and the next call skips the cache.
                    if (openWeather.getCod().equals("200")) {
                        saveWeatherCache(mContext, bundle, openWeather);
                        onJswWeatherListener.onWeatherOpen(openWeather);
                    } else {
                        onJswWeatherListener.onWeatherOpen(getWeatherCache(mContext, bundle.getDeviceDID()));
                        onJswWeatherListener.onRetry();
                        retryWeather = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                onJswWeatherListener.onRetry();
                retryWeather = true;
            } finally {
                // Shutting down the connection manager releases this call's client connections
                // whether or not the request succeeded.
                client.getConnectionManager().shutdown();
            }
        }
    }

    private String queryUrl() {
        // Units are metric, so the temperature comes back in Celsius and the listener reads it
        // without conversion.
        String url = this.url + "?lat=" + lat + "&lon=" + lon + "&units=metric&appid=" + appId;
        // the app id is masked so it does not end up in the log
        mLog.d(TAG, "Weather queryUrl= " + url.replace(appId, "***"));
        return url;
    }

    private void saveWeatherCache(Context context, SystemCardBundle systemCardBundle, OpenWeather ow) {
        SharedPreferences prefs = context.getSharedPreferences("openWeather_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String weatherCacheString = new Gson().toJson(ow);
        // commit writes synchronously. Each device ID keeps only its latest response, stored as
        // JSON.
        editor.putString(systemCardBundle.getDeviceDID(), weatherCacheString)
                .commit();
    }

    private OpenWeather getWeatherCache(Context context, String devId) {
        SharedPreferences prefs = context.getSharedPreferences("openWeather_info", Context.MODE_PRIVATE);
        String weatherCacheString = prefs.getString(devId, "");

        // A missing key yields the empty default, which is reported as no cache. Malformed JSON is
        // logged and also yields null.
        if (weatherCacheString.equals("")) {
            return null;
        }
        OpenWeather ow = null;
        try {
            ow = new Gson().fromJson(weatherCacheString, OpenWeather.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return ow;
    }

    private boolean isHasRun() {
        OpenWeather ow = getWeatherCache(mContext, bundle.getDeviceDID());
        if(ow == null) return false;
        if(!ow.getName().equals(cityString)) return false;

        long nowTime = System.currentTimeMillis();
        long weatherRetrievingTime = Long.parseLong(ow.getRetrievingTime());
        mLog.d(TAG, "nowTime = " + nowTime + " , weatherRetrievingTime = " + weatherRetrievingTime);
        // Fresh means at most 3 * 60 * 60 * 1000 = 10,800,000 ms (three hours) old. For example, a
        // result fetched 2 h 59 min ago is reused, while one fetched 3 h 1 min ago triggers a new
        // request.
        return (nowTime - weatherRetrievingTime <= 3 * 60 * 60 * 1000);
    }
}
