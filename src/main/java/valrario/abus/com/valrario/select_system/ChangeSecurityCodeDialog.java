/*
 * Dialog that asks for a new security code twice and hands it to a listener once it passes local
 * checks. Both fields get the same input filter, built from a format string and a maximum length
 * read from resources. The save button trims both entries and stops at the first failed check with
 * a toast: either entry shorter than six characters, the two entries differing, or the code equal
 * to one fixed rejected value. Only when all checks pass, and a listener is set, is onChange
 * called.
 */
package valrario.abus.com.valrario.select_system;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.tools.PasswordInputFilter;

public class ChangeSecurityCodeDialog extends Dialog implements View.OnClickListener {
    public interface OnChangeCodeListener {
        public boolean onChange(String newCode, String confirmCode);
    }

    EditText editNewCode, editConfirmCode;
    Button btnSave;
    Context context;
    OnChangeCodeListener listener;

    public ChangeSecurityCodeDialog(Context context, OnChangeCodeListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_security_code_dialog);
        String format = context.getString(R.string.cfg_default_camera_security_code_format);
        int max = context.getResources().getInteger(R.integer.cfg_default_gateway_security_code_max_length);
        editNewCode = (EditText) findViewById(R.id.newCode);
        PasswordInputFilter.putFilter(editNewCode, format, max);
        editConfirmCode = (EditText) findViewById(R.id.confirmCode);
        PasswordInputFilter.putFilter(editConfirmCode, format, max);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newCodeStr = editNewCode.getText().toString().trim();
                String confirmStr = editConfirmCode.getText().toString().trim();
                // Length is measured after trimming, so leading or trailing spaces do not count
                // toward the six-character minimum.
                if (newCodeStr.length() < 6 || confirmStr.length() < 6) {
                    Toast.makeText(context, context.getResources().getString(R.string.min_security_code), Toast.LENGTH_SHORT).show();
                } else if (!newCodeStr.equals(confirmStr)) {
                    Toast.makeText(context, context.getResources().getString(R.string.security_must_be_the_same), Toast.LENGTH_SHORT).show();
                } else if (newCodeStr.equals("123456")) {
                    Toast.makeText(context, context.getResources().getString(R.string.security_invalid), Toast.LENGTH_SHORT).show();
                } else if (listener != null) {
                    // Both strings are equal at this point; the boolean that onChange returns is
                    // not read here.
                    listener.onChange(newCodeStr, confirmStr);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }


}
