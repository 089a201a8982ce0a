/*
 * Shows the app's version name on the intro screen: initLayout finds the text view, reads this
 * package's info from the PackageManager, then writes "Version " plus its versionName to the view
 * and to the log.
 */
package valrario.abus.com.valrario.intro;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.tools.MLog;

public class IntroFragment extends BasicFragment {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    TextView textVersion;

    @Override
    protected void initLayout(View v) {

        textVersion = v.findViewById(R.id.t2);
        PackageInfo pInfo = null;
        try {
            // Flags 0 asks only for the basic package record, which is enough to read versionName.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            textVersion.setText("Version " + pInfo.versionName);
            mLog.d(this, "SetVersion=Version "+pInfo.versionName);
        }
    }

    @Override
    protected void init() {

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_intro;
    }
}
