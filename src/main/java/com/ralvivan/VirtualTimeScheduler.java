package com.ralvivan;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 可以定位具体时间契合时间事件的Scheduler调整器，
 * 例如可以调到2秒之后或10分钟之后，实现时间倍速快进效果
 */
public final class VirtualTimeScheduler extends Scheduler {
	/**
	 * 优先级队列进行事件排序
	 */
	public final Queue<TimedRunnable> queue = new PriorityBlockingQueue<TimedRunnable>(
			11);
	/**
	 * Virtual clock in nanoseconds. It is volatile so that now() called on another thread sees the
	 * last value set by triggerActions.
	 */
	public volatile long time;
	/**
	 * 在 queue 中防止时间排序出现冲突，记录插入序列，用于排布序列
	 */
	public long sequenceNumber;

	public VirtualTimeScheduler() {
	}

	/**
	 * Starts the clock at an offset: (2, SECONDS) starts at 2_000_000_000 ns.
	 */
	public VirtualTimeScheduler(long delayTime, TimeUnit unit) {
		time = unit.toNanos(delayTime);
	}

	@NonNull2
	@Override
	public Scheduler.Worker createWorker() {
		return new VirtualWorker();
	}

	@Override
	public long now(@NonNull2 TimeUnit unit) {

		return unit.convert(time, TimeUnit.NANOSECONDS);
	}

	/**
	 * Relative move. At 1 s, advancing by 500 ms targets 1_500_000_000 ns.
	 */
	public void advanceTimeBy(long delayTime, TimeUnit unit) {
		advanceTimeTo(time + unit.toNanos(delayTime), TimeUnit.NANOSECONDS);
	}

	/**
	 * Absolute move. The clock ends at the target even when it is earlier than the current time.
	 */
	public void advanceTimeTo(long delayTime, TimeUnit unit) {
		triggerActions(unit.toNanos(delayTime));
	}

	/**
	 * Runs immediate tasks and tasks already due, without moving the clock.
	 */
	public void flushActions() {
		triggerActions(time);
	}

	/**
	 * The loop peeks again after every run, so a task scheduled during a run also runs in this
	 * pass if it is due by the target. Immediate tasks have time 0, so they always sort first.
	 */
	private void triggerActions(long targetTimeInNanoseconds) {
		for (TimedRunnable current; (current = queue.peek()) != null; ) {
			long executeTime = current.time;

			if (executeTime > targetTimeInNanoseconds) {
				break;
			}
			// 当 commitTime == 0 时代表此则执行内容 不属于依赖时间事件的要求，所以保持原有 time 即可
			time = executeTime == 0 ? time : executeTime;
			// Remove from the queue
			queue.remove(current);
			// Only execute if not in the cancelled state
			if (!current.worker.disposed) {
				current.run.run();
			}
		}
		// After draining, the clock lands on the target even if no task was due exactly then.
		time = targetTimeInNanoseconds;
	}


	public static final class TimedRunnable implements Comparable<TimedRunnable> {
		/**
		 * running time
		 */
		public final long time;
		public final Runnable run;
		/**
		 * VirtualWorker enter {@link Disposable} module where make sure all the execution module will not be executed if called {dispose()}
		 */
		public final VirtualWorker worker;
		/**
		 *  记录插入时序
		 */
		public final long count;
		/**
		 * @param worker
		 * @param time   = 0 for immediately running
		 * @param run
		 * @param count
		 */
		public TimedRunnable(VirtualWorker worker, long time, Runnable run, long count) {
			this.time = time;
			this.run = run;
			this.worker = worker;
			this.count = count;
		}

		@Override
		public int compareTo(TimedRunnable parameter) {
			// Equal times fall back to insertion order, so tasks due at the same time run first
			// in, first out.
			if (time == parameter.time) {
				return ObjectHelper.compare(count, parameter.count);
			}
			// compare running time
			return ObjectHelper.compare(time, parameter.time);
		}

		@Override
		public String toString() {
			return String.format("TimedRunnable(time = %d, run = %s)", time, run
					.toString());
		}
	}

	/**
	 * What defines a worker.
	 * It defined that if a executor is disposed(calling {dispose()}),
	 * it will no more statisfy it's thread request.
	 */
	public final class VirtualWorker extends Scheduler.Worker {
		public volatile boolean disposed;

		@Override
		public void dispose() {
			disposed = true;
		}

		@Override
		public boolean isDisposed() {
			return disposed;
		}

		@Override
		public long now(@NonNull2 TimeUnit unit) {
			return VirtualTimeScheduler.this.now(unit);
		}

		/**
		 * Queues run without delay; it executes on the next trigger of the actions.
		 */
		@NonNull2
		@Override
		public Disposable schedule(@NonNull2 Runnable run) {
			// A disposed worker queues nothing and hands back an empty disposable.
			if (disposed) {
				return EmptyDisposable.INSTANCE;
			}

			TimedRunnable timed = new TimedRunnable(this, 0, run, sequenceNumber++);
			queue.add(timed);
			return Disposables.fromRunnable(new RemoveTask(timed));
		}

		@NonNull2
		@Override
		public Disposable schedule(@NonNull2 Runnable run, long delayTime, @NonNull2 TimeUnit unit) {
			if (disposed) {
				return EmptyDisposable.INSTANCE;
			}
			// run.run() of TimedRunnable will be called in {triggerActions()}
			TimedRunnable timed = new TimedRunnable(this, time + unit.toNanos(delayTime), run,
					sequenceNumber++);
			queue.add(timed);

			return Disposables.fromRunnable(new RemoveTask(timed));
		}

		/**
		 * Define the Disposable that remove action of TimedRunnable(not execution, but in-queue action)
		 */
		public final class RemoveTask implements Runnable {
			public final TimedRunnable timedRunnable;

			public RemoveTask(TimedRunnable timedRunnable) {
				this.timedRunnable = timedRunnable;
			}

			@Override
			public void run() {
				// Only takes the task out of the queue. A task that has already run is unaffected.
				queue.remove(timedRunnable);
			}
		}
	}
}
