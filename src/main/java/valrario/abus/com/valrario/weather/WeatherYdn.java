/*
 * Requests a forecast for the gateway's location once per instance, signs the request with OAuth
 * 1.0 HMAC-SHA1, and reports the result to a listener. The constructor looks up the system bundle
 * for the current gateway. getCityAndWeather reverse-geocodes the bundle's coordinates into
 * cityString and then calls getWeatherYdn by latitude and longitude. getWeatherYdn builds sorted,
 * signed parameters and sends them in an Authorization header, alongside a query string carrying
 * lat, lon, units and format. It then parses the JSON into Forecastrss, stores the reply's time
 * zone and city in the bundle, saves the bundle and calls onWeatherYdn. After one successful
 * response, isHasRun stays true and both public methods return at once.
 */
package valrario.abus.com.valrario.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.Gson;
import com.fenvarel.cloud.web.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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

public class WeatherYdn {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    final String appId = "YOUR_YAHOO_APP_ID";
    final String consumerKey = "YOUR_YAHOO_CONSUMER_KEY";
    final String consumerSecret = "YOUR_YAHOO_CONSUMER_SECRET";
    final String url = System.getProperty("valrario.weatherydn.url", "https://weather-ydn-yql.media.yahoo.com") + "/forecastrss";

    enum QUERY_TYPE {
        LOCATION,//City string
        LAT_LON, //lat & lon
    }
    private Context mContext;
    private double lat;
    private double lon;
    private String cityString = "";
    /**
     * Set only after a response entity has been parsed and delivered. A failed request leaves it
     * false, so a later call tries again.
     */
    private boolean isHasRun = false;
    private SystemCardBundle bundle;

    public WeatherYdn(Context mContext) {
        this.mContext = mContext;
        // The bundle is fixed at construction, so this instance does not pick up later gateway
        // changes.
        bundle = SystemBundleHandler.getInstance().getSystem(mContext, DeviceMaster.gatewayMaster.getGateway().getDid());
    }

    public synchronized void getCityAndWeather(OnJswWeatherListener onJswWeatherListener) {
        if (isHasRun) return;
        if(bundle == null) return;

        lat = bundle.getGwCityInfo().getLatitude();
        lon = bundle.getGwCityInfo().getLongitude();


        // Every branch below requests by coordinates; geocoding only decides cityString. Here city
        // and country are joined with a bare comma, for example "Bonn,Germany".
        Geocoder gcd = new Geocoder(mContext);
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(lat, lon, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String city = address.getLocality();
            String country = address.getCountryName();
            if(city != null) {
                cityString = city + "," + country;
                getWeatherYdn(QUERY_TYPE.LAT_LON, onJswWeatherListener);
            }else {
                cityString = country;
                getWeatherYdn(QUERY_TYPE.LAT_LON, onJswWeatherListener);
            }
        }else
            getWeatherYdn(QUERY_TYPE.LAT_LON, onJswWeatherListener);
    }

