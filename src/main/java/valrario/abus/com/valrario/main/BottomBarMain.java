/*
 * A RelativeLayout that inflates the bottom bar layout and turns taps on its settings, search and
 * export images into calls on two listener interfaces the host supplies. It also shows indoor and
 * outdoor temperature and humidity, plus a weather icon, as weather callbacks arrive. onClick
 * calls the listeners directly, so setiBottomBar and setiBottomBarEvent must both be called before
 * any of the three buttons can be tapped.
 */
package valrario.abus.com.valrario.main;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.weather.OnUpdateWeatherUIListener;

/**
 * This class use on the main Activity, its for the BottomBar
 *
 */

public class BottomBarMain extends RelativeLayout implements View.OnClickListener, OnUpdateWeatherUIListener {

	private MLog mLog = new MLog(true, true);
	private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

	ImageView btnSettings;
	ImageView btnSearch;
	ImageView btnExport;
	IBottomBarSetting iBottomBar;
	LinearLayout eventLayout;

	Typeface weatherFont;
	TextView textCondition;
	TextView textTempIn;
	TextView textTempOut;
	TextView textHumidIn;
	TextView textHumidOut;
	ImageView iconWeather2;
	
	public interface IBottomBarSetting {
		public boolean onBottomBarSettingClick();
	}
	
	public BottomBarMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public BottomBarMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public BottomBarMain(Context context) {
		super(context);
		initLayout();
	}

	private void initLayout() {

		// The layout is inflated with no parent and then added as the only child, so its root's
		// own layout_ attributes are not applied by the inflater.
		View v = LayoutTools.getInflater(getContext()).inflate(R.layout.bottom_bar_normal, null, false);
		addView(v);
		
		// The event area holds the search and export buttons region and starts hidden.
		eventLayout = (LinearLayout) v.findViewById(R.id.eventLayout);
		
		btnSettings = (ImageView) v.findViewById(R.id.btnBottomSettings);
		btnSettings.setOnClickListener(this);
		
		btnSearch = (ImageView) v.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		btnExport = (ImageView) v.findViewById(R.id.btnExport);
		btnExport.setOnClickListener(this);
		
		// Hidden by default; the host shows it through setEventButtonVisible(true).
		setEventButtonVisible(false);

		//	find the View on R.layout.bottom_bar_normal
		weatherFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/weather_icon.ttf");
		// Only the condition text uses the weather icon font loaded from assets just above; the
		// other texts keep their layout font.
		textCondition = (TextView) v.findViewById(R.id.textCondition);
		textCondition.setTypeface(weatherFont);
		textTempIn = (TextView) v.findViewById(R.id.textTempIn);
		textTempOut = (TextView) v.findViewById(R.id.textTempOut);
		textHumidIn = (TextView) v.findViewById(R.id.textHumidIn);
		textHumidOut = (TextView) v.findViewById(R.id.textHumidOut);

		iconWeather2 = (ImageView) v.findViewById(R.id.iconWeather2);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden event area takes no space in the bar.
	 */
	public void setEventButtonVisible(boolean visible) {
		if(visible) {
			eventLayout.setVisibility(View.VISIBLE);
		} else {
			eventLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * set iBottomBar Interface to assign
	 * @param iBottomBar
	 */
	public void setiBottomBar(IBottomBarSetting iBottomBar) {
		
		this.iBottomBar = iBottomBar;
	}

	@Override
	public void onClick(View v) {
		// Settings taps go to iBottomBar and search and export taps to iBottomBarEvent; the
		// boolean returned by onBottomBarSettingClick is ignored.
		switch (v.getId()) {
		case R.id.btnBottomSettings:
			iBottomBar.onBottomBarSettingClick();
			break;
		case R.id.btnSearch:
			iBottomBarEvent.onBottomBarSearchClick();
			break;
		case R.id.btnExport:
			iBottomBarEvent.onBottomBarExportClick();
			break;
		default:
			break;
		}
	}
	
	private IBottomBarEvent iBottomBarEvent;
	public void setiBottomBarEvent(IBottomBarEvent iBottomBarEvent) {
		this.iBottomBarEvent = iBottomBarEvent;
	}
	
	public interface IBottomBarEvent {
		public void onBottomBarSearchClick();
		public void onBottomBarExportClick();
	}

	public ImageView getBtnSearch() {
		return btnSearch;
	}

	public ImageView getBtnExport() {
		return btnExport;
	}

	@Override
	public void onInWeatherChange(double inTemp, double inHumid) {

		mLog.d(this, "In Weather Update " + inTemp);
		// The int cast truncates toward zero, so 23.7 shows as "23 ℃" and -0.6 as "0 ℃"; humidity
		// below is truncated the same way.
		textTempIn.setText((int)inTemp + " \u2103");
		textHumidIn.setText((int)inHumid + " %");
	}

	@Override
	public void onOutWeatherChange(String iconCode, double outTemp, double outHumid) {

		mLog.d(this, "Out Weather Update " + outTemp);
		textTempOut.setText((int)outTemp + " \u2103");
		textHumidOut.setText((int)outHumid + " %");
		// The icon is refreshed on every outdoor update, after the texts are set.
		convertWeatherIcon(iconCode);
	}

	/**
	 * Maps a two-digit code with a d or n suffix to a drawable; for 03, 04, 09, 11 and 13 the day
	 * and night codes share one image. Any other code hides the icon with INVISIBLE, which keeps
	 * its space. The code must not be null, since a switch on a null String throws
	 * NullPointerException.
	 */
	public void convertWeatherIcon(String code) {

		// Made visible first so that a known code shows again after an earlier unknown code hid
		// the icon.
		iconWeather2.setVisibility(View.VISIBLE);

		switch (code) {
		case "01d":
			iconWeather2.setImageResource(R.drawable.ic_weather_01d);
			break;
		case "01n":
			iconWeather2.setImageResource(R.drawable.ic_weather_01n);
			break;
		case "02d":
			iconWeather2.setImageResource(R.drawable.ic_weather_02d);
			break;
		case "02n":
			iconWeather2.setImageResource(R.drawable.ic_weather_02n);
			break;
		case "03d":
		case "03n":
			iconWeather2.setImageResource(R.drawable.ic_weather_03n);
			break;
		case "04d":
		case "04n":
			iconWeather2.setImageResource(R.drawable.ic_weather_04n);
			break;
		case "09d":
		case "09n":
			iconWeather2.setImageResource(R.drawable.ic_weather_09n);
			break;
		case "10d":
			iconWeather2.setImageResource(R.drawable.ic_weather_10d);
			break;
		case "10n":
			iconWeather2.setImageResource(R.drawable.ic_weather_10n);
			break;
		case "11d":
		case "11n":
			iconWeather2.setImageResource(R.drawable.ic_weather_11n);
			break;
		case "13d":
		case "13n":
			iconWeather2.setImageResource(R.drawable.ic_weather_13n);
			break;
		case "50d":
			iconWeather2.setImageResource(R.drawable.ic_weather_50d);
			break;
		case "50n":
			iconWeather2.setImageResource(R.drawable.ic_weather_50n);
			break;
		default:
			iconWeather2.setVisibility(View.INVISIBLE);
			break;
		}
	}

}
