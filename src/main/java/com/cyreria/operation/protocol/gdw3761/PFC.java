/*
 * Supplies a process-wide, thread-safe counter used as the request sequence value. Both methods
 * return the current value and then advance it, so they share one sequence.
 */
package com.cyreria.operation.protocol.gdw3761;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 每次请求生成的不同的值，用来表示请求与应答的对应关系。
 */

public class PFC {
	
	private static AtomicInteger PFC = new AtomicInteger(0);
	/**
	 * +1自增长
	 * @return
	 */
	public static int getPfcIncrement(){
		return PFC.getAndIncrement();
	}
	/**
	 * 获取当前PFC并自增长+1
	 * @return
	 */
	public static int getPFC(){
		return PFC.getAndIncrement();
	}

}
