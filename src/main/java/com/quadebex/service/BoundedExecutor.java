package com.quadebex.service;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 자바의 ExecutorService API를 wrapping한 실행 클래스 
 */
public class BoundedExecutor {
	
	ThreadPoolExecutor executor = null;
	final LinkedBlockingQueue queue = new LinkedBlockingQueue();
	/**
	 * <code>BoundedExecutor</code> 객체를 생성한다.
	 * @param maxThreads 스레드 수
	 * @param keepAliveTime 유휴 스레드 유지시간(밀리세컨드)
	 */
	public BoundedExecutor(int maxThreads,long keepAliveTime){
		// Core and maximum sizes are equal and the queue has no capacity bound, so at most
		// maxThreads tasks run and further tasks wait in the queue.
		executor = new ThreadPoolExecutor(maxThreads,maxThreads,keepAliveTime, TimeUnit.MILLISECONDS,queue);
	}
	/**
	 * 얻은 자식 클래스등을 실행시키기 위해 ExecutorService의 execute를 실행한다.
	 */
	public final void submit(Runnable r) {
		executor.execute(r);
	}
}
