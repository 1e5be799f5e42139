/*
 * ElementStruct backed by an ArrayList: children are appended in arrival order and their names are
 * dropped, so getStruct returns the live list.
 */
package com.selmeria.interfacelayer;

import java.util.ArrayList;
import java.util.List;

public class ListStruct implements ElementStruct
{
    
    public static final String STRUCT_TYPE = "list";
	
	private List list;
	
    public ListStruct()
    {
		list = new ArrayList();
    }
	
	public boolean addChild(String eleName, Object struct)
    {
		return list.add(struct);
    }
    
	public Object getStruct()
	{
		return list;
	}
}
