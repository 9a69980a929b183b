/*
 * Holds the settings for one named log: directory, rotation mode, size limit, message length,
 * level, maintenance days, start mode and exclusive flag, each starting at a default. parse reads
 * these as attributes of an XML node and sends each raw string through a matching trans method,
 * which maps it to a value or falls back to a default. The package-level setters apply the same
 * kinds of checks to typed or string input. The level field is static, so every LogConfig shares
 * one level and the last parse or setMode on any instance wins. A separate synchronized map holds
 * free-form key/value pairs.
 */
package PrireDex.PeakPerformance.FMAgent.Config;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Node;

public class LogConfig
{
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes, used whenever a size is zero, out of range or
	 * unparseable.
	 */
	public static final long FILE_DEFAULT_SIZE = 10 * 1024 * 1024;
	public static final int MESSAGE_DEFAULT_SIZE = 1024;
	public static final short STARTMODE_DEFAULT = 1;
	public static final short LOG_MODE_DEFAULT = 10;
	public static final short FILEMODE_DEFAULT = 2;
	public static final int MAINTENANCE_DEFAULT = -1;
	
	/**
	 * Rotation codes stored in fileMode; setFileMode(short) accepts exactly these two values.
	 */
	private static final short HOURLY = 2;
	private static final short DAILY = 1;
	
    private HashMap configHash = new HashMap();
    private final String name;
    
    protected String customConfig = "";
    /**
     * A "/" separator means a Unix-style file system, so the default directory takes that
     * platform's path form.
     */
    protected String logDirectory = (File.separator.equals("/"))?"/LogDir":"C:\\LogDir";
    protected short fileMode = FILEMODE_DEFAULT;
	protected long fileSize = FILE_DEFAULT_SIZE;
    protected int messageLength = MESSAGE_DEFAULT_SIZE;
    /**
     * Static, unlike the other settings: transMode and setMode on any instance change the level
     * every LogConfig reports.
     */
    public static short mode = LOG_MODE_DEFAULT; 
    protected int maintenanceDay = MAINTENANCE_DEFAULT;
    protected short startMode = STARTMODE_DEFAULT;
    protected boolean isExeclusiveMode = true;
    
	private XmlReader xmlReader = new XmlReader();
	
	public LogConfig(String p_name)
    {
		name = p_name;
    }
	
	/**
	 * Expands a trailing K or M (either case) into a plain byte count, e.g. "10M" gives "10485760"
	 * and "512k" gives "524288". Text without such a suffix comes back unchanged, null yields "0",
	 * and a suffixed value whose number fails to parse, as "xM", also yields "0", which callers
	 * treat as "use the default".
	 */
	private String splitData(String p_sourceData)
	{
		String l_data = "";
		long tmpLongData = 0;
		String data = null;
		
        if((p_sourceData != null) &&
        	(p_sourceData != ""))
        {
			//M=Mega (Byte)        
			data = p_sourceData.substring(p_sourceData.length() - 1).toUpperCase();

       		if(data.equals("M"))
       		{
				try{	      				
					data = p_sourceData.substring(0, p_sourceData.length() - 1);
					tmpLongData = Long.parseLong(data) * 1024 * 1024;
					l_data = String.valueOf(tmpLongData);
				}catch(Exception e){
					l_data = "0";
				}           		
            }
            //KB
            else if(data.equals("K"))
			{
				try{
	      				data = p_sourceData.substring(0, p_sourceData.length() - 1);
	       				tmpLongData = Long.parseLong(data) * 1024;
	       				l_data = String.valueOf(tmpLongData);
	       			    }catch(Exception e){
	       				l_data = "0";
	       			}
	       	}            	
           	else
            {
       			l_data = p_sourceData;
			}
        }
        else
        {
            l_data = "0";
        }
		
		return l_data;
	}
	
	/**
	 * Any non-null string is taken as the directory with no emptiness check; null leaves the
	 * current value in place rather than resetting it.
	 */
	private void transLogDir(String p_tmpData)
	{
		try
		{	
			//for trans NULL checking:
			if(p_tmpData != null)
				logDirectory = p_tmpData;
		}
		catch(Exception e)
		{
			logDirectory = (File.separator.equals("/"))?"/LogDir":"C:\\LogDir";
		}
	}
	
