/*
 * Looks up places, current weather and sunrise/sunset times from web services, each on its own
 * background thread, and hands the results to listeners. A public fetch method starts a worker
 * thread. That thread runs a private lookup and then calls whichever matching listener field is
 * set at that moment. Place and time-zone lookups read one JSON line over HttpURLConnection. The
 * weather lookup fetches XML through getRequest and maps its condition code to a byte with
 * codeToFont. The base URLs come from the system properties valrario.yql.url and
 * valrario.sunrise.url, with built-in defaults.
 */
package valrario.abus.com.valrario.weather;

import android.net.http.AndroidHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import valrario.abus.com.valrario.tools.MLog;

public class YQLAgent {
	private MLog mLog = new MLog(false, false);
	/**
	 * Built from the class's simple name plus this instance's hash in hex. It is passed as the tag
	 * on every log call.
	 */
	private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
	
	private static final String YAHOO_APPID = 
			"YOUR_YAHOO_APP_ID";
	
	/**
	 * Created lazily by getInstance and then kept. Because of this, the listener fields set on it
	 * are shared by every caller.
	 */
	static private YQLAgent mYQLAgent = null;
	
	/**
	 * Each listener is read by the worker thread only when its lookup finishes. So the listener
	 * set at that moment gets the result, and the callback runs on that worker thread, not the
	 * caller's.
	 */
	private OnJswQueryCityListener mOnJswQueryCityListener = null;
	private OnJswWeatherListener mOnJswWeatherListener = null;
	private OnJswSunsetAndSunriseListener mOnJswSunsetAndSunriseListener = null;
	private OnUpdateJswCityByWoeidListener mOnUpdateJswCityByWoeidListener = null;
	private OnUpdateJswSunsetAndSunriseTimeZone mOnUpdateJswSunsetAndSunriseTimeZone = null;
	
	private YQLAgent() {
	}

	/**
	 * Creates the instance on first call and returns that same object on every later call.
	 */
	static public YQLAgent getInstance() {
		if (mYQLAgent == null) {
			mYQLAgent = new YQLAgent();
		}
		return mYQLAgent;
	}
	
	public void setWeatherListener(OnJswWeatherListener listener) {
		mOnJswWeatherListener = listener;
	}
	
	public void setQueryCityListener(OnJswQueryCityListener listener) {
		mOnJswQueryCityListener = listener;
	}	

	public void setSunsetSunriseListener(OnJswSunsetAndSunriseListener listener) {
		mOnJswSunsetAndSunriseListener = listener;
	}	

	public void setOnUpdateJswCityByWoeidListener(OnUpdateJswCityByWoeidListener listener) {
		mOnUpdateJswCityByWoeidListener = listener;
	}	

	public void setOnUpdateJswSunsetAndSunriseTimeZone(OnUpdateJswSunsetAndSunriseTimeZone listener) {
		mOnUpdateJswSunsetAndSunriseTimeZone = listener;
	} 
	
	/**
	 * Returns at once. The listener set through setOnUpdateJswCityByWoeidListener receives either
	 * "city, country" or a fallback string.
	 */
	public void fetchCityByWoeid(String woeid) {
		new ThreadSetCityByWoeid(woeid).start();
	}

	/**
	 * Returns at once. The time-zone listener receives the zone ID, or the woeid itself if the
	 * lookup fails.
	 */
	public void fetchTimeZoneIDByWoeid(String woeid) {
		new ThreadSetTimeZoneIDByWoeid(woeid).start();
	}

	/**
	 * Each call starts its own thread, so overlapping searches report back in the order they
	 * finish, not the order they were made.
	 */
	public void queryCityInfo(String query, String language) {
		new ThreadQueryCity(query, language).start();
	}

	public void getWeatherInfo(String woeid) {
		new ThreadQueryWeather(woeid).start();
	}
	
	/**
	 * Returns at once. No callback happens unless both coordinates are non-zero and the zone ID is
	 * non-null (see ThreadQuerySunsetSunreise.run).
	 */
	public void getSunInfo(double latitude, double longitude, String timeZoneID) {
		new ThreadQuerySunsetSunreise(latitude, longitude, timeZoneID).start();
	} 
	
