package com.draviren.util;

/**
 * Text keys unique across calls and restarts: the time in milliseconds, a counter within that
 * millisecond and a random part.
 */
public class UniqueKeyGenerator {

	private static long lastTime = 0;
	private static int counter = 0;
	private static final String RANDOM = Long.toString((long) (Math.random() * 46656), 36);

	public static synchronized String genKey(){
		long now = System.currentTimeMillis();
		if(now == lastTime){
			counter++;
		}else{
			lastTime = now;
			counter = 0;
		}
		return Long.toString(now, 36) + Integer.toString(counter, 36) + RANDOM;
	}
}
