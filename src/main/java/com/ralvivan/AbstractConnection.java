/*
 * Base for a byte channel whose subclasses supply inputStream and outputStream. connect() starts
 * one background ReadThread, which copies each chunk read from inputStream into receiveQueue until
 * it is stopped, the stream ends or a read fails. The base class tells listeners about session and
 * message events through notify methods. Each notify method loops over a copy of the listener set.
 * Streams should be set before connect(), because a null inputStream makes the reader fail at once
 * and report an exception.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractConnection implements BoxChannel {
  public static final String LOG_TAG = "mine";

  /**
   * Holds a separate array for each chunk read, in arrival order. The queue is unbounded, so put
   * never waits for space. write and clearCache empty it.
   */
  public final LinkedBlockingQueue<byte[]> receiveQueue = new LinkedBlockingQueue<byte[]>();

  public InputStream inputStream;

  public OutputStream outputStream;

  /**
   * Volatile so that a false set by disconnect() on another thread is seen by the reader loop.
   * Each new ReadThread sets it back to true.
   */
  public volatile boolean running = true;

  /**
   * Set to true by the reader when it stops on an IOException or an interrupt. recycleStream() and
   * each new ReadThread reset it to false.
   */
  public volatile boolean readFailed=false;

  /**
   * Non-null while a reader owns the slot. It is cleared by disconnect(), by end of stream and by
   * a failed read, which lets the next connect() start a new reader.
   */
  public ReadThread readThread;

  /**
   * Adding and removing listeners is synchronized. The notify methods iterate over a copy taken
   * under that lock.
   */
  public final HashSet<ConnectionListener> listeners = new HashSet<ConnectionListener>();

  @Override
  public void connect() throws IOException {
    LogUtil.info(LOG_TAG, "connect");
    // Only one reader is started while the slot is held, but every call still notifies
    // sessionOpened. After disconnect() the slot is empty, so a new reader starts and its
    // constructor sets running back to true.
    if (readThread == null) {
      readThread = new ReadThread();
      readThread.start();
    }
    notifySessionOpened();
  }

  @Override
  public void disconnect() {
    LogUtil.info(LOG_TAG, "disconnect");
    // running is cleared before the interrupt so that a reader that fails as a result sees a
    // requested stop. It then only logs, instead of closing the streams and reporting an
    // exception.
    running = false;
    ReadThread thread = readThread;
    if (thread != null) {
      thread.interrupt();
      readThread = null;
    }
  }

  public void sendBytes(byte[] data) throws IOException {
    throw new UnsupportedOperationException("only for onu bluetooth transmit!");
  }

  // Only clears the receive queue; subclasses do the actual sending.
  @Override
  public void write(byte[] data) throws IOException {
    LogUtil.verbose(LOG_TAG, "write");
    // Drops any bytes that were queued before this write.
    clearCache();
  }


  @Override
  public void writeAsync(byte[] data) throws IOException {
    LogUtil.verbose(LOG_TAG, "write");
  }

  public byte[] readBytes(long timeOutMilliSeconds) throws IOException {
    throw new UnsupportedOperationException("only for onu bluetooth transmit!");
  }

  @Override
  public void readAsync(long timeOutMilliSeconds, Callback callback) throws IOException {
    throw new UnsupportedOperationException("不支持");

  }

  @Override
  public byte[] readBlocking(long timeOutMilliSeconds) throws IOException, InterruptedException {
    throw new UnsupportedOperationException("不支持");
  }

  @Override
  public void clearCache() {
    LogUtil.verbose(LOG_TAG, "clearCache");
    receiveQueue.clear();
  }

  @Override
  public void flush() {
    throw new UnsupportedOperationException("不支持");
  }

  @Override
  public final synchronized void addListener(ConnectionListener listener) {
    listeners.add(listener);
    LogUtil.debug(LOG_TAG,getClass().getName()+"添加监听回调，当前有"+listeners.size()+"个回调");

  }

  @Override
  public final synchronized void removeListener(ConnectionListener listener) {
    listeners.remove(listener);
    LogUtil.debug(LOG_TAG,getClass().getName()+"移除监听回调，当前有"+listeners.size()+"个回调");

  }

  /**
   * Callbacks run on the copy without holding the lock, so a listener may add or remove listeners
   * while being notified.
   */
  private synchronized ConnectionListener[] snapshotListeners() {
    return listeners.toArray(new ConnectionListener[0]);
  }

  public void notifyMessageSent(Object message) {

    LogUtil.verbose(LOG_TAG, "messageSent: ");

    // An exception thrown by one listener is swallowed, so the remaining listeners are still
    // called.
    for (ConnectionListener listener : snapshotListeners()) {
      try {
        listener.onMessageSent(message);
      } catch (Exception e) {
      }
    }

  }

  public void notifySessionOpened() {

    LogUtil.debug(LOG_TAG, "sessionOpened: ");

    for (ConnectionListener listener : snapshotListeners()) {
      try {
        listener.onSessionOpened();
      } catch (Exception e) {
      }
    }

  }

  public void notifySessionIdle() {

    LogUtil.debug(LOG_TAG, "sessionIdle: ");

    for (ConnectionListener listener : snapshotListeners()) {
      try {
        listener.onSessionIdle();
      } catch (Exception e) {
      }
    }
  }

  public void notifySessionClosed() {

    LogUtil.debug(LOG_TAG, "sessionClosed: ");

    for (ConnectionListener listener : snapshotListeners()) {
      try {
        listener.onSessionClosed();
      } catch (Exception e) {
      }
    }

  }

  public void notifySessionCreated() {

    LogUtil.debug(LOG_TAG, "sessionCreated: ");

    for (ConnectionListener listener : snapshotListeners()) {
      try {
        listener.onSessionCreated();
      } catch (Exception e) {
      }
    }

  }

  /**
   * Each field is set to null in finally, so it is cleared even when close throws. The method is
   * synchronized on the same monitor as the listener methods.
   */
  public synchronized void recycleStream() {
    LogUtil.info(LOG_TAG, "recycleStream");

    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException e) {
        LogUtil.errorWithException(LOG_TAG, "recycleStream:inputStream", e);
      } finally {
        inputStream = null;
      }
    }
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException e) {
        LogUtil.errorWithException(LOG_TAG, "recycleStream:outputStream", e);
      } finally {
        outputStream = null;
      }
    }
    readFailed=false;
  }

  public void notifyMessageReceived(Object message) {

    LogUtil.verbose(LOG_TAG, "messageReceived: ");
      for (ConnectionListener listener : snapshotListeners()) {
        try {
          listener.onMessageReceived(message);
        } catch (Exception e) {
        }
      }

  }

  public void notifyException(Exception exception) {

    LogUtil.error(LOG_TAG, "exceptionCaught: ");

    for (ConnectionListener listener : snapshotListeners()) {
      try {
        listener.onExceptionCaught(exception);
      } catch (Exception e) {
      }
    }

  }


  public final class ReadThread extends Thread {

    /**
     * 128 * 1024 = 131072 bytes, reused for every read.
     */
    public final int bufferSize=128*1024;

    public byte[] buffer = new byte[bufferSize];

    public ReadThread() {
      // These run on the thread that calls connect(), before start(), so the loop begins with
      // running true.
      running = true;
      readFailed=false;
    }

    private byte[] readChunk(byte[] buffer) throws IOException {
      // Read through a local copy, so a concurrent recycleStream() that nulls the field after this
      // check cannot cause a NullPointerException during the read.
      InputStream stream = inputStream;
      if(stream==null){
        throw new IOException("inputStream == null");
      }
      int readCount = stream.read(buffer);
      if (readCount > 0) {
        // Copies only the filled prefix: a read of 300 bytes queues a new 300-byte array, so
        // queued data never shares the reused buffer. A result of -1 at end of stream gives null.
        return Arrays.copyOf(buffer, readCount);
      } else {
        return null;
      }
    }

    @Override
    public void run() {

      while (AbstractConnection.this.running && !this.isInterrupted()) {
        try {
          byte[] receivedArray = readChunk(buffer);

          if (receivedArray != null) {
            if (receivedArray.length != 0) {
              receiveQueue.put(receivedArray);
            }
          } else {
            // End of stream stops the loop without changing running or readFailed and without
            // notifying listeners. It frees the reader slot, unless a newer reader holds it, so
            // that a later connect() starts a new reader.
            if (readThread == this) {
              // Checked so that an older reader finishing late does not clear the slot of a newer
              // reader.
              readThread = null;
            }
            break;
          }
        } catch (IOException e) {
          readFailed = true;

          // running still true means nobody asked to stop. The streams are closed, the slot is
          // freed and listeners receive the exception.
          if (AbstractConnection.this.running) {
            LogUtil.warnWithException(LOG_TAG, AbstractConnection.this.getClass().getName()+"读数据时遇到了IO异常停止", e);
            recycleStream();
            readThread = null;
            notifyException(e);
          } else {
            LogUtil.info(LOG_TAG, AbstractConnection.this.getClass().getName()+"主动停止读取数据导致的异常");
          }

          // Cleared in both cases, so a later connect() has to start a fresh reader.
          AbstractConnection.this.running = false;

          break;
        } catch (InterruptedException e) {
          // receiveQueue.put can throw this when the reader thread is interrupted.
          readFailed = true;
          if (AbstractConnection.this.running) {
            LogUtil.warn(LOG_TAG, AbstractConnection.this.getClass().getName()+"读数据时遇到了终止异常停止");
            recycleStream();
            readThread = null;
            notifyException(e);
          } else {
            LogUtil.info(LOG_TAG, AbstractConnection.this.getClass().getName()+"主动停止读取数据导致的异常");
          }
          AbstractConnection.this.running = false;

          break;
        }

      }
    }
  }

  @Override
  public abstract void openConnection() throws IOException;

  @Override
  public abstract boolean isConnected();

}
