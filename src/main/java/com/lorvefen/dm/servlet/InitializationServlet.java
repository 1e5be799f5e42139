/*
 * Runs once at startup and pulls settings from servlet init parameters: log4j properties, protocol
 * handler properties, retry count, and the queue and connection factory names held in Config. The
 * first three steps each have their own try, so a failure is logged and startup goes on. The
 * logger is configured first so later log lines use that setup. Queue and factory names reach
 * Config only when non-blank, otherwise Config keeps its prior value.
 */
package com.lorvefen.dm.servlet;

import com.lorvefen.dm.Config;
import com.lorvefen.dm.ProtocolHandlerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class InitializationServlet extends HttpServlet
{
	Logger log = Logger.getLogger(InitializationServlet.class);
	
	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException
	{
		//Initialize logger config first
		ServletContext servletContext = config.getServletContext();
		try
		{
			String pathFromServletConfig = config.getInitParameter("logger-props");
			// Paths are resolved inside the web application, relative to its root.
			String containerPath = resolveContainerPath(pathFromServletConfig);
			
			// getResourceAsStream yields null for a missing resource, and loading from null then
			// throws a NullPointerException, which the catch below logs.
			InputStream is = servletContext.getResourceAsStream(containerPath);
			Properties log4jProperties = getProperties(is);
			PropertyConfigurator.configure(log4jProperties);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("Error initializing logger properties from "+config.getInitParameter("logger-props"));
		}
		try
		{
			String pathFromServletConfig = config.getInitParameter("protocol-props");
			String containerPath = resolveContainerPath(pathFromServletConfig);
			log.info("Loading protocol handlers");
			InputStream is = servletContext.getResourceAsStream(containerPath);
			Properties protocolProperties = getProperties(is);
			ProtocolHandlerFactory.configure(protocolProperties);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("Error initializing protocol properties from "+config.getInitParameter("protocol-props"));
		}
		
		try
		{
			// A missing or non-numeric value makes parseInt throw; Config then keeps its prior
			// retry count, which is logged just after.
			Config.setRetryCount(Integer.parseInt(config.getInitParameter("retry-count")));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("Error intializing retry-count from "+config.getInitParameter("retry-count"));
		}
		log.info("Using retry-count as              : "+Config.getRetryCount());
		
		String inQueue = config.getInitParameter("in-queue-name");
		if (notEmpty(inQueue))
		{
			log.info("Using in-queue as                 : "+inQueue);
			Config.setInQueue(inQueue);
		}
		
		
		String outQueue = config.getInitParameter("out-queue-name");
		if (notEmpty(outQueue))
		{
			log.info("Using out-queue as                : "+outQueue);
			Config.setOutQueue(outQueue);
		}
		
		String connFactory = config.getInitParameter("queue-connection-factory-name");
		if (notEmpty(connFactory))
		{
			log.info("Using queue-connection-factory as : "+connFactory);
			Config.setQueueConnectionFactory(connFactory);
		}
	}

	/**
	 * Trims the path and adds a leading slash if absent, e.g. "WEB-INF/log4j.properties" becomes
	 * "/WEB-INF/log4j.properties"; null or blank input is returned unchanged.
	 */
	private String resolveContainerPath(String pathFromServletConfig)
	{
		String containerPath = pathFromServletConfig;
		if (pathFromServletConfig!= null && !"".equals(pathFromServletConfig.trim()))
		{
			containerPath = pathFromServletConfig.trim();
			if ('/' != containerPath.charAt(0))
			{
				containerPath = "/"+containerPath;
			}
		}
		return containerPath;
	}

	private Properties getProperties(InputStream is) throws IOException
	{
		Properties properties =  new Properties();
		properties.load(is);
		is.close();
		return properties;
	}
	
	/**
	 * Treats null and whitespace-only strings as empty.
	 */
	private boolean notEmpty(String s)
	{
		return ((s != null) && !("".equals(s.trim())));
	}
}