	/**
	 * HOURLY or DAILY, ignoring case, map to the rotation codes and any other text falls back to
	 * HOURLY; null leaves fileMode unchanged.
	 */
	private void transFileMode(String p_tmpData)
	{
		try
		{	
			//for trans NULL checking:
			if(p_tmpData != null)
			{
	      			if(p_tmpData.equalsIgnoreCase("HOURLY"))
	        	         fileMode = HOURLY;
	      				else if(p_tmpData.equalsIgnoreCase("DAILY"))
	        	         fileMode = DAILY;
	      				else
	        	         fileMode = HOURLY;
			}
		}
		catch(Exception e)
		{
			fileMode = HOURLY;
		}
	}
		
	/**
	 * After splitData expansion, accepts 1 up to 512 MiB (536870912) or exactly -1. Example:
	 * "600M" becomes 629145600, above the cap, so the 10 MiB default is stored; "-1" passes
	 * through splitData untouched, since its last character is no suffix, and is kept as -1. Null,
	 * zero and non-numeric text also give the default.
	 */
	private void transFileSize(String p_tmpData)
	{	
		String l_data = "";
		
		try
		{	
			//for trans NULL checking:
			if(p_tmpData != null)
				{
			     	l_data = splitData(p_tmpData);

			     	if(l_data.equals("0"))
	            {
	         			fileSize = FILE_DEFAULT_SIZE;
	            }
	            else
	            {
					long l_size = Long.parseLong(l_data);
					if(l_size > 0 && l_size <= 512 * 1024 * 1024)
					{
						fileSize = Long.parseLong(l_data);
					}
					else if(l_size == -1)
					{
						fileSize = -1;
					}
					else
					{
						fileSize = FILE_DEFAULT_SIZE;
					}
				}
			}
			else
			{
	          		fileSize = FILE_DEFAULT_SIZE;
			}			
		}
		catch(Exception e)
		{
	    		fileSize = FILE_DEFAULT_SIZE;
		} 
	}


	/**
	 * Same scheme as transFileSize with a range of 1 to 100 * 1024 = 102400 and no -1 case: "2K"
	 * gives 2048, while "200K" (204800) falls back to 1024.
	 */
	private void transMsgLength(String p_tmpData)
	{	
		String l_data = "";
		
		try
		{	
			//for trans NULL checking:
			if(p_tmpData != null)
			{
	     		l_data = splitData(p_tmpData);

	     		if(l_data.equals("0")) 
	            {
		        	messageLength = MESSAGE_DEFAULT_SIZE;
	            }
	            else
	            {
					if( Integer.parseInt(l_data) > 0
						&&  Integer.parseInt(l_data) <= 100 * 1024)
					{
						messageLength = Integer.parseInt(l_data);
					}
					else
					{
						messageLength = MESSAGE_DEFAULT_SIZE;
					}
				}
			}
			else
			{
				messageLength = MESSAGE_DEFAULT_SIZE;
			}	
		}
		catch(Exception e)
		{
			messageLength = MESSAGE_DEFAULT_SIZE;				    						
		} 
	}	
	
	/**
	 * RUN, DEBUG, DEVELOP and TRACE, ignoring case, map to 10, 20, 30 and 40; unknown text gives
	 * 10 and null leaves the shared level as it was.
	 */
	private void transMode(String p_tmpData)
	{
		try
		{ 
			//for trans NULL checking:
			if(p_tmpData != null)
			{
		 		if(p_tmpData.equalsIgnoreCase("RUN"))
		 		{
		 			mode = 10;
		 		}
		 		else if(p_tmpData.equalsIgnoreCase("DEBUG"))
		 		{
		 			mode = 20;
		 		}
		 		else if(p_tmpData.equalsIgnoreCase("DEVELOP"))
		 		{
		 			mode = 30;
		 		}
		 		else if(p_tmpData.equalsIgnoreCase("TRACE"))
		 		{
		 			mode = 40;
				}
				else
				{
		          		mode = 10;
				}
			}
		}
		catch(Exception e)
		{
			mode = 10;	
			
		}		 	 			  
	}
	
	/**
	 * NEW gives 1 and APPEND gives 2, ignoring case; null or any other text resets to 1.
	 */
	private void transStartMode(String p_tmpData)
	{
		try
		{	
			//for trans NULL checking:
			if(p_tmpData != null)
			{ 
	    		if(p_tmpData.equalsIgnoreCase("NEW"))
	    		{
	    			startMode = 1;
	    		}
	    		else if(p_tmpData.equalsIgnoreCase("APPEND"))
	    		{
	    			startMode = 2;
	    		}
				else
				{
	          		startMode = STARTMODE_DEFAULT;
				}
				}
			else
			{
				startMode = STARTMODE_DEFAULT;
			}			  
		}
		catch(Exception e)
		{
			startMode = STARTMODE_DEFAULT;	
		}		 			  
	}
	
