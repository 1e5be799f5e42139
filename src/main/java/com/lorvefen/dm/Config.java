/*
 * Process-wide static defaults for the queue names, the queue connection factory name and a retry
 * count. Static setters change them, and every caller shares the result.
 */
package com.lorvefen.dm;

public class Config {
	private static String inQueue = "queue/InQueue";
	private static String outQueue = "queue/OutQueue";
	private static String externalQueue = "queue/ExternalQueue";
	private static String queueConnectionFactory = "QueueConnectionFactory";

	private static int retryCount = 3;

    public static String getExternalQueue() {
        return externalQueue;
    }

    public static void setExternalQueue(String externalQueue) {
        Config.externalQueue = externalQueue;
    }

    public static String getOutQueue() {
		return outQueue;
	}

	public static String getInQueue() {
		return inQueue;
	}

	public static String getQueueConnectionFactory() {
		return queueConnectionFactory;
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static void setOutQueue(String outQ) {
		outQueue = outQ;
	}

	public static void setInQueue(String inQ) {
		inQueue = inQ;
	}

	public static void setQueueConnectionFactory(String qcf) {
		queueConnectionFactory = qcf;
	}

	/**
	 * Zero or negative counts are ignored, so retryCount stays at least 1 and keeps its earlier
	 * value; for example, setRetryCount(0) leaves 3.
	 */
	public static void setRetryCount(int count) {
		if (count > 0)
			retryCount = count;
	}

}
