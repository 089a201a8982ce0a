package valrario.abus.com.valrario.weather;

/**
 * Current weather from the Yahoo query: temperature (Fahrenheit), humidity, condition text and the
 * weather-font glyph code of the condition.
 */
public class JswWeatherInfo {
    private String temp;
    private String humidity;
    private String condition;
    private byte code;

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }
}
