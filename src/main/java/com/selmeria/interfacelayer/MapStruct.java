/*
 * ElementStruct backed by a HashMap keyed by child name, so a repeated name keeps only its last
 * value and iteration order is not insertion order.
 */
package com.selmeria.interfacelayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

	public class MapStruct implements ElementStruct
	{
		
		static Logger logger = Logger.getLogger(MapStruct.class);
	    
	    public static final String STRUCT_TYPE = "record";
	    
	    private Map map;
	    
	    public MapStruct()
	    {	
	    	map = new HashMap();
	    }
	    
	    /**
	     * Always returns true, including when an existing key is overwritten.
	     */
	    public boolean addChild(String eleName, Object struct)
	    {
			map.put(eleName, struct);
			return true;
		}
		
	    public Object getStruct()
	    {
	    	return map;
		}
		
		/*
		 *	just for debugging
		 */
		public void printStruct(String contextName)
		{
			// Logs each key and value at debug level under the given label.
			logger.debug("Below is struct =>record name =>"+contextName);
			if(map==null)
			{
				logger.debug("map is NULL");
				return;
			}
			for(Iterator iter=map.keySet().iterator();iter.hasNext();)
			{
				String key = (String)iter.next();
				logger.debug(key+" =>"+map.get(key));
			}
		}
	}