	class ThreadQueryCity extends Thread {
		String query, lan;
		ThreadQueryCity(String q, String l) {
			query = q;
			lan = l;
		}
		public void run() {
			super.run();
			// doQueryCity never returns null, so the listener always gets a list, which is empty
			// when the lookup failed.
			List<JswCityInfo> list = doQueryCity(query, lan);
			if (mOnJswQueryCityListener != null) {
				mOnJswQueryCityListener.onSearchResult(list);
			}		
		}
	}

	class ThreadQueryWeather extends Thread {
		String woeid;
		ThreadQueryWeather(String w) {
			woeid = w;
		}
		public void run() {
			super.run();
			JswWeatherInfo weatherInfo = doQueryWeather(woeid);
			// The listener is called in both outcomes, with the weather result or with null when
			// doQueryWeather failed.
			if (mOnJswWeatherListener != null && weatherInfo != null) {
				mOnJswWeatherListener.onWeatherInfo(weatherInfo);
			} else if (mOnJswWeatherListener != null) {
				mOnJswWeatherListener.onWeatherInfo(null);
			}
		}
	}
	
	class ThreadQuerySunsetSunreise extends Thread {
		double latitude, longitude;
		String timeZoneID;
		ThreadQuerySunsetSunreise(double lat, double lon, String tID) {
			latitude = lat;
			longitude = lon;
			timeZoneID = tID;
		}
		public void run() { 
			super.run();
			mLog.v(TAG, "latitude= " + latitude + ", longitude= " + longitude + ", timeZoneID= " + timeZoneID);
			// A latitude or longitude of exactly 0 skips the callback altogether. When a callback
			// is made, it can receive null (connection or JSON failure) or an empty map (the
			// results could not be read).
			if (mOnJswSunsetAndSunriseListener != null && latitude != 0 && longitude != 0 && timeZoneID != null) {
				mOnJswSunsetAndSunriseListener.onGetTime(getSunsetAndSunriseTime(latitude, longitude, timeZoneID));
			} 
		}
	}
	
	class ThreadSetCityByWoeid extends Thread {
		String woeid;
		ThreadSetCityByWoeid(String w) {
			woeid = w;
		}
		public void run() {
			super.run();
			// Returns "city, country" on success. On failure it returns the woeid, with "0" turned
			// into an empty string.
			String cityName = doGetCityInfoByWoeid(woeid); 
			if (mOnUpdateJswCityByWoeidListener != null) {
				mOnUpdateJswCityByWoeidListener.onFetchCity(cityName);
			}		
		}
	}
	
	class ThreadSetTimeZoneIDByWoeid extends Thread {
		String woeid;
		ThreadSetTimeZoneIDByWoeid(String w) {
			woeid = w;
		}
		public void run() {
			super.run();
			String timeZoneID = doGetTimeZoneIDByWoeid(woeid); 
			if (mOnUpdateJswSunsetAndSunriseTimeZone != null) {
				mOnUpdateJswSunsetAndSunriseTimeZone.onFetchTimeZoneID(timeZoneID);
			}		
		}
	}	
	
