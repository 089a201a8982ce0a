/*
 * Holder for one titled section of a list screen: its inflated LinearLayout plus the cards added
 * under it, each card with its own index, title, row view and sub-device.
 */
package valrario.abus.com.valrario.basic;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.objects.CusRelativeLayout;

public class UnitViewBundle {
    public int index;
    public String title;
    public LinearLayout main;
    public ArrayList<CardViewBundle> cardViewList = new ArrayList<>();

    /**
     * Appends a new card and returns it, so cardViewList keeps the order in which cards were
     * created.
     */
    public CardViewBundle getNewCardViewBundle(){
        cardViewList.add(new CardViewBundle());
        return cardViewList.get(cardViewList.size()-1);
    }

    public TextView getTextTitle(){
        // Requires main to be set, and looks the title view up by id on each call.
        return (TextView) main.findViewById(R.id.tvTitle);
    }

    public class CardViewBundle {
        public int index;
        public String title;
        public CusRelativeLayout card;
        public IJswSubDevice subDevice;
    }



}
