/*
 * Container that collects child values under a name and exposes its backing collection.
 */
package com.selmeria.interfacelayer;

public interface ElementStruct
{
    public boolean addChild(String eleName, Object struct);
	
	public Object getStruct();
}
