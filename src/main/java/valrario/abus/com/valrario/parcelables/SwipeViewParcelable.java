/*
 * Pairs a serial id with a View. Only the serial id goes through a Parcel, so getView returns null
 * on an instance rebuilt by CREATOR until setView is called again.
 */
package valrario.abus.com.valrario.parcelables;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SwipeViewParcelable implements Parcelable {

    private int serialId;
    private View swipeView;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The View itself cannot be parceled, so it is dropped here.
        parcel.writeInt(serialId);
    }


    public static final Creator<SwipeViewParcelable> CREATOR = new Creator<SwipeViewParcelable>() {
        @Override
        public SwipeViewParcelable createFromParcel(Parcel in) {
            SwipeViewParcelable swipeViewParcelable = new SwipeViewParcelable();
            // Reads the single int written by writeToParcel, setting the field directly instead of
            // through a setter.
            swipeViewParcelable.serialId = in.readInt();
            return swipeViewParcelable;
        }

        @Override
        public SwipeViewParcelable[] newArray(int size) {
            return new SwipeViewParcelable[size];
        }
    };

    public View getView() {
        return swipeView;
    }

    public void setView(View view) {
        this.swipeView = view;
    }
}
