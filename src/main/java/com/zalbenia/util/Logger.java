/*
 * A logging API that discards its input: both factories return a new instance and ignore their
 * argument, every log method has an empty body, debug always reports enabled, and the target level
 * is fixed at 2000.
 */
package com.zalbenia.util;

public class Logger {

	public static final String VALUE_SUPRESSED = "** [Value Suppressed] **";
	public Logger() {}
	
	public static Logger getLogger(Class<?> clazz){
		return new Logger();
	}
	public static Logger getLogger(String clazz){
		return new Logger();
	}
	public static short getTargetLevel(){
		return 2000;
	}
	public void info(Object message){ }

	public boolean isDebugEnabled() {
		return true;
	}
	public void debug(Object message){ }

	public void debug(Object message, Throwable e){ }

	public void error(Object message){ }
	
    public void warn(Object message){ }
    public void warn(Object message, Exception ex){ }

	public void fatal(Object message){ }
	public void fatal(Object message, Exception ex){ }
	
}
