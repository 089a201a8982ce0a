package valrario.abus.com.valrario.googleplay.rate;

/**
 * The store the rating prompt opens.
 */
public enum StoreType
{
	GOOGLEPLAY,
	AMAZON
}
