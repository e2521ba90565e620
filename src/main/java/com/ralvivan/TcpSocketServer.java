/*
 * Serves one TCP client at a time and turns its byte stream into frames for a listener.
 * AcceptThread waits for a connection, opens its streams and starts ReceiveThread and the shared
 * ReaderThread. ReceiveThread copies each read chunk into the static receiveQueue. ReaderThread
 * drains the queue, cuts frames running from a 0xdd byte to an 0xee 0xff pair, and passes each
 * checked frame to the static listener. When a client's stream ends, a new AcceptThread waits for
 * the next client.
 */
package com.ralvivan;

import java.util.Arrays;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TcpSocketServer implements DataChannel {

 public static final String TAG = "TcpSocketServer";


 public ServerSocket serverSocket;
 public Socket clientSocket = null;
 public InputStream inputStream = null;
 public OutputStream outputStream = null;
 /**
  * Static though set by the constructor, because the static ReaderThread reaches it through
  * getListener; a second server replaces the first one's listener.
  */
 public static IHandlerLikeNotify listener = null;
 public byte[] readBuffer = null;
 public boolean alive = true;
 public ReceiveThread receiveThread;
 public AcceptThread acceptThread;

 public static final int MSG_REQUEST = 0x101;
 public static final int MSG_RESPONSE = 0x102;
 public static final int MSG_NOTIFY = 0x103;
 public static final int MSG_ERROR = 0x104;
 public static final int MSG_HEARTBEAT = 0x110;
 public static final int TYPE_FIRST = 1;
 public static final int TYPE_SECOND = 2;


 /**
  * The port is bound here, so a bind failure throws IOException to the caller, while the blocking
  * accept runs on AcceptThread.
  */
 public TcpSocketServer(IHandlerLikeNotify listener, int port) throws IOException {

  this.listener = listener;
  serverSocket = new ServerSocket(port);
  AcceptThread thread = new AcceptThread();
  acceptThread = thread;
  thread.start();
 }

 @Override
 public boolean send(final byte[] data) {


  // A true result only means a writer thread was started; the write's IOException is just logged.
  // The stream is re-read inside that thread because closeStreams may null it meanwhile.
  if (outputStream == null || serverSocket == null || data.length <= 0) {
   LogUtil.errorWithTraceMessage(TAG, "通道未建立，数据未发送：");
   return false;
  }

  new Thread() {
   @Override
   public void run() {
    try {
     OutputStream out = outputStream;
     if (out == null || serverSocket == null || data.length <= 0) {
      return;
     }
     out.write(data);


     LogUtil.debugWithTraceMessage(TAG, "已发送数据：" + ByteUtils.toHexString(data));

    } catch (IOException e) {
     e.printStackTrace();
     LogUtil.debugWithTraceMessage(TAG, "数据发送失败" + e);
    }
   }
  }

   .start();

  return true;
 }


 @Override
 public void close() throws IOException {

  stop();
 }

 @Override
 public void handleEvent(Object event) {

 }


 /**
  * Interrupting ReceiveThread and clearing running end both loops. Closing the server socket makes
  * a waiting accept fail, and send returns false afterwards because serverSocket is null.
  */
 public void stop() throws IOException {
  if (receiveThread != null && receiveThread.isAlive()) receiveThread.interrupt();
  running = false;
  closeStreams();


  if (serverSocket != null) {
   serverSocket.close();
   serverSocket = null;
  }
  stopReader();
 }

 public synchronized void closeStreams() throws IOException {
  if (inputStream != null) {
   inputStream.close();
   inputStream = null;
  }
  if (outputStream != null) {
   outputStream.close();
   outputStream = null;
  }
  if (clientSocket != null) {
   clientSocket.close();
   clientSocket = null;
  }
 }

 /**
  * Holds 50 packets. When it is full, ReceiveThread waits up to 5 s for ReaderThread to take a
  * packet; a queue still full then (no reader taking packets) ends the receive loop through its
  * catch.
  */
 public static ArrayBlockingQueue<byte[]> receiveQueue = new ArrayBlockingQueue<>(50);


 public static class ReaderThread extends Thread {
  @Override
  public void interrupt() {
   super.interrupt();
  }

  @Override
  public void run() {
   byte[] remain = new byte[]{};
   byte[] preambles = new byte[]{(byte) 0xdd};
   byte[] postambles = new byte[]{(byte) 0xee, (byte) 0xff};

   LogUtil.debugWithTraceMessage(TAG, "run flag-->" + running);
   while (running && !this.isInterrupted()) {
    // While reading is disabled, the queue is emptied every 100 ms, so chunks received meanwhile
    // are dropped; an interrupt during the sleep ends the thread.
    if (!readEnabled) {
     try {
      Thread.sleep(100);
      receiveQueue.clear();
      continue;
     } catch (InterruptedException e) {
      e.printStackTrace();
     }

     break;
    }

    byte[] pkt = receiveQueue.poll();
    if (ByteUtils.toHexString(pkt) != null) {
     LogUtil.debugWithTraceMessage(TAG, "收到数据-->" + ByteUtils.toHexString(pkt));
    }
    if (pkt != null) {

     if (remain.length != 0) pkt = NetUtils.concatBytes(remain, new byte[][]{pkt});
     while (running && !this.isInterrupted()) {
      final int firstPreambleIdx = ByteUtils.indexOf(pkt, preambles);
      if (firstPreambleIdx == -1) {
       remain = new byte[]{};
       break;
      }
      final int lastPreambleIdx = ByteUtils.indexOf(pkt, postambles);
      if (lastPreambleIdx == -1) {
       remain = Arrays.copyOfRange(pkt, firstPreambleIdx, pkt.length);
       break;
      }
      // Example: pkt dd a1 a2 ee ff 11 dd b1 gives start 0 and end 3, so dd a1 a2 ee ff is cut out
      // and logged as invalid (5 bytes, too short). The rest, 11 dd b1, has a start at 1 but no
      // end, so dd b1 is kept in remain.
      if (lastPreambleIdx > firstPreambleIdx) {
       byte[] valid = Arrays.copyOfRange(pkt, firstPreambleIdx, lastPreambleIdx + postambles.length);
       if (valid.length > 7 && NetUtils.verify(valid)) {
        // The listener receives byte 7 as the type, the frame length as arg1 and the whole frame,
        // markers included, as data.
        TcpSocketServer.getListener().onNotify(valid[7], valid.length, 0, valid);
        LogUtil.infoWithTraceMessage(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(valid));
       } else {
        LogUtil.warnWithTraceMessage(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(valid));
       }
       pkt = Arrays.copyOfRange(pkt, lastPreambleIdx + postambles.length, pkt.length);
       LogUtil.verboseWithTraceMessage(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(pkt));
      } else if (lastPreambleIdx < firstPreambleIdx) {
       pkt = Arrays.copyOfRange(pkt, firstPreambleIdx, pkt.length);
       LogUtil.verboseWithTraceMessage(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(pkt));
      } else {
       throw new RuntimeException("帧头尾的标识不能相同");
      }
     }


    } else {
     try {
      Thread.sleep(100);
      continue;

     } catch (InterruptedException e) {
      e.printStackTrace();
     }
     break;
    }
   }
  }
 }

 /**
  * Set when a client connects or data arrives, and cleared by stop or when the receive loop ends;
  * ReaderThread loops only while it is true.
  */
 public static volatile boolean running = false;

 public static ReaderThread readerThread;

 public static volatile boolean readEnabled;

 public void disableReading() {
  readEnabled = false;
 }

 public void enableReading() {
  readEnabled = true;
 }

 public void startReader() {
  if (readerThread == null) {
   readerThread = new ReaderThread();
   enableReading();
   readerThread.start();
  }
 }

 public void stopReader() {
  if (readerThread != null) {
   readerThread.interrupt();
   readerThread = null;
   disableReading();
  }
 }

 public static IHandlerLikeNotify getListener() {
  return listener;
 }

 public class ReceiveThread extends Thread {
  @Override
  public void run() {
   int len;
   try {
    receiveQueue.clear();
    Log.v(TAG, "进入收消息线程 ");
    // Each read returns at most 256 bytes, the buffer size set in AcceptThread, and is copied
    // before queuing because the buffer is reused.
    while ((-1 != (len = inputStream.read(readBuffer))) && !this.isInterrupted()) {    //读取数据(阻塞)
     running = true;
     byte[] data = Arrays.copyOfRange(readBuffer, 0, len);
     if (!receiveQueue.offer(data, 5, TimeUnit.SECONDS)) throw new IllegalStateException("Queue full");

     LogUtil.debugWithTraceMessage(TAG, "收到的原始数据：" + ByteUtils.toHexString(data));

     if (this.isInterrupted()) {
      running = false;

      break;
     }
    }
    running = false;
   } catch (Exception e) {
    Log.e(TAG, "read e1");
    // Re-interrupting keeps the interrupted state that the check below uses to choose a full stop
    // over a reconnect.
    if (e instanceof InterruptedException) this.interrupt();

    e.printStackTrace();
    running = false;
   }
   if (this.isInterrupted()) {
    try {
     TcpSocketServer.this.stop();
    } catch (Exception e1) {
    }
   } else {
    // Any other end, such as the client closing or the queue staying full, drops this client and
    // starts a new AcceptThread. Clearing readerThread lets the next accept start a fresh
    // ReaderThread.
    try {
     closeStreams();
    } catch (Exception e1) {

    }
    acceptThread = null;
    readerThread = null;
    acceptThread = new AcceptThread();
    acceptThread.start();
    LogUtil.errorWithTraceMessage(TAG, "客户端重连了——");
   }
  }
 }

 public class AcceptThread extends Thread {
  @Override
  public void run() {
   try {
    clientSocket = serverSocket.accept();

    Log.e(TAG, "客户端——" + clientSocket.getRemoteSocketAddress() + clientSocket.isConnected());

    inputStream = clientSocket.getInputStream();
    outputStream = clientSocket.getOutputStream();

    readBuffer = new byte[256];
    if (receiveThread != null) {
     receiveThread.interrupt();
    }
    receiveThread = null;
    receiveThread = new ReceiveThread();

    receiveThread.start();

    running = true;
    startReader();
   } catch (Exception e) {
    Log.e(TAG, "失败了" + e.getMessage());
   }

  }
 }
}
