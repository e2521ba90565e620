package com.ralvivan.support.openapi;

import com.ralvivan.TcpDumpHelper;

/*
    抓包类
 */
public class GigaMTcpDumpApi {

    public enum DumpType {

        monitor,//启动抓包
        disMonitor//停止抓包

    }

    /**
     * 0x22 and 0x11 are result codes for resultRve, and 0x00 and 0x01 are its resultvalue detail.
     * The 0x13 code documented below has no constant here.
     */
    public static final int STATE_TCPDUMP_CLOSE = 0x22;
    public static final int STATE_TCPDUMP_START = 0x11;
    public static final int STATE_TCPDUMP_CLOSE_NOMAL = 0x00;
    public static final int STATE_TCPDUMP_CLOSE_ABNOMAL = 0x01;


    static public abstract class TcpDumpCallBack {
        /**
         * @param result       回应信息结果：0x11表示已经开始抓包
         *                     0x13表示已经达到停止条件，停止抓包
         *                     0x22表示未开始抓包
         * @param resultvalue  回应信息补充
         *                     0x00：正常中止
         *                     0x01：异常中止
         * @param packageAdress result为0x13时，此值有效,包表示最终包的路径
         */
        public abstract void resultRve(final int result, int resultvalue, String packageAdress);
    }

    public static void init() {

        TcpDumpHelper.init();

    }
    /*
     *  实现开始或者停止抓包操作
     *  @param type 操作类型
     *  enum monitor,//启动抓包
     *  enum disMonitor//停止抓包
     *  @param callBack 结果返回，使用TcpDumpCallBack
     */

    public static void startTcpDump(final DumpType type, final TcpDumpCallBack callBack) {
        // The same method starts or stops capture depending on type. stopTcpDump is a separate
        // call that takes no callback.
        TcpDumpHelper.start(type, callBack);
    }

    public static void stopTcpDump() {
        TcpDumpHelper.stop();
    }
}
