/*
 * Shows a screen of 24 tappable rows, one manual, one what's-new document and one video link for
 * each of eight languages. When the base fragment builds the view, initLayout sets up the action
 * bar, then looks up every row and attaches one shared click listener to all of them. On a tap,
 * that listener switches on the view ID and either passes a PDF file name to Tools.openManual or
 * starts a view intent for a web address. The back button in the action bar returns through the
 * activity's back handling.
 */
package valrario.abus.com.valrario.app_configuration;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class ManualFragment extends SubFragment {

    /**
     * Logger used only by init to record that the fragment was set up.
     */
    private MLog mLog = new MLog(true, true);
    /**
     * Log tag built from the simple class name plus the hex identity hash, for example
     * "ManualFragment@1b2c3d", so separate instances can be told apart in the log.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    /**
     * Created once per fragment and handed to the action bar in setActionBar.
     */
    private ActionBarListener mActionBarListener = new ActionBarListener();

    /**
     * Maps the action bar's two buttons: left goes back, right does nothing because this screen
     * sets no right button.
     */
    private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarLeftButtonClick() {
            // Delegates to the host activity's back handling, which leaves this screen.
            activity.onBackPressed();
        }

        @Override
        public void onActionbarRightButtonClick() {

        }
    }

    /**
     * A single instance serves all 24 rows, so the view ID of the tapped row is the only thing
     * that decides the action.
     */
    private class OnClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Each case must match an ID that initViewFeature registered; an ID with no case falls
            // through the switch and does nothing.
            switch (v.getId()) {
                case R.id.deutschManual:
                    // Only the file name is passed here, and Tools.openManual, with the activity
                    // as context, resolves and shows it.
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_DE.pdf");
                    break;
                case R.id.englishManual:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_EN.pdf");
                    break;
                case R.id.françaisManual:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_FR.pdf");
                    break;
                case R.id.nederlandsManual:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_NL.pdf");
                    break;
                case R.id.danskManual:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_DK.pdf");
                    break;
                case R.id.svenskaManual:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_SE.pdf");
                    break;
                case R.id.italianoManual:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_IT.pdf");
                    break;
                case R.id.españolManual:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_ES.pdf");
                    break;
                // The what's-new cases reuse openManual with a different file name per language.
                case R.id.deutschNeuheiten:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_Neuheiten_DE.pdf");
                    break;
                case R.id.englishNeuheiten:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_Neuheiten_EN.pdf");
                    break;
                case R.id.françaisNeuheiten:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_Neuheiten_FR.pdf");
                    break;
                case R.id.nederlandsNeuheiten:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_Neuheiten_NL.pdf");
                    break;
                case R.id.danskNeuheiten:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_Neuheiten_EN.pdf");
                    break;
                case R.id.svenskaNeuheiten:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_Neuheiten_EN.pdf");
                    break;
                case R.id.italianoNeuheiten:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_Neuheiten_IT.pdf");
                    break;
                case R.id.españolNeuheiten:
                    Tools.getInstance().openManual(activity, "ABUS_Valrario_Manual_Neuheiten_ES.pdf");
                    break;
                // Video rows build an ACTION_VIEW intent, so the system picks an app that can open
                // the address; if no app can handle it, startActivity throws
                // ActivityNotFoundException.
                case R.id.deutschVideoLink:
                    Intent intent_deutschVideoLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLlvpjR5X5sv1ZDkO1Cfnrm5mbsS26j0LP"));
                    startActivity(intent_deutschVideoLink);
                    break;
                case R.id.englishVideoLink:
                    Intent intent_englishVideoLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=Z8fdurOHnoo&list=PLocq4DBIgu_lZuK_ecVr46wAuiKXG7EoW"));
                    startActivity(intent_englishVideoLink);
                    break;
                case R.id.françaisVideoLink:
                    Intent intent_françaisVideoLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLjGeleKcKmztCpv_JH3TMYaPABukyWf5l"));
                    startActivity(intent_françaisVideoLink);
                    break;
                case R.id.nederlandsVideoLink:
                    break;
                case R.id.danskVideoLink:
                    Intent intent_denkVideoLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=JEpjhniyK9s&list=PLocq4DBIgu_mtpgP9L5BgjeToEZEaPPpl"));
                    startActivity(intent_denkVideoLink);
                    break;
                case R.id.svenskaVideoLink:
                    break;
                case R.id.italianoVideoLink:
                    break;
                case R.id.españolVideoLink:
                    break;
            }
        }
    }

    /**
     * Manual rows, one per language; filled by initViewID and used only to attach the listener.
     */
    private RelativeLayout deutschManual;
    private RelativeLayout englishManual;
    private RelativeLayout françaisManual;
    private RelativeLayout nederlandsManual;
    private RelativeLayout danskManual;
    private RelativeLayout svenskaManual;
    private RelativeLayout italianoManual;
    private RelativeLayout españolManual;

    /**
     * What's-new rows, one per language, handled the same way as the manual rows.
     */
    private RelativeLayout deutschNeuheiten;
    private RelativeLayout englishNeuheiten;
    private RelativeLayout françaisNeuheiten;
    private RelativeLayout nederlandsNeuheiten;
    private RelativeLayout danskNeuheiten;
    private RelativeLayout svenskaNeuheiten;
    private RelativeLayout italianoNeuheiten;
    private RelativeLayout españolNeuheiten;

    /**
     * Video rows, one per language; clicks on these go to the intent cases of the switch.
     */
    private RelativeLayout deutschVideoLink;
    private RelativeLayout englishVideoLink;
    private RelativeLayout françaisVideoLink;
    private RelativeLayout nederlandsVideoLink;
    private RelativeLayout danskVideoLink;
    private RelativeLayout svenskaVideoLink;
    private RelativeLayout italianoVideoLink;
    private RelativeLayout españolVideoLink;


    /**
     * Shared by every row; it is declared after the inner class because it is an instance field
     * initialised when the fragment is constructed.
     */
    private OnClickListener mOnClickListener = new OnClickListener();


    @Override
    protected int getLayout() {
        // Layout inflated by the base fragment; it must contain the action bar and all 24 row IDs
        // used below, or the lookups return null.
        return R.layout.fragment_manual_select;
    }

    @Override
    protected void init() {
        // Nothing to prepare before the layout exists, so this only logs.
        mLog.d(TAG, "init()");
    }


    @Override
    protected void initLayout(View view) {
        // The action bar is set up first, then the rows; initViewID must run before
        // initViewFeature because the latter uses the fields it fills.
        setActionBar();

        initViewID(view);
        initViewFeature();
    }

    /**
     * Casts each looked-up view to RelativeLayout, so the layout must declare these IDs as that
     * type or the cast throws.
     */
    private void initViewID(View view) {
        this.deutschManual = (RelativeLayout) view.findViewById(R.id.deutschManual);
        this.englishManual = (RelativeLayout) view.findViewById(R.id.englishManual);
        this.françaisManual = (RelativeLayout) view.findViewById(R.id.françaisManual);
        this.nederlandsManual = (RelativeLayout) view.findViewById(R.id.nederlandsManual);
        this.danskManual = (RelativeLayout) view.findViewById(R.id.danskManual);
        this.svenskaManual = (RelativeLayout) view.findViewById(R.id.svenskaManual);
        this.italianoManual = (RelativeLayout) view.findViewById(R.id.italianoManual);
        this.españolManual = (RelativeLayout) view.findViewById(R.id.españolManual);

        this.deutschNeuheiten = (RelativeLayout) view.findViewById(R.id.deutschNeuheiten);
        this.englishNeuheiten = (RelativeLayout) view.findViewById(R.id.englishNeuheiten);
        this.françaisNeuheiten = (RelativeLayout) view.findViewById(R.id.françaisNeuheiten);
        this.nederlandsNeuheiten = (RelativeLayout) view.findViewById(R.id.nederlandsNeuheiten);
        this.danskNeuheiten = (RelativeLayout) view.findViewById(R.id.danskNeuheiten);
        this.svenskaNeuheiten = (RelativeLayout) view.findViewById(R.id.svenskaNeuheiten);
        this.italianoNeuheiten = (RelativeLayout) view.findViewById(R.id.italianoNeuheiten);
        this.españolNeuheiten = (RelativeLayout) view.findViewById(R.id.españolNeuheiten);

        this.deutschVideoLink = (RelativeLayout) view.findViewById(R.id.deutschVideoLink);
        this.englishVideoLink = (RelativeLayout) view.findViewById(R.id.englishVideoLink);
        this.françaisVideoLink = (RelativeLayout) view.findViewById(R.id.françaisVideoLink);
        this.nederlandsVideoLink = (RelativeLayout) view.findViewById(R.id.nederlandsVideoLink);
        this.danskVideoLink = (RelativeLayout) view.findViewById(R.id.danskVideoLink);
        this.svenskaVideoLink = (RelativeLayout) view.findViewById(R.id.svenskaVideoLink);
        this.italianoVideoLink = (RelativeLayout) view.findViewById(R.id.italianoVideoLink);
        this.españolVideoLink = (RelativeLayout) view.findViewById(R.id.españolVideoLink);
    }

    /**
     * Attaches the same listener to every row; a row missing from the layout would leave its field
     * null and throw here.
     */
    private void initViewFeature() {
        this.deutschManual.setOnClickListener(mOnClickListener);
        this.englishManual.setOnClickListener(mOnClickListener);
        this.françaisManual.setOnClickListener(mOnClickListener);
        this.nederlandsManual.setOnClickListener(mOnClickListener);
        this.danskManual.setOnClickListener(mOnClickListener);
        this.svenskaManual.setOnClickListener(mOnClickListener);
        this.italianoManual.setOnClickListener(mOnClickListener);
        this.españolManual.setOnClickListener(mOnClickListener);

        this.deutschNeuheiten.setOnClickListener(mOnClickListener);
        this.englishNeuheiten.setOnClickListener(mOnClickListener);
        this.françaisNeuheiten.setOnClickListener(mOnClickListener);
        this.nederlandsNeuheiten.setOnClickListener(mOnClickListener);
        this.danskNeuheiten.setOnClickListener(mOnClickListener);
        this.svenskaNeuheiten.setOnClickListener(mOnClickListener);
        this.italianoNeuheiten.setOnClickListener(mOnClickListener);
        this.españolNeuheiten.setOnClickListener(mOnClickListener);

        this.deutschVideoLink.setOnClickListener(mOnClickListener);
        this.englishVideoLink.setOnClickListener(mOnClickListener);
        this.françaisVideoLink.setOnClickListener(mOnClickListener);
        this.nederlandsVideoLink.setOnClickListener(mOnClickListener);
        this.danskVideoLink.setOnClickListener(mOnClickListener);
        this.svenskaVideoLink.setOnClickListener(mOnClickListener);
        this.italianoVideoLink.setOnClickListener(mOnClickListener);
        this.españolVideoLink.setOnClickListener(mOnClickListener);
    }


    /**
     * Reads from the inherited view field instead of a parameter, so it relies on the base
     * fragment having set that field before initLayout runs.
     */
    private void setActionBar() {
        ActionBarNormal actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        actionBar.setActionbarButtonClickListener(mActionBarListener);
        // The title and left icon are applied only after initActionBar has been given the
        // activity.
        actionBar.initActionBar(activity);
        actionBar.setTitle(activity.getResources()
                .getString(R.string.readValrarioManual));
        // The back icon on the left pairs with onActionbarLeftButtonClick, which performs the back
        // action.
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    }


}
