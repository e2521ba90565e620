/*
 * Carries framed box traffic over the streams of AbstractConnection. Writes go straight to
 * outputStream and notify listeners, and reads come from the FrameParser in commandChannel, which
 * cuts frames between startMarker and endMarker. The telnet session is opened and closed by
 * sending the telnetConnect or telnetDisconnect frame and checking the reply from readBytes. Shell
 * commands go out as cmd frames, and readUntilPrompt reads their text back. Once readFailed is
 * set, reads throw and writes are dropped, and notifyException stops the parser.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

/**
 * The box's link as its connections share it, whatever carries the bytes (Bluetooth SPP or the
 * Wi-Fi box's TCP socket): frames read with FrameParser, B9 telnet on/off, C9 one command line and
 * the shell's text back until its prompt. Subclasses open, connect and close their socket.
 */
public abstract class BoxFrameConnection extends AbstractConnection implements Channel {

    public final static String TAG = "com.ralvivan.jm0";

    // 标识是否已登录
    public boolean loggedIn;
    public FrameParser commandChannel;

    @Override
    public void write(final byte[] data) throws IOException {
        super.write(data);
        writeAsync(data);
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public synchronized void logout() {
        try {
            sendBytes(BoxCommand.telnetDisconnect.buildPacket());
            byte[] temp = readBytes(10000);
            // loggedIn becomes false only when the disconnect reply is confirmed; an IOException
            // leaves it unchanged.
            loggedIn = !BoxCommand.telnetDisconnect.isResponseOk(temp);
        } catch (IOException e) {
            LogUtil.error(TAG, "logout onu 异常", e);
        }
    }

    /**
     * @param timeOutMillis  超时的毫秒数
     * @param promptStrings prompt是数组
     */
    @Override
    public String readUntilPrompt(long timeOutMillis, String... promptStrings) throws IOException {
        if (readFailed) {
            throw new IOException("read from socket exception!");
        }
        if (promptStrings == null || promptStrings.length == 0) {
            // With no prompts given, reading stops at any of these usual shell prompts.
            promptStrings = new String[]{"/ #", " > ", "# "};
        }
        String content = commandChannel.readUntilEndMarker(timeOutMillis, FrameConstants.startMarker, FrameConstants.endMarker, promptStrings);
        LogUtil.info(TAG, "收到命令-->" + content);
        return content;
    }

    @Override
    public synchronized void login() throws SocketException, IOException {
        LogUtil.info(TAG, "开始login");
        try {
            sendBytes(BoxCommand.telnetConnect.buildPacket());
            byte[] temp = readBytes(4000);
            // A timeout or interruption in readBytes is an IOException, so it also ends here as
            // the same SocketException.
            loggedIn = BoxCommand.telnetConnect.isResponseOk(temp);
            if (!loggedIn) {
                throw new SocketException("login 失败");
            }
        } catch (IOException e) {
            throw new SocketException("login 失败");
        }
    }

    @Override
    public void setAutoReconnect(boolean set) {
    }

    @Override
    public void setTimeout(TimeUnit unit, long amount) {
    }

    @Override
    public void sendCommand(String command) throws IOException {
        LogUtil.info(TAG, "发送命令-->" + command);
        sendBytes(BoxCommand.cmd.buildPacket(command));
    }

    @Override
    public final void readAsync(long timeoutMillis, BoxChannel.Callback callback) throws IOException {
        if (readFailed) {
            throw new IOException("read from socket exception!");
        }
        commandChannel.parseFrameAsync(timeoutMillis, FrameConstants.startMarker, FrameConstants.endMarker, callback);
    }

    @Override
    public final void writeAsync(final byte[] data) throws IOException {
        if (readFailed) {
            // Returns without throwing, so the caller cannot tell the frame was not sent.
            LogUtil.notice(TAG, "蓝牙链接已经断开了，所以不能再发送数据了");
            return;
        }
        if (outputStream == null) {
            throw new IOException("outputStream == null");
        }
        try {
            LogUtil.debug(TAG, "准备发送数据-->" + ByteUtils.toHexString(data));
            outputStream.write(data);
            outputStream.flush();
            LogUtil.verbose(TAG, "成功发送数据-->" + ByteUtils.toHexString(data));
        } catch (IOException e) {
            // Listeners are told and the parser is stopped before the rethrow, even if the caller
            // swallows the exception.
            notifyException(e);
            throw e;
        }
        notifyMessageSent(data);
    }

    @Override
    public byte[] readBytes(long timeoutMillis) throws IOException {
        long start = System.currentTimeMillis();
        // Polls in 1.5 s slices and checks the clock only between them, so the total wait can pass
        // timeoutMillis by up to 1.5 s. For example, a check at 3999 ms of 4000 allows one more
        // 1500 ms read. Frames that isKnownCommand rejects are logged when non-null and skipped.
        while (System.currentTimeMillis() - start <= timeoutMillis) {
            try {
                byte[] response = readBlocking(1500);
                if (BoxCommand.isKnownCommand(response)) {
                    return response;
                } else {
                    if (response != null) {
                        LogUtil.notice(TAG, "收到一个不关心的回复-->" + ByteUtils.toHexString(response));
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.error(TAG, e);
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("getResponse is interrupted");
            }
        }
        throw new IOException("getResponse is timeout");
    }

    @Override
    public final byte[] readBlocking(long timeoutMillis) throws IOException, InterruptedException {
        if (readFailed) {
            throw new IOException("read from socket exception!");
        }
        byte[] data = commandChannel.parseFrame(timeoutMillis, FrameConstants.startMarker, FrameConstants.endMarker);
        notifyMessageReceived(data);
        return data;
    }

    @Override
    public final void clearCache() {
        super.clearCache();
        // Also drops frames the parser has already cut out, so a stale reply is not returned to
        // the next readBlocking.
        commandChannel.clearValidFrames();
    }

    @Override
    public void flush() {
        // Only stops the parser's asynchronous reading started by readAsync; output is already
        // flushed on every writeAsync.
        commandChannel.stopAsync();
    }

    @Override
    public void sendBytes(byte[] data) throws IOException {
        write(data);
    }

    @Override
    public void notifyException(Exception e) {
        super.notifyException(e);
        // An exception can arrive before commandChannel is set.
        if (commandChannel != null) {
            commandChannel.stop();
        }
    }
}
