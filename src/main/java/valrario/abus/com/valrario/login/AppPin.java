/*
 * Keeps the login PIN and two flags in the private "User_Set" preferences. setPin pads the PIN,
 * encrypts it through AESUtils and Base64-encodes it, and getPin reverses those steps. The flags
 * are stored as "true"/"false" strings, and isFirstApp seeds the defaults on first run.
 */
package valrario.abus.com.valrario.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.syrevio.util.AESUtils;

public class AppPin {


    Context context;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    public AppPin(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("User_Set", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void setPin(String pin) {
        // Pads with € up to the next multiple of 16 characters: the loop bound re-reads the
        // growing length, so "123456" gains ten and a 20-character PIN gains twelve.
        if (pin.length() % 16 != 0) {
            for (int i = 0; i < pin.length() % 16; i++) {
                pin += "€";
            }
        }
        String encode_pin = Base64.encodeToString(AESUtils.encryptAES(pin), Base64.DEFAULT);
        editor.putString(KEY_LOGIN, encode_pin).commit();
    }
    public boolean isAutoLogin(){
        return Boolean.valueOf(sp.getString(KEY_AUTO_LOGIN,"false"));
    }
    public void setAutoLogin(boolean isAutoLogin){
        editor.putString(KEY_AUTO_LOGIN,String.valueOf(isAutoLogin)).commit();
    }


    private final String KEY_LOGIN = "loginPin";
    private final String KEY_FIRST="first";
    private final String KEY_AUTO_LOGIN="auto";
    private final String KEY_REMOTE_MODE="remote";

    public String getPin() {
        String temp = sp.getString(KEY_LOGIN, "");
        temp = AESUtils.decryptAES(Base64.decode(temp, Base64.DEFAULT));
        // Cuts at the first € past index 0, which removes the padding added by setPin.
        if (temp.indexOf("€") > 0) {
            temp = temp.substring(0, temp.indexOf("€"));
        }
        return temp;
    }

    public void setDefaultPWD(){
        setAutoLogin(true);
        setPin("123456");
    }

    public boolean isRemoteMode() {
        return Boolean.valueOf(sp.getString(KEY_REMOTE_MODE, "false"));
    }

    public void  setRemoteMode(boolean isRemoteMode){
        editor.putString(KEY_REMOTE_MODE,String.valueOf(isRemoteMode)).commit();
    }


    /**
     * Returns true once the marker key exists; on the first call it writes the marker, turns
     * auto-login on, stores the PIN "123456" and returns false.
     */
    public boolean isFirstApp(){
        if(sp.contains(KEY_FIRST)){
            return true;
        }else{
            editor.putString(KEY_FIRST,"hello").commit();
            setDefaultPWD();
            return false;
        }
    }

}
