/*
 * Keeps named integer sequences, each created on first use, and supplies the current time as a
 * Timestamp.
 */
package me.bellano.libra.sage.utils;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Counter {

	private Map<String, AtomicInteger> map = new LinkedHashMap<String, AtomicInteger>();
	
	private AtomicInteger getAI(String name) {
		AtomicInteger ai = map.get(name);
		if (ai == null) {
			ai = new AtomicInteger();
			map.put(name, ai);
		}
		return ai;
	}
	
	public int getNextId(String name) {
		// Returns the value and then increments it, so a new name yields 0, then 1.
		return getAI(name).getAndIncrement();
	}
	
	public Timestamp getNow() {
		return new Timestamp(System.currentTimeMillis());
	}
	
	public void setStart(String name, int start) {
		// setStart(name, 5) makes the next getNextId return 6, so the start value itself counts as
		// already used.
		getAI(name).set(start + 1);
	}
	
	
}
