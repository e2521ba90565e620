/*
 * Opens serial ports through SerialPort.NativeFunctions, returns them as FileDescriptor objects,
 * and waits for readiness across several descriptors. openWithOptions validates the baud rate and
 * gets an int descriptor. It then runs native steps on that int in a fixed order, lets PortOptions
 * edit one settings object in place, writes the settings back and wraps the int. Once the int
 * exists, every failure passes it to NativeFunctions.f before throwing. select turns
 * FileDescriptor arrays into int arrays, waits through one native call and rebuilds a SelectResult
 * from the ready ints.
 */
package com.ralvivan;

import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPort.NativeFunctions;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;

/**
 * 对<code>SerialPort.NativeFunctions</code>,做完全封装与屏蔽.
 */
public class SerialPortOpener {
    public static final String TAG="SerialPortImpl";

    /**
     * With null data bits, parity and stop bits, the PortOptions step is skipped and only the base
     * step and the speed apply.
     */
    static public FileDescriptor open(String PortPathname, int baudrate, int flags) throws IOException,IllegalStateException {

        return openWithOptions(PortPathname,baudrate,flags,null,null,null);
    }
    static public FileDescriptor openWithOptions(String PortPathname, int baudrate, int flags,PortOptions.DataBits dataBits,PortOptions.Parity parity,PortOptions.StopBits stopBits) throws IOException,IllegalStateException {

        // The rate is checked before anything is opened, so this IllegalArgumentException needs no
        // cleanup; the checked value, not baudrate itself, is what the speed calls receive later.
        int speed=SerialPort.NativeFunctions.x(baudrate);
        if(speed==-1){
            throw new IllegalArgumentException();
        }

        // 打开端口文件并获得 文件描述符
        int fdint=SerialPort.NativeFunctions.n(PortPathname, flags);

        // -1 means no descriptor was obtained, so nothing is released; the value of
        // NativeFunctions.g, labelled errono, goes into both the log line and the exception.
        if (fdint == -1) {

            if (LogUtil.isEnabled()) {
                LogUtil.e(TAG,"无法打开串口:" + PortPathname + " errono:" + NativeFunctions.g());
            }
            throw new IOException("无法打开串口: " + "errono:" + NativeFunctions.g());
        }

        // 获取排它锁
        if (NativeFunctions.j(fdint, 6)!= 0) {

            // Any nonzero result rejects the port as taken. From here on, each failure hands fdint
            // to NativeFunctions.f, the same call close() uses, before throwing.
            if (LogUtil.isEnabled()) {
                LogUtil.e(TAG,"已经有程序占用了串口:" + PortPathname + " errono:" + NativeFunctions.g());
            }
            // 关闭串口
            NativeFunctions.f(fdint);

            throw new IOException("已经有程序占用了串口: " + "errono:" + NativeFunctions.g());

        }

        // One settings object is created per open and carried through every later step;
        // NativeFunctions.t must return 0 for it, otherwise the errno value becomes an Errno.Code
        // in the message.
        NativeFunctions.V0.b termios = new NativeFunctions.V0.b();
        if (NativeFunctions.t(fdint, termios) != 0)//获得当前配置
        {
            // 关闭串口
            NativeFunctions.f(fdint);
            throw new IOException("无法对串口:" + PortPathname + " 执行tcgetattr:错误码为：" + Errno.Code.of(NativeFunctions.g()));
        }

        {//粗略配置
            // Runs before the optional PortOptions edits and the speed calls, so those later
            // changes are applied on top of its result.
            NativeFunctions.c(termios);
        }

        // 判断是否需要进一步配置
        if (dataBits != null||stopBits!=null||parity!=null){

            // PortOptions keeps a reference to termios, not a copy, so its setters change the
            // object that the speed and write-back calls use.
            PortOptions portOptions=new PortOptions(termios);

            if (dataBits!=null) portOptions.setDataBits(dataBits);
            if (parity!=null) portOptions.setParity(parity);
            if (stopBits!=null)portOptions.setStopBits(stopBits);

        }

        //  设置速率
        NativeFunctions.d(termios, speed);
        NativeFunctions.e(termios, speed);

        NativeFunctions.s(fdint, 0);

        //将上述配置设置进端口
        if(0!=NativeFunctions.u(fdint, NativeFunctions.Constants.TCSANOW, termios))
        {
            // 关闭串口
            NativeFunctions.f(fdint);
            throw new IOException("无法对串口:" + PortPathname + " 执行tcsetattr:错误码为：" + Errno.Code.of(NativeFunctions.g()));
        }

        NativeFunctions.s(fdint, 2);

        // A null wrapper is reported as IllegalStateException rather than IOException, after fdint
        // is released, so callers catching only IOException will not see it.
        FileDescriptor omitted = NativeFunctions.w(fdint);

        if (omitted == null) {
            // 关闭串口
            NativeFunctions.f(fdint);
            throw new IllegalStateException("串口无法被封装");
        }

        return omitted;

    }

