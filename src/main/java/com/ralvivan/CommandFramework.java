/*
 * Builds request/response commands on top of CommandTransceiver.CommandExecutor, and parses
 * received byte frames. Queue-based commands store each response that onResponse delivers in a
 * LinkedBlockingQueue. The calling thread then polls that queue in 10 ms steps until a response
 * arrives, a deadline passes, or an abort flag is set from another thread through abort or another
 * command's abortTargets. The abortable commands run prepare before execute2, and the timed ones
 * then send the request from buildRequest and pass the polled response, which may be null, to
 * their parse method. Frame parsing chains parsers: each one matches at the start of the remaining
 * bytes and hands what follows its own length to the next, and FrameMatcher does the same over its
 * ordered elements.
 */
package com.ralvivan;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CommandFramework {

	// Base for commands whose responses are queued by onResponse and taken by the caller's thread
	// within a deadline, with abort checks between polls.
	public static abstract class QueueCommand<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends AbortableCommand<ResponseType, MyResponse, Parameter, Result> {

		public QueueCommand(AbortMode abortMode, AbortSupport abortSupport,
				ResponseType... types) {
			super(abortMode, abortSupport, types);
		}

		@Override
		public Result execute(Parameter parameter) throws IOException,
				InterruptedException, Exception {
			prepare();
			return execute2(parameter);
		}

		/**
		 * Unbounded and filled from whichever thread calls onResponse. Only the take methods below
		 * and clearQueue remove elements, so a response that arrives after a timeout stays queued
		 * until the next take or clear.
		 */
		public final LinkedBlockingQueue<MyResponse> queue = new LinkedBlockingQueue<MyResponse>();

		@Override
		public final void onResponse(MyResponse response) {
			this.queue.add(response);
		}

		public final void clearQueue() {
			this.queue.clear();
		}

		public final void doNothing() {

		}

		/**
		 * Returns null at once when hasTypes is false. Otherwise each loop checks for an abort,
		 * then the deadline, then polls for 10 ms, so an abort is seen within about 10 ms and a
		 * timeout of 0 or less returns null without polling. With a timeout of 100 the queue is
		 * polled roughly ten times before null is returned. An InterruptedException from poll
		 * propagates to the caller.
		 */
		public final MyResponse takeWithTimeout(long timeout)
				throws InterruptedException, AbortException {
			MyResponse response = null;
			if (this.hasTypes) {
				final long target = SystemClock.elapsedRealtime() + timeout;
				while (null == response) {
					if (isAbortable() && isAborted()) {
						throw new AbortException();
					}
					if (target <= SystemClock.elapsedRealtime()) {
						break;
					}
					response = this.queue.poll(10, TimeUnit.MILLISECONDS);
				}
			}
			return response;
		}

		/**
		 * Runs the same loop as takeWithTimeout, but an interrupt during poll does not end the
		 * wait. It is remembered, and the interrupt status is restored before returning or before
		 * throwing AbortException, so the caller still sees it.
		 */
		public final MyResponse takeWithTimeoutOrAbort(long timeout)
				throws AbortException {
			MyResponse response = null;
			boolean interrupted = false;
			if (this.hasTypes) {
				final long target = SystemClock.elapsedRealtime() + timeout;
				for (;;) {
					if (null != response) {
						break;
					}
					if (isAbortable() && isAborted()) {
						if (interrupted) {
							Thread.currentThread().interrupt();
						}
						throw new AbortException();
					}
					if (target <= SystemClock.elapsedRealtime()) {
						break;
					}
					try {
						response = this.queue.poll(10, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						if (LogUtil.isEnabled()) {
							e.printStackTrace();
						}
						// The thrown InterruptedException has already cleared the status, so later
						// polls keep waiting until the deadline instead of failing at once.
						interrupted = true;
					}
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			return response;
		}

	}

	// An abortable command that drains its response queue in prepare before each send and waits
	// with takeWithTimeout, so only responses that arrive after prepare can be parsed.
	public static abstract class QueueResetTimedCommand<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends QueueCommand<ResponseType, MyResponse, Parameter, Result> {
		public QueueResetTimedCommand(long timeout,
				AbortMode abortMode, AbortSupport abortSupport,
				ResponseType... types) {
			super(abortMode, abortSupport, types);
			this.timeout = timeout;
		}

		@Override
		public final Result execute(Parameter parameter)
				throws java.io.IOException, InterruptedException {
			prepare();
			return execute2(parameter);
		}

		@Override
		public final Result execute2(Parameter parameter)
				throws java.io.IOException, InterruptedException {
			Result result = null;
			try {
				// The wait starts only after send returns. parseResponse receives null when the
				// deadline passes with no response.
				send(buildRequest(parameter));
				final MyResponse response = takeWithTimeout(timeout);
				result = parseResponse(response);
			} catch (AbortException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void prepare() {
			// super.prepare clears the abort flag and registers the response types, then stale responses are
			// dropped, all before send.
			super.prepare();
			clearQueue();
		}

		/**
		 * Milliseconds, measured against SystemClock.elapsedRealtime.
		 */
		public final long timeout;

		public abstract byte[] buildRequest(Parameter parameter);

		public abstract Result parseResponse(MyResponse response);

	}

	// Works like QueueResetTimedCommand but waits with takeWithTimeoutOrAbort, so interrupts do
	// not cut the wait short. prepare is inherited unchanged, so the queue is not drained before
	// send and a response left from an earlier run can be taken.
	public static abstract class TimedCommand<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends QueueCommand<ResponseType, MyResponse, Parameter, Result> {
		public TimedCommand(long timeout, AbortMode abortMode,
				AbortSupport abortSupport, ResponseType... types) {
			super(abortMode, abortSupport, types);
			this.timeout = timeout;
		}

		@Override
		public final Result execute(Parameter parameter)
				throws java.io.IOException {
			prepare();
			return execute2(parameter);
		}

		@Override
		public final Result execute2(Parameter parameter)
				throws java.io.IOException {
			Result result = null;
			try {
				send(buildRequest(parameter));
				final MyResponse response = takeWithTimeoutOrAbort(timeout);
				// parseResponse2 gets null on timeout. An abort skips it, and the result stays
				// null.
				result = parseResponse2(response);
			} catch (AbortException e) {
				e.printStackTrace();
			}
			return result;
		}

		public final long timeout;

		public long getTimeout() {
			return timeout;
		}

		public abstract byte[] buildRequest(Parameter parameter);

		public abstract Result parseResponse2(MyResponse response);
	}

	// A non-abortable command whose responses go to queue2. Callers choose between a bounded
	// blocking poll, a quiet poll that keeps interrupts, and an immediate pollNow.
	public static abstract class QueuedCommand<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends CommandTransceiver.CommandExecutor<ResponseType, MyResponse, Parameter, Result> {
		public QueuedCommand(ResponseType... types) {
			super(types);
		}

		public final LinkedBlockingQueue<MyResponse> queue2 = new LinkedBlockingQueue<MyResponse>();

		@Override
		public final void onResponse(MyResponse response) {
			this.queue2.add(response);
		}

		public final void clearResponses() {
			this.queue2.clear();
		}

		/**
		 * A timeout of 10 or less makes a single 10 ms poll. Larger values poll first and check
		 * the deadline afterwards, so at least one poll always runs; a timeout of 35 gives up to
		 * about four polls. Returns null when hasTypes is false.
		 */
		public final MyResponse poll(long timeout) throws InterruptedException{
			MyResponse response = null;
			if (this.hasTypes) {
				if (10 >= timeout) {
					response = this.queue2.poll(10, TimeUnit.MILLISECONDS);
				} else {
					final long target = SystemClock.elapsedRealtime() + timeout;
					while (null == response) {
						response = this.queue2.poll(10, TimeUnit.MILLISECONDS);
						if (target <= SystemClock.elapsedRealtime()) {
							break;
						}
					}
				}
			}
			return response;
		}
		
		/**
		 * Polls until a response arrives or the deadline passes, checking the deadline after each
		 * poll. An interrupt is swallowed for the rest of the wait and restored before returning.
		 */
		public final MyResponse pollWithTimeoutQuiet(long timeout) {
			MyResponse response = null;
			boolean interrupted = false;
			if (this.hasTypes) {
				final long target = SystemClock.elapsedRealtime() + timeout;
				while (null == response) {
					try {
						response = this.queue2.poll(10, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						if (LogUtil.isEnabled()) {
							e.printStackTrace();
						}
						interrupted = true;
					}
					if (target <= SystemClock.elapsedRealtime()) {
						break;
					}
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			return response;
		}

		/**
		 * Does not block: it returns null on an empty queue and throws IllegalStateException when
		 * hasTypes is false.
		 */
		public final MyResponse pollNow() {
			if (this.hasTypes) {
				return this.queue2.poll();
			}
			throw new IllegalStateException();
		}

	}

	// Adds an abort flag that one thread sets through abort and the executing thread reads through
	// isAborted. abortMode decides whether this command may abort others, and abortSupport decides
	// whether it can be aborted itself.
	public static abstract class AbortableCommand<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends CommandTransceiver.CommandExecutor<ResponseType, MyResponse, Parameter, Result> {

		public static enum AbortSupport {
			Abotable, Unabortable
		}

		public static enum AbortMode {
			Abort, Unabort
		}

		public static final class AbortException extends RuntimeException {
			public static final long serialVersionUID = 1939086313614498127L;

			public AbortException() {
				super();
			}

			public AbortException(String message) {
				super(message);
			}

			public AbortException(Throwable cause) {
				super(cause);
			}

			public AbortException(String message, Throwable cause) {
				super(message, cause);
			}
		}

		public final AbortMode abortMode;
		public final AbortSupport abortSupport;
		/**
		 * Volatile so that polling threads see, without taking the lock, the value that abort sets
		 * under the monitor.
		 */
		public volatile boolean aborted;

		public AbortableCommand(AbortMode abortMode,
				AbortSupport abortSupport, ResponseType... types) {
			super(types);
			// Both modes must be given; a null for either one is rejected.
			if (null == abortMode || null == abortSupport) {
				throw new IllegalArgumentException("必须明确两个中止模式");
			}
			this.abortMode = abortMode;
			this.abortSupport = abortSupport;
		}

		@Override
		public Result execute(Parameter parameter) throws IOException,
				InterruptedException, Exception {
			prepare();
			return execute2(parameter);
		}

		public abstract Result execute2(Parameter parameter)
				throws IOException, InterruptedException, Exception;

		/**
		 * Reads and clears the flag under the same lock as abort, so a single abort request is
		 * reported as true exactly once. Throws for Unabortable commands.
		 */
		public final synchronized boolean consumeAbortFlag() {
			if (AbortSupport.Unabortable == abortSupport) {
				throw new IllegalStateException();
			}
			if (aborted) {
				aborted = false;
				return true;
			}
			return false;
		}

		/**
		 * 用来设置专门被中止的命令
		 */
		public final void setAbortTargets(
				AbortableCommand<ResponseType, MyResponse, Parameter, Result>... aborttargets) {
			// Only commands in Abort mode may hold targets. The array must be non-empty, contain
			// no nulls and hold only Abotable commands; all of this is checked before anything is
			// stored. A copy of the array is kept, so later changes to the caller's array have no
			// effect.
			if (AbortMode.Unabort == abortMode) {
				throw new IllegalStateException();
			}
			if (null == aborttargets || 0 == aborttargets.length) {
				throw new IllegalArgumentException("没有找到任何本执行器可以中止的其它执行器");
			}
			for (int i = 0; i < aborttargets.length; i++) {
				if (null == aborttargets[i]) {
					throw new NullPointerException(
							"what it's means null?");
				}
				if (AbortSupport.Abotable != aborttargets[i].abortSupport) {
					throw new IllegalArgumentException("发现不允许被中止的执行器");
				}
			}
			abortTargets = aborttargets.clone();
		}

		public final boolean isAbortable() {
			return AbortSupport.Abotable == abortSupport;
		}

		/**
		 * Throws for Unabortable commands, so callers test isAbortable first, as the take methods
		 * do.
		 */
		public final boolean isAborted() {
			if (!isAbortable()) {
				throw new IllegalStateException();
			}
			return aborted;
		}

		public AbortableCommand<ResponseType, MyResponse, Parameter, Result>[] abortTargets;

		/**
		 * Calls abort on each target set by setAbortTargets; with none set it does nothing.
		 */
		public final void abortTargets() {
			if (AbortMode.Unabort == abortMode) {
				throw new IllegalStateException();
			}
			if (null != abortTargets && 0 < abortTargets.length) {
				for (AbortableCommand<ResponseType, MyResponse, Parameter, Result> aborttarget : abortTargets) {
					aborttarget.abort();
				}
			}
		}

		/**
		 * Synchronized with consumeAbortFlag. Only the first call after a reset sets the flag and
		 * runs onAbortRequested; later calls return at once.
		 */
		public final synchronized void abort() {
			if (!isAbortable()) {
				throw new IllegalStateException();
			}
			if (isAborted()) {
				return;
			} else {
				aborted = true;
				onAbortRequested();
			}
		}

		/**
		 * Hook that runs while this command's lock is held, once per abort request.
		 */
		public void onAbortRequested() {

		}

		/**
		 * Every command registers its response types with the dispatcher here (start clears them);
		 * only abortable ones have a flag to clear.
		 */
		public void prepare() {
			if (isAbortable()) {
				aborted = false;
			}
			registerTypes();
		}

	}

	// Responses reach the callback on the thread that calls onResponse; with no callback set they are
	// dropped.
	public static abstract class CallbackCommand<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends CommandTransceiver.CommandExecutor<ResponseType, MyResponse, Parameter, Result> {

		public CallbackCommand(ResponseType[] types) {
			super(types);
		}

		public static abstract class Callback<MyResponse> {
			public abstract void onResult(MyResponse response);
		}

		public Callback<MyResponse> callback;

		@Override
		public final void onResponse(MyResponse response) {
			if (null != callback) {
				callback.onResult(response);
			}
		}

		public final void setCallback(Callback<MyResponse> callback) {
			this.callback = callback;
		}

	}

	// A response type that recognises a frame by running the chain of parsers given to setParsers,
	// starting from its first parser.
	public static abstract class FrameParser<MyResponse> extends
			CommandTransceiver.Response<MyResponse> {
		
		public ChainedParser<?> parser;

		/**
		 * Throws IllegalStateException if setParsers was never called. Any exception while
		 * matching is printed and reported as no match.
		 */
		public boolean parse(List<Byte> bytes) {
			if (null == parser) {
				throw new IllegalStateException();
			}
			boolean parser = false;
			try {
				parser = this.parser.matches(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		public abstract int getLength();

		/**
		 * Links each parser to the next in argument order and keeps the first as the head of the
		 * chain. The parsers' own next fields are overwritten.
		 */
		public FrameParser<MyResponse> setParsers(ChainedParser<?>... parsers) {
			if (null == parsers || 0 == parsers.length) {
				throw new IllegalArgumentException();
			}
			this.parser = parsers[0];
			for (int i = 0; i < parsers.length - 1; i++) {
				parsers[i].chain(parsers[i + 1]);
			}
			return this;
		}

		public static abstract class FieldBase<FieldInfo> {
			/**
			 * Writes each element's getBytes in argument order. An IOException is printed and that
			 * element is skipped.
			 */
			public static byte[] concat(final FieldBase<?>... elements) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				for (int i = 0; i < elements.length; i++) {
					try {
						baos.write(elements[i].getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return baos.toByteArray();
			}

			public abstract int getLength();

			public abstract byte[] getBytes();
		}

		public static abstract class ValueParser<FieldInfo> extends FieldBase<FieldInfo> {
			public abstract FieldInfo getValue();
		}

		public static abstract class FieldParser<FieldInfo> extends
				ValueParser<FieldInfo> {
			public abstract boolean matches(List<Byte> bytes);
		}

		public static abstract class ChainedParser<FieldInfo> extends
				FieldParser<FieldInfo> {

			/**
			 * True only after the last matches call succeeded for this parser and for every parser
			 * after it. getLength and the getters of the concrete parsers throw while it is false.
			 */
			public boolean parsed = false;

			@Override
			public final boolean matches(List<Byte> bytes) {
				try {
					// Reset first, so a failed attempt never leaves a stale success.
					parsed = false;
					if (matchBody(bytes)) {
						// Set before getLength is called, because getLength throws while parsed is
						// false. The next parser then sees the bytes after this one: a two-byte
						// constant followed by a fixed parser of 3, on 6 input bytes, passes bytes
						// 2 to 5 on.
						parsed = true;
						if (null != next) {
							parsed = next.matches(bytes.subList(getLength(),
									bytes.size()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					parsed = false;
				}
				return parsed;
			}

			public abstract boolean matchBody(List<Byte> bytes);

			public ChainedParser<?> next;

			/**
			 * Returns its argument, so chains can be written as a.chain(b).chain(c).
			 */
			public final <Next extends ChainedParser<?>> Next chain(Next next) {
				this.next = next;
				return next;
			}
		}

		public static final class ConstantParser extends
				ChainedParser<byte[]> {

			/**
			 * A null pattern becomes an empty one, which matches any input with a length of 0.
			 */
			public ConstantParser(byte... pattern) {
				super();
				if (null == pattern) {
					this.pattern = new byte[0];
				} else {
					this.pattern = pattern.clone();
				}
			}

			public final byte[] pattern;

			@Override
			public final boolean matchBody(List<Byte> bytes) {
				// Checks only the leading pattern.length bytes and leaves any trailing bytes for
				// the next parser. Each Byte is unboxed for the comparison.
				if (pattern.length > bytes.size()) {
					return false;
				} else {
					for (int i = 0; i < pattern.length; i++) {
						if (pattern[i] != bytes.get(i)) {
							return false;
						}
					}
					return true;
				}
			}

			@Override
			public final int getLength() {
				if (!parsed) {
					throw new IllegalStateException("not parsed");
				}
				return pattern.length;
			}

			@Override
			public final byte[] getValue() {
				if (!parsed) {
					throw new IllegalStateException("not parsed");
				}
				return getBytes();
			}

			@Override
			public final byte[] getBytes() {
				if (!parsed) {
					throw new IllegalStateException("not parsed");
				}
				return pattern.clone();
			}

		}

		public static final class FixedLengthParser extends
				ChainedParser<byte[]> {

			/**
			 * Length must be positive.
			 */
			public FixedLengthParser(int length) {
				super();
				if (0 >= length) {
					throw new IllegalArgumentException();
				}
				this.length = length;
			}

			public final int length;
			public byte[] datas;

			@Override
			public boolean matchBody(List<Byte> input) {
				if (input.size() < length) {
					return false;
				} else {
					// Copies the first length bytes whatever their values; length 4 on 6 bytes
					// keeps bytes 0 to 3. Shorter input fails.
					datas = new byte[length];
					for (int i = 0; i < datas.length; i++) {
						datas[i] = input.get(i);
					}
					return true;
				}
			}

			@Override
			public int getLength() {
				if (!parsed) {
					throw new IllegalStateException("not parsed");
				}
				if (null == datas) {
					throw new IllegalStateException();
				}
				return datas.length;
			}

			@Override
			public byte[] getBytes() {
				if (!parsed) {
					throw new IllegalStateException("not parsed");
				}
				if (null == datas) {
					throw new IllegalStateException();
				}
				return datas.clone();
			}

			@Override
			public byte[] getValue() {
				if (!parsed) {
					throw new IllegalStateException("not parsed");
				}
				return getBytes();
			}

		}

		/**
		 * 搜集一堆字节特征值，如果接收到的数据符合其中任意一个特征值，那么就返回成功，
		 * 并同时包含匹配到的那一项
		 */
		@Deprecated
		public static final class MultiPatternParser extends
				ChainedParser<byte[]> {

			/**
			 * Copies of the given patterns. The constructor checks that none is empty and that all
			 * share the length of the first.
			 */
			public final byte[][] patterns;

			public MultiPatternParser(byte[]... pattern) {
				super();
				if (null == pattern || 0 == pattern.length) {
					throw new IllegalArgumentException();
				}
				this.patterns = new byte[pattern.length][];
				for (int i = 0; i < pattern.length; i++) {
					if (null == pattern[i] || 0 == pattern[i].length) {
						throw new IllegalArgumentException();
					}
					this.patterns[i] = pattern[i].clone();
				}
				int uniineLength = this.patterns[0].length;
				for (int i = 1; i < pattern.length; i++) {
					if (this.patterns[i].length != uniineLength) {
						throw new IllegalArgumentException();
					}
				}
			}

			public byte[] matched;

			@Override
			public boolean matchBody(List<Byte> bytes) {
				if (bytes.size() < this.patterns[0].length) {
					return false;
				}
				// Takes a window as long as one pattern from the start of the input and succeeds
				// if ByteUtils.indexOfBytes finds any pattern in it. matched keeps the window even
				// when no pattern is found.
				this.matched = new byte[this.patterns[0].length];
				for (int i = 0; i < matched.length; i++) {
					this.matched[i] = bytes.get(i);
				}
				for (int i = 0; i < this.patterns.length; i++) {
					if (0 <= CommandTransceiver.ByteUtils.indexOfBytes(matched, this.patterns[i])) {
						return true;
					}
				}
				return false;
			}

			@Override
			public int getLength() {
				if (!this.parsed) {
					throw new IllegalStateException("not parsed");
				}
				if (null == matched) {
					throw new IllegalStateException();
				}
				return matched.length;
			}

			@Override
			public byte[] getBytes() {
				if (!this.parsed) {
					throw new IllegalStateException("not parsed");
				}
				if (null == matched) {
					throw new IllegalStateException();
				}
				return matched.clone();
			}

			@Override
			public byte[] getValue() {
				if (!parsed) {
					throw new IllegalStateException("not parsed");
				}
				return getBytes();
			}

		}
	}

	public static final class FrameMatching {

		/**
		 * 模式匹配者
		 * 
		 * 组成一个完整数据的模式集合
		 * 
		 */
		public static final class FrameMatcher {

			/**
			 * 构成这个完整信息的各个要素
			 */
			public final ArrayList<MatchElement> elements = new ArrayList<MatchElement>();

			/**
			 * Attaches each element to this matcher before storing it, so an element's getElement
			 * can look up its siblings.
			 */
			public FrameMatcher(MatchElement... elements) {
				for (int i = 0; i < elements.length; i++) {
					MatchElement.attach(elements[i], this);
					this.elements.add(elements[i]);
				}
			}

			public static final FrameMatcher of(MatchElement... elements) {
				return new FrameMatcher(elements);
			}

			public final boolean matches(List<Byte> bytes) {
				// Works on a copy, so the sublists taken below never change the caller's list.
				List<Byte> data = new ArrayList<Byte>();
				data.addAll(bytes);
				for (int i = 0; i < this.elements.size(); i++) {
					// Each element must match at the front of whatever the previous elements left,
					// and its getLength decides how many bytes it consumes. An empty element list
					// matches any input.
					if (this.elements.get(i).matches(data)) {
						data = data.subList(this.elements.get(i).getLength(),
								data.size());
					} else {
						return false;
					}
				}
				return true;
			}

			/**
			 * Returns the first element, in construction order, that is an instance of clazz.
			 * Throws IllegalArgumentException if none is.
			 */
			public final <T> T getElement(Class<T> clazz) {
				for (int i = 0; i < elements.size(); i++) {
					if (clazz.isInstance(elements.get(i))) {
						return (T) elements.get(i);
					}
				}
				throw new IllegalArgumentException();
			}

			public static abstract class MatchElement {

				public FrameMatcher frameMatcher;

				public static void attach(MatchElement element,
						FrameMatcher matcher) {
					element.setOwner(matcher);
				}

				private final void setOwner(FrameMatcher matcher) {
					this.frameMatcher = matcher;
				}

				public abstract boolean matches(List<Byte> data);

				public abstract int getLength();
				
				public abstract byte[] getBytes();

				/**
				 * Delegates to the owning matcher, so it works only after the element has been
				 * passed to a FrameMatcher constructor.
				 */
				public final <T> T getElement(Class<T> clazz) {
					return this.frameMatcher.getElement(clazz);
				}

			}

		}

	}

}