	/**
	 * Only the word NO, in any case, turns exclusive mode off; every other value, null included,
	 * turns it on.
	 */
	private void transExeclusiveMode(String p_tmpData)
	{
		try
		{	
			//for trans NULL checking:
			if(p_tmpData != null)
			{
	    		if(p_tmpData.equalsIgnoreCase("NO"))
	    		{
	    			isExeclusiveMode = false;
	    		}
				else
				{
	        			isExeclusiveMode = true;
				}
			} 
			else
			{
				isExeclusiveMode = true;
			}			  
		}
		catch(Exception e)
		{
			isExeclusiveMode = true;	
		}		 			  
	}
	
	/**
	 * Unlike size and length there is no range check, so "7" keeps 7 and "-5" keeps -5, and a
	 * suffix still expands ("1K" gives 1024). Zero, null and unparseable text give -1.
	 */
	private void transMaintenanceDay(String p_tmpData)
	{
		String l_data = "";

		try
		{	
			//for trans NULL checking:
			if(p_tmpData != null)
				{
			     	l_data = splitData(p_tmpData);

			     	if(l_data.equals("0")) 
	            {
		        	 			maintenanceDay = MAINTENANCE_DEFAULT;
	            }
	            else
	            {
								maintenanceDay = Integer.parseInt(l_data);
							}
			}
			else
				{
					maintenanceDay = MAINTENANCE_DEFAULT;				
			}	
		}
		catch(Exception e){
				maintenanceDay = MAINTENANCE_DEFAULT;				    						
		}
	}
	
	/**
	 * Each of the eight attribute reads sits in its own try block, so one failure does not stop
	 * the rest; a null node changes nothing. Settings whose trans method ignores null keep their
	 * previous values when an attribute read yields null.
	 */
	public void parse(Node p_xmlNode)
    {
    	String l_tmpData = null;
    	if(p_xmlNode != null){
			try{
				l_tmpData = xmlReader.getAttribute(p_xmlNode,"logDirectory");
				transLogDir(l_tmpData);
			}
			catch(Exception e){
			
			}
			try{
				l_tmpData = xmlReader.getAttribute(p_xmlNode,"fileMode");
				transFileMode(l_tmpData);
			}
			catch(Exception e){
			}			
			try{
				l_tmpData = xmlReader.getAttribute(p_xmlNode,"fileSize");
				transFileSize(l_tmpData);
			}
			catch(Exception e){
			}			
			try{
				l_tmpData = xmlReader.getAttribute(p_xmlNode,"messageLength");
				transMsgLength(l_tmpData);
			}
			catch(Exception e){
			}			
			try{				    									    	
				l_tmpData = xmlReader.getAttribute(p_xmlNode,"mode");
																			transMode(l_tmpData);
			}
			catch(Exception e){
			}				
			try{				    									    
				l_tmpData = xmlReader.getAttribute(p_xmlNode,"maintenanceDay");
																			    		transMaintenanceDay(l_tmpData);
			}
			catch(Exception e){
			}
			try{				    									    	
				l_tmpData = xmlReader.getAttribute(p_xmlNode,"execlusive");
																			transExeclusiveMode(l_tmpData);
			}
			catch(Exception e){
			}
			try{				    									    	
				l_tmpData = xmlReader.getAttribute(p_xmlNode,"startMode");
				
																			transStartMode(l_tmpData);
			}
			catch(Exception e){
			}
    	}
    }
	
	public String getCustomConfig()
    {
		return customConfig;
    }
    
    /**
     * Returns an empty string when the key is absent or mapped to null, so callers never receive
     * null.
     */
    public String getData(String p_key)
    {
        String retVal = "";
        synchronized(configHash)
        {
    		try
    		{	   
    			retVal = (String)configHash.get(p_key);
    			if(retVal == null)
    			retVal = "";
    		}
    		catch(Exception e)
    		{
    		}	
        }	
		return retVal;
    }
    
    public void setCustomConfig(String customConfig)
    {
		this.customConfig = customConfig;
    }
	
