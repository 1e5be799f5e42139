/*
 * Builds a ProtocolHandler for each RemoteDestination by calling a factory method found through
 * reflection. configure reads protocol-to-class-name pairs into a shared static map. getHandler
 * looks up the destination's protocol in that map and invokes the stored method, so configure must
 * run first or every lookup throws.
 */
package com.lorvefen.dm;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ProtocolHandlerFactory {

  static Logger log = Logger.getLogger(ProtocolHandlerFactory.class);   
  private static HashMap<String, Method> handlers = new HashMap<String, Method>();
  
  //returns an instance of ProtocolHandler for a given RemoteDestination
  public static ProtocolHandler getHandler(RemoteDestination remote) {

    ProtocolHandler handler = null;
    if (!handlers.isEmpty()) {

      Method method = handlers.get(remote.getProtocol());

      if (method != null) {
        try {
          // The null receiver means getInstance is called as a static method. Any failure,
          // including one thrown inside getInstance, is rethrown as a RuntimeException that names
          // the protocol.
          handler = (ProtocolHandler) method.invoke(null, remote);

        } catch(Exception e) {
          e.printStackTrace();
          throw new RuntimeException("Unable to get protocol handler for : " +
            remote.getProtocol(), e);
        }
      }
    }
    if (handler == null) {
      throw new RuntimeException("No protocol handler for : " + remote.getProtocol());
    }

    return handler;
  }

  //Using java reflection API for loading different supported ProtocolHandler
  //classes 

  public static void configure(Properties properties) {

    for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext(); ) {
      String protocol = (String) iterator.next();
      try {
        Class clazz = Class.forName(properties.getProperty(protocol));
        log.info("Loaded handler ["+ protocol+"] => "+ clazz.getName());
        Method method = clazz.getDeclaredMethod("getInstance", 
                                           new Class[]{RemoteDestination.class});
        // Each bad entry is printed and skipped, so the other protocols still register. Calling
        // configure again replaces the method for a protocol already present and keeps the rest.
        handlers.put(protocol, method);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }
}
