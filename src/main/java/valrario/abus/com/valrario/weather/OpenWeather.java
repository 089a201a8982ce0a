package valrario.abus.com.valrario.weather;

import java.util.List;

/**
 * Reply of the OpenWeatherMap "current weather" call, read by Gson, plus the place name and the
 * time of retrieval that WeatherOpen adds before caching it. Numbers are kept as strings, as the
 * callers parse them.
 */
public class OpenWeather {
    private String cod;
    private String name;
    private String retrievingTime;
    private Main main;
    private Sys sys;
    private List<Weather> weather;

    public String getCod() {
        return cod;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRetrievingTime() {
        return retrievingTime;
    }

    public void setRetrievingTime(String retrievingTime) {
        this.retrievingTime = retrievingTime;
    }

    public Main getMain() {
        return main;
    }

    public Sys getSys() {
        return sys;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public static class Main {
        private String temp;
        private String humidity;

        public String getTemp() {
            return temp;
        }

        public String getHumidity() {
            return humidity;
        }
    }

    /**
     * Sunrise and sunset in Unix seconds (UTC).
     */
    public static class Sys {
        private String sunrise;
        private String sunset;

        public String getSunrise() {
            return sunrise;
        }

        public String getSunset() {
            return sunset;
        }
    }

    public static class Weather {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}
