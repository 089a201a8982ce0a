/*
 * Builds settings-style screens out of stacked sections. Subclasses fill initSubLayout by calling
 * the section factories, add cards to each section and wire card clicks to pass a Bundle to the
 * sub-fragment listener. The base layout supplies the main LinearLayout that sections go into by
 * default, and an action bar with a fixed preference title and a close icon on the left. Every
 * section the factories make is recorded in unitViewList, which init creates before any layout
 * exists. btnRight is reassigned by each section factory, so it holds the right button of the most
 * recently made section.
 */
package valrario.abus.com.valrario.basic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

public abstract class UnitViewFragment extends SubFragment implements ActionBarNormal.IActionbarButtonClickListener {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@UnitViewFragment@" + Integer.toHexString(hashCode());
    protected LinearLayout main;
    protected ArrayList<UnitViewBundle> unitViewList;
    protected ActionBarNormal actionBar;
    /**
     * Overwritten by each section factory; earlier sections' buttons are reachable only through
     * their own views.
     */
    ImageView btnRight;


    @Override
    protected void init() {
        mLog.d(TAG, "init()");
        // init runs at attach, before initLayout, so the list is ready when the section factories
        // add to it.
        unitViewList = new ArrayList<>();
    }

    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.basic_main_layout;
    }

    @Override
    protected void initLayout(View v) {
        // main is looked up before initSubLayout runs, so subclasses can add sections to it there.
        main = (LinearLayout) v.findViewById(R.id.main);
        mLog.d(TAG, "initLayout()");
        setActionbar(v);
        initSubLayout(v);

    }

    protected void setActionbar(View v) {
        mLog.d(TAG, "setActionbar()");
        actionBar = (ActionBarNormal) v.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.smartvestsPreference));
        actionBar.setActionbarButtonClickListener(this);
        // Clicks on the left button come back through onActionbarLeftButtonClick.
        actionBar.setBtnLeft(R.drawable.ic_titlebar_close);
    }
    protected abstract void initSubLayout(View view);


    protected UnitViewBundle getNewUnitView(int index, String title){
        return getNewUnitView(index,title,main);
    }

    /**
     * Inflates basic_unit_layout with main as the layout-params parent even when targetLayout is a
     * different view, then appends the section to targetLayout. A null or empty title hides the
     * title view rather than leaving a blank line. Example: getNewUnitView(2, "", box) returns a
     * bundle with index 2 and no visible title, added at the end of box and of unitViewList.
     */
    protected UnitViewBundle getNewUnitView(int index, String title,LinearLayout targetLayout){
        LayoutInflater inflater = LayoutTools.getInflater(activity);
        LinearLayout unit = (LinearLayout) inflater.inflate(R.layout.basic_unit_layout,main,false);
        UnitViewBundle bundle = new UnitViewBundle();
        bundle.index = index;
        bundle.title = title;
        bundle.main = unit;
        TextView tvTitle = (TextView) unit.findViewById(R.id.tvTitle);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);

        if(TextUtils.isEmpty(title)){
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setText(title);
        }
        btnRight = (ImageView) unit.findViewById(R.id.btnRight);

        unitViewList.add(bundle);
        targetLayout.addView(unit);
        return bundle;

    }
    protected void insertCardIndividual(LinearLayout linearLayout){
        LayoutInflater layoutInflater = LayoutTools.getInflater(activity);
        // Passing linearLayout as root attaches basic_individual_layout to it at once. The value
        // returned is linearLayout itself, not the inflated layout.
        LinearLayout card = (LinearLayout) layoutInflater.inflate(R.layout.basic_individual_layout,linearLayout);



    }
    protected UnitViewBundle getUnitViewToExplain(int index, String title){
        return getUnitViewToExplain(index, title, main);
    }
    /**
     * Works like getNewUnitView but inflates basic_unit_layout2 and takes the font master from the
     * host activity's Master.
     */
    protected UnitViewBundle getUnitViewToExplain(int index, String title,LinearLayout linearLayout){
        LayoutInflater inflater = LayoutTools.getInflater(activity);
        LinearLayout unit = (LinearLayout) inflater.inflate(R.layout.basic_unit_layout2,main,false);
        UnitViewBundle unitViewBundle  = new UnitViewBundle();
        unitViewBundle.index = index;
        unitViewBundle.title = title;
        unitViewBundle.main = unit;

        TextView tvTitle = (TextView)unit.findViewById(R.id.tvTitle);
        activity.getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);
        if(TextUtils.isEmpty(title)){
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setText(title);
        }
        btnRight = (ImageView) unit.findViewById(R.id.btnRight);
        unitViewList.add(unitViewBundle);
        linearLayout.addView(unit);


        return unitViewBundle;
    }
    public ImageView getBtnRight(){
        return btnRight;
    }
    /**
     * Gray section background with a white title.
     */
    protected void setUnitLayoutDarkStyle(UnitViewBundle bundle){
        bundle.main.setBackgroundColor(activity.getResources().getColor(R.color.background_gray));
        bundle.getTextTitle().setTextColor(Color.WHITE);

    }
    protected void setCardDarkStyle(UnitViewBundle.CardViewBundle bundle){
        bundle.card.getTvTitle().setTextColor(activity.getResources().getColor(R.color.background_gray));
    }

    /**
     * Inflates a bottom_setting_bar_line row into the section and records it through
     * getNewCardViewBundle, so it goes to the end of bundle.cardViewList. The row is tagged with
     * index through setCusID, and the view returned by getTvTitle(title) gets the regular Lato
     * font before the row is appended to the section.
     */
    protected UnitViewBundle.CardViewBundle getNewCardView(int index, String title, UnitViewBundle bundle){
        LayoutInflater inflater = LayoutTools.getInflater(activity);
        CusRelativeLayout card = (CusRelativeLayout) inflater.inflate(R.layout.bottom_setting_bar_line,bundle.main,false);
        UnitViewBundle.CardViewBundle cardViewBundle = bundle.getNewCardViewBundle();
        cardViewBundle.title = title;
        cardViewBundle.index = index;
        cardViewBundle.card = card;
        cardViewBundle.card.setCusID(index);
        TextView cardTitle = card.getTvTitle(title);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(cardTitle, FontMaster.FontType.LATO_REGULAR);
        bundle.main.addView(card);
        return cardViewBundle;
    }

    /**
     * Each click builds a new Bundle: "subfragment" always holds key, and "name" is added only
     * when name is non-empty. Example: key 3 with name "" sends a bundle holding only
     * subfragment=3. subFragmentListener must be set before the first click.
     */
    protected void setBundleAndClickListener(CusRelativeLayout card, final int key, final String name){
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(name)) {
                    bundle.putString("name",name);
                }
                bundle.putInt("subfragment",key);
                subFragmentListener.subFragmentBundle(bundle);
            }
        });
    }

    @Override
    public void onActionbarLeftButtonClick() {

    }

    @Override
    public void onActionbarRightButtonClick() {

    }
}
