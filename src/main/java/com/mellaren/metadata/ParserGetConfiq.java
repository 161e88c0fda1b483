/*
 * Turns a configuration XML string into static lists of document types, document classes and field
 * definitions, plus a static map of named settings. parser clears the lists, unescapes the text,
 * builds a DOM tree, fills the lists from the ConfigDataSet element's direct children, and
 * rebuilds the settings map last. All state is static, so every instance and caller shares the
 * results of the latest parse. The typed getters read that map and return their defaults until a
 * parse has reached the settings step, or when a setting is absent or unparsable.
 */
package com.mellaren.metadata;

import android.text.Html;
import android.util.Log;

import com.vellaria.transflonow.ConstantInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ParserGetConfiq
{
	// doc_type_list
	public static ArrayList<String> doc_type = new ArrayList<String>();
	/**
	 * doc_type and the three lists after it are parallel: index k in each holds the name,
	 * plain-text description, class id and display order of the k-th doc_type element.
	 */
	public static ArrayList<String> doc_type_desc = new ArrayList<String>();
	public static ArrayList<Integer> doc_type_docclass_id = new ArrayList<Integer>();
	public static ArrayList<Integer> doc_type_display_order = new ArrayList<Integer>();
	/**
	 * The three docclass lists are parallel per doc_class element; ids stay strings here while
	 * doc_type_docclass_id and field_docTypeId hold ints, so comparing them needs a conversion.
	 */
	public static ArrayList<String> docclass_id = new ArrayList<String>();
	public static ArrayList<String> docclass_name = new ArrayList<String>();
	public static ArrayList<String> docclass_desc = new ArrayList<String>();
	/**
	 * Field lists from here on are parallel, one entry per field_def element in document order.
	 */
	public static ArrayList<String> field_def = new ArrayList<String>();
	public static ArrayList<String> field_column_name = new ArrayList<String>();
	public static ArrayList<String> field_id = new ArrayList<String>();
	public static ArrayList<String> field_nullable = new ArrayList<String>();
	public static ArrayList<String> field_position = new ArrayList<String>();
	public static ArrayList<String> field_min = new ArrayList<String>();
	public static ArrayList<String> field_max = new ArrayList<String>();
	public static ArrayList<Integer> field_docTypeId = new ArrayList<Integer>();
	public static ArrayList<String> field_mask = new ArrayList<String>();
	public static ArrayList<String> columnName = new ArrayList<String>();
	public static ArrayList<String> registration_field = new ArrayList<String>();
	public static ArrayList<String> field_usage_type_id = new ArrayList<String>();
	
	
	/**
	 * Null until the first parse reaches getConfigSettings; each later parse that gets that far
	 * replaces it with a new map.
	 */
	private static HashMap<String, String> configSettingsMap = null;
	
	/**
	 * Returns null both before any settings were loaded and when the name is not a key.
	 */
	private static String getConfigParam( String sDefaultParamName )
	{		
		if (configSettingsMap != null && configSettingsMap.containsKey( sDefaultParamName ))
		{
			return configSettingsMap.get( sDefaultParamName );
		}
		return null;
	}
	
	/**
	 * Converts the stored text to the requested type; when the name is absent, the type is not one
	 * of the handled ones, or conversion throws, the given default comes back. For example, a
	 * stored "abc" asked for as Integer makes parseInt throw, the error is logged and the default
	 * is returned, while for Boolean any text other than "true" in any case yields false without
	 * an error.
	 */
	private static <T> T getParameter(String sDefaultParamName, T defaultValue, Class<T> returnType)
	{
		try
		{
			String paramValue = getConfigParam( sDefaultParamName );
			if (paramValue != null)
			{
				if (returnType.equals( Integer.class ))
				{
					Integer parsedIntValue = Integer.parseInt( paramValue );					
					defaultValue = returnType.cast( parsedIntValue );
				}
				else if (returnType.equals( Boolean.class ))
				{
					Boolean parsedBooleanValue = Boolean.parseBoolean( paramValue );
					defaultValue = returnType.cast( parsedBooleanValue );
				}
				else if (returnType.equals( Float.class ))
				{
					Float parsedFloatValue = Float.parseFloat( paramValue );
					defaultValue = returnType.cast( parsedFloatValue );
				}
				else if (returnType.equals( Date.class ))
				{
					Long parsedDateValue = Date.parse( paramValue );
					defaultValue = returnType.cast( parsedDateValue );
				}
				else if (returnType.equals( String.class ))
				{
					String parsedStringValue = paramValue.toString();
					defaultValue = returnType.cast( parsedStringValue );			
				}
			}
		}
		catch(Exception e)
		{
			Log.e( "ParserGetConfig", e.getMessage() );
		}
		return defaultValue;
	}
	
	/**
	 * The boxed default can never be null, so unboxing the result cannot throw.
	 */
	public static boolean getBooleanParameter(String sDefaultParamName, boolean defaultValue)
	{
		return getParameter( sDefaultParamName, defaultValue, Boolean.class );
	}
	
	public static int getIntegerParameter(String sDefaultParamName, int defaultValue)
	{
		return getParameter( sDefaultParamName, defaultValue, Integer.class );
	}
	
	public static float getFloatParameter(String sDefaultParamName, float defaultValue)
	{
		return getParameter( sDefaultParamName, defaultValue, Float.class );
	}
	
	/**
	 * Unlike the primitive getters, this may return null when the caller passes a null default and
	 * the name is absent.
	 */
	public static String getStringParameter(String sDefaultParamName, String defaultValue)
	{
		return getParameter( sDefaultParamName, defaultValue, String.class );
	}
	
	private static Date getDateParameter(String sDefaultParamName, Date defaultValue)
	{
		return getParameter( sDefaultParamName, defaultValue, Date.class );
	}
	
	/**
	 * The five named getters below pair a ConstantInfo key with its ConstantInfo default, so they
	 * fall back to that default until settings are loaded.
	 */
	public static boolean get_enable_motion_safeguard()
	{
		return getBooleanParameter(ConstantInfo.ENABLE_MOTION_SAFEGUARD, ConstantInfo.DEFAULT_ENABLE_MOTION_SAFEGUARD);
	}
	
	public static int get_motion_threshold_mph()
	{
		return getIntegerParameter(ConstantInfo.MOTION_THRESHOLD_MPH, ConstantInfo.DEFAULT_MOTION_THRESHOLD_MPH);
	}
	
	public static int get_motion_timeout_sec()
	{
		return getIntegerParameter(ConstantInfo.MOTION_TIMEOUT_SEC, ConstantInfo.DEFAULT_MOTION_TIMEOUT_SEC);
	}
	
	public static int get_migration_later_allowed()
	{
		return getIntegerParameter(ConstantInfo.MIGRATION_LATER_ALLOWED, ConstantInfo.DEFAULT_MIGRATION_LATER_ALLOWED);
	}
	
	public static int get_motion_check_time_interval()
	{
		return getIntegerParameter(ConstantInfo.MOTION_CHECK_TIME_INTERVAL, ConstantInfo.DEFAULT_MOTION_CHECK_TIME_INTERVAL);
	}
	
	/**
	 * Clears the lists, then refills them from xml_Config. Malformed XML, a missing required
	 * attribute or a non-numeric id throws an unchecked exception out of this method, leaving the
	 * lists partly filled.
	 */
	public void parser( String xml_Config )
	{
		System.out.println("parseing starts ...........");
		// Each list is emptied first so a new parse never appends to an earlier one's results.
		if (field_def != null)
		{
			System.out.println("field_def not null");
			field_def.clear();
		}
		if (doc_type != null)
		{
			System.out.println("field_def null");
			doc_type.clear();
		}
		if (docclass_id != null)
			docclass_id.clear();

		if (doc_type_docclass_id != null)
			doc_type_docclass_id.clear();

		if (doc_type_display_order != null)
			doc_type_display_order.clear();

		if (docclass_desc != null)
			docclass_desc.clear();

		if (field_docTypeId != null)
			field_docTypeId.clear();

		if (docclass_name != null)
			docclass_name.clear();

		if (doc_type_desc != null)
			doc_type_desc.clear();

		if (field_column_name != null)
			field_column_name.clear();

		if (field_id != null)
			field_id.clear();

		if (field_nullable != null)
			field_nullable.clear();

		if (field_position != null)
			field_position.clear();
		
		if (field_max != null)
			field_max.clear();
		
		if (field_min != null)
			field_min.clear();
		
		if( field_mask != null )
			field_mask.clear();

		if (field_usage_type_id != null)
			field_usage_type_id.clear();
		
		if (columnName != null)
			columnName.clear();
		
		if (registration_field != null)
			registration_field.clear();
	
		// Escaped angle brackets are turned back into markup so configuration sent as escaped text
		// parses as real elements, and carriage-return character references are dropped; this must
		// happen before parsing.
		xml_Config = xml_Config.replaceAll("&lt;","<");
		xml_Config = xml_Config.replaceAll("&gt;",">");
		xml_Config = xml_Config.replaceAll("&#xD;","");
		// strip the xml namespace attribute, which the parsing below does not support
		xml_Config = xml_Config.replace(" xmlns=\"http://www.transflo.com/ConfigDataSet.xsd\"",
										"" );
		System.out.println("finally xml is:::::" + xml_Config);

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Forbids DOCTYPE declarations where the parser supports the feature; if it does not,
			// the exception is ignored and parsing continues with the default settings.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e)
		{
			// feature not supported by this parser
		}
		try
		{
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			try
			{
				// getBytes uses the platform default charset, so the XML text is encoded that way
				// before the parser reads it.
				Document doc = docBuilder.parse(new ByteArrayInputStream(xml_Config.getBytes()));
				// This overload searches every element in the tree, so ConfigDataSet need not be
				// the root; if none exists, elementAt(0) throws ArrayIndexOutOfBoundsException out
				// of the method.
				Vector<Node> vector = XMLUtils.collectNodes(doc, "ConfigDataSet", false);
				System.out.println("lenght of the vector::::" + vector.size());

				// root ConfigDataSet node

				Node node = vector.elementAt(0);
				// Only direct children of ConfigDataSet are collected here and below; matching
				// ignores case, so DOC_TYPE also counts.
				Vector<Node> docTypeNodes = XMLUtils.collectNodes(node, "doc_type");

				// making of doc_type lists

				for ( int k = 0; k < docTypeNodes.size(); k++ )
				{

					NamedNodeMap list = docTypeNodes.elementAt(k).getAttributes();

					Node nod = list.getNamedItem("name");
					doc_type.add(nod.getNodeValue());

					Node nod1 = list.getNamedItem("description");
					// Html.fromHtml renders any HTML in the description to plain text, so tags are
					// dropped and entities decoded before storage.
					doc_type_desc.add(Html.fromHtml(nod1.getNodeValue()).toString());
					
					Node nod2 = list.getNamedItem("doc_class_id");
					// Integer.parseInt throws NumberFormatException for a non-integer id, aborting
					// the parse after this element's name and description were already added.
					doc_type_docclass_id.add(Integer.parseInt(nod2.getNodeValue()));
					
					Node nod3 = list.getNamedItem("display_order");
					doc_type_display_order.add( Integer.parseInt(nod3.getNodeValue()) );

				}
				System.out.println();
				
				// making lists of doc_class
				
				Vector<Node> docClassNodes = XMLUtils
						.collectNodes(node, "doc_class");
				
				for ( int k = 0; k < docClassNodes.size(); k++ )
				{
					NamedNodeMap list = docClassNodes.elementAt(k).getAttributes();
					Node nod1 = list.getNamedItem("name");
					docclass_name.add(nod1.getNodeValue());

					Node noddesc = list.getNamedItem("description");
					docclass_desc.add(Html.fromHtml(noddesc.getNodeValue()).toString());

					Node nod2 = list.getNamedItem("id");
					docclass_id.add(nod2.getNodeValue());

				}

				// making lists of field_def
				Vector<Node> tempConfiqClass = XMLUtils
						.collectNodes(node, "field_def");

				System.out.println("tempConfiqClass.size()========"
						+ tempConfiqClass.size());

				for ( int k = 0; k < tempConfiqClass.size(); k++ )
				{
					NamedNodeMap list = tempConfiqClass.elementAt(k)
							.getAttributes();
					System.out.println("list.getLength()=-======="
							+ list.getLength());
					Node nod = list.getNamedItem("name");
					field_def.add(nod.getNodeValue());
					System.out.println("nod.getNodeValue()::::::"
							+ nod.getNodeValue());

					Node nod1 = list.getNamedItem("column_name");
					field_column_name.add(nod1.getNodeValue());

					Node nod2 = list.getNamedItem("data_type_id");
					// field_id receives the data_type_id attribute, not a field identifier.
					field_id.add(nod2.getNodeValue());

					Node nod3 = list.getNamedItem("nullable_ind");
					field_nullable.add(nod3.getNodeValue());

					Node nod4 = list.getNamedItem("field_order");
					field_position.add(nod4.getNodeValue());
					
					Node nod5 = list.getNamedItem("min_length");
					field_min.add(nod5.getNodeValue());
					
					Node nod6 = list.getNamedItem("max_length");
					field_max.add(nod6.getNodeValue());
					
					Node nod7 = list.getNamedItem("doc_class_id");
					// field_docTypeId receives the element's doc_class_id parsed as an int.
					field_docTypeId.add(Integer.parseInt(nod7.getNodeValue()));
					
					Node nod8 = list.getNamedItem("field_mask");
					field_mask.add(nod8.getNodeValue());
					
					Node nodFieldUsage = list.getNamedItem("field_usage_type_id");
					field_usage_type_id.add(nodFieldUsage.getNodeValue());
					
					// columnName reads the same column_name attribute as field_column_name, so the
					// two lists hold equal values.
					Node nod9 = list.getNamedItem("column_name");
					columnName.add(nod9.getNodeValue());
					
					// REGISTRATION_FIELD may be absent; the empty string keeps registration_field
					// the same length as the other field lists.
					Node nod10 = list.getNamedItem("REGISTRATION_FIELD");
					if( null != nod10 )
						registration_field.add( nod10.getNodeValue() );
					else
						registration_field.add("");
				}
				
				// Settings are read last, so a failure above keeps the previous settings map while
				// the lists are already cleared.
				getConfigSettings( node );
			} catch (SAXException e)
			{
				System.out.println(e.getMessage()
						+ String.valueOf(e.getClass()));
				e.printStackTrace();
				// A parse error is printed and rethrown unchecked, whereas I/O and
				// builder-configuration errors below are only printed and the method returns
				// normally with whatever lists it had filled.
				throw new RuntimeException(e);
			} catch (IOException e)
			{
				System.out.println(e.getMessage()
						+ String.valueOf(e.getClass()));
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e)
		{
			System.out.println(e.getMessage() + String.valueOf(e.getClass()));
			e.printStackTrace();
		}

		System.out.println("parsing end::::::: ");
	}
	
	private void getConfigSettings(Node node)
	{
		// A fresh map replaces the old one, so settings absent from this XML no longer resolve.
		configSettingsMap = new HashMap<String, String>();
		// Like the other lookups, this reads only direct config children of the root node.
		Vector<Node> configSettings = XMLUtils.collectNodes(node, "config");
		if( configSettings != null )
		{
			for ( int k = 0; k < configSettings.size(); k++ )
			{
				NamedNodeMap list = configSettings.elementAt( k ).getAttributes();
				Node name = list.getNamedItem( "name" );
				Node default_value = list.getNamedItem( "default_value" );
				// Entries lacking either attribute or with an empty name are skipped; an empty
				// default_value is still stored.
				if (name != null && default_value != null &&  name.getNodeValue().length() > 0)
				{
					// On duplicate names the first config element wins: name "x" with
					// default_value "1" then "2" stores "1".
					if( !configSettingsMap.containsKey( name.getNodeValue() ) )
					{
						configSettingsMap.put( name.getNodeValue(), default_value.getNodeValue() );
					}
				}
			} 
		}
	}
}