    public synchronized void getWeatherYdn(QUERY_TYPE query_type, OnJswWeatherListener onJswWeatherListener) {
        if (isHasRun) return;

        // The timestamp is in whole seconds and a new nonce is made for each call, so each
        // signature differs.
        long timestamp = new Date().getTime() / 1000;
        String nonce = getOauthNonce();

        List<String> parameters = new ArrayList<>();
        parameters.add("oauth_consumer_key=" + consumerKey);
        parameters.add("oauth_nonce=" + nonce);
        parameters.add("oauth_signature_method=HMAC-SHA1");
        parameters.add("oauth_timestamp=" + timestamp);
        parameters.add("oauth_version=1.0");
        // Query-specific parameters join the signed set. For LAT_LON these are the same lat and
        // lon values that queryUrl puts in the query string.
        parametersAdd(query_type, parameters);
        parameters.add("u=c");
        parameters.add("format=json");

        // The signature base needs the parameters in sorted order, for example "format=json" <
        // "lat=…" < "lon=…" < "oauth_…" < "u=c".
        Collections.sort(parameters);// 将获得的参数排序

        StringBuffer parametersSB = new StringBuffer();// 将获得的参数组合成字符串
        for (int i = 0; i < parameters.size(); i++) {
            parametersSB.append((i > 0 ? "&" : "") + parameters.get(i));
        }

        String baseString = "";
        try {
            // The joined parameter string is encoded as a single value, so its inner "&" and "="
            // become %26 and %3D. The result has the form "GET&<encoded url>&<encoded params>".
            baseString = "GET&" + URLEncoder.encode(url, "UTF-8") + "&"
                    + URLEncoder.encode(parametersSB.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String signature = null;
        try {
            // The key is the consumer secret followed by "&". The HMAC-SHA1 digest of the base
            // string, encoded in Base64, becomes the signature.
            SecretKeySpec signingKey = new SecretKeySpec((consumerSecret + "&").getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(baseString.getBytes());
            signature = Base64.getEncoder().encodeToString(rawHmac);// 转base64
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The header repeats the oauth values that were signed. lat, lon, u and format travel only
        // in the query string.
        String authorization = "OAuth "
                + "oauth_consumer_key=\"" + consumerKey + "\", "
                + "oauth_nonce=\"" + nonce + "\", "
                + "oauth_timestamp=\"" + timestamp + "\", "
                + "oauth_signature_method=\"HMAC-SHA1\", "
                + "oauth_signature=\"" + signature + "\", "
                + "oauth_version=\"1.0\"";

        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(URI.create(queryUrl(query_type)));
        httpGet.addHeader("Authorization", authorization);
        httpGet.addHeader("Yahoo-App-Id", appId);
        httpGet.addHeader("Content-Type", "application/json");

        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();

            if (httpEntity != null) {
                String result = EntityUtils.toString(httpEntity, "utf-8");
                mLog.d(TAG, "Ydn result= " + result);
                Forecastrss forecastrss = new Gson().fromJson(result, Forecastrss.class);
                // The reply's time zone is written into the bundle's city info, where
                // WeatherUpdater.onWeatherYdn later reads it for the sun-time request.
                String time_zone_id = forecastrss.getLocation().getTimezone_id();
                bundle.getGwCityInfo().setTimeZoneID(time_zone_id);
                // When geocoding produced no label, the city and country from the reply are used
                // instead.
                if(cityString.equals("")) cityString = forecastrss.getLocation().getCity() + "," + forecastrss.getLocation().getCountry();


                // Saving before the callback means the listener receives a bundle whose stored
                // city and time zone are already updated.
                bundle.setCity(cityString);
                SystemBundleHandler.getInstance().updateSystem(mContext, bundle);

                onJswWeatherListener.onWeatherYdn(forecastrss, bundle);
                isHasRun = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 32 random bytes encode to 44 Base64 characters. Removing every non-word character (+, / and
     * =) leaves only letters and digits.
     */
    private String getOauthNonce() {
        Random random = new Random();
        byte[] randomSequence = new byte[32];
        random.nextBytes(randomSequence);

        String rawNonce = Base64.getEncoder().encodeToString(randomSequence);
        return rawNonce.replaceAll("\\W", "");
    }

    private void parametersAdd(QUERY_TYPE query_type, List<String> parameters) {
        switch (query_type) {
            case LOCATION:
                try {
                    // The city label is URL-encoded before it joins the signed set.
                    parameters.add("location=" + URLEncoder.encode(cityString, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case LAT_LON:
                parameters.add("lat=" + lat);
                parameters.add("lon=" + lon);
                break;
        }
    }

    /**
     * The URL asks for Celsius units (u=c) and JSON output, matching the values that were signed.
     */
    private String queryUrl(QUERY_TYPE query_type) {
        String url = "";
        switch (query_type) {
            case LOCATION:
                url = this.url + "?location=" + cityString + "&u=c&format=json";
                break;
            case LAT_LON:
                url = this.url + "?lat=" + lat + "&lon=" + lon + "&u=c&format=json";
                break;
        }
        mLog.d(TAG, "Weather queryUrl= " + url);
        return url;
    }
}
