// Stand-in for the maker's utility library (PrireDex.PeakPerformance.Utility.Xml): reads XML with XPath.
package PrireDex.PeakPerformance.Utility.Xml;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlReader
{
	private Document document = null;

	public XmlReader()
	{
	}

	/**
	 * Takes XML text, or else the path of an XML file.
	 */
	public XmlReader(String p_source)
	{
		try
		{
			DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
			if (p_source.trim().startsWith("<"))
			{
				document = l_factory.newDocumentBuilder().parse(new InputSource(new StringReader(p_source.trim())));
			}
			else
			{
				document = l_factory.newDocumentBuilder().parse(new File(p_source));
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("XmlReader cannot read " + p_source + ": " + e, e);
		}
	}

	/**
	 * Null when the path matches nothing.
	 */
	public Node getNode(String p_xpath)
	{
		try
		{
			return (Node) XPathFactory.newInstance().newXPath().evaluate(p_xpath, document, XPathConstants.NODE);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public NodeList getNodeList(String p_xpath)
	{
		try
		{
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(p_xpath, document, XPathConstants.NODESET);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Null when the node or the attribute is absent.
	 */
	public String getAttribute(Node p_node, String p_name)
	{
		if (p_node == null || p_node.getAttributes() == null) return null;
		Node l_attribute = p_node.getAttributes().getNamedItem(p_name);
		return l_attribute == null ? null : l_attribute.getNodeValue();
	}

	public static String toString(Element p_element)
	{
		try
		{
			Transformer l_transformer = TransformerFactory.newInstance().newTransformer();
			l_transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter l_writer = new StringWriter();
			l_transformer.transform(new DOMSource(p_element), new StreamResult(l_writer));
			return l_writer.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
