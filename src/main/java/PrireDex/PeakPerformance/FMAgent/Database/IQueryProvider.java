/*
 * Contract for database-specific SQL text: each method returns a statement string for the caller
 * to run. Some statements carry ? placeholders to bind, and some have their arguments spliced into
 * the text.
 */
package PrireDex.PeakPerformance.FMAgent.Database;

public interface IQueryProvider
{
	/**
	 * Matched case-insensitively against the configured query type when an implementation is
	 * chosen.
	 */
	public enum QueryType {
		ORACLE,
		MSSQL,
		CUSTOM
	}
	
	public String getToList(String p_tableId);

	public String getSelectFrameworkActDtts();

	public String getSelectFrameworkListByFids(String p_fids);

	public String getSelectConfig();
	
	public String getSelectConfig(String p_itemType, String p_itemName);
	
	public String getSelectConfigs(String p_itemType, String p_itemName);
	
	public String getFrameworkBustype();

	public String getFrameworkConnectivity();

	public String getFrameworkSubjectBustype(String p_fids);

	public String getFrameworkSubjectBustypeClient(String p_fids); 

	public String getFailoverSupervisor(String p_fids);
	
	public String getDeleteMonitorHst();
	
	public String getDeleteFrameworkHstStatus();
	
	public String getUpdateFrameworkStatusTotal();
	
	public String getInsertFrameworkHSTBySupervisor(); 
}
