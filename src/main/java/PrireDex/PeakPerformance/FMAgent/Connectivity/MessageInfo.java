/*
 * Parses agent messages from XML into a flat set of string fields and writes them back out as XML.
 * ConvertToMessage picks one of two layouts by whether the text contains "<header". A
 * service/method/data body fills most fields from the data element's attributes and its first
 * item. A header wrapper yields only the ids and the reply flag. ConvertToString rebuilds a
 * service/method/data body from the fields, while ConvertToStringDataSet wraps XML supplied by the
 * caller; the parsed data element is kept as text so getDataItemList can read all its items later.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import PrireDex.PeakPerformance.FMAgent.util.DateUtil;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * this class is used for message format 
 */
public class MessageInfo
{
    /**
     * The service id, target, source and method id are filled in both layouts; in the header
     * layout they come from header/service and its method child.
     */
    private String serviceID;
    private String target;
    private String source;
    private String methodID;
    /**
     * Serialized data element of a body message. It stays null for header messages, and
     * getDataItemList parses it again on each call.
     */
    private String data;

    /**
     * The fields from here down mostly hold attributes of a body message's data element; in the
     * header layout only frameworkID and memberID among them are set, plus reply.
     */
    private String supervisorIP;
    private String pplist;
    private String requester;
    private String frameworkID;
    private String memberID;
    private String status;
    private String vmSize;
    private String killType;
    private String description;
    private String itemType;
    private String itemID;
    private String USL;
    private String itemValue;
    private String supervisorName;
    private String serverIP;
    /**
     * Set before any parsing starts, so it holds exactly the text that was passed in.
     */
    private String originalMessage;
    private String reply;
    /**
     * Holds the ROLEOVER_YN attribute of the data element as read.
     */
    private String roleover;
    
    /**
     * Attributes of the first item element, keyed by attribute name; a name that is not present
     * gives null from getItemData.
     */
    private HashMap<String, String> itemData = new HashMap<String, String>();

    /**
     * Builds a new MessageInfo from raw message text; nothing is caught here, so any exception
     * from XmlReader reaches the caller.
     */
    public static MessageInfo ConvertToMessage(String p_msg)
    {
        MessageInfo l_msgInfo = new MessageInfo();
        l_msgInfo.setOriginalMessage(p_msg);

        XmlReader l_reader = null;

        int l_index = -1;
        // The layout test is a plain substring search over the whole text, so "<header" anywhere
        // in the message, even inside an attribute value, selects the header layout.
        l_index = p_msg.indexOf("<header");

        // if message isn't found the starting header tag then it treat as body
        if (l_index == -1)
        {
            // Body layout: the service element is the root, with method and data beneath it.
            l_reader = new XmlReader(p_msg);
            l_msgInfo.setServiceID(l_reader.getAttribute(l_reader.getNode("/service"), "id"));
            l_msgInfo.setSource(l_reader.getAttribute(l_reader.getNode("/service"), "source"));
            l_msgInfo.setTarget(l_reader.getAttribute(l_reader.getNode("/service"), "target"));
            l_msgInfo.setMethodID(l_reader.getAttribute(l_reader.getNode("/service/method"), "id"));

            Node l_dataNode = l_reader.getNode("/service/method/data");

            // Without a data element only the four ids are filled; data, every data attribute
            // field and itemData stay unset.
            if (l_dataNode != null)
            {
                // The whole data element is stored as text, so getDataItemList can later return
                // every item and not just the first.
                l_msgInfo.setData(XmlReader.toString((Element)l_reader.getNode("/service/method/data")));

                l_msgInfo.setSupervisorIP(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "SUPERVISOR_IP"));
                l_msgInfo.setSupervisorName(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "SUPERVISOR_NAME"));

                l_msgInfo.setPplist(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "PPLIST"));

