/*
 * Shows the details of one saved system, taken from a Bundle: its id under "key", its name under
 * "name" and a password under "PWD". The user can copy the id, edit the password, choose this
 * system for auto-login, or remove it. Remove deletes the stored system and unregisters it with
 * the server; Save writes the auto-login choice and the password. Both actions call
 * iDetail.refresh and then go back, so setiDetail must be called before the user can tap either.
 */
package valrario.abus.com.valrario.app_configuration;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.fcm.ServerUtilities;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.PasswordInputFilter;

public class SystemDetailFragment extends BasicFragment implements ActionBarNormal.IActionbarButtonClickListener {


    /**
     * This is static; initLayout reloads it from the fragment arguments set by getInstance.
     * Create instances only through getInstance.
     */
    private static Bundle bundle;

    @Override
    public void onActionbarLeftButtonClick() {
        // Back button leaves the screen without saving any change.
        activity.onBackPressed();
    }

    @Override
    public void onActionbarRightButtonClick() {


    }




    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    private TextView tvDid, tvCopy;
    private EditText tvPwd;
    private RelativeLayout layoutRemoveDev;
    private Switch switchRight;


    /**
     * Callback the caller uses to reload its list after a remove or a save.
     */
    private IDetail iDetail;

    public void setiDetail(IDetail iDetail) {
        this.iDetail = iDetail;
    }


    /**
     * Stores the Bundle both in the static field and as the fragment's arguments, so the arguments
     * can restore it when the fragment is recreated.
     */
    public static SystemDetailFragment getInstance(Bundle b) {
        bundle = b;
        SystemDetailFragment fragment = new SystemDetailFragment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_system_details;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initLayout(View view) {

        // Arguments take priority over the static field, which may hold a Bundle passed for a
        // different instance.
        if (getArguments() != null) {
            bundle = getArguments();
        }

        setActionBar();


        tvDid = (TextView) view.findViewById(R.id.t00);

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvDid, FontMaster.FontType.LATO_REGULAR);

        // The id shown here is later read back from this view by the copy and save actions.
        tvDid.setText(bundle.getString("key"));

        tvPwd = (EditText) view.findViewById(R.id.tvRight1);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvPwd, FontMaster.FontType.LATO_REGULAR);

        tvPwd.setText(bundle.getString("PWD"));
        tvPwd.setHint("******");
        // The maximum password length comes from a resource, and PasswordInputFilter applies that
        // limit to the field.
        int max_length = getResources().getInteger(R.integer.cfg_default_gateway_security_code_max_length);
        PasswordInputFilter.putFilter(tvPwd,max_length);

        layoutRemoveDev = (RelativeLayout) view.findViewById(R.id.layoutRemoveDev);
        layoutRemoveDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Removal runs in this order: delete locally, unregister on the server, refresh
                // the caller, then go back.
                String did = bundle.getString("key");
                SystemBundleHandler.getInstance().removeSystem(activity, did);
                String nickname = bundle.getString("name");
                try {
                    // The name is URL-encoded before it is sent; if encoding fails, the raw name
                    // is sent instead.
                    nickname = URLEncoder.encode(nickname,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ServerUtilities.getInstance().unregistMapping(activity, did,nickname);

                iDetail.refresh();

                activity.onBackPressed();
            }
        });


        switchRight = (Switch) view.findViewById(R.id.switchRight);
        SharedPreferences userSetting = activity.getSharedPreferences("User_Set", Context.MODE_PRIVATE);
        userSetting.edit();
        // The switch starts checked only when the stored auto-login id equals this system's id; an
        // empty default never matches a real id.
        String auto_login_system = userSetting.getString("auto_login_system", "");
        if (auto_login_system.equals(bundle.getString("key"))) {
            switchRight.setChecked(true);

        }


        tvCopy = (TextView) view.findViewById(R.id.tvCopy);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Changes the button's look to show that the id has been copied.
                tvCopy.setBackgroundColor(activity.getResources().getColor(R.color.abus_gray));
                tvCopy.setTextColor(Color.WHITE);

                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently shown in tvDid, which is the id from the Bundle, as
                // plain text labelled "did".
                ClipData cdata = ClipData.newPlainText("did", tvDid.getText());
                cm.setPrimaryClip(cdata);
            }
        });


    }

    private void setActionBar() {
        ActionBarNormal actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
        // The fragment itself handles the action bar's left and right callbacks.
        actionBar.setActionbarButtonClickListener(this);
        actionBar.initActionBar(activity);
        actionBar.setTitle(bundle.getString("name") + " " + activity.getResources().getString(R.string.details));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        // The Save text button gets its own click listener, so onActionbarRightButtonClick is not
        // used for saving.
        TextView btnRight = actionBar.setTextRight(activity.getResources().getString(R.string.save));
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences userSetting = activity.getSharedPreferences("User_Set", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userSetting.edit();


                mLog.d(this, " switchRight.isChecked()=" + switchRight.isChecked());
                // auto_login_system holds a single id, so checking here replaces any other
                // system's auto-login. Unchecking removes the key only when it holds this system.
                if (switchRight.isChecked()) {
                    editor.putString("auto_login_system", bundle.getString("key")).commit();

                } else if (userSetting.getString("auto_login_system", "").equals(bundle.getString("key"))) {
                    editor.remove("auto_login_system").commit();
                }


                mLog.d(this, "Add new device  " + tvDid.getText().toString());
                // An empty password field is replaced with a fixed default before it is sent.
                String pwd = tvPwd.getText().toString();
                if (pwd == null || pwd.length() <= 0) {
                    pwd = "123456";
                }

                // The id is read from the displayed text, not from the Bundle, and is the same
                // value.
                DeviceMaster.changePwd(activity, tvDid.getText().toString(), pwd);

                iDetail.refresh();
                activity.onBackPressed();
            }
        });
    }


    /**
     * Implemented by whoever opens this screen and called once after each remove or save.
     */
    public interface IDetail {
        void refresh();
    }


}
