/*
 * Carries request/reply calls between a client and a server over a local socket transport, framing
 * each message as a Packet with a fixed 28-byte header, then a Parcel-marshalled payload, then
 * trailing extra bytes. ChannelImpl is the client side and SessionImpl the server side. Each
 * call() sends a Cmd packet with a fresh sequence number, registers a blocking queue for it, and
 * waits until the transport callback drops in the payload of the matching Reply or the timeout
 * expires. Incoming Cmd packets run on a cached thread pool, where Request wraps the listener's
 * result or exception into a Parcel and a Responder sends it back. The pending-queue maps are
 * shared by caller threads and the transport callback, and every access to them synchronizes on
 * the map itself.
 */
package com.ralvivan;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralvivan.CommandTransceiver.ByteUtils;
import com.ralvivan.ServiceProtocol.ServiceClient;
import com.ralvivan.ServiceProtocol.ServerConnection;
import com.ralvivan.LocalSocketHelper.LocalClient.LocalClientListener;
import com.ralvivan.LocalSocketHelper.LocalServer.LocalServerListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public class LpcProtocol {
	/**
	 * Log tag used only by the debug message in marshalException.
	 */
	public static final String TAG = "LpcSenterLcCs";

	/**
	 * 数据包
	 */
	public static final class Packet{
		/**
		 * The ordinal of each enum here is written as a 4-byte header field, and parse rejects any
		 * value at or beyond values().length, so reordering or removing constants changes what
		 * goes on the wire.
		 */
		public enum Domain {
			Base,
		}

		public enum Scope {
			Frame, User,
		}

		public enum Kind {
			Cmd, Reply,
		}

		public final Domain domain;
		public final Scope scope;
		public final Kind kind;
		/**
		 * Carries the path argument of call() and the listener's path or channel; it is the first
		 * key of the pending map on the client.
		 */
		public final int channel;
		/**
		 * The reply copies this value back so the caller's pending queue can be found again.
		 */
		public final long sequence;
		/**
		 * May be null: writeByteArray marks null distinctly in the Parcel and createByteArray
		 * returns null again in parse.
		 */
		public final byte[] payload;
		/**
		 * Appended raw after the payload with no length field, so parse treats every byte after
		 * the payload as extra; all senders here pass an empty array.
		 */
		public final byte[] extra;

		public Packet(Domain domain, Scope scope, Kind kind, int channel, long sequence, byte[] payload, byte[] extra) {
			this.domain = domain;
			this.scope = scope;
			this.kind = kind;
			this.channel = channel;
			this.sequence = sequence;
			this.payload = payload;
			this.extra = extra;
		}

		/**
		 * 创建数据包
		 * @return 数据包
		 */
		public static final Packet create(Domain domain, Scope scope, Kind kind, int channel, long sequence, byte[] payload, byte[] extra) {
			return new Packet(domain, scope, kind, channel, sequence, payload, extra);
		}

		/**
		 * 按照数据包的格式去解析对应的数据
		 * @return 数据包
		 */
		public static final Packet parse(byte[] data){
			if(data==null) throw new IllegalArgumentException();
			// 28 is the header size: domain, scope, kind, channel and length take 4 bytes each and
			// the sequence takes 8.
			if(data.length<28) throw new IllegalArgumentException();
			int domain = ByteUtils.bytesToInt(ByteUtils.copyOfRange(data, 0, 4));
			int scope = ByteUtils.bytesToInt(ByteUtils.copyOfRange(data, 4, 8));
			int kind = ByteUtils.bytesToInt(ByteUtils.copyOfRange(data, 8, 12));
			int channel = ByteUtils.bytesToInt(ByteUtils.copyOfRange(data, 12, 16));
			long sequence = ByteUtils.bytesToLongChecked(ByteUtils.copyOfRange(data, 16, 24));
			int length = ByteUtils.bytesToInt(ByteUtils.copyOfRange(data, 24, 28));
			// These range checks must run before the values()[...] lookups below, which would
			// otherwise throw ArrayIndexOutOfBoundsException.
			if(domain<0 || domain>=Domain.values().length) throw new IllegalArgumentException();
			if(scope<0 || scope>=Scope.values().length) throw new IllegalArgumentException();
			if(kind<0 || kind>=Kind.values().length) throw new IllegalArgumentException();
			// Example: with 40 bytes of data, a length of 8 takes bytes 28..36 as payload, while a
			// length of 20 is rejected because only 12 bytes follow the header.
			if(length<0 || data.length-28<length) throw new IllegalArgumentException();
			byte[] payload = ByteUtils.copyOfRange(data, 28, 28+length);
			// The length-delimited bytes are a marshalled Parcel holding one byte array, as
			// serialize writes it, so they are unmarshalled and the array is read from position 0.
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(payload, 0, payload.length);
			parcel.setDataPosition(0);
			payload = parcel.createByteArray();
			// Cloning gives a separate array before the parcel is recycled.
			if(payload!=null) payload = payload.clone();
			parcel.recycle();
			// In the 40-byte example with a length of 8, extra is bytes 36..40, which is 4 bytes.
			byte[] extra = ByteUtils.copyOfRange(data, 28+length, data.length);
			return new Packet(Domain.values()[domain], Scope.values()[scope], Kind.values()[kind], channel, sequence, payload, extra);
		}

		/**
		 * The field order and widths must match the offsets used in parse. The length field holds
		 * the size of the marshalled Parcel, not the raw payload size.
		 */
		public byte[] serialize(){
			Parcel parcel = Parcel.obtain();
			parcel.writeByteArray(payload);
			byte[] payload = parcel.marshall();
			parcel.recycle();
			return ByteUtils.newByteArrayBuilder().append(ByteUtils.longToBytesReversed(domain.ordinal(), 4)).append(ByteUtils.longToBytesReversed(scope.ordinal(), 4)).append(ByteUtils.longToBytesReversed(kind.ordinal(), 4)).append(ByteUtils.longToBytesReversed(channel, 4)).append(ByteUtils.longToBytesReversed(sequence, 8)).append(ByteUtils.longToBytesReversed(payload.length, 4)).append(payload).append(extra).toByteArray();
		}


	}

	/**
	 * 请求类
	 */
	public static final class Request {
		public final Responder responder;
		public final Packet packet;

		public Request(Responder responder, Packet packet) {
			this.responder = responder;
			this.packet = packet;
		}

		public Packet getPacket() {
			return packet;
		}

		/**
		 * Renders the full stack trace as text through an in-memory PrintStream, using the
		 * platform default charset in both directions.
		 */
		private String stackTraceOf(Exception ex) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			ex.printStackTrace(ps);
			ps.close();
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new String(baos.toByteArray());
		}

		/**
		 * 返回异常
		 */
		public byte[] marshalException(Exception ex){
			// Parcel.writeException carries only the exception class and message, so the listed
			// types are rebuilt with the whole stack text as their message. Other types pass
			// through unchanged; if writeException rejects one, the catch falls back to
			// marshalMessage.
			if(ex==null) throw new IllegalArgumentException();
			String stack = stackTraceOf(ex);		//获取异常的堆栈信息
			if(ex instanceof SecurityException) ex = new SecurityException(stack);
			else if(ex instanceof BadParcelableException) ex = new BadParcelableException(stack);
			else if(ex instanceof IllegalArgumentException) ex = new IllegalArgumentException(stack);
			else if(ex instanceof NullPointerException) ex = new NullPointerException(stack);
			else if(ex instanceof IllegalStateException) ex = new IllegalStateException(stack);
			Parcel parcel = Parcel.obtain();
			try {
				parcel.writeException(ex);
				return parcel.marshall();

			} catch (Exception e) {
				if (LogUtil.isDebugEnabled()) LogUtil.log(TAG,"marshallException:获取返回序列时出错,重定义异常");		//写入异常时出错，重新定义异常并写入
				return marshalMessage(stack);
			}finally {
				parcel.recycle();
			}
		}

		/**
		 * 重新定义了异常返回
		 */
		public byte[] marshalMessage(String msg) {
			// Fallback reply that carries any text as an IllegalStateException, which
			// writeException always accepts.
			IllegalStateException exception = new IllegalStateException(msg);
			Parcel parcel = Parcel.obtain();
			try {
				parcel.writeException(exception);
				return parcel.marshall();
			} finally {
				parcel.recycle();
			}
		}

		/**
		 * 通过Responder中的respond回信
		 */
		public void sendException(Exception ex){
			// The exception reply has the same Parcel layout as sendReply, so call() can tell the
			// two apart with readException.
			responder.respond(this, marshalException(ex));
		}

		/**
		 * 返回数据
		 */
		public void sendReply(byte[] payload){
			// Layout: a no-exception marker, then the byte array. call() reads it back with
			// readException followed by createByteArray, so the order must not change.
			Parcel parcel = Parcel.obtain();
			parcel.writeNoException();
			parcel.writeByteArray(payload);
			byte[] data = parcel.marshall();
			parcel.recycle();
			responder.respond(this, data);
		}
	}

	/**
	 * 接口类，封装了基本的数据操作
	 */
	public static abstract class IChannelClient {
		/**
		 * 接口类，当数据收到后，通过推送消息的机制，来实现异步操作
		 */
		public static abstract class IChannelListener {
			public abstract void onClosed();
			/**
			 * Receives the packet's channel as path. The returned bytes become the reply, and
			 * anything it throws is sent back as an exception reply.
			 */
			public abstract byte[] handleRequest( int path, byte[] payload);
		}

		/**
		 * Only checks its arguments for null; the subclass keeps the listener.
		 */
		public IChannelClient(String address, IChannelListener listener) {
			if(address==null) throw new IllegalArgumentException();
			if(listener==null) throw new IllegalArgumentException();
		}

		public static IChannelClient create(String address, IChannelClient.IChannelListener listener) {
			if(address==null) throw new IllegalArgumentException();
			if(listener==null) throw new IllegalArgumentException();
			return new ChannelImpl(address, listener);
		}

		public abstract boolean open();
		public abstract boolean isOpen();
		//call()会在收到消息并在消息处理完成后返回，可以理解为虽然是异步操作，但是仍然具备了同步通信的功能。
		public abstract byte[] call(int path, byte[] payload, int timeout) throws IOException, InterruptedException, TimeoutException, RemoteException;
		public abstract void close();
		public abstract boolean isClosed();
		public abstract boolean isConnected();
	}

	/**
	 * 回应
	 */
	public static abstract class Responder {
		/**
		 * Receives the already marshalled reply Parcel bytes for the given request and is expected
		 * to send them.
		 */
		public abstract void respond(Request request, byte[] payload);
	}

	/**
	 * 数据回应的实现类
	 */
	public static final class ChannelImpl extends IChannelClient {
		/**
		 * Every outgoing Cmd from call() uses this domain, and the receiving callback handles only
		 * Base packets.
		 */
		public final static Packet.Domain defaultDomain = Packet.Domain.Base;	//默认的数据包的领域，在发送的时候统一将领域设置为0即基础领域

		public final ServiceClient channel;
		public final IChannelListener listener;
		/**
		 * The reply copies domain, scope, channel and sequence from the request so the caller's
		 * pending lookup finds its queue. A failed send is only printed, so the remote caller then
		 * waits until its timeout.
		 */
		public final Responder responder = new Responder() {
			@Override
			public void respond(Request request, byte[] payload) {
				Packet response = Packet.create(request.packet.domain, request.packet.scope, Packet.Kind.Reply, request.packet.channel, request.packet.sequence, payload, new byte[0]);	//形成应答数据包
				try {
					channel.send(response.serialize());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		/**
		 * Runs incoming Cmd handlers off the transport callback thread. Once close() shuts it
		 * down, call() refuses new calls.
		 */
		public final ExecutorService executor = Executors.newCachedThreadPool();
		/**
		 * incrementAndGet makes the first sequence 1. One counter serves all paths, so each call
		 * gets its own sequence number.
		 */
		public final AtomicLong sequence = new AtomicLong();
		/**
		 * Keyed first by path (packet channel), then by sequence; each queue receives reply
		 * payloads for one outstanding call.
		 */
		public final HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> pending = new HashMap<>();
		public final LocalClientListener callback = new LocalClientListener() {
			/**
			 * 接收数据并解析为数据包进行处理
			 */
			@Override
			public void onData(final byte[] data) {
				// A malformed packet makes parse throw IllegalArgumentException, which is not
				// caught in this method.
				final Packet packet = Packet.parse(data);
				final Request request = new Request(responder, packet);
				// Only Base-domain, User-scope packets are acted on; Frame-scope packets fall
				// through and are dropped.
				switch(packet.domain){
					case Base:switch (packet.scope){
						case User:switch (packet.kind){
							case Cmd: {
								if(listener!=null) executor.submit(new Runnable() {
									@Override
									public void run() {
										Parcel parcel = Parcel.obtain();
										try {
											byte[] payload = listener.handleRequest(packet.channel, packet.payload);
											request.sendReply(payload);
										} catch (Exception ex) {
											if (LogUtil.isDebugEnabled()) ex.printStackTrace();
											request.sendException(ex);
										}
										parcel.recycle();
									}
								});else new Exception().printStackTrace();
								break;
							}
							// A reply whose path or sequence has no registered queue is dropped.
							// This is the case once the caller has timed out, because call()
							// removes its queue in finally.
							case Reply: synchronized (pending) {
								HashMap<Long, ArrayBlockingQueue<byte[]>> map = pending.get(packet.channel);
								if(map==null) break;
								ArrayBlockingQueue<byte[]> queue = map.get(packet.sequence);
								if(queue==null) break;
								// Each queue holds up to 100 entries, and add throws
								// IllegalStateException when full.
								queue.add(packet.payload);
								break;
							}
						}
						break;
					}
				}
			}

			@Override
			public void onError(Exception ex) {
				// Any transport error is reported to the listener as the channel closing.
				if(listener!=null) listener.onClosed();
			}
		};

		public ChannelImpl(String address, IChannelClient.IChannelListener listener) {
			super(address, listener);
			this.listener = listener;
			this.channel = ServiceClient.create(address, this.callback);
		}

		/**
		 * Creates the inner map and queue on demand. A repeated path and sequence returns the
		 * queue already registered.
		 */
		private ArrayBlockingQueue<byte[]> queueFor(int path, long sequence){
			synchronized (pending) {
				HashMap<Long, ArrayBlockingQueue<byte[]>> map = pending.get(path);
				if(map==null){
					map = new HashMap<Long, ArrayBlockingQueue<byte[]>>();
					pending.put(path, map);
				}
				ArrayBlockingQueue<byte[]> queue = map.get(sequence);
				if(queue==null){
					queue = new ArrayBlockingQueue<byte[]>(100);
					map.put(sequence, queue);
				}
				return queue;
			}
		}

		/**
		 * Removes the sequence entry and returns its queue, or null; the per-path map stays in
		 * place even when empty.
		 */
		private ArrayBlockingQueue<byte[]> findQueue(int path, long sequence){
			synchronized (pending) {
				HashMap<Long, ArrayBlockingQueue<byte[]>> map = pending.get(path);
				if(map==null) return null;
				ArrayBlockingQueue<byte[]> queue = map.get(sequence);
				map.remove(sequence);
				return queue;
			}
		}

		@Override
		public synchronized boolean open() {
			// Requires channel.isOpen() to be true beforehand. A failed connect is printed and
			// reported as false instead of thrown.
			if(!channel.isOpen()) throw new IllegalStateException();
			boolean result = false;
			try {
				channel.connect();
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public byte[] call(int path, byte[] payload, int timeout) throws IOException, InterruptedException, TimeoutException, RemoteException {
			if(executor.isShutdown()) throw new IllegalStateException();
			// Flow: take a new sequence, register its queue, send the Cmd, wait for the reply,
			// then decode it as sendReply or marshalException wrote it.
			long sequence = this.sequence.incrementAndGet();
			Parcel parcel = Parcel.obtain();
			try {
				// The queue is registered before sending so that a reply arriving quickly still
				// finds it in the callback.
				ArrayBlockingQueue<byte[]> queue = this.queueFor(path, sequence);	//在数据包中的sequence，锁定这次应答的标识
				Packet packet = Packet.create(defaultDomain, Packet.Scope.User, Packet.Kind.Cmd, path, sequence, payload, new byte[0]);	//形成数据包发送出去
				try {
					channel.send(packet.serialize());	//序列化数据包发送出去
				} catch (IOException ex) {
					ex.printStackTrace();
					throw ex;
				}
				// Returns null if no reply arrives within timeout milliseconds; a zero or negative
				// timeout does not wait at all.
				payload = queue.poll(timeout, TimeUnit.MILLISECONDS);		//等待应答，超时返回null
				if(payload==null) throw new TimeoutException();
				parcel.unmarshall(payload, 0, payload.length);
				parcel.setDataPosition(0);
				try {
					// readException rethrows whatever exception the remote side wrote. Only its
					// message survives into the RemoteException, and for marshalException replies
					// that message is the remote stack text.
					parcel.readException();
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new RemoteException(ex.getMessage()); //将读取到的异常信息封装为远程异常抛出
				}
				// A reply that carried a null array returns null to the caller.
				payload = parcel.createByteArray();
				if(payload!=null) payload = payload.clone();
				return payload;
			} finally {
				parcel.recycle();
				// Runs on every outcome, including timeout, send failure and remote exception, so
				// no stale queue stays registered for this sequence.
				this.findQueue(path, sequence);
			}
		}

		@Override
		public boolean isOpen() {
			return channel.isConnected();
		}

		@Override
		public synchronized void close() {
			// shutdown lets handlers already submitted finish and send their replies before the
			// transport is disconnected, waiting up to 1,000,000 ms. If the wait is interrupted,
			// the interrupt flag is restored.
			executor.shutdown();
			try {
				executor.awaitTermination(1000000L, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				if (LogUtil.isDebugEnabled()) ex.printStackTrace();
				Thread.currentThread().interrupt();
			}
			channel.disconnect();
		}

		@Override
		public synchronized boolean isClosed() {
			return channel.isClosed();
		}

		@Override
		public boolean isConnected() {
			return channel.isOpen();
		}
	}

	/**
	 * 数据通信接口类
	 */
	public static abstract class ISessionClient{

		public static abstract class ClientListener {
			public abstract void onOpened(int path);
			public abstract void onClosed(int path);
			/**
			 * Receives the id of the client that sent the Cmd, plus the packet channel as path.
			 */
			public abstract byte[] handleRequest(int clientId, int path, byte[] payload);
		}

		public ISessionClient(String specifier, LpcProtocol.ISessionClient.ClientListener listener){
			if(specifier==null) throw new IllegalArgumentException();
			if(listener==null) throw new IllegalArgumentException();
		}

		public static ISessionClient create(String specifier, LpcProtocol.ISessionClient.ClientListener listener){
			if(specifier==null) throw new IllegalArgumentException();
			if(listener==null) throw new IllegalArgumentException();
			return new SessionImpl(specifier, listener);
		}

		/**
		 * SessionImpl throws IllegalStateException unless transport.isClosed() is already true.
		 */
		public abstract void start() throws IOException;
		public abstract boolean isOpen();
		public abstract boolean isClosed();
		/**
		 * Same contract as the client call, addressed to one connected client by clientId.
		 */
		public abstract byte[] call(int clientId, int path, byte[] payload, int timeout) throws RemoteException, InterruptedException, IOException, TimeoutException;
		/**
		 * Returns the transport's port list; call() uses these values as clientId.
		 */
		public abstract int[] getIds();
		public abstract void close();
	}

	public final static class SessionImpl extends ISessionClient {
		/**
		 * Server-side transport; replies and calls are written to it by client id.
		 */
		public final ServerConnection transport;
		public final ISessionClient.ClientListener listener;
		public final ExecutorService executor = Executors.newCachedThreadPool();
		public final LocalServerListener callback = new LocalServerListener() {
			//数据到达的处理方式
			@Override
			public void onData(final int clientId, byte[] data) {
				final Packet packet = Packet.parse(data);
				// This Responder captures clientId so the reply goes back over the connection the
				// Cmd arrived on.
				final Request request = new Request(new Responder() {
					@Override
					public void respond(Request re, byte[] payload) {
						Packet response = Packet.create(re.packet.domain, re.packet.scope, Packet.Kind.Reply, re.packet.channel, re.packet.sequence, payload, new byte[0]);
						try {
							transport.write(clientId, response.serialize());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, packet);
				switch(packet.domain){
					case Base:switch (packet.scope){
						case User:switch (packet.kind){
							case Cmd: {
								if(listener!=null) executor.submit(new Runnable() {
									@Override
									public void run() {
										Parcel parcel = Parcel.obtain();
										try {
											//处理成功，则返回给对应通道的返回类型
											byte[] payload = listener.handleRequest(clientId, packet.channel, packet.payload);
											request.sendReply(payload);
										} catch (Exception ex) {
											//处理错误，则返回给对应通道的返回类型
											if (LogUtil.isDebugEnabled()) ex.printStackTrace();
											request.sendException(ex);
										}
										parcel.recycle();
									}
								});else new Exception().printStackTrace();
								break;
							}
							// pending and sequence are declared further down, but every field
							// initializer runs before the constructor body passes this callback to
							// the transport.
							case Reply: synchronized (pending) {
								//map的关系为：port-》通道-》应答编号-》返回数据
								HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> socket=pending.get(clientId);
								if(socket==null) break;
								HashMap<Long, ArrayBlockingQueue<byte[]>> map = socket.get(packet.channel);
								if(map==null) break;
								ArrayBlockingQueue<byte[]> queue = map.get(packet.sequence);
								if(queue==null) break;
								// The same 100-entry capacity applies here as on the client side.
								queue.add(packet.payload);
								break;
							}
						}
						break;
					}
				}
			}

			@Override
			public void onError(Exception exception) {
				exception.printStackTrace();
			}

			@Override
			public void onConnected(int clientId) {
				listener.onClosed(clientId);
			}

			@Override
			public void onDisconnected(int clientId) {
				listener.onOpened(clientId);
			}
		};

		public SessionImpl(String address, LpcProtocol.ISessionClient.ClientListener listener){
			super(address, listener);
			this.listener = listener;
			this.transport = ServerConnection.create(address, this.callback);
		}

		public final AtomicLong sequence = new AtomicLong();
		/**
		 * Keyed by client id, then path, then sequence. The extra client level keeps calls to
		 * different clients apart even though they share one sequence counter.
		 */
		public final HashMap<Integer, HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>>> pending = new HashMap<>();		//调用过程——>本socket中，此时处于第几个通道中，对应的锁是什么
		/**
		 * Creates each of the three map levels on demand and reuses an existing queue for a
		 * repeated key.
		 */
		private ArrayBlockingQueue<byte[]> queueFor(int clientId, int path, long sequence){
			synchronized (pending) {
				HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> socket=pending.get(clientId);
				if(socket==null) {
					socket = new HashMap<>();
					pending.put(clientId, socket);
				}
				HashMap<Long, ArrayBlockingQueue<byte[]>> map = socket.get(path);
				if(map==null){
					map = new HashMap<>();
					socket.put(path, map);
				}
				ArrayBlockingQueue<byte[]> queue = map.get(sequence);
				if(queue==null){
					queue = new ArrayBlockingQueue<byte[]>(100);
					map.put(sequence, queue);
				}
				return queue;
			}
		}

		//移除并返回对应的应答队列
		private ArrayBlockingQueue<byte[]> removeQueue(int clientId, int path, long sequence){
			// Removes only the sequence entry; the client and path maps stay in place even when
			// empty.
			synchronized (pending) {
				HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> socket=pending.get(clientId);
				if(socket==null) return null;
				HashMap<Long, ArrayBlockingQueue<byte[]>> map = socket.get(path);
				if(map==null) return null;
				ArrayBlockingQueue<byte[]> queue = map.get(sequence);
				map.remove(sequence);
				return queue;
			}
		}

		@Override
		public byte[] call(int clientId, int path, byte[] payload, int timeout) throws IOException, InterruptedException, TimeoutException, RemoteException {
			// Same steps as ChannelImpl.call, except that the Cmd is written to one client and the
			// queue is keyed by that client id too.
			if(executor.isShutdown()) throw new IllegalStateException();
			long sequence = this.sequence.incrementAndGet();
			Parcel parcel = Parcel.obtain();
			try {
				ArrayBlockingQueue<byte[]> queue = this.queueFor(clientId, path, sequence);
				// Uses the Base domain directly, the same value ChannelImpl sends as
				// defaultDomain.
				Packet packet = Packet.create(Packet.Domain.Base, Packet.Scope.User, Packet.Kind.Cmd, path, sequence, payload, new byte[0]);
				try {
					transport.write(clientId, packet.serialize());
				} catch (IOException ex) {
					ex.printStackTrace();
					throw ex;
				}
				payload = queue.poll(timeout, TimeUnit.MILLISECONDS);
				if(payload==null) throw new TimeoutException();
				parcel.unmarshall(payload, 0, payload.length);
				parcel.setDataPosition(0);
				try {
					parcel.readException();
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new RemoteException(ex.getMessage());
				}
				payload = parcel.createByteArray();
				if(payload!=null) payload = payload.clone();
				return payload;
			} finally {
				parcel.recycle();
				this.removeQueue(clientId, path, sequence);
			}
		}

		@Override
        public int[] getIds() {
            // Each port returned by the transport is a valid clientId for call().
            return transport.getPorts();
        }

        @Override
		public synchronized void start() throws IOException {
			if(!transport.isClosed()) throw new IllegalStateException();
			transport.close();
		}

		@Override
		public boolean isOpen() {
			return transport.isConnected();
		}

		@Override
		public boolean isClosed() {
			return transport.isClosed();
		}

		@Override
		public synchronized void close() {
			// shutdownNow interrupts running handlers and discards queued ones, unlike the client,
			// which lets them finish. After this, call() throws IllegalStateException.
			executor.shutdownNow();
			try {
				executor.awaitTermination(1000000L, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				if (LogUtil.isDebugEnabled()) ex.printStackTrace();
				Thread.currentThread().interrupt();
			}
			transport.reset();
		}
	}

}
