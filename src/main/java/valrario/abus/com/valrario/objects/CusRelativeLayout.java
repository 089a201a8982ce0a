/*
 * A RelativeLayout row whose children come from the layout placed inside it; the getters find
 * children by fixed ids such as title, right text, middle text, icons, edit fields and a switch.
 * The set methods make a child visible, fill it and apply the app's Lato regular font through the
 * font master reached from the main activity. findViewById returns null for an id the row's layout
 * lacks, so the set methods need the row to contain the matching view. cusID and tempIsArm are
 * values stored for callers and are not read in this class.
 */
package valrario.abus.com.valrario.objects;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Tools;

public class CusRelativeLayout extends RelativeLayout {

    private int cusID;

    private boolean tempIsArm;

    public CusRelativeLayout(Context context) {
        super(context);
    }

    public CusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCusID() {
        return cusID;
    }

    public void setCusID(int cusID) {
        this.cusID = cusID;
    }

    public ImageView getRightButton(){
        return findViewById(R.id.btnArrow);
    }

    /**
     * Visibility, text and font are set together, and the view is returned so the caller can style
     * it further.
     */
    public TextView setTvRight(String content){
        TextView tv =  findViewById(R.id.tvRight);
        tv.setVisibility(VISIBLE);
        tv.setText(content);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tv, FontMaster.FontType.LATO_REGULAR);
        return tv;
    }

    public TextView getTvRight(){
        return findViewById(R.id.tvRight);
    }

    /**
     * Same steps as setTvRight but for the tvElseRight view.
     */
    public TextView setTvElseRight(String content){
        TextView tv = findViewById(R.id.tvElseRight);
        tv.setVisibility(VISIBLE);
        tv.setText(content);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tv, FontMaster.FontType.LATO_REGULAR);

        return tv;
    }

    public TextView getTvElseRight(){
        return findViewById(R.id.tvElseRight);

    }

    /**
     * Passes change as true, so the posted width check below always runs for this overload.
     */
    public TextView getTvTitle(String content){
        return getTvTitle(content, true);
    }

    /**
     * Null or empty content keeps the text already in the view, but the font is applied either
     * way.
     */
    public TextView getTvTitle(String content, boolean change){
        TextView tv = findViewById(R.id.tvTitle);
        if(!TextUtils.isEmpty(content)){
            tv.setText(content);
        }
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tv, FontMaster.FontType.LATO_REGULAR);
        if(change) {
            // Posted so both widths are measured after layout. Integer maths: with a row 800 px
            // wide and a title 720 px wide, 800*7/8 = 700 < 720, so the text is resized for a
            // target of 720*7/8 = 630 px; a 600 px title is left as is.
            post(() -> {
                int sW = getWidth();
                int tvW = tv.getWidth();
                if (sW * 7 / 8 < tvW) {
                    Tools.getInstance().adjustTvTextSize(tv, tvW * 7 / 8, content);
                }
            });
        }
        return tv;
    }

    public TextView getTvTitle(){
        return findViewById(R.id.tvTitle);

    }

    /**
     * Unlike the getter without arguments, this overload also sets the image and makes the icon
     * visible.
     */
    public ImageView getTitleIcon(int resourceId){
        ImageView imgTitleIcon = findViewById(R.id.imgTitleIcon);
        imgTitleIcon.setImageResource(resourceId);
        imgTitleIcon.setVisibility(VISIBLE);
        return imgTitleIcon;
    }

    public EditText getEditText(){
        return findViewById(R.id.etText);

    }

    public EditText getPasswdText(){
        return findViewById(R.id.etPasswd);
    }

    public ImageView getTitleIcon(){
        return findViewById(R.id.imgTitleIcon);
    }

    /**
     * Unlike the right-hand setters this returns nothing; getTvMiddle gives access to the view
     * afterwards.
     */
    public void setTvMiddle(String content){
        TextView tv =  findViewById(R.id.tvMiddle);
        tv.setVisibility(VISIBLE);
        tv.setText(content);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tv, FontMaster.FontType.LATO_REGULAR);
    }

    public Switch getSwitchRight(){
        return findViewById(R.id.switchRight);
    }

    public TextView getTvMiddle(){
        return findViewById(R.id.tvMiddle);
    }

    public boolean isTempIsArm() {
        return tempIsArm;
    }

    public void setTempIsArm(boolean tempIsArm) {
        this.tempIsArm = tempIsArm;
    }

    public ImageView getIcon(){
        return findViewById(R.id.imgIcon);
    }

    /**
     * Shows the icon, then sets its image; the view is looked up by id for each step.
     */
    public void setImgIcon(int resourceId){
        findViewById(R.id.imgIcon).setVisibility(VISIBLE);
        ((ImageView)findViewById(R.id.imgIcon)).setImageResource(resourceId);
    }
}
