/*
 * Builds a custom action bar by inflating a layout with a title, left and right image buttons and
 * a right-hand text view into this RelativeLayout, which every constructor does through
 * initLayout. Callers then set the title, buttons and right text. Setting the right button or the
 * right text posts a check that shrinks the title when it is wider than half the bar, using the
 * string last given to setTitle. Clicks on either image button reach onClick and are passed to the
 * one listener given to setActionbarButtonClickListener, so that listener is expected to be set
 * before a button is tapped.
 */
package valrario.abus.com.valrario.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.Tools;

public class ActionBarNormal extends RelativeLayout implements View.OnClickListener{
	private IActionbarButtonClickListener iActionbarButtonClickListener;
	private ImageView btnLeft,btnRight;
	private TextView actionBarText;
	/**
	 * Title string kept for the posted shrink step; it stays null until setTitle is first called.
	 */
	private String adjustSizeText;
	
	private RelativeLayout actionbarLayout;
	
	
	public interface IActionbarButtonClickListener{		
		public void onActionbarLeftButtonClick();
		public void onActionbarRightButtonClick();
    }
	
	public ActionBarNormal(Context context) {
		super(context);
		initLayout();
	}
	
	public ActionBarNormal(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		initLayout();
	}
	
	public ActionBarNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	private View addActionBar(){
        // Inflated with attachToRoot false, so the view comes back unattached and initLayout adds
        // it with addView.
        View view =  LayoutTools.getInflater(getContext()).inflate(R.layout.actionbar_normal, this, false);

        actionbarLayout = view.findViewById(R.id.actionbarLayout);
        // Measures with unspecified specs, since a MeasureSpec of 0 means UNSPECIFIED with size 0.
        actionbarLayout.measure(0,0);

        actionBarText = view.findViewById(R.id.actionBarText);
        // Sets the font through the app-wide instance; initActionBar can set it again through a
        // given activity's master.
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(actionBarText, FontMaster.FontType.LATO_REGULAR);

        btnLeft =  view.findViewById(R.id.btnActionbarLeft);
        btnRight =  view.findViewById(R.id.btnActionbarRight);
        tvRight=  view.findViewById(R.id.tvRight);

        return view;
	}
	
	private void initLayout(){
		View actionbarView = addActionBar();

        addView(actionbarView);
	}
	
	public void initActionBar(BasicActivity basicActivity){

        basicActivity.getMaster().getFontMaster().setFont(actionBarText, FontMaster.FontType.LATO_REGULAR);
	}

	private TextView tvRight;

	/**
	 * Returns the shown text view so callers can style it further.
	 */
	public TextView setTextRight(String tvString){
		tvRight.setVisibility(VISIBLE);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(
				tvRight, FontMaster.FontType.LATO_REGULAR);
		tvRight.setText(tvString);

		// Posted so that it runs after layout, when getWidth() is no longer 0. If the bar is 1080
		// px wide, halfWidth is 540, and a 600 px title is shrunk to fit 540. The shrink uses the
		// title last passed to setTitle.
		post(new Runnable() {
			@Override
			public void run() {
				int halfWidth = actionbarLayout.getWidth()/2;
				
				if(halfWidth < actionBarText.getWidth()){
                    Tools.getInstance().adjustTvTextSize(actionBarText,halfWidth, adjustSizeText);
				}
			}
		});

		return tvRight;
	}

	public ImageView getBtnRight(){
		return btnRight;
	}

	public TextView getTvRight(){
		return tvRight;
	}
	
	/**
	 * Only after this call is the left button visible and reporting clicks to onClick.
	 */
	public void setBtnLeft(int resource){
		btnLeft.setImageResource(resource);
		btnLeft.setVisibility(VISIBLE);
		btnLeft.setOnClickListener(this);		
	}
	
	public ImageView getLeftButton(){
		return btnLeft;
	}
	
	public void setBtnRight(int resource){
		btnRight.setImageResource(resource);
		btnRight.setVisibility(VISIBLE);
		btnRight.setOnClickListener(this);
		
		// Same shrink as in setTextRight. For example, on a 720 px bar halfWidth is 360, so a 400
		// px title is shrunk and a 300 px title is left as it is.
		post(new Runnable() {
			@Override
			public void run() {
				int halfWidth = actionbarLayout.getWidth()/2;
				
				if(halfWidth < actionBarText.getWidth()){
                    Tools.getInstance().adjustTvTextSize(actionBarText,halfWidth, adjustSizeText);
				}
			}
		});
	}

	public ImageView getRightButton(){
		return btnRight;
	}
	
	/**
	 * Keeps the title for the shrink runnables; if they run before any setTitle, they pass a null
	 * string.
	 */
	public void setTitle(String title){
		actionBarText.setText(title);

		adjustSizeText = title;
	}
		
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id; clicks from any other view are ignored.
		switch(v.getId()){
		case R.id.btnActionbarLeft:			
			iActionbarButtonClickListener.onActionbarLeftButtonClick();
			break;
		case R.id.btnActionbarRight:			
			iActionbarButtonClickListener.onActionbarRightButtonClick();
			break;
		default:
			break;
		}
	}
	
	public void setActionbarButtonClickListener(IActionbarButtonClickListener mActionbarButtonClickCb){
		this.iActionbarButtonClickListener=mActionbarButtonClickCb;
	}		
	
	/**
	 * Colors the inflated inner layout rather than this outer container.
	 */
	public void setBackgroundColor(int color){
		actionbarLayout.setBackgroundColor(color);
	}
}
