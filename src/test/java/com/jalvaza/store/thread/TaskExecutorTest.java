package com.jalvaza.store.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvaza.store.download.Cancellable;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskExecutorTest {

	@Test
	public void runsTasksAndCancelsQueuedOnes() throws Exception {
		TaskExecutor executor = TaskExecutor.getInstance();
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch busy = new CountDownLatch(3);
		// 占满线程池, 之后的任务只能排队
		for (int i = 0; i < 3; i++) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					busy.countDown();
					try {
						release.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			});
		}
		assertTrue(busy.await(5, TimeUnit.SECONDS));

		final AtomicBoolean ran = new AtomicBoolean();
		final AtomicBoolean cancelled = new AtomicBoolean();
		Cancellable queued = new Cancellable() {
			@Override
			public void run() {
				ran.set(true);
			}

			@Override
			public void cancel() {
				cancelled.set(true);
			}
		};
		final CountDownLatch done = new CountDownLatch(1);
		executor.execute(queued);
		executor.addTask(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		executor.cancel(queued);
		release.countDown();

		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(cancelled.get());
		assertFalse(ran.get());
		assertEquals(false, executor.remove(queued));
	}
}