    /**
     * 在不对串口做任何配置的情况下打开并获得串口.仅校验了波特率
     */
    private FileDescriptor openUnconfigured(String path, Integer baudRate, int flags, PortOptions.DataBits dataBits, PortOptions.Parity parity, PortOptions.StopBits stopBits) throws IOException, IllegalStateException {
        // A null baudRate skips the rate check.
        if(baudRate!=null){

            if(NativeFunctions.x(baudRate)==-1){

                throw new IllegalArgumentException();

            }

        }

        int fd=NativeFunctions.n(path,flags);

        // Unlike openWithOptions, a failed open here logs nothing and the message carries no
        // errno.
        if (fd == -1) {

            throw new IOException("无法打开串口");

        }

        FileDescriptor omitted = NativeFunctions.w(fd);

        if (omitted == null) {
            // 关闭串口
            NativeFunctions.f(fd);
            throw new IllegalStateException("串口无法被封装");
        }

        return omitted;

    }


    /**
     * Null or invalid descriptors are ignored. Otherwise NativeFunctions.z yields the int, which
     * select also uses as a map key, and that int is passed to NativeFunctions.f.
     */
    static public void close(FileDescriptor fd) {

        if(fd!=null&&fd.valid()){

            NativeFunctions.f(NativeFunctions.z(fd));
        }

    }

