/*
 * Adds nothing to AddComponentBasicFragment, so modelEnum keeps whatever value the base class
 * gives it.
 */
package valrario.abus.com.valrario.add_component;

public class AddComponentPowerSwitchFragment extends AddComponentBasicFragment{

}
