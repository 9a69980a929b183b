// Stand-in for the maker's database access library (PrireDex.PeakPerformance.DAS2).
package PrireDex.PeakPerformance.DAS2.Util;

public class QueryParameter extends AbstractQueryParameter
{
}
