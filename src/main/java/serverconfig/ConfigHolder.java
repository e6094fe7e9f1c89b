package serverconfig;

/**
 * Constants shared by the gateway classes.
 */
public interface ConfigHolder
{
	/**
	 * The platform's line separator, read once when the interface is first used.
	 */
	String NEW_LINE = System.getProperty("line.separator");
}
