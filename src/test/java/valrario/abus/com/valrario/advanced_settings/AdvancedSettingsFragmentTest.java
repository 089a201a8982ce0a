/*
 * Builds the advanced-settings menu through SelectFragment with a Host that records each page
 * instead of showing it. The test clicks every card and checks that the seven pages open in order.
 * The activity is built directly by Robolectric, without AppTestSupport. A card click comes back
 * through Host.subFragmentBundle into select.toNextPage, and Host.nextPage appends the page's
 * class to opened.
 */
package valrario.abus.com.valrario.advanced_settings;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.bottom_settings.SelectFragment;
import valrario.abus.com.valrario.objects.CusRelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsFragmentTest {
    /**
     * Filled by Host.nextPage in click order; compared in full with the expected list at the end.
     */
    private final List<Class<?>> opened = new ArrayList<>();
    /**
     * A field and not a local, because Host.subFragmentBundle calls back into it; it is set before
     * any card is clicked.
     */
    private SelectFragment select;

    @Test
    public void eachCardOfTheMenuOpensItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select = new SelectFragment(new Host());
        // The preferences row "advanced system settings" sends page 4119.
        Bundle toMenu = new Bundle();
        toMenu.putInt("subfragment", 4119);
        // The same page number goes both as the argument and in the bundle under "subfragment".
        SubFragment menu = select.getFragment(4119, toMenu);
        // commitNow adds the menu at once, so getView is not null when the cards are searched.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();

        // The cards come in view-tree order, and the asserted list depends on that order.
        for (CusRelativeLayout card : cards(menu.getView())) {
            card.performClick();
        }
        assertEquals(Arrays.asList(AdvancedNetworkFragment.class, AdvancedSecurityFragment.class,
                AdvancedProtectionFragment.class, AdvancedNotificationsFragment.class,
                AdvancedInevitabilityFragment.class, AdvancedFirmwareUpdateFragment.class,
                AdvancedAbout.class), opened);
    }

    /**
     * The settings page stack: records the page each click opens.
     */
    private class Host implements SelectFragment.ISelectFragmentForBottomSetting, SubFragment.SubFragmentInterface {
        /**
         * Only the class is recorded; the page is never attached or shown.
         */
        public void nextPage(SubFragment fragment) {
            opened.add(fragment.getClass());
        }

        public SubFragment.SubFragmentInterface getSubFragmentInterface() {
            return this;
        }

        /**
         * No-op: no animation is needed to record which page a card opens.
         */
        public void fadeInSubContainer(BasicFragment f, float a, float b, float c, float d) {
        }

        public void fadeOutSubContainer(BasicFragment f, float a, float b, float c, float d) {
        }

        /**
         * Hands the card's bundle back to the SelectFragment, which links a card click to
         * toNextPage.
         */
        public void subFragmentBundle(Bundle bundle) {
            select.toNextPage(bundle);
        }
    }

    private static List<CusRelativeLayout> cards(View v) {
        List<CusRelativeLayout> list = new ArrayList<>();
        if (v instanceof CusRelativeLayout) {
            list.add((CusRelativeLayout) v);
        }
        // The search stops at a CusRelativeLayout, so views inside a card are never searched and
        // each card is listed once.
        for (int i = 0; !(v instanceof CusRelativeLayout) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            list.addAll(cards(((ViewGroup) v).getChildAt(i)));
        }
        return list;
    }
}
