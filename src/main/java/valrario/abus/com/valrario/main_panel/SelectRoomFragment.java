/*
 * Room selection screen that sets only the action bar title and a back arrow; back returns through
 * the activity.
 */
package valrario.abus.com.valrario.main_panel;

import android.view.View;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;

public class SelectRoomFragment extends UnitViewFragment {

    @Override
    protected void initSubLayout(View view) {
        actionBar.setTitle(activity.getResources().getString(R.string.selectRoom));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    }

    /**
     * Builds one untitled section with three fixed room cards, each given the small gray circle as
     * title icon; only the first keeps its checkmark button visible.
     */
    private void setTestData(){

        UnitViewBundle room = getNewUnitView(0, "");
        UnitViewBundle.CardViewBundle living_room = getNewCardView(0, "Living room", room);
        living_room.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        living_room.card.getTitleIcon(R.drawable.circle_gray_small);

        UnitViewBundle.CardViewBundle office = getNewCardView(0, "Office", room);
        office.card.getTitleIcon(R.drawable.circle_gray_small);
        office.card.getRightButton().setVisibility(View.INVISIBLE);

        UnitViewBundle.CardViewBundle kitchen = getNewCardView(0, "Kitchen", room);
        kitchen.card.getTitleIcon(R.drawable.circle_gray_small);
        kitchen.card.getRightButton().setVisibility(View.INVISIBLE);

    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }
}