                l_msgInfo.setRequester(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "REQUESTER"));
                l_msgInfo.setFrameworkID(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "FRAMEWORK_ID"));

                // FID is the fallback when FRAMEWORK_ID is null or empty. For example, data with
                // FID="F7" and no FRAMEWORK_ID gives frameworkID "F7"; when both are present
                // FRAMEWORK_ID wins.
                if (l_msgInfo.getFrameworkID() == null || l_msgInfo.getFrameworkID().equals(""))
                {
                    l_msgInfo.setFrameworkID(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "FID"));
                }

                l_msgInfo.setMemberID(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "MEMBER_ID"));

                // Same fallback for the member id: MID is used only when MEMBER_ID is null or
                // empty.
                if (l_msgInfo.getMemberID() == null || l_msgInfo.getMemberID().equals(""))
                {
                    l_msgInfo.setMemberID(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "MID"));
                }

                String l_serverIP = l_reader.getAttribute(l_reader.getNode("/service/method/data"), "SERVER_IP");
                // serverIP is assigned only for a non-empty value, so an empty SERVER_IP leaves
                // the field at null rather than "".
                if (l_serverIP != null && !"".equals(l_serverIP))
                {
                    l_msgInfo.setServerIP(l_serverIP);
                }

                l_msgInfo.setItemType(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "ITEM_TYPE"));
                l_msgInfo.setItemID(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "ITEM_ID"));
                l_msgInfo.setUSL(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "USL"));
                l_msgInfo.setItemValue(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "ITEM_VALUE"));

                l_msgInfo.setStatus(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "STATUS"));
                l_msgInfo.setVmSize(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "VM_SIZE"));
                l_msgInfo.setKillType(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "KILL_TYPE"));
                l_msgInfo.setDescription(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "DESCRIPTION"));
                l_msgInfo.setRoleover(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "ROLEOVER_YN"));
                
                // Only the first item element is flattened into itemData, and its attributes
                // replace any earlier ones with the same name. Further items stay reachable
                // through getDataItemList.
                Node l_itemNode = l_reader.getNode("/service/method/data/item");

                if (l_itemNode != null)
                {
                    NamedNodeMap l_attrList = l_itemNode.getAttributes();

                    // The order of attributes in a NamedNodeMap is unspecified, but each name is a
                    // distinct key, so the order does not change the result.
                    for (int i = 0; i < l_attrList.getLength(); i++)
                    {
                        String l_name = l_attrList.item(i).getNodeName();
                        String l_value = l_attrList.item(i).getNodeValue();
                        l_msgInfo.setItemData(l_name, l_value);
                    }
                }
            }
        }
        else
        {

            // Header layout: framework and member ids come from the header element itself, and the
            // rest from header/service/method. No data element is read here, so data and every
            // data attribute field stay null.
            l_reader = new XmlReader(p_msg);
            Node l_node = l_reader.getNode("/header");
            Node l_serviceNode = l_reader.getNode("/header/service");
            Node l_methodNode = l_reader.getNode("/header/service/method");
            l_msgInfo.setFrameworkID(l_reader.getAttribute(l_node, "FRAMEWORK_ID"));
            l_msgInfo.setMemberID(l_reader.getAttribute(l_node, "MEMBER_ID"));
            l_msgInfo.setServiceID(l_reader.getAttribute(l_serviceNode, "id"));
            l_msgInfo.setSource(l_reader.getAttribute(l_serviceNode, "source"));
            l_msgInfo.setTarget(l_reader.getAttribute(l_serviceNode, "target"));
            l_msgInfo.setMethodID(l_reader.getAttribute(l_methodNode, "id"));
            // reply is only read in the header layout; body messages leave it null.
            l_msgInfo.setReply(l_reader.getAttribute(l_methodNode, "reply"));
        }

        return l_msgInfo;
    }

    /**
     * Writes service, then method, then data. The service and method attributes are set whatever
     * their values, while each data attribute is written only when non-null and non-empty.
     * ITEM_TYPE, ITEM_ID, USL, ITEM_VALUE, ROLEOVER_YN and itemData are not written, so parsing a
     * message and converting it back leaves them out.
     */
    public String ConvertToString(Date p_curTime)
    {
        XmlTextWriter l_xmlWriter = new XmlTextWriter();

        l_xmlWriter.startElement("service");
        l_xmlWriter.setAttribute("id", serviceID);
        l_xmlWriter.setAttribute("target", target);
        l_xmlWriter.setAttribute("source", source);

        l_xmlWriter.startElement("method");
        l_xmlWriter.setAttribute("id", methodID);

        l_xmlWriter.startElement("data");
        if (p_curTime != null)
        {
            // The pattern gives the date, the time to the second, then milliseconds after a space;
            // a null p_curTime leaves TIME_STAMP out.
            l_xmlWriter.setAttribute("TIME_STAMP", DateUtil.getDateString(p_curTime, "yyyy-MM-dd HH:mm:ss SSS"));
        }
        if (supervisorIP != null && !supervisorIP.equals(""))
        {
            l_xmlWriter.setAttribute("SUPERVISOR_IP", supervisorIP);
        }
        if (supervisorName != null && !supervisorName.equals(""))
        {
            l_xmlWriter.setAttribute("SUPERVISOR_NAME", supervisorName);
        }
        if (serverIP != null && !serverIP.equals(""))
        {
            l_xmlWriter.setAttribute("SERVER_IP", serverIP);
        }
        if (requester != null && !requester.equals(""))
        {
            l_xmlWriter.setAttribute("REQUESTER", requester);
        }
        if (pplist != null && !pplist.equals(""))
        {
            l_xmlWriter.setAttribute("PPLIST", pplist);
        }
        if (frameworkID != null && !frameworkID.equals(""))
        {
            l_xmlWriter.setAttribute("FRAMEWORK_ID", frameworkID);
        }
        if (memberID != null && !memberID.equals(""))
        {
            l_xmlWriter.setAttribute("MEMBER_ID", memberID);
        }
        if (status != null && !status.equals(""))
        {
            l_xmlWriter.setAttribute("STATUS", status);
        }
        if (vmSize != null && !vmSize.equals(""))
        {
            l_xmlWriter.setAttribute("VM_SIZE", vmSize);
        }
        if (killType != null && !killType.equals(""))
        {
            l_xmlWriter.setAttribute("KILL_TYPE", killType);
        }
        if (description != null && !description.equals(""))
        {
            l_xmlWriter.setAttribute("DESCRIPTION", description);
        }
       
        // Three closes, in reverse order of opening: data, then method, then service.
        l_xmlWriter.endElement();
        l_xmlWriter.endElement();
        l_xmlWriter.endElement();

        return l_xmlWriter.toString();
    }

    /**
     * Uses the same service and method wrapper, but the body is p_dataSet, inserted as is through
     * writeRaw instead of a data element. The caller must pass well-formed XML, because it is not
     * escaped.
     */
    public String ConvertToStringDataSet(Date p_curTime, String p_dataSet)
    {
        XmlTextWriter l_xmlWriter = new XmlTextWriter();

        l_xmlWriter.startElement("service");
        l_xmlWriter.setAttribute("id", serviceID);
        l_xmlWriter.setAttribute("target", target);
        l_xmlWriter.setAttribute("source", source);

        l_xmlWriter.startElement("method");
        l_xmlWriter.setAttribute("id", methodID);

        l_xmlWriter.writeRaw(p_dataSet);

        // Only method and service are closed here, so the raw content must close every element it
        // opens.
        l_xmlWriter.endElement();
        l_xmlWriter.endElement();

        return l_xmlWriter.toString();
    }

    public String getServiceID()
    {
        return serviceID;
    }

    public void setServiceID(String p_serviceID)
    {
        this.serviceID = p_serviceID;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String p_target)
    {
        this.target = p_target;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String p_source)
    {
        this.source = p_source;
    }

    public String getMethodID()
    {
        return methodID;
    }

    public void setMethodID(String p_methodID)
    {
        this.methodID = p_methodID;
    }

    public String getData()
    {
        return data;
    }
    
    /**
     * Parses the stored data text on each call and returns all of its item children, unlike
     * itemData, which holds only the first item. The root of that text must be a data element for
     * the path to match, as it is after a body message with data has been parsed.
     */
    public NodeList getDataItemList()
    {
        XmlReader l_reader = new XmlReader(data);
        return l_reader.getNodeList("/data/item");
    }

    public void setData(String p_data)
    {
        this.data = p_data;
    }

    public void setSupervisorIP(String p_supervisorIP) {
        this.supervisorIP = p_supervisorIP;
    }

    public String getPplist() {
        return pplist;
    }

    public void setPplist(String p_pplist) {
        this.pplist = p_pplist;
    }

    public String getRequester() {
        return requester;
    }

    public void setRequester(String p_requester) {
        this.requester = p_requester;
    }

    public String getSupervisorIP() {
        return supervisorIP;
    }

    public String getFrameworkID()
    {
        return frameworkID;
    }

    public void setFrameworkID(String p_frameworkID)
    {
        this.frameworkID = p_frameworkID;
    }

    public String getMemberID()
    {
        return memberID;
    }

    public void setMemberID(String p_memberID)
    {
        this.memberID = p_memberID;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String p_Status)
    {
        this.status = p_Status;
    }
    
    public String getVmSize() 
    {
        return vmSize;
    }

    public void setVmSize(String vmSize) {
        this.vmSize = vmSize;
    }
    
    public String getKillType() 
    {
        return killType;
    }

    public void setKillType(String killType) {
        this.killType = killType;
    }

    public String getDescription() 
    {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }    
    
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setUSL(String uSL) {
        this.USL = uSL;
    }

    public String getUSL() {
        return USL;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemValue() {
        return itemValue;
    }
    
    public String getSupervisorName()
    {
        return supervisorName;
    }
    
    public void setSupervisorName(String p_supervisorName)
    {
        this.supervisorName = p_supervisorName;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String p_serverIP) {
        this.serverIP = p_serverIP;
    }

    public void setOriginalMessage(String p_originalMsg)
    {
        this.originalMessage = p_originalMsg;
    }

    public String getOriginalMessage()
    {
        return this.originalMessage;
    }

    public void setItemData(String p_key, String p_value)
    {
        itemData.put(p_key, p_value);
    }

    /**
     * Returns null for a key that the first item did not carry.
     */
    public String getItemData(String p_key)
    {
        return itemData.get(p_key);
    }

    public String getReply()
    {
        return reply;
    }

    public void setReply(String reply)
    {
        this.reply = reply;
    }

	public String getRoleover() {
		return roleover;
	}

	public void setRoleover(String roleover) {
		this.roleover = roleover;
	}

}
