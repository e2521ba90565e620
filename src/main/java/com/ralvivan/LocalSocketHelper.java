/*
 * Connects processes over Android local sockets, with a named guard lock deciding who may serve.
 * LocalServer.start takes the guard for its socket name, opens the server socket and launches two
 * threads. One thread accepts connections and registers each in a ClientRegistry under a fresh
 * integer id. The other polls every registered descriptor, forwards bytes to the listener and
 * drops clients whose readable socket has no bytes. LocalClient.init connects only while the guard
 * is held elsewhere, and it runs one reader thread that reports data or errors to its listener.
 */
package com.ralvivan;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public final class LocalSocketHelper {

	public static final String placeholder = null;

	/**
	 * Both sides derive the guard name this way, so a client whose address equals a server's
	 * socket name checks the same guard the server locks; for example "svc" becomes
	 * "svc___.guard".
	 */
	public static String guardName(String guardedName) {
		return appendGuardSuffix(guardedName);
	}

	public static final String appendGuardSuffix(String guardedName) {
		return guardedName + "___.guard";
	}

	/**
	 * Callers treat a null result as a poll failure and read the errno afterwards, and they treat
	 * an empty array as a timeout with nothing readable; every call in this class passes 1000 as
	 * the timeout.
	 */
	public static final FileDescriptor[] selectReadable(int timeout,
			FileDescriptor... fds) {
		return com.ralvivan.support.util.SerialPort.pollReadable(timeout, fds);
	}

	public static final class LocalClient {

		public static String getAddress(LocalClient localClient) {
			return localClient.address;
		}

		public static LocalClientListener getListener(
				LocalClient localClient) {
			return localClient.listener;
		}

		public static final LocalClient create(final String address,
				final LocalClientListener localClientListener) {
			return new LocalClient(address, localClientListener);
		}

		public static final String TAG = "LcClientBase";
		/**
		 * Guard for guardName(address); the client never locks or unlocks it and only checks
		 * whether someone else holds it.
		 */
		public final Mutex lockFile;
		public final String address;
		public LocalClientListener listener;
		public LocalSocket socket;
		/**
		 * Assigned only by a successful init and never cleared, so a non-null value means the
		 * reader was already started.
		 */
		public Thread readThread;
		public final int readTimeout = 10;

		/**
		 * Both arguments are required; the guard mutex is created here but not acquired.
		 */
		public LocalClient(final String address,
				final LocalClientListener listener) {
			if (address == null)
				throw new IllegalArgumentException();
			if (listener == null)
				throw new IllegalArgumentException();
			this.address = address;
			this.listener = listener;
			this.lockFile = Mutex.newProcessMutex(guardName(address));
		}

		public boolean isLocked() {
			return lockFile.isLockedByOthers();
		}

		/**
		 * A second call after a successful init throws IllegalStateException, and a bare
		 * IOException is thrown when no other holder has the guard. The socket connects before the
		 * reader is created, so a failed connect leaves readThread null and init may be called
		 * again.
		 */
		public final synchronized void init() throws IOException {
			if (LogUtil.isEnabled())
				LogUtil.debug(TAG, "local client to" + address + " init invoking");
			if (readThread != null)
				throw new IllegalStateException();
			if (!isLocked())
				throw new IOException();
			this.socket = new LocalSocket();
			this.socket.connect(new LocalSocketAddress(address));
			if (LogUtil.isEnabled())
				LogUtil.debug(TAG, "local client to" + address + " connected");
			// The thread captures this local reference rather than the field, so the finally block
			// closes exactly the socket this thread read from.
			final LocalSocket readSocket = this.socket;

			this.readThread = (new Thread() {
				public void run() {
					if (LogUtil.isEnabled())
						LogUtil.verbose(TAG, getAddress(LocalClient.this)
								+ "readingThread: launched");

					final Thread selfThread = Thread.currentThread();

					try {
						// The do-while(false) runs once; every break below leaves it and falls
						// into the finally that closes the socket.
						do {
							final InputStream inputStream = readSocket
									.getInputStream();
							final FileDescriptor fileDescriptor = readSocket
									.getFileDescriptor();
							for (;;) {
								// Each wait lasts at most 1000 for this one descriptor, so the
								// interrupt check that follows runs at least once per poll period
								// even when no data arrives.
								final FileDescriptor[] fds = selectReadable(
										1000, fileDescriptor);
								if (fds == null) {
									final int errno = com.ralvivan.support.util.SerialPort.NativeFunctions
											.lastErrno();
									if (LogUtil.isEnabled())
										LogUtil.verbose(TAG, "select errno:" + errno);
									if (LogUtil.isEnabled())
										LogUtil.warn(TAG,
												getAddress(LocalClient.this)
														+ "readingThread:select 错误 "
														+ errno);
									break;
								}
								if (selfThread.isInterrupted()) {
									if (LogUtil.isEnabled())
										LogUtil.debug(TAG, getAddress(LocalClient.this)
												+ "readingThread:isInterrupted");
									break;
								}
								if (fds != null) {
									// An empty array means the poll timed out with nothing
									// readable, so the loop polls again.
									if (fds.length == 0) {
										continue;
									}
								}
								// 读到输入流
								final int len = inputStream.available();
								// A readable socket with zero available bytes is taken to mean the
								// peer closed it. For example, when the server closes its end,
								// select wakes, available() returns 0, and the thread exits
								// without calling onError.
								if (len <= 0) {
									if (LogUtil.isEnabled())
										LogUtil.debug(TAG, getAddress(LocalClient.this)
												+ "readingThread: over");
									break;
								}
								// The buffer is sized to what is already buffered, so one onData
								// call carries whatever bytes arrived since the last poll, which
								// may join or split the peer's writes.
								final byte[] message = new byte[len];
								inputStream.read(message);

								if (LogUtil.isEnabled())
									LogUtil.verbose(TAG,
											"收到消息"
													+ CommandTransceiver.ByteUtils
															.toHexString(message));

								// The listener is read through the accessor for each message, so a
								// listener replaced through the public field is used for later
								// messages.
								final LocalClientListener listener = getListener(
										LocalClient.this);
								if (listener != null)
									listener.onData(message);

							}
						} while (false);
					} catch (IOException ioEx) {
						ioEx.printStackTrace();
						// release() interrupts this thread before it closes the socket. An
						// IOException caused by that shutdown is therefore not reported as an
						// error.
						if (!isInterrupted()) {
							final LocalClientListener listener = getListener(
									LocalClient.this);
							if (listener != null)
								listener.onError(ioEx);
						}
					} finally {
						try {
							readSocket.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					return;
				}
			});
			// The thread is a daemon, so a reader waiting in poll does not keep the process alive.
			this.readThread.setDaemon(true);
			this.readThread.start();
		}

		/**
		 * Returns false before init, after the reader has exited, and once release has interrupted
		 * the reader.
		 */
		public final synchronized boolean isReading() {
			final Thread readThread = this.readThread;
			return readThread != null && readThread.isAlive()
					&& !readThread.isInterrupted();
		}

		public synchronized boolean isStopped() {
			return this.readThread == null;
		}

		/**
		 * The method synchronizes on the same monitor as init and release, so a write never
		 * overlaps them; before init it fails with IOException.
		 */
		public final synchronized void send2(byte[] message)
				throws IOException {
			if (socket == null)
				throw new IOException("not inited");
			if (LogUtil.isEnabled())
				LogUtil.verbose(TAG,
						"send()" + CommandTransceiver.ByteUtils.toHexString(message));
			socket.getOutputStream().write(message);
		}

		/**
		 * The order matters here. The reader is interrupted first, closing the socket then wakes
		 * it, and the join waits for it to end. readThread is never reset to null, so a released client cannot be
		 * initialised again.
		 */
		public final synchronized void release() {
			if (LogUtil.isEnabled())
				LogUtil.verbose(TAG, "uninit()");
			try {
				if (readThread != null)
					readThread.interrupt();
				if (socket != null) {
					socket.close();
				}
				boolean interrupted = false;
				// join is retried until it finishes without interruption. An interruption of the
				// calling thread is remembered and restored afterwards so that it is not lost.
				while (true) {
					try {
						if (readThread != null) {
							readThread.interrupt();
							readThread.join();
						}
						break;
					} catch (InterruptedException iEx) {
						interrupted = true;
						if (LogUtil.isEnabled())
							iEx.printStackTrace();
					}
				}
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public interface LocalClientListener {
			void onError(final Exception ex);

			void onData(final byte[] data);
		}

	}

	public static final class LocalServer {
		public final static String TAG = "LcServerBase";
		public final String socketName;
		public final int pollInterval;
		public LocalServerListener listener;

		public final Mutex lockFile;

		public LocalServerSocket serverSocket;

		public static int getPollInterval(LocalServer localServerBase) {
			return localServerBase.pollInterval;
		}

		public static LocalServerSocket getServerSocket(LocalServer localServerBase) {
			return localServerBase.serverSocket;
		}

		public static LocalServerListener getListener(LocalServer localServerBase) {
			return localServerBase.listener;
		}

		/**
		 * The ids are copied under the registry's monitor, the same one its synchronized methods
		 * use, and unboxed outside it, so the result is a snapshot that may be out of date once
		 * returned.
		 */
		public int[] getClientIds() {
			final Integer[] clientIdIntegers;
			synchronized (clients) {
				final Set<Integer> clientIds = clients.idMap.keySet();
				clientIds.remove(null);
				clientIdIntegers = clientIds.toArray(new Integer[0]);
			}
			final int[] clientIdInts = new int[clientIdIntegers.length];
			for (int i = 0; i < clientIdInts.length; i++) {
				clientIdInts[i] = clientIdIntegers[i].intValue();
			}
			return clientIdInts;
		}

		/**
		 * socketName and listener are required, and pollInterval must be non-negative; it is the
		 * sleep in milliseconds between idle read polls.
		 */
		public LocalServer(final String socketName, final int pollInterval,
				final LocalServerListener listener) {
			if (socketName == null)
				throw new IllegalArgumentException();
			if (pollInterval < 0)
				throw new IllegalArgumentException();
			if (listener == null)
				throw new NullPointerException();

			this.pollInterval = pollInterval;
			this.socketName = socketName;
			this.listener = listener;

			lockFile = Mutex.newProcessMutex(guardName(socketName));
		}

		public interface LocalServerListener {
			void onError(final Exception e);

			void onConnected(final int clientId);

			void onDisconnected(final int clientId);

			void onData(final int clientId, final byte[] data);

		}

		/**
		 * The two worker threads are fields created with the object, and a Thread can be started
		 * only once, so a LocalServer can be started at most once; the serverSocket check rejects
		 * a repeat call before that point.
		 */
		public synchronized final void start() throws IOException {
			if (serverSocket != null)
				throw new IllegalStateException();
			if (listener == null)
				throw new IllegalStateException();
			if (lockFile.isLockedByOthers())
				throw new IOException();

			// Because the guard is taken before the socket is opened, a client's init check can
			// pass only while the lock is held. If the socket cannot be created, the guard is
			// released and the error is rethrown, leaving serverSocket null.
			lockFile.lock();// lock first

			try {
				serverSocket = new LocalServerSocket(socketName);
			} catch (IOException e) {
				lockFile.unlock();
				throw e;
			}
			// serverSocket must be assigned before acceptThread starts, because that thread reads
			// it once on entry.
			acceptThread.start();
			readThread.start();
		}

		/**
		 * Indexes each client entry four ways so that each thread can look it up by what it holds.
		 * The accept thread adds by socket and id, the read thread goes from descriptor to stream
		 * to id, and sendTo goes from id to output stream. add and remove update all four maps
		 * together under the registry's monitor.
		 */
		public static final class ClientRegistry {
			public static final class ClientEntry {
				public final FileDescriptor descriptor;
				public final InputStream input;
				public final OutputStream output;
				public final int id;
				public final LocalSocket socket;
				public Integer cachedHash;

				public ClientEntry(LocalSocket socket, int id,
						FileDescriptor descriptor, InputStream input,
						OutputStream output) {
					this.socket = socket;
					this.id = id;
					this.descriptor = descriptor;
					this.input = input;
					this.output = output;
				}

				public static LocalSocket getSocket(ClientEntry entry) {
					return entry.socket;
				}

				public static OutputStream getOutput(ClientEntry entry) {
					return entry.output;
				}

				public static InputStream getInput(ClientEntry entry) {
					return entry.input;
				}

				public static FileDescriptor getDescriptor(
						ClientEntry entry) {
					return entry.descriptor;
				}

				public static int getId(ClientEntry entry) {
					return entry.id;
				}

				@Override
				public boolean equals(Object o) {
					if (o == null)
						return false;
					// Comparing the cached hash first rejects most non-matching objects cheaply;
					// equality itself requires the same id and identical references for every
					// component.
					if (hashCode() != o.hashCode())
						return false;
					if (!(o instanceof ClientEntry))
						return false;
					final ClientEntry another = ClientEntry.class
							.cast(o);
					return this.descriptor == another.descriptor
							&& this.id == another.id
							&& this.input == another.input
							&& this.socket == another.socket
							&& this.output == another.output;
				}

				@Override
				public int hashCode() {
					// The hash is the sum of the four components' hashes, computed on first use
					// and then reused; those components are final, so the sum stays valid.
					if (cachedHash == null) {
						this.cachedHash = this.descriptor.hashCode();
						this.cachedHash = this.cachedHash + this.input.hashCode();
						this.cachedHash = this.cachedHash + this.socket.hashCode();
						this.cachedHash = this.cachedHash + this.output.hashCode();
					}
					return cachedHash;
				}

			}

			public HashMap<LocalSocket, ClientEntry> socketMap = new HashMap<>();
			public HashMap<Integer, ClientEntry> idMap = new HashMap<>();
			public HashMap<FileDescriptor, ClientEntry> descriptorMap = new HashMap<>();
			public HashMap<InputStream, ClientEntry> streamMap = new HashMap<>();

			public synchronized final void clear() {
				final LocalSocket[] sockets = this.socketMap.keySet().toArray(
						new LocalSocket[0]);
				for (int i = 0; i < sockets.length; i++) {
					try {
						sockets[i].close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				this.socketMap.clear();
				this.idMap.clear();
				this.descriptorMap.clear();
				this.streamMap.clear();
			}

			/**
			 * Returns a copy so the read thread can poll the descriptors without holding the
			 * monitor while the accept thread adds clients.
			 */
			public synchronized final FileDescriptor[] getDescriptors() {
				final Set<FileDescriptor> descriptors = this.descriptorMap.keySet();
				final FileDescriptor[] descriptorArray = new FileDescriptor[descriptors
						.size()];
				int i = 0;
				for (FileDescriptor fd : descriptors) {
					descriptorArray[i++] = fd;
				}
				return descriptorArray;
			}

			public synchronized final Integer idOf(InputStream stream) {
				Integer result = null;
				if (streamMap.containsKey(stream)) {
					result = ClientEntry.getId(streamMap.get(stream));
				}
				return result;
			}

			public synchronized final java.io.InputStream streamOf(FileDescriptor descriptor) {
				InputStream result = null;
				if (descriptorMap.containsKey(descriptor)) {
					result = ClientEntry.getInput(descriptorMap.get(descriptor));
				}
				return result;
			}

			public synchronized final java.io.OutputStream outputOf(int id) {
				OutputStream result = null;
				if (idMap.containsKey(id)) {
					result = ClientEntry.getOutput(idMap.get(id));
				}
				return result;
			}

			/**
			 * The socket's descriptor and streams are fetched once here and shared by all four
			 * maps, so a lookup by any of them reaches the same entry.
			 */
			public synchronized final void add(LocalSocket socket, int clientId)
					throws IOException {
				final ClientEntry entry = new ClientEntry(socket, clientId,
						socket.getFileDescriptor(), socket.getInputStream(),
						socket.getOutputStream());
				this.socketMap.put(socket, entry);
				this.idMap.put(ClientEntry.getId(entry), entry);
				this.descriptorMap.put(ClientEntry.getDescriptor(entry), entry);
				this.streamMap.put(ClientEntry.getInput(entry), entry);
			}

			/**
			 * The client's socket is closed before the entry is dropped from all four maps; a
			 * stream that is not registered is ignored.
			 */
			public synchronized final void remove(InputStream iStream) {
				final ClientEntry entry = this.streamMap.get(iStream);
				if (entry == null)
					return;
				if (entry != null && ClientEntry.getSocket(entry) != null) {

					try {
						ClientEntry.getSocket(entry).close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				this.socketMap.remove(ClientEntry.getSocket(entry));
				this.idMap.remove(ClientEntry.getId(entry));
				this.descriptorMap.remove(ClientEntry.getDescriptor(entry));
				this.streamMap.remove(ClientEntry.getInput(entry));
			}
		}

		public final ClientRegistry clients = new ClientRegistry();

		/**
		 * An id that is not registered, such as one removed after a disconnect, raises
		 * IllegalStateException; the write happens on the caller's thread.
		 */
		public final synchronized void sendTo(int clientId, byte[] message) throws IOException {
			OutputStream output = clients.outputOf(clientId);
			if (output == null) {
				throw new IllegalStateException();
			}

			output.write(message);
		}

		public synchronized final boolean isAcceptAlive() {
			boolean result = false;
			do {
				if (!acceptThread.isAlive()) {
					break;
				}
				if (acceptThread.isInterrupted()) {
					break;
				}
				result = true;
			} while (false);
			return result;
		}

		public synchronized final boolean isReadAlive() {
			boolean result = false;
			do {
				if (!readThread.isAlive()) {
					break;
				}
				if (readThread.isInterrupted()) {
					break;
				}
				result = true;
			} while (false);
			return result;
		}

		/**
		 * When exactly one worker thread is alive, the whole server is stopped rather than left
		 * half-running, and the two checks that follow then decide the result.
		 */
		public synchronized final boolean isRunning() {
			boolean result = false;
			do {
				if (serverSocket == null) {
					break;
				}

				// stop when unsync found
				if (isAcceptAlive() != isReadAlive()) {
					stop();
				}

				if (!isAcceptAlive()) {
					break;
				}

				if (!isReadAlive()) {
					break;
				}
				result = true;
			} while (false);
			return result;
		}

		public synchronized boolean isStopped() {
			return this.serverSocket == null;
		}

		/**
		 * The accept thread is interrupted before the server socket is closed, so a failure that
		 * accept() reports after the close is not passed to onError. The read thread stops at its
		 * next interrupt check or sleep and then closes every client.
		 */
		public synchronized final void stop() {

			final Thread acceptThreadRef = acceptThread;
			acceptThreadRef.interrupt();

			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			readThread.interrupt();

			lockFile.unlock();
		}

		public final Thread acceptThread = new Thread() {
			@Override
			public void run() {
				if (LogUtil.isEnabled())
					LogUtil.debug(TAG, "acceptingThread in");
				final LocalServerSocket localServerSocket = getServerSocket(LocalServer.this);
				// Ids start at 0 and only grow. The inner loop skips any id still registered, and
				// the counter advances after onConnected, so once clients 0 and 1 have connected
				// and 0 has left, the next client gets id 2.
				int sequence = 0;
				while (true) {
					try {
						final LocalSocket socket = localServerSocket.accept();
						// find a free id before registering the client under it
						synchronized (clients) {
							// Holding the registry monitor makes the free-id check and the add a
							// single step with respect to the read thread's remove.
							while (clients.idMap.containsKey(sequence)) {
								sequence++;
							}
							clients.add(socket, sequence);
						}

						if (LogUtil.isEnabled())
							LogUtil.debug(TAG, "new client connected:" + sequence);

						// The listener is called outside the registry lock after the client is
						// already visible to the read thread, so onData for this id can arrive
						// before onConnected returns.
						LocalServer.getListener(LocalServer.this)
								.onConnected(sequence++);

					} catch (IOException ioEx) {

						ioEx.printStackTrace();

						// An interrupt from stop() marks the failure as a shutdown, so onError
						// fires only for other accept failures; in every case the server socket is
						// closed and the thread ends.
						if (!isInterrupted()) {
							final LocalServerListener listener = getListener(
									LocalServer.this);
							listener.onError(ioEx);
						}

						try {
							localServerSocket.close();
						} catch (IOException e) {

							e.printStackTrace();
						}
						return;
					}
				}
			}
		};

		public final Thread readThread = new Thread() {
			@Override
			public void run() {
				try {
					if (LogUtil.isEnabled())
						LogUtil.debug(TAG, "readingThread in");
					// The loop ends when an interrupt is seen here or when a sleep throws
					// InterruptedException; in both cases clients.clear() then closes every
					// client.
					while (!isInterrupted()) {
						final FileDescriptor[] fds = clients.getDescriptors();
						// With no clients there is nothing to poll, so the thread sleeps
						// pollInterval milliseconds and checks again; the same sleep follows a
						// failed poll or an empty one.
						if (fds == null || fds.length == 0) {
							Thread.sleep(getPollInterval(LocalServer.this));
							continue;
						}

						final FileDescriptor[] readables = selectReadable(1000,
								fds);
						if (readables == null) {
							Thread.sleep(getPollInterval(LocalServer.this));
							continue;
						}

						if (readables.length == 0) {
							Thread.sleep(getPollInterval(LocalServer.this));
							continue;
						}
						for (int i = 0; i < readables.length; i++) {
							final FileDescriptor readableFD = readables[i];
							try {
								InputStream stream = clients
										.streamOf(readableFD);
								if (stream != null) {
									// A readable descriptor with no available bytes is treated as
									// a closed peer. onDisconnected gets the id before remove,
									// because remove drops the stream mapping and idOf would then
									// return null.
									if (stream.available() <= 0) {
										getListener(LocalServer.this)
												.onDisconnected(clients
														.idOf(stream));
										clients.remove(stream);
									} else {
										byte[] msg = new byte[stream.available()];
										stream.read(msg);
										if (LogUtil.isEnabled())
											LogUtil.verbose(TAG, "读到一些数："
													+ CommandTransceiver.ByteUtils
															.toHexString(msg));

										getListener(LocalServer.this)
												.onData(clients.idOf(stream), msg);
									}
								}

							} catch (Exception ex) {
								// Errors for one descriptor, including those thrown by the
								// listener, are only printed, so a failing client does not stop
								// the loop for the other clients.
								ex.printStackTrace();
							}
						}
					}
				} catch (InterruptedException iEx) {

					if (LogUtil.isEnabled())
						iEx.printStackTrace();
				}
				// Closes and forgets every remaining client once the loop has ended through an
				// interrupt.
				clients.clear();
			}
		};

	}

}
