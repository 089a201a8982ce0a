package valrario.abus.com.valrario;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import valrario.abus.com.valrario.bottom_settings.BottomSettingMainFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;

/** The user's way to the admin settings pages (⚙, admin code, unlock) and to the rows of the page on top. */
public class AdminSettings {
	public final AppTestSupport app;

	public AdminSettings(AppTestSupport app) {
		this.app = app;
	}

	/** Main screen, ⚙, the admin code, unlock: the admin rows. */
	public void unlock() throws Exception {
		app.toMainScreen();
		until(() -> DeviceMaster.gatewayMaster.isGetSubDevice());
		app.click(app.view(R.id.btnBottomSettings));
		until(() -> row(c -> c.getPasswdText().isShown()) != null);
		row(c -> c.getPasswdText().isShown()).getPasswdText().setText(AppTestSupport.ADMIN);
		app.click(row(c -> c.getCusID() == 101));
		until(() -> row(R.string.components) != null);
	}

	/**
	 * Waits as AppTestSupport.waitUntil does, running the view animations to their end as the screen's frames would:
	 * Robolectric draws no frames, so the settings pages' slides (setAnimation, startNow) would never end.
	 */
	public void until(BooleanSupplier done) throws InterruptedException {
		app.waitUntil(() -> {
			endAnimations(app.activity.getWindow().getDecorView());
			app.idle();
			return done.getAsBoolean();
		});
	}

	private static void endAnimations(View v) {
		Animation a = v.getAnimation();
		if (a != null && !a.hasEnded()) {
			a.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 60000, new Transformation());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			endAnimations(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Taps the row with this title on the page on top and waits for the page of this class to come on top. */
	public <T extends Fragment> T open(int title, Class<T> page) throws Exception {
		return open(app.activity.getString(title), page);
	}

	public <T extends Fragment> T open(String title, Class<T> page) throws Exception {
		until(() -> row(title) != null);
		app.click(row(title));
		return top(page);
	}

	/** Waits for the settings page of this class to be on top (a page that leaves slides out for 200 ms first). */
	public <T extends Fragment> T top(Class<T> page) throws Exception {
		until(() -> page.isInstance(topPage()) && topPage().getView() != null);
		return page.cast(topPage());
	}

	/** The settings page on top. */
	public Fragment topPage() {
		List<FrameLayout> pages = pages();
		return pages == null ? null : app.activity.getSupportFragmentManager().findFragmentById(pages.get(pages.size() - 1).getId());
	}

	private List<FrameLayout> pages() {
		for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof BottomSettingMainFragment) {
				return ((BottomSettingMainFragment) f).pageList;
			}
		}
		return null;
	}

	public CusRelativeLayout row(int title) {
		return row(app.activity.getString(title));
	}

	public CusRelativeLayout row(String title) {
		return row(c -> c.getTvTitle().isShown() && title.contentEquals(c.getTvTitle().getText()));
	}

	/** The first shown row of the page on top that matches. */
	public CusRelativeLayout row(Predicate<CusRelativeLayout> p) {
		List<FrameLayout> pages = pages();
		return find(pages == null ? app.activity.getWindow().getDecorView() : pages.get(pages.size() - 1), p);
	}

	private static CusRelativeLayout find(View v, Predicate<CusRelativeLayout> p) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof CusRelativeLayout && p.test((CusRelativeLayout) v)) {
			return (CusRelativeLayout) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CusRelativeLayout c = find(((ViewGroup) v).getChildAt(i), p);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** The first shown view with this id under v. */
	public static View shown(View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = shown(((ViewGroup) v).getChildAt(i), id);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** The page's action-bar "save" (its right text). */
	public void save(Fragment page) {
		app.click(page.getView().findViewById(R.id.tvRight));
	}

	/** The flags (1 arm, 2 part-arm, 4 panic, 8 record, 16 24 h) the last arm-table command gave this device. */
	public int armFlags(int id) {
		byte[] t = app.gateway.lastSent(22);
		for (int o = 0; o + 8 <= t.length; o += 8) {
			if (u32(t, o) == id) {
				return u16(t, o + 4);
			}
		}
		return -1;
	}

	/** Little-endian u16 at o. */
	public static int u16(byte[] b, int o) {
		return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
	}

	public static int u32(byte[] b, int o) {
		return u16(b, o) | u16(b, o + 2) << 16;
	}
}