	/**
	 * Replaces any earlier value for the key; locking on configHash, as getData does, keeps reads
	 * and writes from different threads from interleaving.
	 */
	public void setData(String p_key, String p_data)
    {
        synchronized(configHash)
        {
    		try
    		{	
    			configHash.put(p_key, p_data);
    		}
    		catch(Exception e)
    		{
    		}	
        }	
    }
	
	public short getFileMode()
	{
		return this.fileMode;
	} 
	
    public long getFileSize()
    {
    	return this.fileSize;
    }
    
	public boolean getExeclusiveMode()
    {
    	return this.isExeclusiveMode;
    }
	
    public String getLogDirectory()
    {
    	return this.logDirectory;
    }
	
	public int getMaintenanceDay()
    {
    	return this.maintenanceDay;
    }
	
    public int getMessageLength()
    {
    	return this.messageLength;
    }
	
    public short getMode()
    {
    	return this.mode;
    }	
      
    public String getName() 
    {
    	return this.name;
    }
	
	public short getStartMode()
	{
		return this.startMode;
	} 
	
	/**
	 * Only 2 is kept; every other code, an explicit 1 included, stores the default 1.
	 */
	void setStartMode(short p_startMode)
	{
	   if(p_startMode == 2) startMode = p_startMode;
	   else startMode = STARTMODE_DEFAULT;
	}	
	
	void setStartMode(String p_startMode)
	{
		transStartMode(p_startMode);
	}
	
	/**
	 * Values other than 1 or 2 are ignored and leave fileMode unchanged.
	 */
	void setFileMode(short p_fileMode)
	{
		if(p_fileMode > 0 && p_fileMode < 3)fileMode = p_fileMode;
	} 
	
	/**
	 * Unlike transFileMode, unrecognised text falls back to DAILY here; a null argument throws
	 * NullPointerException from equalsIgnoreCase.
	 */
	void setFileMode(String p_fileMode)
	{
		if(p_fileMode.equalsIgnoreCase("HOURLY"))
		{
			fileMode = HOURLY;
		}
		else if(p_fileMode.equalsIgnoreCase("DAILY"))
		{
			fileMode = DAILY;
		}	
		else
		{
			fileMode = DAILY;
		}	      		
	} 
	/**
	 * Keeps -1 or 1 to 512 MiB; anything else, such as 0 or 600 MiB, becomes the 10 MiB default.
	 */
	void setFileSize(long p_fileSize)
    {
		if(p_fileSize != -1 && 
			(p_fileSize <= 0 || p_fileSize > 512 * 1024 * 1024))
		{
			fileSize = FILE_DEFAULT_SIZE;
		}
		else
		{
    		fileSize = p_fileSize;
		}
	}
	
	void setExeclusiveMode(boolean isExeclusiveMode)
    {
    	this.isExeclusiveMode = isExeclusiveMode;
    }
	
    void setLogDirectory(String p_logDirectory)
    {
    	if( (p_logDirectory != null)
    		&& !p_logDirectory.equals("") )
    	{
    		this.logDirectory = p_logDirectory;
    	}
	}
	/**
	 * Keeps any positive count or -1: 14 stays 14, while 0 and -3 both become -1.
	 */
	void setMaintenanceDay(int p_maintenanceDay) 
	{
		if(p_maintenanceDay <= 0 && p_maintenanceDay != -1)
			maintenanceDay = -1;
		else
			maintenanceDay = p_maintenanceDay;		
	}
	
	void setMaintenanceDay(String p_maintenanceDay)
	{
		transMaintenanceDay(p_maintenanceDay); 		
	}
		
    /**
     * Keeps -1 or 1 to 102400; 0 and 200000 both become 1024.
     */
    void setMessageLength(int p_messageLength) 
	{
		if(p_messageLength != -1 &&
			(p_messageLength <= 0 || p_messageLength > 100 * 1024))
		{
			messageLength = MESSAGE_DEFAULT_SIZE;
    	}
		else
		{	
			messageLength = p_messageLength;
		}
    }
	
	void setMessageLength(String p_messageLength)
	{
		transMsgLength(p_messageLength); 		
	}
	
    /**
     * Any value from 10 to 40 inclusive is kept, including ones between the named levels such as
     * 15; the rest become 10.
     */
    void setMode(short p_mode) 
	{	
		if(p_mode >= 10 && p_mode <= 40)	
			mode = p_mode;
		else
			mode = 10;		
	}
	
	void setMode(String p_mode)
	{
		transMode(p_mode); 		
	}
}
