/*
 * Checks how MessageInfo parses and builds message text, with no bus or database: a service
 * message, a message wrapped in a header, and a built message read back.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/**
 * The message formats that the bus commands and the client messages (alarms, status reports) rest
 * on.
 */
public class MessageInfoTest {

	@Test
	public void serviceMessageFillsDataFieldsWithShortNameFallback() {
		// The data element uses the short names FID and MID, which fill the framework and member
		// ids.
		MessageInfo l_info = MessageInfo.ConvertToMessage("<service id=\"@MONITOR\" source=\"PP\" target=\"SUPERVISOR\"><method id=\"ALIVE\">"
				+ "<data FID=\"FW1\" MID=\"FW1_PP1\" SUPERVISOR_NAME=\"S\" SUPERVISOR_IP=\"127.0.0.1\" STATUS=\"RUN\" VM_SIZE=\"64\" SERVER_IP=\"\">"
				+ "<item name=\"a\" value=\"1\"/><item name=\"b\" value=\"2\"/></data></method></service>");
		assertEquals("@MONITOR", l_info.getServiceID());
		assertEquals("ALIVE", l_info.getMethodID());
		assertEquals("FW1", l_info.getFrameworkID());
		assertEquals("FW1_PP1", l_info.getMemberID());
		assertEquals("127.0.0.1", l_info.getSupervisorIP());
		assertEquals("64", l_info.getVmSize());
		// An attribute given as an empty string reads back as null, not "".
		assertNull(l_info.getServerIP());
		// only the first item is flattened; all items stay in the data list
		assertEquals("a", l_info.getItemData("name"));
		assertEquals(2, l_info.getDataItemList().getLength());
	}

	@Test
	public void headerMessageCarriesIdsAndReply() {
		// Here the ids come from the header attributes. With no data element, SUPERVISOR_NAME
		// stays null.
		MessageInfo l_info = MessageInfo.ConvertToMessage("<header FRAMEWORK_ID=\"FW1\" MEMBER_ID=\"FW1_PP2\"><service id=\"@SYSTEM\">"
				+ "<method id=\"COMPLETETAKEOVER\" reply=\"Y\"/></service></header>");
		assertEquals("FW1_PP2", l_info.getMemberID());
		assertEquals("COMPLETETAKEOVER", l_info.getMethodID());
		assertEquals("Y", l_info.getReply());
		assertNull(l_info.getSupervisorName());
	}

	@Test
	public void builtMessageLeavesOutEmptyFieldsEscapesAndReadsBack() {
		MessageInfo l_info = new MessageInfo();
		l_info.setServiceID("EES_PP_MONITOR");
		l_info.setMethodID("ALARM");
		l_info.setFrameworkID("FW1");
		// An empty status is left out of the built text, so the read-back status is null.
		l_info.setStatus("");
		// Quotes, angle brackets and the ampersand must be escaped when written and restored when
		// read, or the round trip would break the markup.
		l_info.setDescription("a \"quoted\" <text> & more");
		// The given Date becomes the TIME_STAMP attribute, written even though no timestamp field
		// was set.
		String l_text = l_info.ConvertToString(new Date(0));
		assertFalse(l_text, l_text.contains("STATUS="));
		assertTrue(l_text, l_text.contains("TIME_STAMP="));

		MessageInfo l_back = MessageInfo.ConvertToMessage(l_text);
		assertEquals("a \"quoted\" <text> & more", l_back.getDescription());
		assertEquals("FW1", l_back.getFrameworkID());
		assertNull(l_back.getStatus());

		// With null passed and no target or source set, both print as empty attributes. The
		// data-set text goes inside the method element verbatim, line break included.
		String l_set = l_info.ConvertToStringDataSet(null, "<data ID=\"1\"/>\n<data ID=\"2\"/>");
		assertEquals("<service id=\"EES_PP_MONITOR\" target=\"\" source=\"\"><method id=\"ALARM\"><data ID=\"1\"/>\n<data ID=\"2\"/></method></service>", l_set);
	}
}
