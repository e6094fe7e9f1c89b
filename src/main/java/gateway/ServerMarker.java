package gateway;

/**
 * Marker interface.
 */
public interface ServerMarker
{
	// No methods - marker interface only
}
