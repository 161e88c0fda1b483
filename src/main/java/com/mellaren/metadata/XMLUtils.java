/*
 * Static DOM helpers for building a document from text or a stream, finding elements by name and
 * reading attribute, child and text values. Name matching everywhere ignores case. The Document
 * form of collectNodes walks every descendant in document order, while the Node form looks only at
 * direct children, so the same name can give different results from the two. The lookups and
 * getNodeValue also print trace lines to standard output.
 */
package com.mellaren.metadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XMLUtils
{
	private XMLUtils()
	{
		
	}
	
	public static final String UTF_8_FORMAT = "UTF8";
	
	public static Document createDocument( String response )
	throws XMLParsingException
	{
		ByteArrayInputStream stream = null;
		try {
			// The text is encoded as UTF-8 before parsing; "UTF8" is Java's accepted alias for
			// that charset.
			stream = new ByteArrayInputStream( response.getBytes( UTF_8_FORMAT ) );
		} catch (UnsupportedEncodingException e) {		
		}
		return XMLUtils.createDocument(stream);
	}
	
	/**
	 * Each builder, parse or I/O failure is rethrown as XMLParsingException holding only the
	 * message, so the original exception type and stack are not kept.
	 */
	public static Document createDocument( InputStream stream )
	throws XMLParsingException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ex) {
			// feature not supported by this parser
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(stream);
		} catch (ParserConfigurationException ex){
			throw new XMLParsingException( ex.getMessage() );
		} catch (SAXException ex) {
			throw new XMLParsingException( ex.getMessage() );
		} catch (IOException ex) {
			throw new XMLParsingException( ex.getMessage() );
		}		
	}
	
	/**
	 * Returns the document's first child, then every element below each top-level element in
	 * depth-first pre-order. For <a><b><c/></b></a> the result is a, b, c: a comes from
	 * getFirstChild, then collectChildren on a adds b and, recursing, c. Returns an empty vector
	 * for a null document.
	 */
	public static Vector<Node> getChildNodesInHierarchy(Document doc)
	{
		Vector<Node> children = new Vector<Node>();
		if (doc != null)
		{
			children.addElement(doc.getFirstChild());
			int count=doc.getChildNodes() == null ? 0 : doc.getChildNodes().getLength();
			for(int i=0; i<count; i++)
			{
				Node node = doc.getChildNodes().item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					XMLUtils.collectChildren(node, children);
				}
			}
		}
		return children;
	}
	
	/**
	 * Recurses into every child, text included, but adds only element nodes, appending each before
	 * its own descendants.
	 */
	public static void collectChildren(Node node, Vector<Node> children)
	{
		int len = node.getChildNodes() == null ? 0 :
				node.getChildNodes().getLength();
		for(int i=0; i<len; i++)
		{
			Node child = node.getChildNodes().item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				children.addElement(child);
			}
			XMLUtils.collectChildren(child, children);
		}
	}
	
	/**
	 * Scans direct child nodes, not attributes, and returns the first whose name matches ignoring
	 * case, or null.
	 */
	public static Node getChildValue(Node node, String attributeName)
	{
		NodeList attributes = node.getChildNodes();
		
		System.out.println("attribute name is :::: " + attributeName + " ::: attributes.getLength() :::: " + attributes.getLength());
		for(int i=0; i<attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			
			System.out.println("attribute.getNodeName() is :::: " + attribute.getNodeName() + " ::: ");
			if(attribute.getNodeName().equalsIgnoreCase(attributeName))
			{
				return attribute;
			}
		}
		return null;
	}
	
	/**
	 * Expects an element: getAttributes is null for most other node types, and this loop would
	 * then throw NullPointerException.
	 */
	public static Node getAttribute(Node node, String attributeName)
	{
		NamedNodeMap attributes = node.getAttributes();
		
		System.out.println("attribute name is :::: " + attributeName + " ::: attributes.getLength() :::: " + attributes.getLength());
		for(int i=0; i<attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			
			System.out.println("attribute.getNodeName() is :::: " + attribute.getNodeName() + " ::: ");
			if(attribute.getNodeName().equalsIgnoreCase(attributeName))
			{
				return attribute;
			}
		}
		return null;
	}
	
	/**
	 * Gives an empty string when no child matches, never null.
	 */
	public static String getChild(Node node, String attributeName)
	{
		Node attribute = XMLUtils.getChildValue(node, attributeName);
		
		System.out.println("attribute is :::: " + attribute );
		
		return attribute == null ? "" : XMLUtils.getNodeValue(attribute);		
	}
	
	public static String getAttributeValue(Node node, String attributeName)
	{
		Node attribute = XMLUtils.getAttribute(node, attributeName);
		
		System.out.println("attribute is :::: " + attribute );
		
		return attribute == null ? "" : XMLUtils.getNodeValue(attribute);		
	}
	
	/**
	 * With onlyFirst set, stops after the first match in document order, so the vector holds at
	 * most one node.
	 */
	public static Vector<Node> collectNodes(Document document, String nodeNameToCollect, boolean onlyFirst)
	{
		Vector<Node> nodes = new Vector<Node>();
		Vector<Node> childs = XMLUtils.getChildNodesInHierarchy(document);
		int vectorSize = childs.size();
		for(int i=0; i < vectorSize; i++)
		{
			Node node = childs.elementAt(i);
			if(node.getNodeName().equalsIgnoreCase(nodeNameToCollect))
			{
				nodes.addElement(node);
				if(onlyFirst)
				{
					break;
				}
			}
		}
		return nodes;
	}
	
	/**
	 * Returns the first matching direct child, or null when there is none.
	 */
	public static Node getNodeFrom(Node parentNode, String nodeNameToCollect)
	{
		Vector<Node> childs = XMLUtils.collectNodes(parentNode, nodeNameToCollect);
		return childs.size() > 0 ? childs.elementAt(0) : null;
	}
	
	/**
	 * Checks only direct children without recursing: for <r><g><x/></g></r>, asking r for x finds
	 * nothing.
	 */
	public static Vector<Node> collectNodes(Node parentNode, String nodeNameToCollect)
	{
		Vector<Node> nodes = new Vector<Node>();
		int length = parentNode.getChildNodes() == null ? 0 :
						parentNode.getChildNodes().getLength();
		for(int i=0; i<length; i++)
		{
			Node node = parentNode.getChildNodes().item(i);
			if(node.getNodeName().equalsIgnoreCase(nodeNameToCollect))
			{
				nodes.addElement(node);
			}
		}
		return nodes;
	}
	
	/**
	 * Searches the whole document but reads only the first match; no match gives an empty string.
	 */
	public static String getNodeValue(Document document, String nodeNameToFind)
	{
		Vector<Node> childs = XMLUtils.collectNodes(document, nodeNameToFind, true);
		
		return childs.size() <= 0 ? "" : getNodeValue(childs.elementAt(0));
	}
	
	public static String getNodeValue(Node parentNode, String nodeNameToFind)
	{
		Vector<Node> childs = XMLUtils.collectNodes(parentNode, nodeNameToFind);
		
		return childs.size() <= 0 ? "" : getNodeValue(childs.elementAt(0));
	}
	
	/**
	 * Attribute and text nodes return their own value. For an element, getNodeValue is null, so
	 * the first direct text child is used: <a>hi<b/>there</a> yields "hi", since normalize cannot
	 * merge text split by an element.
	 */
	public static String getNodeValue(Node node)
	{
		String response;
 		node.normalize(); // merges adjacent text nodes so the full value is returned
		// getting the value
		response = node.getNodeValue();
		
		System.out.println( "response is :::;" + response );
		
		if (response == null)
		{
			// handling for node type element: use its first text child
			NodeList list = node.getChildNodes();
			int size = (list == null ? 0 : list.getLength());
			for(int j=0; j<size; j++)
			{
				Node childNode = list.item(j);
				int nodeType = childNode.getNodeType();
				// CDATA children are not read.
				if( nodeType == Node.TEXT_NODE )
				{
					response = childNode.getNodeValue();
					break;
				}
			}
			if (response == null)
			{
				// An element with no direct text child yields an empty string, not null.
				response = "";
			}
		}
		return response;
	}
}
