// Stand-in for the maker's messaging library (PrireDex.PeakPerformance.CSS).
package PrireDex.PeakPerformance.CSS;

public class CSSException extends Exception
{
	public CSSException(String p_message)
	{
		super(p_message);
	}
}
