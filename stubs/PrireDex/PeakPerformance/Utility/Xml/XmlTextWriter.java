// Stand-in for the maker's utility library (PrireDex.PeakPerformance.Utility.Xml): writes XML text element by element.
package PrireDex.PeakPerformance.Utility.Xml;

import java.util.ArrayDeque;
import java.util.Deque;

public class XmlTextWriter
{
	private final StringBuilder text = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<String>();
	/** true while the start tag of the element just started is not closed yet, so attributes can follow */
	private boolean inStartTag = false;

	public void startElement(String p_name)
	{
		closeStartTag();
		text.append('<').append(p_name);
		open.push(p_name);
		inStartTag = true;
	}

	public void setAttribute(String p_name, String p_value)
	{
		if (!inStartTag) throw new IllegalStateException("no element to put attribute " + p_name + " on");
		text.append(' ').append(p_name).append("=\"").append(escape(p_value)).append('"');
	}

	public void writeRaw(String p_text)
	{
		closeStartTag();
		text.append(p_text);
	}

	public void endElement()
	{
		String l_name = open.pop();
		if (inStartTag)
		{
			text.append("/>");
			inStartTag = false;
		}
		else
		{
			text.append("</").append(l_name).append('>');
		}
	}

	public String toString()
	{
		return text.toString();
	}

	private void closeStartTag()
	{
		if (inStartTag)
		{
			text.append('>');
			inStartTag = false;
		}
	}

	private static String escape(String p_value)
	{
		if (p_value == null) return "";
		return p_value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
