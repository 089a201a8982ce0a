/*
 * Shows the stored systems from SystemBundleHandler as a grid of cards at the end of the
 * add-system flow, reusing the select-system layout. initLayout sets up the action bar, loads the
 * list into sysList and then attaches DeviceAdapter, which reads that list for every count and
 * row. Both the Finish text and the Back key call toMain, which clears the fragment history and
 * opens SelectSystemFragment.
 */
package valrario.abus.com.valrario.app_configuration;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.select_system.SelectSystemFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;

public class AddSystemFinishFragment extends BasicFragment {

    ActionBarNormal actionBar;

    GridView list;

    /**
     * Filled in initLayout before the adapter is attached, because getCount and getView
     * dereference it on every call.
     */
    ArrayList<SystemCardBundle> sysList = null;

    @Override
    protected int getLayout() {
        return R.layout.fragment_select_system;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void initLayout(View view) {
        setActionBar(view);

        list = view.findViewById(R.id.gridView);

        sysList = SystemBundleHandler.getInstance().getSystemLists(activity);

        DeviceAdapter adapter = new DeviceAdapter(activity);
        list.setAdapter(adapter);
    }


    private void setActionBar(View view) {
        actionBar = view.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.valrarioAdded));
        actionBar.setTextRight(activity.getResources().getString(R.string.finish));
        // Colour and alpha are set explicitly so the Finish text shows fully opaque in white.
        actionBar.getTvRight().setTextColor(Color.WHITE);
        actionBar.getTvRight().setAlpha(1);
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });
    }

    private void toMain() {
        // History is cleared before the replacement so the earlier add-system screens are not kept
        // behind SelectSystemFragment.
        MainActivity.getAppInstance().getMaster().getFragmentMaster().clearHistory();

        MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(SelectSystemFragment.getInstance(false), true);
    }

    @Override
    public boolean onBackPressed() {
        toMain();

        return true;
    }


    class DeviceAdapter extends BasicAdapter {
        @Override
        public int getCount() {
            return sysList.size();
        }

        @Override
        public Object getItem(int i) {
            return sysList.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh card is inflated for every position; convertView is not reused.
            convertView = LayoutTools.getInflater(activity).inflate(R.layout.layout_list_system_card, parent, false);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(sysList.get(position).getName());

            TextView tvDid = convertView.findViewById(R.id.tvDid);
            tvDid.setText(sysList.get(position).getDeviceDID());

            // The card's add area is hidden here, so each row only shows the system name and DID.
            convertView.findViewById(R.id.rlAdd).setVisibility(View.GONE);

            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_LIGHT);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvDid, FontMaster.FontType.LATO_REGULAR);

            return convertView;
        }

        public DeviceAdapter(BasicActivity activity) {
            super(activity);
        }
    }
}
