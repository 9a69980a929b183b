// Stand-in for the maker's messaging library (PrireDex.PeakPerformance.CSS).
package PrireDex.PeakPerformance.CSS;

public interface ICSSEvent
{
	void onMessage(CSSMessage p_message);
}
