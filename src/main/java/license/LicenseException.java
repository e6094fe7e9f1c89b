package license;

/**
 * A licence refusal: the gateway's licence error text (ER01xx#message).
 */
public class LicenseException extends Exception
{
	public LicenseException(String message)
	{
		super(message);
	}
}
