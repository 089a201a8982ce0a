package valrario.abus.com.valrario.events;

/**
 * One entry of an EventBundle's list. EventBundle only holds these; no member is read.
 */
public class EventSubBundle {
}
