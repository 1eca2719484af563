/*
 * Keeps one process-wide analytics backend and routes the static start, stop and log calls to it.
 * If nothing was set with setAnalytics, a no-op backend is created on first use; it reports itself
 * as already started and only writes events to the log. The Flurry backend starts and stops
 * through FlurryInterface only when its started flag actually changes. Before it starts, it dumps
 * events to the log instead of sending them. setStarted wakes any thread blocked in
 * waitForAnalyticsToStart on the same instance's monitor.
 */
package com.welronix.bubblepopper_demobuynow;

import android.util.Log;

import com.welronix.system.FlurryInterface;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class Analytics
{
	private boolean started;
	
	private static Analytics sharedAnalytics;
	
	/**
	 * Reports itself as started, so waitForAnalyticsToStart returns at once; events fall through
	 * to the base logEvent dump.
	 */
	private static class NullAnalytics extends Analytics
	{
		@Override
		protected void start()
		{
		}

		@Override
		protected void stop()
		{
		}
		
		@Override
		protected boolean getStarted()
		{
			return true;
		}
	}
	
	public static class Flurry extends Analytics
	{
		private String appID;
		
		public Flurry(String flurryAppID)
		{
			appID = flurryAppID;
		}

		@Override
		protected void logEvent(String event, Map args)
		{
			// Events sent before start are written to the log through the base class and are not
			// forwarded.
			if (!getStarted())
			{
				System.err.println("*** Event logged prior to Flurry start: " + event + "! This will NOT actually be logged. Dumping instead.");
				super.logEvent(event, args);
			}
			else
			{
				FlurryAgent.logEvent(event, args);
			}
		}
		
		@Override
		protected void start()
		{
			// The flag check makes repeated start calls harmless, and stop works the same way in
			// reverse.
			if(!getStarted())
			{
				FlurryInterface.startFlurry(appID);
				setStarted(true);
			}
		}

		@Override
		protected void stop()
		{
			if(getStarted())
			{
				FlurryInterface.destroyFlurry();
				setStarted(false);
			}
		}
	}
	
	/**
	 * The first call without a prior setAnalytics installs the no-op backend, and later calls keep
	 * returning it until setAnalytics replaces it.
	 */
	public static Analytics getInstance()
	{
		if (sharedAnalytics == null)
			sharedAnalytics = new NullAnalytics();
		
		return sharedAnalytics;
	}

	public static void setAnalytics(Analytics analytics)
	{
		sharedAnalytics = analytics;
	}
	
	public static void startAnalytics()
	{
		getInstance().start();
	}
	
	public static void stopAnalytics()
	{
		getInstance().stop();
	}
	
	/**
	 * The loop holds the instance's monitor, so wait releases it and setStarted's notifyAll, which
	 * syncs on that same instance, can wake it. Interrupts are swallowed and the flag is checked
	 * again.
	 */
	public static void waitForAnalyticsToStart()
	{
		synchronized(getInstance())
		{
			while(!sharedAnalytics.getStarted())
			{
				try
				{
					sharedAnalytics.wait();
				}
				catch (InterruptedException e)
				{
					/* Ignore */
				}
			}
		}
	}
	
	/**
	 * Extra arguments are alternating keys and values. For example logEvent("win", "score", 10,
	 * "time", 5) builds {score=10, time=5}, an odd count throws, and no extras passes a null map.
	 */
	public static void logEvent(String event, Object ... args)
	{
		Map parameters = null;
		if(args != null && args.length > 0)
		{
			if(args.length % 2 != 0)
				throw new IllegalArgumentException("Odd number of parameters passed to log event. Must pass key, value pairs.");
			
			parameters = new HashMap();
			for(int i = 0; i < args.length; i += 2)
			{
				parameters.put(args[i], args[i + 1]);
			}
		}
		
		getInstance().logEvent(event, parameters);
	}
	
	/**
	 * Each entry is printed as key=value plus a trailing comma, e.g. "Event: win; args={score=10,
	 * }"; a null map gives "args={}".
	 */
	protected void logEvent(String event, Map args)
	{
		String argsString = "";
		if (args != null)
		{
			for (Object key : args.keySet())
			{
				argsString += key + "=" + args.get(key) + ", ";
			}
		}
		
		Log.i("Analytics", "Event: " + event + "; args={" + argsString + "}");
	}
	
	protected boolean getStarted()
	{
		return started;
	}
	
	/**
	 * Waiters are notified only on a real change of the flag.
	 */
	protected synchronized void setStarted(boolean newStarted)
	{
		if(started != newStarted)
		{
			started = newStarted;
			notifyAll();
		}
	}
	
	protected abstract void start();
	protected abstract void stop();
}
