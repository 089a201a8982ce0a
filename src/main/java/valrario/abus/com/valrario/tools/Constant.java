package valrario.abus.com.valrario.tools;

import valrario.abus.com.valrario.R;

/**
 * The rooms a device or system can be placed in. MainActivity fills the names and keys from
 * R.array.roomIconName / roomKeys / mainPanelRoomName; the icons are fixed here. All room arrays
 * are parallel: index i is one room in each of them.
 */
public class Constant {

    /** Display names, in the phone's language. */
    public static String[] roomsName = new String[0];
    /** Language-independent keys, as stored on the gateway and in the system list. */
    public static String[] roomsKey = new String[0];
    public static String[] mainPanelRoomsName = new String[0];

    public static int[] roomsIcon = {
            R.drawable.room_icon_living_room,
            R.drawable.room_icon_office,
            R.drawable.room_icon_kitchen,
            R.drawable.room_icon_bedroom,
            R.drawable.room_icon_bathroom,
            R.drawable.room_icon_kids_room,
            R.drawable.room_icon_dining_room,
            R.drawable.room_icon_hallway,
            R.drawable.room_icon_garage,
            R.drawable.room_icon_garden,
            R.drawable.room_icon_basement,
            R.drawable.room_icon_other,
    };
    public static int[] mainPanelRoomIcon = roomsIcon;

    /**
     * Index of a room given by its name or its key. A location that is neither (empty, or typed
     * by hand) gives 0, the first room, so the result can always index the room arrays.
     */
    public static int getRoomIndex(String room) {
        for (int i = 0; i < roomsName.length; i++) {
            if (roomsName[i].equals(room) || (i < roomsKey.length && roomsKey[i].equals(room))) {
                return i;
            }
        }
        return 0;
    }
}