	/**
	 * Searches places whose text starts with the query, since a * is appended inside the quoted
	 * value. It builds one JswCityInfo per match. Any failure yields an empty or partial list,
	 * never null.
	 */
	private List<JswCityInfo> doQueryCity(String query, String lan) {
		String URL = "";
		try {
			URL = System.getProperty("valrario.yql.url", "https://query.yahooapis.com") + "/v1/public/yql?q=" +
					java.net.URLEncoder.encode("select name, placeTypeName.code, country.content, centroid.latitude, centroid.longitude, timezone, woeid from geo.places where text=\"" + query + "*\"", "UTF-8") +
					"&format=json&diagnostics=true&callback=";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Only reached if UTF-8 encoding is unsupported. The caller then gets an empty list.
			return new ArrayList<JswCityInfo>(); //empty list
		}
		
		HttpURLConnection connection = null;
		JSONObject json = null;
		try {
			URL url = new URL(URL);
			mLog.v(TAG, "doQueryCity, URL= " + URL);
			connection = (HttpURLConnection)url.openConnection();
			// The 6000 ms limit covers connecting only.
			connection.setConnectTimeout(6000);
			connection.connect();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	        // Only the first line of the body is read, so the JSON reply must arrive on a single
	        // line.
	        String line = reader.readLine();
	        reader.close();
	        json = new JSONObject(line);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Disconnects in every outcome, including after an exception, because this runs in the
			// finally block.
			if (connection != null) {
				connection.disconnect();
			}
		} 

		List<JswCityInfo> cityList = new ArrayList<JswCityInfo>();

		// json stays null after any network or parse failure, and the method then returns the
		// empty list.
		if (json != null) {
			mLog.v(TAG, "doQueryCity, json= " + json);
			// "place" is a single object for one match and an array for several
			try {
				// If "place" is missing, a JSONException ends parsing. Any value that is neither
				// an object nor an array adds nothing.
				Object o = json.getJSONObject("query").getJSONObject("results").get("place");
				if (o instanceof JSONObject) {
					String country =((JSONObject)o).getString("country");
					String city =((JSONObject)o).getString("name");
					String woeid =((JSONObject)o).getString("woeid");
					mLog.d(TAG, "Country= " + country + ", city= " + city + ", woeid= " + woeid);
					
					JSONObject jObj = (JSONObject)((JSONObject)o).get("centroid");
					double latitude = Double.valueOf(jObj.getString("latitude"));
					double longitude = Double.valueOf(jObj.getString("longitude"));
					mLog.d(TAG, "latitude= " + latitude + ", longitude= " + longitude);
					
					jObj = (JSONObject)((JSONObject)o).get("timezone");
					String timeZoneID = jObj.getString("content");
					mLog.d(TAG, "Timezone ID= " + timeZoneID);
					// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a
					// bad ID gives an offset of 0 rather than an error.
					TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
					mLog.d(TAG, "Timezone timeShift= " + timeZone.getRawOffset());
					mLog.d(TAG, "is IN Daylight Saving= " + timeZone.inDaylightTime(new Date()));
					
					JswCityInfo cityInfo = new JswCityInfo();
					cityInfo.setCountry(country);
					cityInfo.setCity(city);
					cityInfo.setProvince("");
					cityInfo.setWoeid(woeid);
					cityInfo.setLatitude(latitude);
					cityInfo.setLongitude(longitude);
					// getRawOffset is in milliseconds and ignores daylight saving. For example,
					// 3600000 becomes 3600 seconds. DST is stored separately, as 1 or 0, for the
					// moment of the query.
					cityInfo.setTimeZoneShift(timeZone.getRawOffset() / 1000); //Shift in seconds
					cityInfo.setTimeZoneID(timeZoneID);
					cityInfo.setDST((timeZone.inDaylightTime(new Date())) ? 1 : 0);
					cityList.add(cityInfo);  //Add one element		
				} else if (o instanceof JSONArray) {
					JSONArray arr = (JSONArray)o;
					
					// A JSONException on one entry ends the loop, but the entries already added
					// stay in the returned list.
					for (int i = 0; i < arr.length(); i++) {
						String country = arr.getJSONObject(i).getString("country");
						String city = arr.getJSONObject(i).getString("name");
						String woeid = arr.getJSONObject(i).getString("woeid");
						mLog.d(TAG, "Country= " + country + ", city= " + city + ", woeid= " + woeid);

						JSONObject jObj = (JSONObject)(arr.getJSONObject(i)).get("centroid");
						double latitude = Double.valueOf(jObj.getString("latitude"));
						double longitude = Double.valueOf(jObj.getString("longitude"));
						mLog.d(TAG, "latitude= " + latitude + ", longitude= " + longitude);
						
						jObj = (JSONObject)(arr.getJSONObject(i)).get("timezone");
						String timeZoneID = jObj.getString("content");
						mLog.d(TAG, "Timezone ID= " + timeZoneID);
						TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
						mLog.d(TAG, "Timezone timeShift= " + timeZone.getRawOffset());
						mLog.d(TAG, "is IN Daylight Saving= " + timeZone.inDaylightTime(new Date()));
						
						JswCityInfo cityInfo = new JswCityInfo();
						cityInfo.setCountry(country);
						cityInfo.setCity(city);
						cityInfo.setProvince("");
						cityInfo.setWoeid(woeid);
						cityInfo.setLatitude(latitude);
						cityInfo.setLongitude(longitude);
						cityInfo.setTimeZoneShift(timeZone.getRawOffset() / 1000); //Shift in seconds
						cityInfo.setTimeZoneID(timeZoneID);
						cityInfo.setDST((timeZone.inDaylightTime(new Date())) ? 1 : 0);
						cityList.add(cityInfo);  //Add one element	
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return cityList;
	}
	
	/**
	 * Returns current temperature, condition text, humidity and a mapped condition code for one
	 * woeid. It returns null if the request, parsing or any field lookup fails.
	 */
	private JswWeatherInfo doQueryWeather(String woeid) {
		String URL = "";
		// The woeid is inserted unquoted. No format parameter is sent, and the reply is parsed as
		// XML by getRequest.
		String yql_query = "select * from weather.forecast where woeid =" + woeid;
		try {
			URL = System.getProperty("valrario.yql.url", "https://query.yahooapis.com") + "/v1/public/yql?q=" + java.net.URLEncoder.encode(yql_query, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}

		// Holds at most one document, so the loop below runs once or not at all.
		List<Document> xmlList = new ArrayList<Document>();
		URI uri = null;
		try {
			uri = new URI(URL);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		mLog.d(TAG, "doQueryWeather, URL= " + uri);
		Document doc = getRequest(new HttpGet(uri));
		if (doc != null) {
			xmlList.add(doc);
		} else {
			return null;
		}
		// current values come from the yweather:condition and yweather:atmosphere elements
		String temp = "";
		String condition = "";
		String humidity = "";
		int code = 0;
		for (Document d : xmlList) {
			Element root = d.getDocumentElement();
			try {
				// The default DocumentBuilderFactory is not namespace-aware, so tag names are
				// matched with their "yweather:" prefix included.
				temp = findNodeAttribute(root, "yweather:condition", "temp");
				condition = findNodeAttribute(root, "yweather:condition", "text");
				humidity = findNodeAttribute(root, "yweather:atmosphere", "humidity");
				// If the condition element or its code attribute is missing, findNodeAttribute
				// returns "" and parseInt("") throws. The catch then makes the method return null.
				code = Integer.parseInt(findNodeAttribute(root, "yweather:condition", "code"));
			} catch (Exception e){
				return null;
			}
		}
		
		mLog.d(TAG, "Temp= " + temp + ", Humid= " + humidity + ", Condition= " + condition + ", Code= " + code);
		JswWeatherInfo weatherInfo = new JswWeatherInfo();
		weatherInfo.setTemp(temp);
		weatherInfo.setCondition(condition);
		weatherInfo.setHumidity(humidity);
		// Only the mapped byte is stored, not the raw numeric code.
		weatherInfo.setCode(codeToFont(code));
		return weatherInfo;
	}
	
	/**
	 * Runs synchronously on the caller's thread. It returns null if fetching or reading the JSON
	 * fails, and an empty map if the results cannot be read. Otherwise the map holds "sunrise" and
	 * "sunset" as HH:mm:ss in the given zone.
	 */
	public HashMap<String, String> getSunsetAndSunriseTime(Double latitude, Double longitude, String timeZoneID) {
		HashMap<String, String> sunInfo = new HashMap<String, String>();
		String URL = System.getProperty("valrario.sunrise.url", "http://api.sunrise-sunset.org") + "/json?lat=" + 
							latitude + "&lng=" + 
							longitude + "&date=today&formatted=0";
		
		HttpURLConnection connection = null;
		JSONObject json = null;
		try {
			URL url = new URL(URL);
			mLog.d(TAG, "getSunsetAndSunriseTime, URL= " + URL);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(6000);
			connection.connect();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	        String line = reader.readLine();
	        reader.close();
	        json = new JSONObject(line);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Unlike the lookups that fall back quietly, every network or JSON read failure here
			// returns null.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		} 

		if (json != null) {
			mLog.d(TAG, "getSunsetAndSunriseTime, json= " + json.toString());
			// Get Date element from JSON Object
			// sunrise and sunset are timestamps with a UTC offset
			try {
				JSONObject jObj = json.getJSONObject("results");
				String sunrise = jObj.get("sunrise").toString();
				String sunset = jObj.get("sunset").toString();

				// The pattern takes the zone offset from each timestamp, so the parsed Date is an
				// absolute instant regardless of the device's own zone.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
				Date sunriseDate = null;
				Date sunsetDate = null;
				try {
					sunriseDate = format.parse(sunrise);
					sunsetDate = format.parse(sunset);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				// Rendering in the place's zone turns the same instant into local clock time. For
				// example, 05:30:00 UTC shown in a zone one hour ahead, with no DST, becomes
				// 06:30:00.
				df.setTimeZone(TimeZone.getTimeZone(timeZoneID));
				sunInfo.put("sunrise", df.format(sunriseDate));
				sunInfo.put("sunset", df.format(sunsetDate));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sunInfo;	
	}
	
	/**
	 * Returns "city, country" for a woeid. On a connection or JSON read failure it returns the
	 * woeid itself.
	 */
	private String doGetCityInfoByWoeid(String woeid) {
		String URL = "";
		try {
			URL = System.getProperty("valrario.yql.url", "https://query.yahooapis.com") + "/v1/public/yql?q=" + 
					java.net.URLEncoder.encode("select name, country.content, woeid from geo.places where woeid=\"" + woeid + "\"", "UTF-8") +
					"&format=json&diagnostics=true&callback=";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return "";
		}
		
		HttpURLConnection connection = null;
		JSONObject json = null;
		String country = "";
		String city = "";
		
		// This runs after the URL is built, so the request still uses "0". Only the fallback
		// return value becomes an empty string.
		if (woeid.equals("0")) {
			woeid = "";
		}
		
		try {
			URL url = new URL(URL);
			mLog.v(TAG, "doGetCityInfoByWoeid, URL= " + URL);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(6000);
			connection.connect();
				
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		    String line = reader.readLine();
		    reader.close();
		    json = new JSONObject(line);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return woeid;
		} catch (IOException e) {
			e.printStackTrace();
			return woeid;
		} catch (JSONException e) {
			e.printStackTrace();
			return woeid;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		} 

		mLog.v(TAG, "doGetCityInfoByWoeid, json= " + json);
		try {
			// json cannot be null here, because every read failure above has already returned.
			Object o = json.getJSONObject("query").getJSONObject("results").get("place");
			if (o instanceof JSONObject) {
				country =((JSONObject)o).getString("country");
				city =((JSONObject)o).getString("name");
				woeid =((JSONObject)o).getString("woeid");
				mLog.v(TAG, "Country= " + country + ", city= " + city + ", woeid= " + woeid);
				// The woeid variable is reused as the result, so a successful parse returns, for
				// example, "Paris, France".
				woeid = city + ", " + country;
			} else if (o instanceof JSONArray) {
				int index = 0;
				JSONArray arr = (JSONArray)o;
				if (arr.length() > 0) {
					// only the first match is used
					country = arr.getJSONObject(index).getString("country");
					city = arr.getJSONObject(index).getString("name");
					woeid = arr.getJSONObject(index).getString("woeid");
					mLog.v(TAG, "index= " + index + ", Country= " + country + ", city= " + city + ", woeid= " + woeid);
					woeid = city + ", " + country;
				}
			}
		} catch (JSONException e) {
			mLog.w(TAG, "JSONException= " + e.toString());
			e.printStackTrace();
		}

		return woeid;
	}

	/**
	 * Returns the time-zone ID of the place with this woeid. Any failure after the URL is built
	 * returns the woeid unchanged, and callers receive that string as if it were a zone ID.
	 */
	private String doGetTimeZoneIDByWoeid(String woeid) {
		String URL = "";
		try {
			URL = System.getProperty("valrario.yql.url", "https://query.yahooapis.com") + "/v1/public/yql?q=" + 
					java.net.URLEncoder.encode("select name, country.content, woeid, timezone from geo.places where woeid=\"" + woeid + "\"", "UTF-8") +
					"&format=json&diagnostics=true&callback=";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return "";
		}
		
		HttpURLConnection connection = null;
		JSONObject json = null;
		
		try {
			URL url = new URL(URL);
			mLog.d(TAG, "doGetTimeZoneIDByWoeid, URL= " + URL);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(6000);
			connection.connect();
				
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			json = new JSONObject(line);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		} 

		if (json != null) {
			mLog.d(TAG, "doGetTimeZoneIDByWoeid, json= " + json);
			try {
				Object o = json.getJSONObject("query").getJSONObject("results").get("place");
				if (o instanceof JSONObject) {
					JSONObject jObj = (JSONObject)((JSONObject)o).get("timezone");
					String timeZoneID = jObj.getString("content");
					mLog.d(TAG, "Timezone ID= " + timeZoneID);
					// The woeid variable doubles as the result, so it is overwritten only once a
					// zone ID has been read.
					woeid = timeZoneID;
				} else if (o instanceof JSONArray) {
					int index = 0;
					JSONArray arr = (JSONArray)o;

					if (arr.length() > 0) {
						JSONObject jObj = (JSONObject)(arr.getJSONObject(index)).get("timezone");
						String timeZoneID = jObj.getString("content");
						mLog.d(TAG, "Timezone ID= " + timeZoneID);
						woeid = timeZoneID;
					}
				}
			} catch (JSONException e) {
				mLog.w(TAG, "JSONException= " + e.toString());
				e.printStackTrace();
			}
		}
		return woeid;
	}	
	
	/**
	 * Executes the GET with a fresh client and parses the body as an XML DOM. It returns null on
	 * any protocol, I/O or parse error.
	 */
	private Document getRequest(HttpGet httpGet) {
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		Document document = null;

		try {
			httpResponse = client.execute(httpGet);
			httpEntity = httpResponse.getEntity();
			// The charset comes from the response's content type, with UTF-8 used when none is
			// declared.
			String charset = EntityUtils.getContentCharSet(httpEntity);
			if (charset == null) {
				charset = HTTP.UTF_8;
			}
			String contentString = EntityUtils.toString(
					new InputStreamEntity(AndroidHttpClient.getUngzippedContent(httpEntity), -1), charset);
			
			document = DocumentBuilderFactory
					.newInstance()
					.newDocumentBuilder()
					.parse(new InputSource(
							new StringReader(contentString)));			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Shuts down this call's client in every outcome, releasing its connections even after
			// a failure.
			client.getConnectionManager().shutdown();
		}
		
		return document;
	}
	
	/**
	 * Returns the text of the first descendant element with this tag name, or an empty string if
	 * there is none.
	 */
	private String findNodeString(Element element, String node) {
		NodeList nl = element.getElementsByTagName(node);
		if (nl.getLength() > 0) {
			Element e = (Element)nl.item(0);
			return e.getTextContent();
		}
		return "";
	}
	
	/**
	 * Returns the attribute of the first matching descendant. An empty string means either no such
	 * element or no such attribute, because DOM getAttribute returns "" for a missing attribute.
	 */
	private String findNodeAttribute(Element element, String node, String attribute) {
		NodeList nl = element.getElementsByTagName(node);
		if (nl.getLength() > 0) {
			Element e = (Element)nl.item(0);
			return e.getAttribute(attribute);
		}
		return "";
	}
	
	/**
	 * Maps a weather condition code to one byte through a fixed table. Several codes share a
	 * value, for example 3, 4, 37, 38, 39 and 47 all give 0x1e. Any code not listed, including 26,
	 * 44 and 3200, falls to the default 0x13.
	 */
	private byte codeToFont(int code) {
		byte codeFont = (byte)0x13;
		switch(code)
		{
		case 0:	// 0 tornado
			codeFont = 'V';
			break;
		case 1: // 1 tropical storm
			codeFont = (byte)0x0e;
			break;
		case 2: // 2 hurricane
			codeFont = 'V';
			break;
		case 3: // 3 severe thunderstorms
		case 4: // 4 thunderstorms
			codeFont = (byte)0x1e;
			break;
		case 5: // 5 mixed rain and snow
			codeFont = (byte)0x1b;
			break;
		case 6: // 6 mixed rain and sleet
		case 7: // 7 mixed snow and sleet
			codeFont = (byte)0x17;
			break;
		case 9: // 9 drizzle
		case 8: // 8 freezing drizzle
			codeFont = (byte)0x1c;
			break;
		case 10: // 10 freezing rain
			codeFont = (byte)0x15;
			break;
		case 12: // 12 showers
		case 11: // 11 showers
			codeFont = (byte)0x1a;
			break;
		case 13: // 13 snow flurries
			codeFont = (byte)0x1b;
			break;
		case 14: // 14 light snow showers
			codeFont = (byte)0x1d;
			break;
		case 15: // 15 blowing snow
		// Case 16 has no statement of its own and falls through with 15.
		case 16:
			codeFont = (byte)0x1b;
			break;
		case 17: // 17 hail
		case 18: // 18 sleet
			codeFont = (byte)0x15;
			break;
		case 19: // 19 dust
			codeFont = (byte)0x11;
			break;
		case 21: // 21 haze
		case 22: // 22 smoky
		case 20: // 20 foggy
			codeFont = (byte)0x14;
			break;
		case 23: // 23 blustery
			codeFont = (byte)0x11;
			break;
		case 25: // 25 cold
			codeFont = (byte)0x55;
			break;
		case 24: // 24 windy
			codeFont = (byte)0x12;
			break;
		case 27: // 27 mostly cloudy (night)
			codeFont = (byte)0x31;
			break;
		case 28: // 28 mostly cloudy (day)
			codeFont = (byte)0x02;
			break;
		case 29: // 29 partly cloudy (night)
			codeFont = (byte)0x31;
			break;
		case 30: // 30 partly cloudy (day)
			codeFont = (byte)0x02;
			break;
		case 31: // 31 clear (night)
			codeFont = (byte)0x2e;
			break;
		case 32: // 32 sunny
			codeFont = (byte)0x0d;
			break;
		case 33: // 33 fair (night)
			codeFont = (byte)0x2e;
			break;
		case 34: // 34 fair (day)
			codeFont = (byte)0x0c;
			break;
		case 36: // 36 hot
			codeFont = (byte)0x0d;
			break;
		case 35: // 35 mixed rain and hail
			codeFont = (byte)0x15;
			break;
		case 38: // 38 scattered thunderstorms
		case 37: // 37 isolated thunderstorms
		// Case 39 shares the branch of 37 and 38, so code 39 also yields 0x1e.
		case 39:
			codeFont = (byte)0x1e;
			break;
		case 40: // 40 scattered showers
			codeFont = (byte)0x56;
			break;
		case 43: // 43 heavy snow
		case 42: // 42 scattered snow showers
		case 41: // 41 heavy snow
			codeFont = (byte)0x1b;
			break;
		case 47: // 47 isolated thundershowers
			codeFont = (byte)0x1e;
			break;
		case 46: // 46 snow showers
			codeFont = (byte)0x1b;
			break;
		case 45: // 45 thundershowers
			codeFont = (byte)0x16;			
			break;
		case 26: // 26 Cloudy
		case 44: // 44 partly cloudy
		case 3200: // 3200 not available
		default:
			codeFont = (byte)0x13;
			break;
		}
		return codeFont;
	}	

}
