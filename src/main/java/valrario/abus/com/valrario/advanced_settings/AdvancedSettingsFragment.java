package valrario.abus.com.valrario.advanced_settings;

import android.view.View;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;

/**
 * Menu of the advanced system settings (page 4119). Each card opens one settings page through the
 * sub-fragment listener; the arm, part-arm, disarm and 24h pages are reached through protection.
 */
public class AdvancedSettingsFragment extends UnitViewFragment {

    /**
     * Told when the gateway's mode (normal, maintenance, ...) changes.
     */
    public interface IModeChangeListener {
        void changeMode(GatewayMaster.ModeEnum modeEnum);
    }

    @Override
    protected void initSubLayout(View view) {
        actionBar.setTitle(getString(R.string.advancedSystemSettings));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        UnitViewBundle unit = getNewUnitView(0, "");
        addCard(unit, R.string.Network_Setup, 4120);
        addCard(unit, R.string.security_setup, 4121);
        addCard(unit, R.string.change_protection_level, 4122);
        addCard(unit, R.string.notifications, 4124);
        addCard(unit, R.string.inevitability, 4216);
        addCard(unit, R.string.firmwareUpdate, 4128);
        addCard(unit, R.string.about, 4123);
    }

    private void addCard(UnitViewBundle unit, int titleRes, int page) {
        UnitViewBundle.CardViewBundle card = getNewCardView(0, getString(titleRes), unit);
        setBundleAndClickListener(card.card, page, getString(titleRes));
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
