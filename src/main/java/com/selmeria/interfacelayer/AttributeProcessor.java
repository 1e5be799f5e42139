/*
 * Reads two attributes of a dom4j element to set up template building. processAttrName picks the
 * key an element is stored under, and processAttrStruct picks the container that will hold its
 * children; TemplateElement calls both when it wraps an element.
 */
package com.selmeria.interfacelayer;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class AttributeProcessor {

	
	static Logger logger = Logger.getLogger(AttributeProcessor.class);

    public final static String ATTR_NAME = "name";

    public final static String ATTR_STRUCT = "type";

    public final static String ATTR_MAP_STRUCT = "record";

    public final static String ATTR_LIST_STRUCT = "list";

	public final static String ATTR_DEFAULT_STRUCT = ATTR_MAP_STRUCT;

    /**
     * Returns the name attribute when it has non-whitespace text, else the tag name; e.g. <Row
     * name="Item"> gives Item, while <Row> or <Row name=" "> gives Row.
     */
    public static String processAttrName(Element ele)
    {
        String name = ele.getName();
        String nameStr = ele.attributeValue(ATTR_NAME);
        if (nameStr != null && !nameStr.trim().equals(""))
        {
            name = nameStr;
        }

        return name;
    }

    /**
     * A missing or blank type attribute gives a MapStruct; after trimming, list and record select
     * ListStruct and MapStruct; any other value is logged and yields null.
     */
    public static ElementStruct processAttrStruct(Element ele)
    {
        ElementStruct eleStruct = null;
		String structStr = ele.attributeValue(ATTR_STRUCT);
        if ((structStr != null) && !structStr.trim().equals(""))
        {
            structStr = structStr.trim();
            if (structStr.equals(ATTR_LIST_STRUCT))
            {
                eleStruct = new ListStruct();
            }
            else if (structStr.equals(ATTR_MAP_STRUCT))
            {
                eleStruct = new MapStruct();
            }else{
            	logger.error("Invalid value for attribute |"+ATTR_STRUCT+"|");
            }
        }else{
			eleStruct = new MapStruct();//默认
        }

        return eleStruct;
    }
}