    /**
     * 为已开启的串口配置各种参数
     */
    static public final class PortOptions{
        public final NativeFunctions.V0.b settings;
        /**
         * Null is rejected here, so the setters can rely on settings.
         */
        public PortOptions(NativeFunctions.V0.b settings){
            if(settings==null){
                throw new NullPointerException();
            }
            this.settings=settings;


        }
        /**
         * All three parity bits are cleared first, so a change from Mark to Odd drops CMSPAR. Then
         * Event sets PARENB, Odd sets PARENB and PARODD, Mark sets all three, Space sets PARENB
         * and CMSPAR, and Non sets none. A null argument throws NullPointerException at the
         * switch.
         */
        public void setParity(Parity e){

            this.settings.c&=~Parity.PARENB;
            this.settings.c&=~Parity.PARODD;
            this.settings.c&=~Parity.CMSPAR;

            switch(e){
                case Event:
                    this.settings.c|=Parity.PARENB;
                    break;
                case Mark:
                    this.settings.c|=Parity.PARODD;
                    this.settings.c|=Parity.PARENB;
                    this.settings.c|=Parity.CMSPAR;
                    break;
                case Non:
                    break;
                case Odd:
                    this.settings.c|=Parity.PARODD;
                    this.settings.c|=Parity.PARENB;
                    break;
                case Space:
                    this.settings.c|=Parity.PARENB;
                    this.settings.c|=Parity.CMSPAR;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        public void setStopBits(StopBits stopBits){

            // Only CSTOPB changes: it is cleared for StopBits1 and set for StopBits2.
            switch (stopBits){
                case StopBits1:
                    settings.c&=~StopBits.CSTOPB;
                    break;
                case StopBits2:
                    settings.c|=StopBits.CSTOPB;
                    break;
                default:
                    throw new IllegalArgumentException();
            }

        }


        public  void setDataBits(DataBits dataBits){

            int dataBitsBits=0;
            switch (dataBits){
                case CSize5:
                    dataBitsBits=DataBits.CS5;
                    break;
                case CSize6:
                    dataBitsBits=DataBits.CS6;
                    break;
                case CSize7:
                    dataBitsBits=DataBits.CS7;
                    break;
                case CSize8:
                    dataBitsBits=DataBits.CS8;
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            // The whole CSIZE field is cleared before the OR, which matters because CS5 is 0:
            // asking for CSize5 on a value already holding CS8 (octal 060) would otherwise leave
            // 060 in place.
            settings.c&=~DataBits.CSIZE;
            settings.c|=dataBitsBits;

        }

        public enum StopBits{
            StopBits1, StopBits2;
            public static final int CSTOPB = 0000100;
        }

        public enum Parity{
            Non, Odd, Event, Mark, Space;

            public static final int PARENB = 0000400, PARODD = 0001000,CMSPAR =  0010000000000;

        }

        public enum DataBits{
            CSize5, CSize6, CSize7, CSize8;
            /**
             * CS8 equals CSIZE, so choosing CSize8 sets every bit of the field.
             */
            public static final int CSIZE = 0000060, CS5 = 0, CS6 = 0000020, CS7 = 0000040, CS8 = 0000060;
        }

    }

    /**
     * Holds the status and ready descriptors from select. The array getters and has-methods throw
     * IllegalStateException unless status is Succeed, and the getters return clones, so callers
     * cannot change the stored arrays.
     */
    static public final class SelectResult extends SerialPort.Selection  {

        /**
         * Shared zero-length array used in place of null, so the stored arrays are never null
         * after construction.
         */
        static final public FileDescriptor[] EMPTY_FDS = new FileDescriptor[0];

        public final SerialPort.Selection.Status status;
        public final FileDescriptor[] readFds;
        public final FileDescriptor[] writeFds;
        public final FileDescriptor[] exceptFds;



        @Override
        public FileDescriptor[] getExceptFds() {
            if (status == SerialPort.Selection.Status.Succeed) {
                return this.exceptFds.clone();
            } else {
                throw new IllegalStateException("Select没有任何文件就绪");
            }
        }

        @Override
        public FileDescriptor[] getReadFds() {
            if (status == SerialPort.Selection.Status.Succeed) {
                return this.readFds.clone();
            } else {
                throw new IllegalStateException("Select没有任何文件就绪");
            }
        }

        @Override
        public FileDescriptor[] getWriteFds() {
            if (status == SerialPort.Selection.Status.Succeed) {
                return this.writeFds.clone();
            } else {
                throw new IllegalStateException("Select没有任何文件就绪");
            }
        }

        @Override
        public SerialPort.Selection.Status getStatus() {
            return this.status;
        }

        @Override
        public boolean hasExceptFds() {
            if (status == SerialPort.Selection.Status.Succeed) {
                return this.exceptFds!=null&&exceptFds.length != 0;
            } else {
                throw new IllegalStateException("Select没有任何文件就绪");
            }
        }

        @Override
        public boolean hasReadFds() {
            if (status == SerialPort.Selection.Status.Succeed) {
                return this.readFds!=null&&readFds.length != 0;
            } else {
                throw new IllegalStateException("Select没有任何文件就绪");
            }
        }

        @Override
        public boolean hasWriteFds() {
            if (status == SerialPort.Selection.Status.Succeed) {
                return this.writeFds!=null&& writeFds.length != 0;
            } else {
                throw new IllegalStateException("Select没有任何文件就绪");
            }
        }

        private SelectResult(SerialPort.Selection.Status status, FileDescriptor[] readFds, FileDescriptor[] writeFds, FileDescriptor[] exceptFds) {
            if (status == null) {
                // throw null raises a NullPointerException, so a status is required.
                throw null;
            } else {
                this.status = status;
                this.readFds = readFds != null ? readFds : EMPTY_FDS;
                this.writeFds = writeFds != null ? writeFds : EMPTY_FDS;
                this.exceptFds = exceptFds == null ? EMPTY_FDS : exceptFds;
            }
        }

        static public class StatusMapper{
            static public final SerialPort.Selection.Status fromReturnCode(final int relay)
            {
                // Maps by sign, e.g. 2 to Succeed, 0 to Timeout and -1 to Failed.
                if (relay > 0) {
                    return SerialPort.Selection.Status.Succeed;
                } else if (relay == 0) {
                    return SerialPort.Selection.Status.Timeout;
                } else {
                    return SerialPort.Selection.Status.Failed;
                }
            }
        }

    }
    /**
     * rfds, wfds and efds may each be null or empty. Every entry must be non-null and valid, and
     * its int must not repeat within the same array, else IllegalArgumentException is thrown
     * before any waiting. The same descriptor may appear in different arrays.
     */
    static public SelectResult select(FileDescriptor[] rfds, FileDescriptor[] wfds, FileDescriptor[] efds, long secondsTimeout, long microSecondsTimeout){


        int[] rails;
        int[] wails;
        int[] eails;

        HashMap<Integer, FileDescriptor> readfds = new HashMap<>();
        HashMap<Integer, FileDescriptor> writefds = new HashMap<>();
        HashMap<Integer, FileDescriptor> exceptfds  = new HashMap<>();

        if (null != rfds && rfds.length > 0) {
            for (FileDescriptor fd : rfds) {
                if (null == fd || false == (fd.valid())) {
                    throw new IllegalArgumentException();
                }
                int fdint = NativeFunctions.z(fd);
                // readfds
                if (readfds.containsKey(fdint)) {
                    throw new IllegalArgumentException();
                }

                // Keyed by the int so that ready ints can be turned back into the caller's own
                // FileDescriptor objects afterwards.
                readfds.put(fdint, fd);
            }
        }


        if (null != wfds && wfds.length > 0) {
            for (FileDescriptor fd : wfds) {
                if (null == fd || false == fd.valid()) {
                    throw new IllegalArgumentException();
                }
                int fdint = NativeFunctions.z(fd);
                // writefds
                if (writefds.containsKey(fdint)) {
                    throw new IllegalArgumentException();
                }
                writefds.put(fdint, fd);
            }
        }


        if (null != efds && efds.length > 0) {
            for (FileDescriptor fd : efds) {
                if (null == fd || false == fd.valid()) {
                    throw new IllegalArgumentException();
                }
                int fdint = NativeFunctions.z(fd);
                // exceptfd
                if (exceptfds.containsKey(fdint)) {
                    throw new IllegalArgumentException();
                }
                exceptfds.put(fdint, fd);
            }
        }


        if (false == readfds.isEmpty()) {
            // HashMap key order is unspecified, which is harmless because results are mapped back
            // through the map; an empty set is passed as null rather than as an empty array.
            Integer[] ands = readfds.keySet().toArray(new Integer[0]);
            rails = new int[ands.length];
            for (int i = 0; i < ands.length; i++) {
                rails[i] = ands[i];
            }
        } else rails = null;


        if (false == writefds.isEmpty()) {
            Integer[] ands = writefds.keySet().toArray(new Integer[0]);
            wails = new int[ands.length];
            for (int i = 0; i < ands.length; i++) {
                wails[i] = ands[i];
            }
        } else wails = null;


        if (false == exceptfds.isEmpty()) {
            Integer[] ands = exceptfds.keySet().toArray(new Integer[0]);
            eails = new int[ands.length];
            for (int i = 0; i < ands.length; i++) {
                eails[i] = ands[i];
            }
        } else eails = null;


        // 依次接收就绪的读、写、异常描述符
        int[][] readyAils = new int[3][];



        int relay;
        relay = NativeFunctions.p(rails, wails, eails, secondsTimeout, microSecondsTimeout, readyAils);

        // Zero or negative results give Timeout or Failed with empty arrays, without reading
        // readyAils.
        if (relay <= 0) {
            return new SelectResult(
                    SelectResult.StatusMapper.fromReturnCode(relay),
                    null, null, null);
        }

        FileDescriptor[] rrdfds = null;
        FileDescriptor[] wwrfds = null;
        FileDescriptor[] eerfds = null;

        // A null or empty slot leaves the array null, which the constructor replaces with
        // EMPTY_FDS; each ready int is looked up in the map for the same set.
        if (null != readyAils[0]&&readyAils[0].length>0) {

            int cap = readyAils[0].length;
            rrdfds = new FileDescriptor[cap];
            for (int i = 0; i < cap; i++) {
                rrdfds[i] = readfds.get(readyAils[0][i]);
            }
        }
        if (null != readyAils[1]&&readyAils[1].length>0) {
            int cap = readyAils[1].length;
            wwrfds = new FileDescriptor[cap];
            for (int i = 0; i < cap; i++) {
                wwrfds[i] = writefds.get(readyAils[1][i]);
            }
        }
        if (null != readyAils[2]&&readyAils[2].length>0) {
            int cap = readyAils[2].length;
            eerfds = new FileDescriptor[cap];
            for (int i = 0; i < cap; i++) {
                eerfds[i] = exceptfds.get(readyAils[2][i]);
            }
        }

        return new SelectResult(SelectResult.StatusMapper.fromReturnCode(relay), rrdfds, wwrfds, eerfds);
    }

}
