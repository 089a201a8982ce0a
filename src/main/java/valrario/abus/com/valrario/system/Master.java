/*
 * Creates one FragmentMaster, one FontMaster and one ModeMaster per activity at construction and
 * returns those same instances on every get, so all callers share one fragment history.
 */
package valrario.abus.com.valrario.system;

import valrario.abus.com.valrario.basic.BasicActivity;

public class Master {

    private BasicActivity activity;
    private FragmentMaster fragmentMaster;
    private FontMaster fontMaster;
    private ModeMaster modeMaster;
    public Master(BasicActivity activity) {
        this.activity = activity;
        init();
    }

    /**
     * FragmentMaster and FontMaster both receive the activity passed to the constructor, while
     * ModeMaster takes none.
     */
    private void init() {
        fragmentMaster = new FragmentMaster(activity);
        fontMaster = new FontMaster(activity);
        modeMaster = new ModeMaster();
    }



    public FragmentMaster getFragmentMaster() {
        return fragmentMaster;
    }

    public FontMaster getFontMaster() {
        return fontMaster;
    }

    public ModeMaster getModeMaster() {
        return modeMaster;
    }
}
