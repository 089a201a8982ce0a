package valrario.abus.com.valrario.system;

/**
 * The app's mode. It starts in NORMAL; LoginFragment switches to ENGINEER (tapping the version
 * text 10 times in 10 s), which lifts the device model check when adding devices and unlocks the
 * custom system name.
 */
public class ModeMaster {

    public enum Mode {
        NORMAL,
        ENGINEER
    }

    private Mode mode = Mode.NORMAL;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isEngineering() {
        return mode == Mode.ENGINEER;
    }
}
