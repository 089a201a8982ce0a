/*
 * Dialog for finding a city by name. The search button sends the typed text to the YQLAgent
 * singleton, and results come back through an OnJswQueryCityListener that the dialog registers.
 * Results are copied on the UI thread into cityList and into a list of display strings shown by
 * the ListView, both in the same order, so a tapped row index picks the matching JswCityInfo. That
 * entry is handed to the OnDialogCityInfoListener before the dialog closes. The context must be an
 * Activity, since results are posted with runOnUiThread.
 */
package valrario.abus.com.valrario.weather;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.tools.MLog;

public class QueryCityDialog extends Dialog {
    EditText editQuery;
    Button btnCancel;
    ImageButton btnQuery;
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    List<JswCityInfo> cityList = new ArrayList<>();
    Context context;
    /**
     * Static, so every dialog instance shares it; onCreate clears it so a new dialog starts with
     * an empty list.
     */
    static ArrayList<String> myStringArray = new ArrayList<String>();

    public QueryCityDialog(Context context, OnDialogCityInfoListener listener) {
        super(context);

        mOnDialogCityInfoListener = listener;
        this.context = context;
    }

    public interface OnDialogCityInfoListener {
        public abstract void onSelectCity(JswCityInfo cityInfo);
    }
    private OnDialogCityInfoListener mOnDialogCityInfoListener = null;
    private OnJswQueryCityListener queryListaner = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myStringArray.clear();
        cityList.clear();

        super.onCreate(savedInstanceState);
        // remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set after the no-title request, because window features must be requested before
        // setContentView.
        this.setContentView(R.layout.query_city_dialog);
        editQuery = (EditText)findViewById(R.id.edQuery);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryCityDialog.this.dismiss();
            }
        });
        btnQuery = (ImageButton) findViewById(R.id.imgBtQuery);
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLog.d(TAG, "Query city= '" + editQuery.getText().toString()+ "'");
                // Nothing is returned here; results reach queryListaner's onSearchResult.
                YQLAgent.getInstance().queryCityInfo(editQuery.getText().toString(), "eng");
            }
        });

        ListView lv = (ListView) findViewById(R.id.lvItem);
        lv.setDivider(new ColorDrawable(Color.BLACK));
        lv.setDividerHeight(2);
        lv.setFadingEdgeLength(1);

        // Wraps the static list directly, so refilling myStringArray and notifying the adapter
        // updates the rows; getView forces black text on each row.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, myStringArray) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the row view for the current item
                View view = super.getView(position,convertView,parent);
                ( (TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                return view;
            }
        };


        // The copying is posted to the UI thread, so the adapter's backing list changes only
        // there.
        queryListaner = new OnJswQueryCityListener() {
            @Override
            public void onSearchResult(final List<JswCityInfo> result) {
                mLog.d(TAG, "onSearchResult() ");
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cityList.clear();

                        for (int i = 0; i < result.size(); i++)
                            cityList.add(result.get(i));

                        myStringArray.clear();
                        for (int i = 0; i<result.size(); i++)
                            myStringArray.add(result.get(i).toString());

                        // Tells the list its data set changed, so it redraws from the refilled
                        // list.
                        adapter.notifyDataSetInvalidated();
                    }
                });
            }
        };

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnDialogCityInfoListener !=null ) {
                    // The position indexes cityList directly, which holds because both lists are
                    // filled in the same order and this ListView has no header rows.
                    mOnDialogCityInfoListener.onSelectCity(cityList.get(position));
                }
                QueryCityDialog.this.dismiss();
            }
        });

        lv.setAdapter(adapter);

        // Registered at creation; onStart registers it again, because onStop replaces it.
        YQLAgent.getInstance().setQueryCityListener(queryListaner);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (queryListaner != null) {
            YQLAgent.getInstance().setQueryCityListener(queryListaner);
        }
    }

    @Override
    protected void onStop() {
        // Swaps in a listener that ignores results, so late results do not update this dialog's
        // lists after it stops.
        YQLAgent.getInstance().setQueryCityListener(new OnJswQueryCityListener() {
            @Override
            public void onSearchResult(List<JswCityInfo> result) {
            }
        });
        super.onStop();
    }
}
