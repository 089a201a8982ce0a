/*
 * Drives the Contacts page of the bottom settings through its real views under Robolectric, and
 * checks the contact list after adds, a refused third helper and a swipe delete. Each test begins
 * with toContacts, which ends on a list of two rows. add, swipe and the list readers all act on
 * whatever top() returns, the last FrameLayout in BottomSettingMainFragment's pageList. So every
 * step must wait with admin.until for the expected page or row count before it reads anything.
 * names() reads only the rows the ListView has laid out as children.
 */
package valrario.abus.com.valrario.bottom_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.AdminSettings;
import valrario.abus.com.valrario.AppTestSupport;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.objects.CusRelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class BottomSettingContactsFragmentTest {

	/**
	 * Each test instance gets its own app harness and admin helper built on it, and tearDown
	 * closes the app after every test.
	 */
	private final AppTestSupport app = new AppTestSupport();
	private final AdminSettings admin = new AdminSettings(app);

	public BottomSettingContactsFragmentTest() throws Exception {
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void aContactAddedAsAlarmHelperIsListed() throws Exception {
		toContacts();
		add("Anna", "0301234", true);
		// The list starts with two rows, so the new contact is the third, at index 2.
		admin.until(() -> names().size() == 3);
		assertEquals("Anna", names().get(2));
		View row = list().getChildAt(2);
		// tvRight of the new row carries the selectedHelper text only because add was called with
		// helper true.
		assertEquals(app.activity.getString(R.string.selectedHelper), ((TextView) row.findViewById(R.id.tvRight)).getText());
	}

	@Test
	public void blankNotSavedAtMostFourAndTwoHelpersSwipeDeletes() throws Exception {
		toContacts();
		add(" ", "0301234", false); // a blank name: nothing is saved, the page stays
		// Three pages still stacked means Save did not close the edit page; the left action-bar
		// button then pops it back to the list of two.
		assertEquals(3, pages().size());
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getLeftButton());
		admin.until(() -> names().size() == 2);

		add("Anna", "0301234", true);
		admin.until(() -> names().size() == 3);
		add("Ben", "0305678", true);
		admin.until(() -> names().size() == 4);
		// With four contacts the + button is hidden, which is the limit the test name refers to.
		assertFalse(((ActionBarNormal) top().findViewById(R.id.actionBar)).getRightButton().isShown());

		app.tap(list().getChildAt(0)); // a third helper is refused
		// With Anna and Ben already helpers, opening the first contact and tapping helperClick
		// must raise the no_more_helper message rather than set the mark.
		admin.until(() -> top().findViewById(R.id.helperClick) != null);
		app.click(top().findViewById(R.id.helperClick));
		assertTrue(app.texts().contains(app.activity.getString(R.string.no_more_helper)));
		app.click(app.dialog().findViewById(android.R.id.button1));
		// After the dialog's positive button the helper mark stays hidden, so the contact did not
		// become a helper.
		assertFalse(top().findViewById(R.id.imgMark).isShown());
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getLeftButton());
		admin.until(() -> names().size() == 4);

		swipe(list().getChildAt(3)); // swiped right past a third: confirm deletes Ben
		assertTrue(app.texts().contains(app.activity.getString(R.string.deleteSubDeviceDialog)));
		app.click(app.dialog().findViewById(android.R.id.button2));
		// Confirming with button2 removes the row, four becomes three, and the + button shows
		// again because the list is back under four.
		admin.until(() -> names().size() == 3);
		assertFalse(names().contains("Ben"));
		assertTrue(((ActionBarNormal) top().findViewById(R.id.actionBar)).getRightButton().isShown());
	}

	/**
	 * Opens the bottom settings from the main screen and then its Contacts row; the final wait for
	 * two rows is what the index arithmetic in the tests relies on.
	 */
	private void toContacts() throws Exception {
		app.toMainScreen();
		app.click(app.view(R.id.btnBottomSettings));
		admin.until(() -> top() != null && row(R.string.contacts) != null);
		app.click(row(R.string.contacts));
		admin.until(() -> names().size() == 2);
	}

	/** The + button, the two fields, maybe the helper mark, then Save. */
	private void add(String name, String number, boolean helper) throws Exception {
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getRightButton());
		// The wait for etName makes sure the edit page is on top before its fields are filled,
		// since top() is read again for each field.
		admin.until(() -> top().findViewById(R.id.etName) != null);
		((EditText) top().findViewById(R.id.etName)).setText(name);
		((EditText) top().findViewById(R.id.etNumber)).setText(number);
		if (helper) {
			app.click(top().findViewById(R.id.helperClick));
		}
		// Save is the action bar's right text view, not its right button; add does not wait for
		// the result, so callers wait on names().
		app.click(((ActionBarNormal) top().findViewById(R.id.actionBar)).getTvRight());
	}

	private void swipe(View row) {
		// A down at x=1, a move to half the row width, then an up at the same point: on a row 400
		// wide the finger ends at 200, well past a third of the width.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, row.getWidth() / 2f, 1, 0));
		// idle lets the UI handle the gesture before the test looks for the dialog.
		app.idle();
	}

	private ListView list() {
		return top().findViewById(R.id.listView);
	}

	private List<String> names() {
		List<String> out = new ArrayList<>();
		// list() is read again on each pass, and a missing list gives an empty result instead of
		// an exception, which keeps names() usable inside admin.until.
		for (int i = 0; list() != null && i < list().getChildCount(); i++) {
			out.add(((TextView) list().getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
		}
		return out;
	}

	/** The settings page on top. */
	private View top() {
		List<FrameLayout> pages = pages();
		// Null while no BottomSettingMainFragment is attached; otherwise the last page of pageList
		// is the one shown on top.
		return pages == null ? null : pages.get(pages.size() - 1);
	}

	private List<FrameLayout> pages() {
		for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof BottomSettingMainFragment) {
				return ((BottomSettingMainFragment) f).pageList;
			}
		}
		return null;
	}

	private CusRelativeLayout row(int title) {
		return find(top(), app.activity.getString(title));
	}

	private static CusRelativeLayout find(View v, String title) {
		// Depth-first search for the first CusRelativeLayout whose title equals the string;
		// contentEquals compares with the CharSequence directly, and a view that is not a
		// ViewGroup ends the loop at once.
		if (v instanceof CusRelativeLayout && title.contentEquals(((CusRelativeLayout) v).getTvTitle().getText())) {
			return (CusRelativeLayout) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CusRelativeLayout c = find(((ViewGroup) v).getChildAt(i), title);
			if (c != null) {
				return c;
			}
		}
		return null;
	}
}
