/*
 * Walks the admin path from the main screen to the component list, adds a magnetic contact named
 * Front door and waits until the list shows it. Rows are found by a recursive search for
 * CusRelativeLayout views that match a predicate, mostly their title text. The test waits for the
 * list fragment's static reference to be set before it reads that fragment's view.
 */
package valrario.abus.com.valrario.add_component;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.manage_components.BottomSettingManageComponentsFragment;
import valrario.abus.com.valrario.objects.CusRelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class AddComponentBasicFragmentTest {

    private final AppTestSupport app = new AppTestSupport();

    public AddComponentBasicFragmentTest() throws Exception {
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void magneticContactAddedInTheSettingsIsPairedAndListed() throws Exception {
        app.toMainScreen();
        View root = app.activity.getWindow().getDecorView();
        // Settings are opened only after the gateway master reports its sub-device list fetched.
        app.waitUntil(() -> DeviceMaster.gatewayMaster.isGetSubDevice());
        // settings, admin code, unlock, components
        app.click(app.view(R.id.btnBottomSettings));
        // The admin code goes into the first row whose password field is visible.
        find(root, c -> c.getPasswdText().isShown()).getPasswdText().setText(AppTestSupport.ADMIN);
        app.click(find(root, c -> c.getCusID() == 101));
        app.waitUntil(() -> find(root, titled(R.string.components)) != null);
        app.click(find(root, titled(R.string.components)));
        app.waitUntil(() -> BottomSettingManageComponentsFragment.fragment != null);

        // "+", the magnetic contact, its name, pair
        app.click(BottomSettingManageComponentsFragment.fragment.getView().findViewById(R.id.btnActionbarRight));
        app.click(find(AddComponentFragment.fragment.getView(), titled(R.string.magnetic_contact)));
        View page = page().getView();
        // The first row of the add page takes the name.
        find(page, c -> true).getEditText().setText("Front door");
        app.click(page.findViewById(R.id.tvRight));

        // the add page went back to the component list, which the gateway's list now fills
        app.waitUntil(() -> find(BottomSettingManageComponentsFragment.fragment.getView(),
                c -> "Front door".contentEquals(c.getTvTitle().getText())) != null);
    }

    /**
     * Searches only the activity's top-level fragments, and returns null when the magnetic contact
     * page is not among them.
     */
    private Fragment page() {
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddComponentMagFragment) return f;
        }
        return null;
    }

    private Predicate<CusRelativeLayout> titled(int text) {
        // The resolved string is compared by content with the title's CharSequence, so a styled
        // title still matches.
        return c -> app.activity.getString(text).contentEquals(c.getTvTitle().getText());
    }

    /**
     * Depth-first with the parent before its children, so the outermost match wins; visibility is
     * not checked, so a hidden row can match.
     */
    private static CusRelativeLayout find(View v, Predicate<CusRelativeLayout> p) {
        if (v instanceof CusRelativeLayout && p.test((CusRelativeLayout) v)) {
            return (CusRelativeLayout) v;
        }
        // The loop condition tests the type again, so a plain View ends the loop at once and is
        // returned as unmatched.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CusRelativeLayout c = find(((ViewGroup) v).getChildAt(i), p);
            if (c != null) return c;
        }
        return null;
    }
}
