/*
 * A client socket that connects when constructed and wraps its streams in a buffered, autoflushing
 * PrintWriter and a BufferedReader using the platform default charset. Each write method flushes
 * at once, and writeFormatted and writeLine also log the text. A read fills a CharBuffer of the
 * requested length with a single read call, so the string returned can be shorter than requested.
 * closeStreams closes the reader, the writer, both streams and the socket in that order; an
 * IOException skips the remaining steps and is logged.
 */
package com.ralvivan;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.CharBuffer;


public class TextSocket extends Socket {
    public final static String TAG = "MySocket";
    public OutputStream outputStream;
    public InputStream inputStream;

    public PrintWriter writer;
    public BufferedReader reader;

    public TextSocket(String dstName, int dstPort) throws UnknownHostException, IOException {
        super(dstName, dstPort);
        outputStream = this.getOutputStream();
        inputStream = this.getInputStream();
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream)), true);
        reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    public TextSocket(String dstName, int dstPort, InetAddress localAddress, int localPort) throws IOException {
        super(dstName,dstPort,localAddress,localPort);
        outputStream = this.getOutputStream();
        inputStream = this.getInputStream();
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream)), true);
        reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    public void closeStreams(){
        try{
            reader.close();
            writer.close();
            outputStream.close();
            inputStream.close();
            this.close();
        }catch(IOException e){
            LogUtil.error(TAG,"close socket failed");
        }
    }

    /**
     * Synchronized so that concurrent callers do not interleave on the shared reader; the write
     * methods are not synchronized.
     */
    synchronized public CharBuffer readInto(CharBuffer charBuffer)throws InterruptedException,IOException {
        reader.read(charBuffer);
        return charBuffer;
    }

    /**
     * With length 8 and only 3 characters ready, the result is those 3 characters. Length 0 gives
     * an empty string. Otherwise null means nothing was read, including at end of stream.
     */
    public String readString(int length)throws InterruptedException,IOException{
        CharBuffer charBuffer = CharBuffer.allocate(length);
        if(charBuffer==null){
            return null;
        }
        CharBuffer result = readInto(charBuffer);
        if(result==null || (result.position()==0 && length>0)){
            return null;
        }else{
            return new String(result.array(),0,result.position());
        }
    }

    /**
     * print does not trigger the writer's autoflush, so the explicit flush sends the character
     * now.
     */
    public void writeChar(char c) {
        writer.print(c);
        writer.flush();
    }

    /**
     * The argument is itself the format and no arguments are passed, so a literal percent sign
     * must be written as %%.
     */
    public void writeFormatted(String format) {
        writer.printf(format);
        writer.flush();
        LogUtil.debug(TAG, format);
    }

    public void writeLine(String line) {
        writer.println(line);
        writer.flush();
        LogUtil.debug(TAG, line);
    }

}
