/*
 * Plain data holder for a weather result: a location with city, country and timezone id, and a
 * current observation holding a condition with a temperature and an atmosphere with a humidity.
 * String getters return an empty string in place of null, so callers can show them directly.
 * Getters of nested objects have no such default and return null for any part that was never set.
 */
package valrario.abus.com.valrario.weather;

public class Forecastrss {
    private Location location;
    private Current current_observation;

    /**
     * Non-static inner class, so each instance needs an enclosing Forecastrss.
     */
    class Location {
        private String city;
        private String country;
        private String timezone_id;

        public String getCity() {
            return (city == null) ? "" : city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return (country == null) ? "" : country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getTimezone_id() {
            return (timezone_id == null) ? "" : timezone_id;
        }

        public void setTimezone_id(String timezone_id) {
            this.timezone_id = timezone_id;
        }
    }


    /**
     * Condition and Atmosphere are nested inner classes of Current, so creating one needs a
     * Current instance.
     */
    class Current {
        private Condition condition;
        private Atmosphere atmosphere;

        public Atmosphere getAtmosphere() {
            return atmosphere;
        }

        public void setAtmosphere(Atmosphere atmosphere) {
            this.atmosphere = atmosphere;
        }

        public Condition getCondition() {
            return condition;
        }

        public void setCondition(Condition condition) {
            this.condition = condition;
        }

        class Condition{
            private String temperature;

            public String getTemperature() {
                return (temperature == null) ? "" : temperature;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }
        }

        class Atmosphere {

            private String humidity;

            public String getHumidity() {
                return (humidity == null) ? "" : humidity;
            }

            public void setHumidity(String humidity) {
                this.humidity = humidity;
            }
        }
    }

    /**
     * Returns null when no location was set, unlike the string getters.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns null when no observation was set; callers must check before reading the condition or
     * atmosphere.
     */
    public Current getCurrent_observation() {
        return current_observation;
    }

    public void setCurrent_observation(Current current_observation) {
        this.current_observation = current_observation;
    }
}
