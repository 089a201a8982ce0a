/*
 * Polls indoor readings from the gateway and outdoor weather through WeatherOpen, keeps the latest
 * values in fields, and forwards them to a UI listener through a Handler. start creates one Timer
 * that runs the gateway query repeatedly and the weather fetch once. Further weather fetches are
 * scheduled only through onRetry after a failure. Callbacks write inTemp, outTemp, inHumid,
 * outHumid and condition, then post a message whose what code selects which UI callback runs on
 * the Handler's thread. Sunrise and sunset times are passed on to the gateway master, and stop
 * cancels the timer so a later start can begin again.
 */
package valrario.abus.com.valrario.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.ifaces.OnGatewayTempHumidListener;
import com.fenvarel.info.JswGatewayOtherInfo;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class WeatherUpdater {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private int gatewayUpdateSec;
    private int cityUpdateSec;


    private Context mCtx;
    private OnUpdateWeatherUIListener uiUpdateListener;
    WeatherOpen weatherOpen;

    public WeatherUpdater(Context mCtx) {
        gatewayUpdateSec = mCtx.getResources().getInteger(R.integer.cfg_gateway_weather_update_period_sec);
        cityUpdateSec    = mCtx.getResources().getInteger(R.integer.cfg_city_weather_update_period_sec);
        // Field initializers run before this constructor body, so the sun-time listener registered
        // here already exists. Results requested from onWeatherYdn come back to its onGetTime.
        YQLAgent.getInstance().setSunsetSunriseListener(mJswSunsetAndSunriseListener);
        this.mCtx = mCtx;
        // The weather client is given this class's listener, so all of its results arrive in
        // JswWeatherListener.
        weatherOpen = new WeatherOpen(mCtx, mJswWeatherListener);
    }

    public void setUiUpdateListener(OnUpdateWeatherUIListener uiUpdateListener) {
        this.uiUpdateListener = uiUpdateListener;
    }

    public void start() {
        // If a timer is already running, start does nothing, so repeated calls do not stack
        // schedules.
        if(timer != null) return;

        timer = new Timer();
        if(gatewayUpdateSec > 0)
            timer.schedule(new updateGatewayTempTask(), 0, gatewayUpdateSec * 1000);
        // The weather fetch is scheduled once, with no period.
        timer.schedule(new updateWeatherTempTask(), 0);
    }

    /**
     * Synchronized with onRetry so a retry is never scheduled on a timer that is being cancelled,
     * which would throw IllegalStateException.
     */
    public synchronized void stop() {
        mLog.d(TAG, "Stop Update weather");
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    ////////////////////// Weather Functions ////////////////////////////////////////////
    private OnJswWeatherListener mJswWeatherListener = new JswWeatherListener();
    private JswSunsetAndSunriseListener mJswSunsetAndSunriseListener = new JswSunsetAndSunriseListener();


    /**
     * Fahrenheit to Celsius: 212 gives 100, and 50 gives 10.
     */
    private double FtoC(double F) {
        return (5.0 * (F - 32.0)) / 9.0;
    }

    private class JswWeatherListener implements OnJswWeatherListener {

        @Override
        public void onWeatherInfo(JswWeatherInfo jswWeatherInfo) {
            mLog.d(TAG, "onWeatherInfo");
            // A null info posts message 2, which shows the outdoor values as cleared.
            if(jswWeatherInfo == null) {
                mLog.w(TAG, "Empty Weather Info");
                updateHandler.sendEmptyMessage(2);
                return;
            }

            // The condition string is decoded from two bytes as UTF-16, with the weather code as
            // the second byte. If decoding fails, the method returns without notifying the UI.
            byte[] b = {-16, jswWeatherInfo.getCode()};
            try {
                condition = new String(b, "UTF-16");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            try {
                // This source gives Fahrenheit, so the temperature is converted. Message 1 is
                // posted even when parsing fails, in which case the UI shows the previous outdoor
                // values.
                outTemp = FtoC(Double.parseDouble(jswWeatherInfo.getTemp()));
                outHumid = Double.parseDouble(jswWeatherInfo.getHumidity());
                mLog.d(TAG, "Update Successed, outTemp= " + outTemp + ", outHumid= " + outHumid);
            } catch (Exception e) {
                mLog.w(TAG, "Can't parse weather info");
            } finally {
                updateHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onWeatherYdn(Forecastrss forecastrss, SystemCardBundle bundle) {
            mLog.d(TAG, "onWeatherInfo");

            try {
                // No conversion here, because the request asks for Celsius units.
                outTemp = Double.parseDouble(forecastrss.getCurrent_observation().getCondition().getTemperature());
                outHumid = Double.parseDouble(forecastrss.getCurrent_observation().getAtmosphere().getHumidity());
                mLog.d(TAG, "Update Successed, outTemp= " + outTemp + ", outHumid= " + outHumid);
            } catch (Exception e) {
                mLog.w(TAG, "Can't parse weather info");
            } finally {
                updateHandler.sendEmptyMessage(1);
            }

            // After the readings, sun times are requested using the bundle's coordinates and time
            // zone. The reply reaches onGetTime through the listener registered in the
            // constructor.
            YQLAgent.getInstance().getSunInfo(bundle.getGwCityInfo().getLatitude(),
                    bundle.getGwCityInfo().getLongitude(),
                    bundle.getGwCityInfo().getTimeZoneID());
        }

        @Override
        public void onWeatherOpen(OpenWeather openWeather) {
            if(openWeather == null) return;

            try {
                outTemp = Double.parseDouble(openWeather.getMain().getTemp());
                outHumid = Double.parseDouble(openWeather.getMain().getHumidity());
                mLog.d(TAG, "Update Successed, outTemp= " + outTemp + ", outHumid= " + outHumid);

                // The icon of the first weather entry becomes the condition, or an empty string
                // when the list is empty.
                condition = openWeather.getWeather().size() > 0 ? ((OpenWeather.Weather) openWeather.getWeather().get(0)).getIcon() : "";
            } catch (Exception e) {
                mLog.w(TAG, "Can't parse weather info");
            } finally {
                updateHandler.sendEmptyMessage(1);
            }
            // Sunrise and sunset arrive as Unix seconds and are formatted as UTC clock times. For
            // example, 1700000000 s becomes 1,700,000,000,000 ms and formats as "22:13:20".
            long sunrise = Long.parseLong(openWeather.getSys().getSunrise());
            long sunset = Long.parseLong(openWeather.getSys().getSunset());
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("sunrise", sdf.format(new Date(sunrise * 1000)));
            hashMap.put("sunset", sdf.format(new Date(sunset * 1000)));
            mJswSunsetAndSunriseListener.onGetTime(hashMap);
        }

        @Override
        public void onRetry() {
            // The retry is a one-shot fetch 7 * 60 * 1000 = 420,000 ms (seven minutes) later. It
            // is scheduled only while the updater is started.
            synchronized (WeatherUpdater.this) {
                if(timer != null) timer.schedule(new updateWeatherTempTask(), 7 * 60 * 1000);
            }
        }
    }

    private class JswSunsetAndSunriseListener implements OnJswSunsetAndSunriseListener {
        @Override
        public void onGetTime(HashMap<String, String> hashMap) {
            // Sun times are forwarded only when the gateway master check passes.
            if(Tools.getInstance().gatewayMasterCheck()) {
                DeviceMaster.gatewayMaster.setSunInfo(hashMap);
            }
        }
    }
    /////////////////////////////Gateway/////////////////////////////////////
    private GatewayTempHumidListener mGatewayTempHumidListener = new GatewayTempHumidListener();

    private class GatewayTempHumidListener implements OnGatewayTempHumidListener {

        @Override
        public void OnTempAndHumid(double temp, double humid) {
            inTemp = temp;
            JswGatewayOtherInfo jswGatewayOtherInfo = DeviceMaster.gatewayMaster.getJswGatewayOtherInfo();
            if(jswGatewayOtherInfo == null) {
                // Reported humidity is offset by 5 for model "GW-R5" and by 10 otherwise,
                // including when no model info is known.
                inHumid = humid + 10;
            }
            else if("GW-R5".equals(jswGatewayOtherInfo.getModel()))
                inHumid = humid + 5;
            else
                inHumid = humid + 10;

            // Clamped to the range 0–99; for example, a "GW-R5" reading of 96 becomes 101 and is
            // stored as 99.
            if(inHumid >= 100.0) inHumid = 99.0;
            if(inHumid <= 0) inHumid = 0.0;
            updateHandler.sendEmptyMessage(0);

        }
    }

    /////////////////////////////////////JSW weather API update & Gateway update//////////////////////////
    double inTemp = 0;
    double outTemp = 0;
    double inHumid = 0;
    double outHumid = 0;
    String condition = "";
    Timer timer = null;
    /**
     * Built with the no-argument constructor, the Handler delivers to the looper of the thread
     * that created this object, so UI callbacks run there instead of on timer or network threads.
     * Codes: 0 for indoor values, 1 for outdoor values, 2 for outdoor cleared.
     */
    Handler updateHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // update inTemp + inHumid
                    if(uiUpdateListener != null) uiUpdateListener.onInWeatherChange(inTemp, inHumid);
                    break;
                case 1:
                    // update outTemp + outHumid
                    if(uiUpdateListener != null) uiUpdateListener.onOutWeatherChange(condition, outTemp, outHumid);
                    break;
                case 2:
                    if(uiUpdateListener != null) uiUpdateListener.onOutWeatherChange(null, 0, 0);
                    break;
            }
        }

    };

    private class updateWeatherTempTask extends TimerTask {
        @Override
        public void run() {
            // The blocking geocode and HTTP call run on a new thread so they do not hold up the
            // timer's single thread, which also runs the gateway polls.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    weatherOpen.getCityAndWeather();
                }
            }).start();
        }
    }

    private class updateGatewayTempTask extends TimerTask {
        @Override
        public void run() {
            JswP2PGateway jswP2PGateway = DeviceMaster.gatewayMaster.getGateway();

            // Without a connected gateway this round is skipped; results arrive in
            // GatewayTempHumidListener.
            if(jswP2PGateway != null)
                jswP2PGateway.getTempAndHumid(mGatewayTempHumidListener);
        }
    }
}
