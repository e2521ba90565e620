/*
 * Drives a DSL modem through a text command connection: it polls line statistics, PVC and mode
 * settings, publishes them to an Android Handler, and applies mode, PVC, PTM and factory-reset
 * changes on request. startServer runs run on its own thread, which clears the registry and poller
 * state and then calls initSocket. initSocket logs in and starts the one-second clock and the
 * commander, whose loop calls each poller's runOnce in a fixed order. Each poll sends one command
 * through sendCommand, which parses the reply into a static list of maps; copyToBundles turns that
 * list into Bundles, and postMessage delivers them 500 ms later. The lock monitor serialises polls
 * and changes, and handleOperation raises operationInProgress so that most pollers skip their turn
 * until a PVC or mode re-read succeeds.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.DslRegistry.DslId;
import com.ralvivan.DslCommands.DslDataKind;
import com.ralvivan.DslCommands.AtmVcField;
import com.ralvivan.DslCommands.DslReportKind;
import com.ralvivan.DslCommands.DslOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BroadcomPhyServer implements PhyServer, Runnable{
    public static final int CACHE_COLOR_HINT = android.R.attr.cacheColorHint;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 4;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long CHECK_INTERVAL_MS = 5 * 60 * 1000;
	public static List<String> sentCommands=null;
    public static boolean operationRunning = false;

    /**
     * The one shared server, created on the first getInstance call; the constructor does not set
     * it.
     */
    public static BroadcomPhyServer instance;

    /**
     * These static lists receive parsed rows, one map per row, and every instance shares them. The
     * pollers clear a list after a failed read, so stale rows are not copied into Bundles again.
     */
    public static List<Map<String, Object>> conditionList = new ArrayList<Map<String, Object>>();  //连接状态信息
    public static List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>();
    public static List<Map<String, Object>> errorList = new ArrayList<Map<String, Object>>();     //纠错值
    public static List<Map<String, Object>> bitsList = new ArrayList<Map<String, Object>>();//BIT值
    public static List<Map<String, Object>> pvcList = new ArrayList<Map<String, Object>>();// PVC信息  VPI VCI
    public static List<Map<String, Object>> pbParamList = new ArrayList<Map<String, Object>>();
    public static List<Map<String, Object>> modeList = new ArrayList<Map<String, Object>>();//modetype
    public static List<Map<String, Object>> vendorList = new ArrayList<Map<String, Object>>();//获得芯片厂商信息
    public static List<Map<String, Object>> snrList = new ArrayList<Map<String, Object>>();
    public static List<Map<String, Object>> hlogList = new ArrayList<Map<String, Object>>();
    public static List<Map<String, Object>> qlnList = new ArrayList<Map<String, Object>>();

    /**
     * PvcThread.reset sets this back to 3.
     */
    public static int activityLevel = 3;
    // false while the modem answers "adsl info --stats" with an oversized response
    public static boolean dataValid = true;
    public static int unusedFlag = 0;

    public ModemConnection modemSocket;
    public String logTag = "BroadcomPhyServer_VD";
    /**
     * Every poller read and every configuration change takes this monitor, so one command exchange
     * with the modem ends before the next one starts. sendCommand also synchronises on the server
     * object itself.
     */
    public Object lock = new Object();
    public int counter = 0;
    /**
     * handleOperation sets this to false at the start of each call, and then to the result of a
     * PTM or PVC change.
     */
    public boolean connectionReady = false;
    /**
     * Each Bundle list mirrors one static list after copyToBundles. These lists are what
     * getBundles returns and what the posted messages carry, and copyToBundles locks each list
     * while it rebuilds it.
     */
    public ArrayList<Bundle> paramBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> errorBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> bitsBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> conditionBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> pvcBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> pbParamBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> modeBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> dsLanBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> snrBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> hlogBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> qlnBundles = new ArrayList<Bundle>();

    /**
     * 线程管理
     */
    public PhyThread phyThread = new PhyThread();
    public ErrorThread errorThread = new ErrorThread();
    public ConditionThread conditionThread = new ConditionThread();
    public BitsThread bitsThread = new BitsThread();
    public PbParamThread pbParamThread = new PbParamThread();
    public VendorThread vendorThread = new VendorThread();
    public SnrThread snrThread = new SnrThread();
    public HlogThread hlogThread = new HlogThread();
    public QlnThread qlnThread = new QlnThread();
    public ModeThread modeThread = new ModeThread();
    public ModemCommander commander = new ModemCommander();
    public PvcThread pvcThread = new PvcThread();
    public ModemClockThread clockThread = new ModemClockThread();

    /**
     * The thread that runs run and initSocket. closeServer clears it, and startServer replaces it
     * when it is null or has finished.
     */
    public Thread socketThread = null;

    /**
     * True while a configuration change is under way; most pollers read it and return at once
     * without sending anything.
     */
    public boolean operationInProgress = false;
    /**
     * The number of times the line has gone from not connected to connected. The commander counts
     * it, fillBundlesWithActiveTimes writes it into the first condition Bundle, and run sets it
     * back to 0.
     */
    public int activeTimes = 0;
    /**
     * Consecutive failed PVC reads; PvcThread uses it to choose between a plain retry and
     * re-initialising the connection.
     */
    public int retryCount = 0;
    public final int firstLevel;
    public final int secondLevel;

    public Handler handler;

    /**
     * Clears the shared static lists, since an earlier instance may have filled them; hlogList and
     * qlnList are left as they are. The handler may be null, and postMessage then drops every
     * message until setHandler supplies one.
     */
    public BroadcomPhyServer(Handler handler) {
        firstLevel = 1;
        secondLevel = 2;
        XdslLog.logInfo(logTag, "BroadcomPhyServer\u521d\u59cb\u5316");
        this.handler = handler;

        if (conditionList != null) {
            conditionList.clear();
        }
        if (paramList != null) {
            paramList.clear();
        }
        if (errorList != null) {
            errorList.clear();
        }
        if (bitsList != null) {
            bitsList.clear();
        }
        if (pvcList != null) {
            pvcList.clear();
        }
        if (vendorList != null) {
            vendorList.clear();
        }
        if (pbParamList != null) {
            pbParamList.clear();
        }
        if (snrList != null) {
            snrList.clear();
        }
        if (modeList != null) {
            modeList.clear();
        }
    }

    /**
     * Static pass-throughs like this one take the server as an argument, and the inner poller
     * classes call them with their enclosing instance.
     */
    public static PhyThread getPhyThread(BroadcomPhyServer b) {
        return b.phyThread;
    }

    public static boolean isOperationInProgress(BroadcomPhyServer b) {
        return b.operationInProgress;
    }

    public static ErrorThread getErrorThread(BroadcomPhyServer b) {
        return b.errorThread;
    }

    public static boolean setOperationInProgress(BroadcomPhyServer b, boolean inProgress) {
        b.operationInProgress = inProgress;
        return inProgress;
    }

    public static PbParamThread getPbParamThread(BroadcomPhyServer b) {
        return b.pbParamThread;
    }

    public static BitsThread getBitsThread(BroadcomPhyServer b) {
        return b.bitsThread;
    }

    public static SnrThread getSnrThread(BroadcomPhyServer b) {
        return b.snrThread;
    }

    public static HlogThread getHlogThread(BroadcomPhyServer b) {
        return b.hlogThread;
    }

    public static QlnThread getQlnThread(BroadcomPhyServer b) {
        return b.qlnThread;
    }

    public static List getPvcList() {
        return pvcList;
    }

    public static List getErrorList() {
        return errorList;
    }

    public static ArrayList getErrorBundles(BroadcomPhyServer b) {
        return b.errorBundles;
    }

    public static List getParamList() {
        return paramList;
    }

    public static List getConditionList() {
        return conditionList;
    }

    public static ArrayList getParamBundles(BroadcomPhyServer b) {
        return b.paramBundles;
    }

    public static int getRetryCount(BroadcomPhyServer b) {
        return b.retryCount;
    }

    public static int setRetryCount(BroadcomPhyServer b, int count) {
        b.retryCount = count;
        return count;
    }

    public static ArrayList getPvcBundles(BroadcomPhyServer b) {
        return b.pvcBundles;
    }

    public static int setActivityLevel(int level) {
        activityLevel = level;
        return level;
    }

	/**
	 * 发送和接受命令（同步方式）
	 * */
    public static boolean sendAndReceive(BroadcomPhyServer b, String cmd, String parserID, List output, int waitTimeMS)
            throws InterruptedException, IOException {
        // Delegates to sendCommand, so a caller that already holds lock also takes the server's
        // own monitor for the exchange. The result is true only when the reply was recognised and
        // parsed.
        return b.sendCommand(cmd, parserID, output, waitTimeMS);
    }

    public static ArrayList getConditionBundles(BroadcomPhyServer b) {
        return b.conditionBundles;
    }

    public static void fillBundlesWithActiveTimes(BroadcomPhyServer b, List dataList, List bundleList) {
        b.fillBundlesWithActiveTimes(dataList, bundleList);
    }

    public static void postMessage(BroadcomPhyServer b, long what, long arg1, long arg2, Object obj) {
        b.postMessage(what, arg1, arg2, obj);
    }

    public static List getVendorList() {
        return vendorList;
    }

    /**
     * Builds an "adsl configure --mod" command from the bits of modeInt, saves the profile, and
     * asks ModeThread to re-read the mode. Zero, or a value whose hex form has fewer than three
     * digits, is refused and clears operationInProgress. For example, 0x817F gives hex "817f" and
     * profile "0x7f", with bits 0x8000 and 0x100 set, so the command is "adsl configure --mod dv
     * --profile 0x7f". Success only means that the save command got a reply; the configure reply
     * is not inspected.
     */
    private Boolean changeModemMode(int modeInt) throws InterruptedException {
        synchronized (lock) {
		Log.e(logTag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----change mode");
		if(modeInt==0) { operationInProgress = false; return false; }

		// The profile argument is the hex text after its first two digits, so 0x81FF gives "0xff".
		// Only bit 0x100 appends the profile to the command.
		String smodeInt = Integer.toHexString(modeInt);
		if(smodeInt.length()<3) { operationInProgress = false; return false; }
		String strProfile = "0x" + smodeInt.substring(2);

        String cmdsetMod = "adsl configure --mod ";
        String ModT1413 ="l";
        String ModADSL ="t";
        String Mod2G ="2";
        String ModT2plus="p";
        String ModEully = "e";
        String ModA_M ="mM3M5";
        String ModVDSL ="v";
		// Each set bit appends its letters in this fixed order, from 0x8000 down to 0x100. Bits
		// below 0x100 only shape the profile value.
		if((modeInt&0x8000)!=0){cmdsetMod +="d";}
		if((modeInt&0x4000)!=0){cmdsetMod +=ModT1413;}
		if((modeInt&0x2000)!=0){cmdsetMod +=ModADSL;}
		if((modeInt&0x1000)!=0){cmdsetMod +=Mod2G;}
		if((modeInt&0x800)!=0){cmdsetMod +=ModT2plus;}
		if((modeInt&0x400)!=0){cmdsetMod +=ModEully;}
		if((modeInt&0x200)!=0){cmdsetMod +=ModA_M;}
		if((modeInt&0x100)!=0){
		cmdsetMod +=ModVDSL + " --profile " + strProfile;
		}

        boolean succeeded = false;
        try {
			// These go straight to the connection, not through sendCommand, so no reply is parsed.
			// An IOException on the first command skips the save and leaves succeeded false.
			modemSocket.execute(cmdsetMod, 1000);
            if(modemSocket.execute( "adsl profile --save", 1000 )!=null)
            succeeded = true;
        } catch (IOException e1) {
			e1.printStackTrace();
		}

		    // The pause and the mode re-read request run whether or not the commands went through.
		    // operationInProgress is therefore left for ModeThread to clear once it reads the mode
		    // back.
		    Thread.sleep(1000);
			modeThread.markPending();
			Log.e(logTag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----change mode");
        return succeeded;
        }
    }

    /**
     * Rebuilds the ptm0 WAN interface and its bridge service. handleOperation passes the entry
     * name, the old VPI of the entry with that name (null when there is none) and the new VPI;
     * these arrive here as valuePtm, valueIscreate and valuePriority. A missing or empty first or
     * third value, or a third value with whitespace or control characters, is refused before any
     * command is sent. Only the last add-service reply, or a fallback "wan show" reply, decides
     * the result; earlier delete and add replies are ignored.
     */
    private Boolean changePtm(String valuePtm, String valueIscreate,String valuePriority )throws InterruptedException{
        String cmdSend2Modem = "";
		synchronized (lock) {
            Log.e(logTag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----change PTM");
            if ((valuePtm == null || valuePriority == null) || (valuePtm.length() == 0 || valuePriority.length() == 0)) { operationInProgress = false; return false; }
            if (containsCliSeparator(valuePriority)) { operationInProgress = false; return false; }

            // A null valueIscreate is not "-", so it takes the ptm0.0 branch.
            if ("-".equals(valueIscreate)) {
                cmdSend2Modem = "wan delete service ptm0";
            } else {
                cmdSend2Modem = "wan delete service ptm0.0";
            }
            XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
            boolean setResult = false;
            try {
                sendCommand(cmdSend2Modem, "changepvc", null, 0);

                cmdSend2Modem = "wan delete interface ptm 0 --priority both";
                XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                sendCommand(cmdSend2Modem, "changepvc", null, 0);

                // When valuePriority is "-", no VLAN is set. Otherwise it becomes the VLAN id of
                // the bridge service: "10" gives "--vlan 10", and vlanMux is enabled on the
                // interface.
                if ("-".equals(valuePriority)) {
                    cmdSend2Modem = "wan add interface ptm 0 --priority normal";
                } else {
                    cmdSend2Modem = "wan add interface ptm 0 --priority normal --vlanMux   enable";
                }
                XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                sendCommand(cmdSend2Modem, "changepvc", null, 0);

                if ("-".equals(valuePriority)) {
                    cmdSend2Modem = "wan add service ptm0/ --protocol bridge";
                } else {
                    cmdSend2Modem = "wan add service ptm0/ --protocol bridge  --vlan " + valuePriority;
                }
                XdslLog.logVerbose("doOperationChangePTM$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                setResult = sendCommand(cmdSend2Modem, "changepvc", null, 0);
                if (setResult) {
                    XdslLog.logVerbose("doOperationChangePTM$$$$$$$$$", "PTM\u8bbe\u7f6e\u7ed3\u679c" + "PTM\u8bbe\u7f6e\u6210\u529f");
                } else {
                    // With the changepvc parser id, sendCommand also looks for "was configured
                    // successfully" in the "wan show" reply. This gives a second chance to find
                    // the success phrase.
                    setResult = sendCommand("wan show", "changepvc", null, 0);
                    if (setResult) {
                        XdslLog.logVerbose("doOperationChangePTM$$$$$$$$$", "PTM\u8bbe\u7f6e\u7ed3\u679c" + "PTM\u8bbe\u7f6e\u6210\u529f");
                    } else {
                        XdslLog.logVerbose("doOperationChangePTM$$$$$$$$$", "PTM\u8bbe\u7f6e\u7ed3\u679c" + "pTM\u8bbe\u7f6e\u5931\u3000\u8d25");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This runs after an IOException as well, so PvcThread always re-reads the PVC list
            // and can clear operationInProgress.
            Thread.sleep(1000);

            pvcThread.markPending();
            XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
            Log.e(logTag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----change pvc");
            return setResult;
		}
    }

    /**
     * Moves the bridged ATM service named Currentname from its old VPI/VCI to a new pair. If
     * either old value is "-", the entry is treated as new and only an interface and a service are
     * added. For example, "aal5-2" moving from 0/35 to 8/35 sends "wan delete service atm1", "wan
     * delete interface atm 0.0.35", "wan add interface atm 0.8.35 --linktype eoa" and "wan add
     * service atm1/0_8_35 --protocol bridge". As in changePtm, only the final add or the fallback
     * "wan show" sets the result.
     */
    private Boolean changePvc(String Currentname, String valueOldVpi,String valueOldVci, String valueVpi,String valueVci) throws InterruptedException {
        String cmdSend2Modem = "";
		synchronized (lock) {
            synchronized (lock) {
                Log.e(logTag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----change pvc");
                if ((Currentname == null || valueVpi == null || valueVci == null) || (Currentname.length() == 0 || valueVpi.length() == 0 || valueVci.length() == 0))
                    { operationInProgress = false; return false; }
                if (containsCliSeparator(valueVpi) || containsCliSeparator(valueVci)
                        || containsCliSeparator(valueOldVpi) || containsCliSeparator(valueOldVci))
                    { operationInProgress = false; return false; }

                // The number after the first '-' in the name picks the service: "aal5-2" gives key
                // 2 and the service "atm1". A name with no '-' or no number throws, and
                // handleOperation turns that into FALSE.
                int key = Integer.parseInt(Currentname.split("-")[1]);//获取的名字index的对应数字
                // With no old PVC, the add-interface command is prepared here. Otherwise the
                // delete-service command is prepared; the try block sends it, deletes the old
                // interface, and then builds the add-interface command.
                if ("-".equals(valueOldVpi)||"-".equals(valueOldVci)) {
                    cmdSend2Modem = "wan add interface atm 0." + valueVpi + "." + valueVci + " --linktype eoa";//add interface
                } else {
                    cmdSend2Modem = "wan delete service atm" + (key - 1);
                }

                boolean setResult = false;
                try {
                	if (!("-".equals(valueOldVpi)||"-".equals(valueOldVci))) {
                		 XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                         sendCommand(cmdSend2Modem, "changepvc", null, 0);

                         cmdSend2Modem = "wan delete interface atm 0." + valueOldVpi + "." + valueOldVci;//删除原来的
                         XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                         sendCommand(cmdSend2Modem, "changepvc", null, 0);

                         cmdSend2Modem = "wan add interface atm 0." + valueVpi + "." + valueVci + " --linktype eoa";//add interface
                	}
                    XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                    sendCommand(cmdSend2Modem, "changepvc", null, 0);

                    cmdSend2Modem = "wan add service atm" + (key - 1) + "/0_" + valueVpi + "_" + valueVci + " --protocol bridge";//add service
                    XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                    setResult = sendCommand(cmdSend2Modem, "changepvc", null, 0);
                    if (setResult) {
                        XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "PVC\u8bbe\u7f6e\u7ed3\u679c" + "PVC\u8bbe\u7f6e\u6210\u529f");
                    } else {
                        String disPlayString = "PVC\u8bbe\u7f6e\u5931\u3000\u8d25";
                        setResult = sendCommand("wan show", "changepvc", null, 0);
                        if (setResult) {
                            XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "PVC\u8bbe\u7f6e\u7ed3\u679c" + "PVC\u8bbe\u7f6e\u6210\u529f");
                        } else {
                            XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "PVC\u8bbe\u7f6e\u7ed3\u679c" + disPlayString);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Thread.sleep(1000);
                pvcThread.markPending();
                XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                Log.e(logTag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----change pvc");
                return setResult;
            }
        }
    }

    /**
     * Replaces the first-slot ATM connection with one whose kind comes from the new name. An aal
     * name gives a bridge, a pppoa name gives a PPPoA service with username and password, and an
     * ipoe name gives an IPoE service with NAT. The old service and interface are deleted only
     * when neither old value is "-". buildAddCommand then supplies the interface and service
     * commands, each given 1500 ms. The credentials are checked for whitespace and control
     * characters only when the new name contains "pppoa", and the password is masked before the
     * service command is logged.
     */
    private Boolean changePvcWithRoute(String Oldname,String OldVpi,  String OldVci, String name,String NewVpi,String  NewVci,String user, String pass ) throws InterruptedException {
		synchronized (lock) {
            synchronized (lock) {
                Log.e(logTag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u5e26\u8def\u7531\u5207\u6362\u3000\u3000\u3000\u3000----change pvc");
                Log.e(logTag,"oldname="+Oldname+"Oldvpi="+OldVpi+"Oldvci="+OldVci+"Name="+ name+"NewVpi="+NewVpi+"NewVci="+ NewVci+"user="+ user+"Pass=***");
                if ((name == null || NewVpi == null || NewVci == null) || (name.length() == 0 || NewVpi.length() == 0 || NewVci.length() == 0))
                	{ operationInProgress = false; return false; }
                if (containsCliSeparator(NewVpi) || containsCliSeparator(NewVci))
                	{ operationInProgress = false; return false; }
                if (name.contains("pppoa") && (containsCliSeparator(user) || containsCliSeparator(pass)))
                	{ operationInProgress = false; return false; }

                String cmdDelete1=null;
                String cmdDelete2=null;
                String cmdAdd1=null;
                String cmdAdd2=null;

                boolean setResult = false;
                try {
                	// Deletion uses the old name: a PPPoA entry loses its pppoa service and an aal
                	// or ipoe entry loses its atm service, and then the old interface is removed.
                	if (!("-".equals(OldVpi)||"-".equals(OldVci))) {
					//delete service
					cmdDelete1 = buildDeleteCommand(2,Oldname,OldVpi,OldVci);
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$","cmdSend2Modem" + cmdDelete1);
					sendCommand(cmdDelete1, "changepvc", null, 1000);

					//delete interface
					cmdDelete2 = buildDeleteCommand(1,Oldname,OldVpi,OldVci);
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$","cmdSend2Modem" + cmdDelete2);
					sendCommand(cmdDelete2, "changepvc", null, 1000);
	                }

					//add interface
					cmdAdd1 = buildAddCommand(1,name,NewVpi,NewVci,user,pass);
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$","cmdSend2Modem" + cmdAdd1);
					sendCommand(cmdAdd1, "changepvc", null, 1500);

					//add service
					cmdAdd2 = buildAddCommand(2,name,NewVpi,NewVci,user,pass);
					XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$","cmdSend2Modem" + maskPassword(cmdAdd2));
					setResult = sendCommand(cmdAdd2, "changepvc", null, 1500);
                    if (setResult) {
                        XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "PVC\u8bbe\u7f6e\u7ed3\u679c" + "PVC\u8bbe\u7f6e\u6210\u529f");
                    } else {
                        String disPlayString = "PVC\u8bbe\u7f6e\u5931\u3000\u8d25";
                        setResult = sendCommand("wan show", "changepvc", null, 1000);
                        if (setResult) {
                            XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "PVC\u8bbe\u7f6e\u7ed3\u679c" + "PVC\u8bbe\u7f6e\u6210\u529f");
                        } else {
                            XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "PVC\u8bbe\u7f6e\u7ed3\u679c" + disPlayString);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Thread.sleep(1000);
                pvcThread.markPending();
                Log.e(logTag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----change pvc");
                return setResult;
            }
        }
    }

    /**
     * Returns true when any character is whitespace or an ISO control character, so a value that
     * would split into several command words is refused. "8 35" or a value ending in a newline
     * returns true, while "35" returns false. Null and the empty string return false, so the
     * caller must check for emptiness itself.
     */
    private static boolean containsCliSeparator(String value) {
        if (value == null) return false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) return true;
        }
        return false;
    }

    /**
     * Sends "restoredefault", waits a full minute while still holding lock, then reconnects with
     * initSocket. Every poller blocks on lock during that minute. The result is true once the
     * command was sent without an IOException, whatever initSocket returns. An
     * InterruptedException from the sleep reaches handleOperation, which returns FALSE and clears
     * operationInProgress.
     */
    private Boolean restoreDefault() throws InterruptedException {
        synchronized (lock) {
            boolean succeeded;
            try {
                modemSocket.execute("restoredefault", 10000);
                succeeded = true;
                Thread.sleep(60000);
                initSocket();
                // operationInProgress stays true from handleOperation until these re-reads of PVC and
                // mode succeed.
                pvcThread.markPending();
                modeThread.markPending();
            } catch (IOException e) {
                e.printStackTrace();
                succeeded = false;
                operationInProgress = false;
            }
            return succeeded;
        }
    }

    /**
     * Returns the add command for one PVC: property 1 asks for the interface and property 2 for
     * the service. The kind is chosen by the first of "aal", "pppoa" and "ipoe" found in the name,
     * and any other property or name gives null. For example, "pppoa-1" at 0/32 with property 2,
     * user u and password p gives "wan add service atm0/0_0_32 --protocol pppoa --username u
     * --password p --firewall enable --nat enable --connid 0".
     */
    private String buildAddCommand(int property,
			String IfIndex,String  NewVpi,String NewVci,String user, String pass) {
		String strcmd=null;

    XdslLog.logInfo(logTag, "name = "+IfIndex+";Vpi = "+NewVpi+" Vci = "+NewVci);

    // This is parsed before the switch, so a name without a number after its first '-' throws here
    // even when the property is not 1 or 2. "ipoe-3" gives 3, and services named atm2.
    int key =Integer.parseInt(IfIndex.split("-")[1]);//获取的名字index的对应数字
    switch(property) {

        case 1:
        if(IfIndex.contains("aal")){

        strcmd = "wan add interface atm 0."+NewVpi+"."+NewVci + " --linktype eoa";

        }else if(IfIndex.contains("pppoa")){//接口级描述

        strcmd = "wan add interface atm 0."+NewVpi+"."+NewVci + " --linktype PPPoA  --encap llc";

        }else if(IfIndex.contains("ipoe")){//接口级描述

            strcmd = "wan add interface atm 0."+NewVpi+"."+NewVci + " --linktype EoA --encap llc";

        } else strcmd = null;
        break;
    case 2:
        if(IfIndex.contains("aal")){

        strcmd =  "wan add service atm"+(key-1)+"/0_"+NewVpi+"_"+NewVci+" --protocol bridge";//add service

        }else if(IfIndex.contains("pppoa")){
    strcmd = "wan add service atm"+(key-1)+"/0_"+NewVpi+"_"+NewVci+" --protocol pppoa --username "+ user+" --password "+pass+" --firewall enable --nat enable --connid 0";

        }else if(IfIndex.contains("ipoe")){
         strcmd = "wan add service atm"+(key-1)+"/0_"+NewVpi+"_"+NewVci+" --protocol ipoe --nat enable --connid 0 --gatewayifname atm0 --dnsifname atm0";

        } else strcmd = null;
        break;

    default:
        strcmd = null;

    }
    // Only the logged copy is masked; the returned command still contains the password.
    XdslLog.logInfo(logTag, "\u7ec4\u88c5\u7684\u6307\u4ee4--->" + maskPassword(strcmd));
    return strcmd;
}

    /**
     * Replaces the word after " --password " with "***" and keeps the rest, so "... --password p
     * --firewall enable" becomes "... --password *** --firewall enable". When the password is the
     * last word, nothing follows the mask. Null stays null, and a command without the marker is
     * returned unchanged.
     */
    private static String maskPassword(String cmd) {
        if (cmd == null) return null;
        int start = cmd.indexOf(" --password ");
        if (start < 0) return cmd;
        start += " --password ".length();
        int end = cmd.indexOf(' ', start);
        return cmd.substring(0, start) + "***" + (end < 0 ? "" : cmd.substring(end));
    }

    public static Handler getHandler(BroadcomPhyServer b) {
        return b.handler;
    }

	/**
	 * Removal counterpart of buildAddCommand. The interface command is the same for all three
	 * kinds. The service command names pppoa plus (key - 1) for PPPoA entries, and atm plus (key -
	 * 1) for aal and ipoe entries. So "pppoa-1" gives "wan delete service pppoa0" and "aal5-2"
	 * gives "wan delete service atm1". Unknown kinds or properties give null.
	 */
	private String buildDeleteCommand(int property, String oldIfIndex,
			String oldVpi, String oldVci) {
		String strcmd=null;
    XdslLog.logInfo(logTag, "Oldname = "+oldIfIndex+";OldVpi = "+oldVpi+" OldVci = "+oldVci);

    int key =Integer.parseInt(oldIfIndex.split("-")[1]);//获取的名字index的对应数字
    switch(property) {

        case 1:
        if(oldIfIndex.contains("aal")){

        strcmd ="wan delete interface atm 0."+oldVpi+"."+oldVci;

        }else if(oldIfIndex.contains("pppoa")){//接口级描述

        strcmd ="wan delete interface atm 0."+oldVpi+"."+oldVci;

        }else if(oldIfIndex.contains("ipoe")){//接口级描述

            strcmd = "wan delete interface atm 0."+oldVpi+"."+oldVci;

        } else strcmd = null;
        break;
    case 2:

        if(oldIfIndex.contains("aal")){

        strcmd = "wan delete service atm"+(key-1);

        }else if(oldIfIndex.contains("pppoa")){

            strcmd = "wan delete service pppoa"+(key-1);

        }else if(oldIfIndex.contains("ipoe")){
         strcmd = "wan delete service atm"+(key-1);

        } else strcmd = null;
        break;

    default:
        strcmd = null;

    }
    XdslLog.logInfo(logTag, "\u7ec4\u88c5\u7684\u6307\u4ee4--->" + strcmd);
    return strcmd;
}

    public static ArrayList getDsLanBundles(BroadcomPhyServer b) {
        return b.dsLanBundles;
    }

    /**
     * Creates the single server on the first call only, so the handler argument takes effect only
     * then; later callers change it through setHandler. The response parser registry is reset on
     * every call, including calls that return the existing server.
     */
    public static BroadcomPhyServer getInstance(Handler handler, ModemConnection modemConnection) {
        if (instance == null) {
            instance = new BroadcomPhyServer(handler);
        }

        //set up response parsers & Senders repository
        DslRegistry.reset();
        return instance;
    }

    public static void copyToBundles(BroadcomPhyServer b, List dataList, List bundleList) {
        b.copyToBundles(dataList, bundleList);
    }

    //改成可循环发送命令的函数
    private synchronized boolean sendCommand(String cmd, String parserID, List<Map<String, Object>> output, int waitTimeMS)
            throws InterruptedException, IOException {
    	// Sends one command and turns the reply into a true/false result and, for reads, into rows
    	// in output. Waits below 100 ms are raised to 100, so the pollers' 0 becomes 100 ms. It
    	// returns false when there is no connection, when the calling thread was interrupted, when
    	// the connection returns null, or when the reply is empty or its first line is blank.
    	// Because the method is synchronized on the server, two exchanges never overlap, even for
    	// callers that do not hold lock.
    	if(waitTimeMS<100) waitTimeMS=100;

        boolean result = false;
        if (null == modemSocket) {
        	return false;
        }

        // Thread.interrupted clears the flag, so interrupting again keeps the stop request visible
        // to waitInterval and to the poller loops.
        if (true == Thread.interrupted()) {
            Thread.currentThread().interrupt();
            return false;
        }

        List<String> list = modemSocket.execute(cmd, waitTimeMS);

        if (null == list) {
        	XdslLog.logError("\u6253","\u6536\u5230\u7684\u6570\u4e0d\u5b8c\u6574");
            return false;
        }
        int size = list.size();
        XdslLog.logError("\u6253","\u6536\u5230\u7684\u6570\u636e\u5927\u5c0f"+ size);
        XdslLog.logVerbose(logTag, "handleInteractiveData:receivedStringList.size() = " + list.size());
        if (size > 0 && !"".equals(list.get(0).trim())) {
            // The check is on the command text, so every "adsl info --stats" read, whatever its
            // parser id, goes to the size test below rather than the generic path.
            if (!cmd.equals("BROADCOM_COMM_DSL_MODEM_CONDITION") && !cmd.equals("BROADCOM_COMM_DSL_ERR")
                    && !cmd.equals("adsl info --stats")) {
                // Configuration commands succeed only when some reply line contains "was
                // configured successfully". Nothing is parsed and output is not touched.
                if (parserID.equals("changepvc")) {
                    for (int i = 0; i < size; i++) {
                        if (list.get(i).contains("was configured successfully")) return true;
                    }
                    return false;
                }
                // "adsl info --pbParams" and "adsl profile --show" have no parser in DslRegistry
                // yet: their replies are left unparsed and count as not read.
                ConfigBase parser = DslRegistry.getOrCreate(parserID, output);
                // A parser that cannot be found gives false rather than an exception.
                result = parser != null && parser.fillRows(list);
            } else if (size > 300) {
                dataValid = false;
            } else {
                dataValid = true;
                result = DslRegistry.getOrCreate(parserID, output).fillRows(list);
            }
        }
        return result;
    }

    public static List getHlogList() {
        return hlogList;
    }

    public static ArrayList getHlogBundles(BroadcomPhyServer b) {
        return b.hlogBundles;
    }

    /**
     * Narrows all three numbers to int, so each must fit in 32 bits, and delivers the message 500
     * ms later rather than at once. When no handler is set, the message is dropped.
     */
    private void postMessage(long what, long arg1, long arg2, Object obj) {
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage((int) what, (int) arg1, (int) arg2, obj);
            handler.sendMessageDelayed(msg, 500);
        }
    }

    public static List getQlnList() {
        return qlnList;
    }

    /**
     * Rebuilds bundleList as one Bundle per map, each holding that map's entries as strings. It
     * holds the list's monitor while doing so, so readers that lock the same list, as
     * handleOperation does with pvcBundles, never see it half built. A null dataList leaves the
     * list empty, and a null bundleList does nothing. A value that is not a String throws inside
     * the try, so only that key is left out of its Bundle.
     */
    private void copyToBundles(List<Map<String, Object>> dataList, List<Bundle> bundleList) {
        if (bundleList != null) {
            synchronized (bundleList) {
                bundleList.clear();
                if (dataList != null) {
                    for (Map<String, Object> data : dataList) {
                        Bundle b = new Bundle();
                        for (String key : data.keySet()) {
                            try {
                                b.putString(key, (String) (data.get(key)));
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                        bundleList.add(b);
                    }
                }
            }
        }
    }

    public static ArrayList getQlnBundles(BroadcomPhyServer b) {
        return b.qlnBundles;
    }

    /**
     * Does the same copy as copyToBundles, then adds the activation count as a string to the first
     * Bundle only. With activeTimes 3, the first Bundle gains "3" under the activated-times key.
     * An empty result gets no count.
     */
    private void fillBundlesWithActiveTimes(List<Map<String, Object>> dataList, List<Bundle> bundleList) {
        if (null == bundleList) return;
        copyToBundles(dataList, bundleList);
        if (bundleList.size() == 0) {
            Log.v(logTag, "LB.SIZE  =   0((((((((((((((((");
        } else {
            if (bundleList.get(0) != null) {
                String activedTimesKey = DslCommands.DslKeys.DslTrainingKeys.ACTIVATED_TIMES_KEYS[DslCommands.DslKeys.DslTrainingKeys.ActivatedTimesId.idActivedTimes.ordinal()];
                bundleList.get(0).putString(activedTimesKey, String.valueOf(activeTimes));
            }
        }
    }

    public static List getSnrList() {
        return snrList;
    }

    public static ArrayList getSnrBundles(BroadcomPhyServer b) {
        return b.snrBundles;
    }

    public static List getModeList() {
        return modeList;
    }

    public static ArrayList getModeBundles(BroadcomPhyServer b) {
        return b.modeBundles;
    }

    public static Object getLock(BroadcomPhyServer b) {
        return b.lock;
    }

    public static List getPbParamList() {
        return pbParamList;
    }

    public static ArrayList getPbParamBundles(BroadcomPhyServer b) {
        return b.pbParamBundles;
    }

    public static List getBitsList() {
        return bitsList;
    }

    public static ArrayList getBitsBundles(BroadcomPhyServer b) {
        return b.bitsBundles;
    }

    public static PvcThread getPvcThread(BroadcomPhyServer b) {
        return b.pvcThread;
    }

    public static ModeThread getModeThread(BroadcomPhyServer b) {
        return b.modeThread;
    }

    public static ConditionThread getConditionThread(BroadcomPhyServer b) {
        return b.conditionThread;
    }

    public static int incrementActiveTimes(BroadcomPhyServer b) {
        return b.activeTimes++;
    }

    public static VendorThread getVendorThread(BroadcomPhyServer b) {
        return b.vendorThread;
    }

	/**
	 * Deletes extra ATM entries from pvcList, but only when the list holds more than two entries.
	 * Names containing "pppo", "ptm0" or "aal5-1" are kept. For the rest, entries whose VPI and
	 * VCI are not "-" lose their service and interface: "aal5-3" at 0/100 sends "wan delete
	 * service atm2" and then "wan delete interface atm 0.0.100". It returns true once the loop
	 * ends, whatever the modem answered. It returns false at the first IOException, and then no
	 * PVC re-read is requested.
	 */
	public boolean deleteExtraPvc()  throws InterruptedException {
		synchronized (lock) {
			// This works from the static parsed list, not from pvcBundles. lock is held for the
			// whole loop, including the 500 ms pauses, so polling waits until every deletion is
			// done.
			List<Map<String, Object>> pvcs = pvcList;
			boolean setResult = false;
            if(pvcs!=null&&pvcList.size()>2) {
            	Log.v(logTag, "PVC\u503c\u6709\u591a\u7ec4\u9700\u8981\u5220\u9664");
            	for(int i=0;i<pvcList.size();i++){

            		String Name = (String) pvcList.get(i).get("name");
            		String oldVpi = (String) pvcList.get(i).get("VPI");
            		String oldVci = (String) pvcList.get(i).get("VCI");
            		Log.e(logTag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----doDelete6Pvc  pvc");
	                if(!(Name.contains("pppo")
	                		||Name.contains("ptm0")
	                		||Name.contains("aal5-1"))){
	                	// A name that reaches here without a number after '-' throws past the
	                	// IOException handler, and handleOperation then returns FALSE.
	                	int key =Integer.parseInt(Name.split("-")[1]);//获取的名字index的对应数字
	                	try {
	                		if (!("-".equals(oldVpi)||"-".equals(oldVci))) {
			                    String cmdSend2Modem = "wan delete service atm" + (key - 1);
			                    XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			                    sendCommand(cmdSend2Modem, "changepvc", null, 1000);
			                    cmdSend2Modem = "wan delete interface atm 0." + oldVpi + "." + oldVci;
			                    XdslLog.logVerbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			                    sendCommand(cmdSend2Modem, "changepvc", null, 1000);
		                	}
			            } catch (IOException e) {
			                e.printStackTrace();
			                return false;
			            }
	                	Thread.sleep(500);
	                }
            	}

                pvcThread.markPending();
            	Log.e(logTag, "adsl info --   \u5220\u96646\u7ec4\u540e \u91cd\u65b0\u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----change pvc");
            	setResult = true;
            }
            return setResult;
		}
	}

    /**
     * Returns the live Bundle list for kind, or null when that list is empty, so callers can tell
     * "no data yet" apart from real data. Pvc and ModemMode are the exceptions: their lists are
     * returned even when empty. A null kind, or a kind not listed, gives null.
     */
    @Override
    public ArrayList<Bundle> getBundles(DslDataKind kind) {
        if (kind != null) {
            switch (kind) {
                case Condtion:
                    if (conditionBundles.isEmpty()) {
                        return null;
                    }
                    return conditionBundles;
                case Params:
                    if (paramBundles.isEmpty()) {
                        return null;
                    }
                    return paramBundles;
                case ErrorStatistics:
                    if (errorBundles.isEmpty()) {
                        return null;
                    }
                    return errorBundles;
                case ChannelBits:
                    if (bitsBundles.isEmpty()) {
                        return null;
                    }
                    return bitsBundles;
                case Pvc:
                    return pvcBundles;
                case PbParam:
                    if (pbParamBundles.isEmpty()) {
                        return null;
                    }
                    return pbParamBundles;
                case ModemMode:
                    return modeBundles;
                case DsLAN:
                    if (dsLanBundles.isEmpty()) {
                        return null;
                    }
                    return dsLanBundles;
                case SNRinfo:
                    if (snrBundles.isEmpty()) {
                        return null;
                    }
                    return snrBundles;
                case HLOGinfo:
                    if (hlogBundles.isEmpty()) {
                        return null;
                    }
                    return hlogBundles;
                case QLNinfo:
                    if (qlnBundles.isEmpty()) {
                        return null;
                    }
                    return qlnBundles;
                default:
                    break;
            }
        }

        return null;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Stops polling and disconnects. When the commander's loop exits after the interrupt, its
     * reset clears the PHY, error, bits, PVC, vendor, mode and pbParam data.
     */
    @Override
    public void closeServer() {
        XdslLog.logWarn(logTag, "closeServer");
        // The socket thread reference is dropped after the interrupt, so startServer can create a
        // new one. The clock and commander are stopped before "quit" is sent, and the connection
        // is reset even if "quit" fails.
        if (socketThread != null && !socketThread.isInterrupted()) {
            socketThread.interrupt();
            socketThread = null;
        }
        if (clockThread != null) {
            clockThread.stopThread();
        }
        if (commander != null) {
            commander.stopThread();
        }
        if (modemSocket != null) {
            try {
                modemSocket.execute("quit", 500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            modemSocket.reset();
        }
    }

    /**
     * Reads the operation name from the "EnumXdslOperations" entry, runs the matching change and
     * returns its result. Any exception clears operationInProgress and returns FALSE; causes
     * include an unknown or missing operation name, a missing entry name to trim, or a name
     * without a number. Operations not handled here return FALSE without touching the flag.
     */
    @Override
    public Boolean handleOperation(Bundle bundle) {
        int index = 0;
        connectionReady = false;
        try {
            DslOperation operation = DslOperation.valueOf(bundle.getString("EnumXdslOperations"));
            String oldValue = "-";
            Boolean result;
            switch (operation) {
                case ChangeModemMode:
                    // operationInProgress makes the PHY, error, bits, SNR, Hlog, QLN, condition,
                    // pbParam and vendor pollers skip their work. It is cleared after a successful
                    // PVC or mode re-read, or when the change is refused or fails before sending.
                    operationInProgress = true;
                    result = changeModemMode(bundle.getInt("order"));
                    break;
                case Restorede:
                    operationInProgress = true;
                    return restoreDefault();
                case ChangeModemPtm: {
                    operationInProgress = true;
                    // DslCommands.currentIndex is set back to 0 before each PVC or PTM change,
                    // since PvcThread advances it on every failed read.
                    DslCommands.currentIndex = 0;
                    String oldVpi = null;
                    String name = bundle.getString(AtmVcField.Name.name()).trim();
                    synchronized (pvcBundles) {
                        // The scan keeps the last entry whose name matches, so when names repeat
                        // the later entry's VPI wins. With no match, oldVpi stays null.
                        for (; index < pvcBundles.size(); index++) {
                            if (name.equals((String) pvcBundles.get(index).get("name"))) {
                                oldVpi = (String) pvcBundles.get(index).get("VPI");
                            }
                        }
                    }
                    String vpi = bundle.getString(AtmVcField.Vpi.name());
                    XdslLog.logVerbose("changeValue\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e",
                            "Ptm\u8bbe\u7f6e" + name + "~" + vpi);
                    // connectionReady is set to the outcome and returned, so the same value can be
                    // read again later.
                    return connectionReady = changePtm(name, oldVpi, vpi);
                }
                case ChangeModemPvcHaveRouteModeSwitch: {
                    operationInProgress = true;
                    DslCommands.currentIndex = 0;
                    String name = bundle.getString(AtmVcField.Name.name()).trim();
                    String vpi = bundle.getString(AtmVcField.Vpi.name());
                    String vci = bundle.getString(AtmVcField.Vci.name());
                    String user = bundle.getString(AtmVcField.Username.name());
                    String pass = bundle.getString(AtmVcField.Password.name());
                    // Old values default to "-", so when there is no first-slot entry nothing is
                    // deleted and oldValue stays "-".
                    String oldVpi = "-";
                    String oldVci = "-";
                    synchronized (pvcBundles) {
                        for (; index < pvcBundles.size(); index++) {
                            String pvcName = (String) pvcBundles.get(index).get("name");
                            // Only an entry named aal5-1, pppoa-1 or ipoe-1 is replaced, whatever
                            // the new name is. If several are present, the last one scanned wins.
                            if ("aal5-1".equals(pvcName) || "pppoa-1".equals(pvcName) || "ipoe-1".equals(pvcName)) {
                                oldVci = (String) pvcBundles.get(index).get("VCI");
                                oldVpi = (String) pvcBundles.get(index).get("VPI");
                                oldValue = pvcName;
                            }
                        }
                    }
                    XdslLog.logVerbose(logTag, "changeValue\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5ePVC\u8bbe\u7f6eoldName" + oldValue
                            + oldVpi + "  /" + oldVci + "\u6539\u4e3a\uff1anew name=" + name + vpi + "/" + vci);
                    return connectionReady = changePvcWithRoute(oldValue, oldVpi, oldVci, name, vpi, vci, user, pass);
                }
                case ChangeModemPvc: {
                    operationInProgress = true;
                    DslCommands.currentIndex = 0;
                    String name = bundle.getString(AtmVcField.Name.name()).trim();
                    String vpi = bundle.getString(AtmVcField.Vpi.name());
                    String vci = bundle.getString(AtmVcField.Vci.name());
                    // When no entry matches the name, both old values stay "-" (oldValue carries
                    // the old VPI here), and changePvc only adds.
                    String oldVci = "-";
                    synchronized (pvcBundles) {
                        for (; index < pvcBundles.size(); index++) {
                            if (name.equals((String) pvcBundles.get(index).get("name"))) {
                                oldVci = (String) pvcBundles.get(index).get("VCI");
                                oldValue = (String) pvcBundles.get(index).get("VPI");
                            }
                        }
                    }
                    XdslLog.logVerbose("changeValue\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e",
                            "PVC\u8bbe\u7f6e" + oldValue + "  /" + oldVci + "\u6539\u4e3a\uff1a" + vpi + "/" + vci);
                    return connectionReady = changePvc(name, oldValue, oldVci, vpi, vci);
                }
                // No flag is raised for this case; deleteExtraPvc holds lock for its whole run
                // instead.
                case Delete6Pvc:
                    return deleteExtraPvc();
                default:
                    result = Boolean.FALSE;
                    break;
            }
            return result;
        } catch (Exception e) {
            operationInProgress = false;
            return Boolean.FALSE;
        }
    }

    /**
     * Starts a new connect thread only when none exists or the previous one has finished, so
     * repeated calls while connecting do nothing.
     */
    @Override
    public void startServer() {
        if (socketThread == null || false == socketThread.isAlive()) {
            socketThread = new Thread((Runnable) this, "BroadcomPhyServer.initSocket");
            socketThread.start();
        }
    }

    /**
     * Opens the modem connection and logs in, reporting progress through Report messages:
     * InitJustStart first, then InitError on a refused login, or InitSuccess. Exceptions other
     * than an interrupt are swallowed, and the method goes on to report success and start the
     * threads. After reporting success, it starts the clock and the commander if they are not
     * already running; the commander then drives all the other pollers. It returns false on a
     * refused login or an interrupt, and true once the threads are started.
     */
    public boolean initSocket() {
        postMessage(16843009L, DslDataKind.Report.getIdentify(), DslReportKind.InitJustStart.getIdentify(), null);
        modemSocket = ModemConnection.open("Broadcom_VD");
        modemSocket.reset();

        try {
            if (modemSocket.login() == false) {
                postMessage(16843009L, DslDataKind.Report.getIdentify(), DslReportKind.InitError.getIdentify(), new ErrorReport("Login fault", "").build());
                modemSocket.reset();
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            XdslLog.logInfo(logTag, "initSocket:PhyServer\u521d\u59cb\u5316\u7ebf\u7a0b\u68c0\u6d4b\u5230Interrupt\uff0c\u9000\u51fa");
            return false;
        } catch (Exception e) {
            // other login errors are ignored
        }
        if (modemSocket == null) {
            postMessage(16843009L, DslDataKind.Report.getIdentify(), DslReportKind.InitError.getIdentify(), new ErrorReport("Xdsl init fault,reason unknown", "").build());
            return false;
        }

        postMessage(16843009L, DslDataKind.Report.getIdentify(), DslReportKind.InitSuccess.getIdentify(), null);

        if (clockThread.isRunning() == false) {
            clockThread.startAsThread();
        }
        if (commander.isRunning() == false) {
            commander.startAsThread();
        }
        return true;
    }

    /**
     * Prepares a fresh session before connecting. The registry is reset, and the commander forgets
     * the last connection state, so the first connected reading counts as an activation. PVC,
     * vendor and mode reads are requested, the activation count is zeroed, and the PVC, condition,
     * bits and PHY data are cleared. All of this happens before initSocket starts the threads that
     * read these fields.
     */
    @Override
    public void run() {
        DslRegistry.reset();
        commander.lastConnected = false;
        pvcThread.pending = true;
        vendorThread.pending = true;
        activeTimes = 0;
        modeThread.pending = true;
        pvcThread.reset();
        conditionThread.reset();
        bitsThread.reset();
        phyThread.reset();
        initSocket();
    }

    //inner Runnable
    public class ModemClockThread extends ModemThreadBase {
        /**
         * Posts a Time message about once a second with the milliseconds since its first run,
         * measured with SystemClock.elapsedRealtime so wall-clock changes do not affect it. The
         * first waitInterval does not sleep while lastRunTime is 0, so the first value is close to
         * 0; after that, each value is about 1000 ms larger.
         */
        public long startTime;
        public long elapsed_Realtime_Second = new Long(0);

        public ModemClockThread() {
            super();
            interval = 1000;
            tag = "ThreadModemClock";
        }

        @Override
        public boolean stopThread() {
            return super.stopThread();
        }

        @Override
        public Thread startAsThread() {
            // Interrupts any earlier clock thread and zeroes startTime, so the count restarts from
            // the next run.
            stopThread();
            startTime = 0;
            return super.startAsThread();
        }

        @Override
        public void runOnce() throws InterruptedException {
            if (startTime == 0) {
                startTime = SystemClock.elapsedRealtime();
            }
            waitInterval();

            elapsed_Realtime_Second = Long.valueOf(SystemClock.elapsedRealtime()) - startTime;

            postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.Time.getIdentify(), elapsed_Realtime_Second, null);
        }
    }

    /**
     * Reads the PVC list with "wan show" only when pending is set. Changes, run and reset set it,
     * and a failed read or an IPoE connection sets it again, so the next commander cycle reads
     * once more. A successful read clears operationInProgress.
     */
    public class PvcThread extends ModemThreadBase {
        public boolean pending = true;

        public PvcThread() {
            super();
        }

        /**
         * Clears the parsed rows and the Bundles, requests a fresh read, and sets activityLevel
         * back to 3.
         */
        @Override
        public void reset() {
            getPvcList().clear();
            getPvcBundles(BroadcomPhyServer.this).clear();
            pending = true;
            setActivityLevel(3);
        }

        @Override
        public void runOnce() throws InterruptedException {
            if (pending == false) return;
            // pending is cleared before the read and is only set again afterwards, so a
            // markPending call that arrives during the read is not lost.
            pending = false;
            XdslLog.logDebug(tag, "************************\u5f00\u59cbwan show");
            // Five failures in a row advance DslCommands.currentIndex by five; the sixth failure,
            // with the count at 5, re-initialises the connection instead.
            boolean readDone = isPvcChanged();
            // While the retry count is below 5, a failed read is retried on the next cycle and
            // DslCommands.currentIndex is advanced. At 5 or more the count is zeroed, the socket is
            // re-initialised and the read is retried on it.
            if (readDone == false && getRetryCount(BroadcomPhyServer.this) < 5) {
                pending = true;
                setRetryCount(BroadcomPhyServer.this, getRetryCount(BroadcomPhyServer.this) + 1);
                DslCommands.currentIndex++;
            } else if (getRetryCount(BroadcomPhyServer.this) >= 5 && readDone == false) {
                setRetryCount(BroadcomPhyServer.this, 0);
                modemSocket.reset();
                initSocket();
                pending = true;
                XdslLog.logDebug(tag, "************************\u51fa\u73b0\u732b\u4e0d\u5411\u4e0a\u8fd4\u6570\u91cd\u65b0\u521d\u59cb\u5316Socket%%%%%%%%%%%%%%%%");
            } else if (readDone == true) {
                setRetryCount(BroadcomPhyServer.this, 0);
                setOperationInProgress(BroadcomPhyServer.this, false);
            }
            // An IPoE connection keeps pending set after every run, so the PVC list is re-read on
            // each commander cycle even after a success.
            PvcConfigParser atmVcIntf = (PvcConfigParser) DslRegistry.getById(DslId.idGetAtmVcIntf);
            if (atmVcIntf != null && atmVcIntf.isIpoe()) {
                pending = true;
                XdslLog.logInfo(tag, "IPoE\u6a21\u5f0f \u9700\u8981\u5b9e\u65f6\u76d1\u63a7wan show \u72b6\u6001");
            }
            XdslLog.logDebug(tag, "********isChangePVCnow***********\u5b8c\u6210wan show" + isOperationInProgress(BroadcomPhyServer.this));
        }

        /**
         * Runs "wan show" under lock. On success, it copies the rows into pvcBundles and posts a
         * Pvc message. A false result clears only the parsed list and leaves the last Bundles in
         * place. An IOException clears both and is not rethrown, so the caller just sees false.
         */
        public boolean isPvcChanged() throws InterruptedException {
        	synchronized (getLock(BroadcomPhyServer.this)) {
        		Log.e(tag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----PVC");
            boolean retB = false;
            try {
                    retB = sendAndReceive(BroadcomPhyServer.this, "wan show", "wan show", getPvcList(), 0);
                    XdslLog.logDebug(tag, "mresultModemPvc.size()==" + getPvcList().size() + "retB="
                            + retB);
                if (retB ==false) {
                    getPvcList().clear();
                } else {
                    copyToBundles(BroadcomPhyServer.this, getPvcList(), getPvcBundles(BroadcomPhyServer.this));
                    XdslLog.logVerbose(tag, "mresultModemPvc" + getPvcList());
                    postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.Pvc.getIdentify(), 0L,
                            getPvcBundles(BroadcomPhyServer.this));
                    retB = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                getPvcList().clear();
                copyToBundles(BroadcomPhyServer.this, getPvcList(), getPvcBundles(BroadcomPhyServer.this));
            }
            Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----PVC");
            return retB;
        	}
        }

        public void markPending() {
            pending = true;
        }
    }

    /**
     * Publishes line parameters from "adsl info --stats". It skips its turn while a change is in
     * progress, and it sleeps in waitInterval while holding lock, so a change request also waits
     * through that pause.
     */
    public class PhyThread extends ModemThreadBase {

        public PhyThread() {
            super();
        }

        @Override
        public void reset() {
            getParamList().clear();
            getParamBundles(BroadcomPhyServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            synchronized (getLock(BroadcomPhyServer.this)) {
                if (isOperationInProgress(BroadcomPhyServer.this)) return;
                Log.e(tag, "adsl info --stats    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----PHY");
                waitInterval();
                boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --stats", "adsl info --stats", getParamList(),
                        500);
                if (retB == false) {
                    XdslLog.logVerbose(tag, "adsl info --stats    \u547d\u4ee4\u6ca1\u6709\u6536\u5230\u732b\u7684\u8fd4\u56de\u6570\u636e\uff01----PHY");
                    getParamList().clear();
                }

                // Publishing needs both a parsed reply and dataValid, so after an oversized reply
                // the previous Bundles stay as they were.
                if (dataValid && retB) {
                    copyToBundles(BroadcomPhyServer.this, getParamList(), getParamBundles(BroadcomPhyServer.this));
                    postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.Params.getIdentify(), 0L, getParamBundles(BroadcomPhyServer.this));
                    XdslLog.logVerbose(tag, "adsl info --stats    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----PHY");
                }
            }
        }
    }

    /**
     * Sends the same stats command as PhyThread with the error parser id, so the same kind of
     * reply fills errorList instead. It is gated, subject to the 300-line limit, and published the
     * same way as PhyThread.
     */
    public class ErrorThread extends ModemThreadBase {

        public ErrorThread() {
            super();
        }

        @Override
        public void reset() {
            getErrorList().clear();
            getErrorBundles(BroadcomPhyServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            synchronized (getLock(BroadcomPhyServer.this)) {
                if (isOperationInProgress(BroadcomPhyServer.this)) return;
                waitInterval();
                Log.e(tag, "adsl info --stats    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----ERR");
                boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --stats", "BROADCOM_COMM_DSL_ERR", getErrorList(), 500);
                if (retB == false) {
                    XdslLog.logVerbose(tag, "adsl info --stats    \u547d\u4ee4\u6ca1\u6709\u6536\u5230\u732b\u7684\u8fd4\u56de\u6570\u636e\uff01----\u8bef\u7801");
                    getErrorList().clear();
                }
                if (dataValid && retB) {
                    copyToBundles(BroadcomPhyServer.this, getErrorList(), getErrorBundles(BroadcomPhyServer.this));
                    postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.ErrorStatistics.getIdentify(), 0L, getErrorBundles(BroadcomPhyServer.this));
                }
            }
        }
    }

    //inner Runnable
    public class ModemCommander extends ModemThreadBase {
        /**
         * The connection state seen in the previous cycle. run sets it to false, so the first
         * connected reading after a restart counts as an activation.
         */
        public boolean lastConnected = false;

        public ModemCommander() {
            super();
            interval = 4 * 1000;
            tag = "ModemCommander";
        }

        /**
         * Runs when the loop exits. It clears the PHY, error, bits, PVC, vendor, mode and pbParam
         * data, and leaves condition, SNR, Hlog and QLN data as they were.
         */
        @Override
        public void reset() {
            getPhyThread(BroadcomPhyServer.this).reset();
            getErrorThread(BroadcomPhyServer.this).reset();
            getBitsThread(BroadcomPhyServer.this).reset();
            getPvcThread(BroadcomPhyServer.this).reset();
            getBitsThread(BroadcomPhyServer.this).reset();
            getVendorThread(BroadcomPhyServer.this).reset();
            getModeThread(BroadcomPhyServer.this).reset();
            getPbParamThread(BroadcomPhyServer.this).reset();
        }

        @Override
        public void runOnce() throws InterruptedException {
            runAll();
        }

        /**
         * One commander cycle, run every four seconds on the commander's thread. PVC and mode
         * reads come first, because operationInProgress does not block them and they are what
         * clear it. The condition read follows, then the PHY, error, vendor, pbParam, bits, SNR,
         * Hlog and QLN pollers.
         */
        public void runAll() throws InterruptedException {
            try {
                getPvcThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Pvc runonceall");

                getModeThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl mode runonceall");

                waitInterval();
                getConditionThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Config");

                // The condition parser is fetched by its id with conditionList as its output. Its
                // isActive reading drives activation counting and decides whether the bits, SNR,
                // Hlog and QLN pollers read at all.
                DslConfig ds =
                        (DslConfig) DslRegistry.getOrCreate("BROADCOM_COMM_DSL_MODEM_CONDITION",
                                getConditionList());
                boolean connected = ds.isActive();
                XdslLog.logDebug("\u6253\u5370\u4e00\u4e0b\u732b\u5f53\u524d\u7684\u8fde\u63a5\u72b6\u6001", (String) ds.getDetail());

                //connected changed
                if (connected != lastConnected) {
                    // Only a change counts: a false-to-true edge increments activeTimes and
                    // requests a new vendor read, while staying connected does not. With
                    // lastConnected false and connected true, 1 is added; the next cycle, still
                    // true, adds nothing.
                    if (true == connected) {
                        incrementActiveTimes(BroadcomPhyServer.this);
                        XdslLog.logDebug(tag, "\u6fc0\u6d3b\u6b21\u6570\u52a01");
                        getVendorThread(BroadcomPhyServer.this).pending = true;
                    }
                    lastConnected = connected;
                }

                //后台轮询线程
                getPhyThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Param");
                getErrorThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl ErrorCode");

                getVendorThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl DSLAM");

                getPbParamThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl PbParam");

                //BITS图
                getBitsThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl ChannelBit");

                //SNR图
                getSnrThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl SNR");

                //Hlog图
                getHlogThread(BroadcomPhyServer.this).runOnce();
                XdslLog.logDebug(tag, "Modem Dsl Hlog");

                //QLN图
                getQlnThread(BroadcomPhyServer.this).runOnce();

            } catch (IOException e) {
                // An I/O error clears the PVC and mode lists and posts a RunningError report
                // unless the thread is already being stopped. It then interrupts the commander's
                // own thread, which ends the loop in ModemThreadBase.run and triggers reset.
                e.printStackTrace();
                getPvcList().clear();
                getModeList().clear();
                if (!Thread.currentThread().isInterrupted()) {
                    postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.Report.getIdentify(),
                            DslReportKind.RunningError.getIdentify(),
                            new ErrorReport("Running Error detected", e).build());
                }
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reads the per-tone bit table only once the condition parser exists and reports a connection.
     * Rows are published only when their count is one of the accepted sizes, including 0; any
     * other count, such as 300, leaves the previous Bundles in place. When the line drops, the
     * table is cleared and posted once, and pendingBits then blocks repeats until a connected read
     * clears it.
     */
    public class BitsThread extends ModemThreadBase {
        public boolean pendingBits = false;
        public int bitsCount = 1;

        public BitsThread() {
            super();
        }

        @Override
        public void reset() {
            getBitsList().clear();
            getBitsBundles(BroadcomPhyServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            synchronized (getLock(BroadcomPhyServer.this)) {
                if (isOperationInProgress(BroadcomPhyServer.this)) return;

                Log.e(tag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----BIT");
                waitInterval();
                DslConfig modemCondition = (DslConfig) DslRegistry.getById(DslId.idDslConfig);
                XdslLog.logVerbose(tag, "===============mresultChannelbit() = " + getBitsList().size());
                if (modemCondition != null) {
                    boolean isConnected = modemCondition.isActive();
                    if (isConnected) {
                        boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --Bits", "adsl info --Bits", getBitsList(), 500);
                        if (false == retB) {
                            XdslLog.logDebug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981BIT\u56fe\u7684\u547d\u4ee4\u6ca1\u6709\u53d1\u9001\u6210\u529f\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                            getBitsList().clear();
                        } else {
                            XdslLog.logDebug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u53d1\u9001\u8fc7\u8981BIT\u56fe\u7684\u547d\u4ee4\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        }

                        bitsCount = getBitsList().size();
                        // 4105 and 8201 are accepted alongside the powers of two. SNR and QLN
                        // accept 4105 but not 8201.
                        if (bitsCount == 256 || bitsCount == 512 || bitsCount == 4096 || bitsCount == 8192 || bitsCount == 0 || bitsCount == 4105|| bitsCount == 8201) {
                            copyToBundles(BroadcomPhyServer.this, getBitsList(), getBitsBundles(BroadcomPhyServer.this));
                            postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.ChannelBits.getIdentify(), 0L, getBitsBundles(BroadcomPhyServer.this));
                        }
                        pendingBits = false;
                        Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----Bit");
                    }else if (pendingBits == false) {
                        XdslLog.logDebug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981BIT\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        getBitsList().clear();
                        copyToBundles(BroadcomPhyServer.this, getBitsList(), getBitsBundles(BroadcomPhyServer.this));
                        pendingBits = true;
                        postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.ChannelBits.getIdentify(), 0L, getBitsBundles(BroadcomPhyServer.this));
                        Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----Bit");
                    }
                }
            }
        }
    }

    /**
     * Reads "adsl info --pbParams" once per cycle when no change is in progress, with no
     * waitInterval of its own and the minimum 100 ms reply wait. Rows are posted only when
     * sendAndReceive returns true; otherwise the parsed list is cleared and the Bundles keep their
     * last contents.
     */
    public class PbParamThread extends ModemThreadBase {

        public PbParamThread() {
            super();
        }

        @Override
        public void reset() {
            getPbParamList().clear();
            getPbParamBundles(BroadcomPhyServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            synchronized (getLock(BroadcomPhyServer.this)) {
                if (isOperationInProgress(BroadcomPhyServer.this)) return;
                Log.e(tag, "adsl info --   \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----PBPARAM");
                boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --pbParams", "adsl info --pbParams", getPbParamList(), 0);
                if (retB == false) {
                    getPbParamList().clear();
                }
                if (retB) {
                copyToBundles(BroadcomPhyServer.this, getPbParamList(), getPbParamBundles(BroadcomPhyServer.this));
                postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.PbParam.getIdentify(), 0L, getPbParamBundles(BroadcomPhyServer.this));
                Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----PBPARAM");
                }
            }
        }
    }

    /**
     * Reads the modem profile with "adsl profile --show" only when pending is set. It keeps
     * pending set after any failure, so the read repeats on every commander cycle until it
     * succeeds. A success clears operationInProgress.
     */
    public class ModeThread extends ModemThreadBase {
        public boolean pending = true;

        public ModeThread() {
            super();
        }

        @Override
        public void reset() {
            getModeList().clear();
            getModeBundles(BroadcomPhyServer.this).clear();
            pending = true;
        }

        /**
         * Interrupt and I/O errors are caught here and treated as a failed read, so they do not
         * end the commander's cycle at this point.
         */
        @Override
        public void runOnce() {

            if (pending == false) return;
            pending = false;
            XdslLog.logDebug(tag, "************************\u5f00\u59cbshow  ");
            boolean readDone;

            try {
                readDone = readModes();

            } catch (InterruptedException e) {
                e.printStackTrace();
                readDone = false;
            } catch (IOException e) {
                e.printStackTrace();
                readDone = false;
            }

            if (readDone == false) {
                pending = true;
            } else {
                setOperationInProgress(BroadcomPhyServer.this, false);
            }
            XdslLog.logDebug(tag, "************************\u5b8c\u6210 show");
        }

        /**
         * Counts as done only when the reply was parsed and gave at least one row; the rows are
         * then copied to modeBundles and a ModemMode message is posted. A parse with no rows
         * returns false without clearing anything.
         */
        public boolean readModes() throws InterruptedException, IOException {
        	synchronized (getLock(BroadcomPhyServer.this)) {
            Log.e(tag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----mode");
            boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl profile --show", "adsl profile --show", getModeList(), 0);
            if (retB == false) {
                getModeList().clear();
            } else {
                if (getModeList().size() != 0) {
                    retB = true;
                    copyToBundles(BroadcomPhyServer.this, getModeList(), getModeBundles(BroadcomPhyServer.this));
                    postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.ModemMode.getIdentify(), 0L, getModeBundles(BroadcomPhyServer.this));

                } else {
                    retB = false;
                }
            }
            Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----mode");
            return retB;
        	}
        }

        public void markPending() {
            pending = true;
        }
    }

    /**
     * Follows the BitsThread pattern for the SNR table, using the 100 ms minimum reply wait. The
     * accepted row counts are 256, 512, 4096, 8192, 4105 and 0, and pendingSnr limits the
     * cleared-table post to once per line drop.
     */
    public class SnrThread extends ModemThreadBase {
        public boolean pendingSnr = false;

        public SnrThread() {
            super();
        }

        @Override
        public void reset() {
            getSnrList().clear();
            getSnrBundles(BroadcomPhyServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            synchronized (getLock(BroadcomPhyServer.this)) {
                if (isOperationInProgress(BroadcomPhyServer.this)) return;

                waitInterval();
                DslConfig modemCondition = (DslConfig) DslRegistry.getById(DslId.idDslConfig);
                if (modemCondition != null) {
                    boolean isConnected = modemCondition.isActive();
                    if (isConnected) {
                    	Log.e(tag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----SNR");
                        boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --SNR", "adsl info --SNR", getSnrList(), 0);
                        if (false == retB) {
                            getSnrList().clear();
                        }
                        int snrCount = getSnrList().size();
                        if (snrCount == 256 || snrCount == 512 || snrCount == 4096 || snrCount == 8192 || snrCount == 0 || snrCount == 4105) {
                            copyToBundles(BroadcomPhyServer.this, getSnrList(), getSnrBundles(BroadcomPhyServer.this));
                            postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.SNRinfo.getIdentify(), 0L, getSnrBundles(BroadcomPhyServer.this));
                        }
                        pendingSnr = false;
                        Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----SNR");
                    }else if (pendingSnr == false) {
                        XdslLog.logDebug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981SNR\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        getSnrList().clear();
                        copyToBundles(BroadcomPhyServer.this, getSnrList(), getSnrBundles(BroadcomPhyServer.this));
                        pendingSnr = true;
                        postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.SNRinfo.getIdentify(), 0L, getSnrBundles(BroadcomPhyServer.this));
                        Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----SNR");
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern for the QLN table, with a 500 ms wait and the same accepted counts
     * as SnrThread. On a line drop the table is cleared and posted once, and a connected read
     * clears pendingQln.
     */
    public class QlnThread extends ModemThreadBase {
        public boolean pendingQln = false;

        public QlnThread() {
            super();
        }

        @Override
        public void reset() {
            getQlnList().clear();
            getQlnBundles(BroadcomPhyServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            synchronized (getLock(BroadcomPhyServer.this)) {
                if (isOperationInProgress(BroadcomPhyServer.this)) return;

                waitInterval();
                DslConfig modemCondition = (DslConfig) DslRegistry.getById(DslId.idDslConfig);
                if (modemCondition != null) {
                    boolean isConnected = modemCondition.isActive();
                    if (isConnected) {
                    	Log.e(tag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----QLN");
                        boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --QLN", "adsl info --QLN", getQlnList(), 500);
                        if (false == retB) {
                            getQlnList().clear();
                        }
                        int QlnCount = getQlnList().size();
                        if (QlnCount == 256 || QlnCount == 512 || QlnCount == 4096 || QlnCount == 8192 || QlnCount == 0 || QlnCount == 4105) {
                            copyToBundles(BroadcomPhyServer.this, getQlnList(), getQlnBundles(BroadcomPhyServer.this));
                            postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.QLNinfo.getIdentify(), 0L, getQlnBundles(BroadcomPhyServer.this));
                        }
                        pendingQln = false;
                        Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----QLN");
                    }else if (pendingQln == false) {
                        XdslLog.logDebug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981QLN\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        getQlnList().clear();
                        copyToBundles(BroadcomPhyServer.this, getQlnList(), getQlnBundles(BroadcomPhyServer.this));
                        pendingQln = true;
                        postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.QLNinfo.getIdentify(), 0L, getQlnBundles(BroadcomPhyServer.this));
                        Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----QLN");
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern for the Hlog table, with a 500 ms wait. It accepts the same counts
     * as BitsThread, including 8201.
     */
    public class HlogThread extends ModemThreadBase {
        public boolean pendingHlog = false;

        public HlogThread() {
            super();
        }

        @Override
        public void reset() {
            getHlogList().clear();
            getHlogBundles(BroadcomPhyServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            synchronized (getLock(BroadcomPhyServer.this)) {
                if (isOperationInProgress(BroadcomPhyServer.this)) return;

                waitInterval();
                DslConfig modemCondition = (DslConfig) DslRegistry.getById(DslId.idDslConfig);
                if (modemCondition != null) {
                    boolean isConnected = modemCondition.isActive();
                    if (isConnected) {
                    	Log.e(tag, "adsl info --    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----HLOG");
                        boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --Hlog", "adsl info --Hlog", getHlogList(), 500);
                        if (false == retB) {
                            getHlogList().clear();
                        }
                        int HlogCount = getHlogList().size();
                        if (HlogCount == 256 || HlogCount == 512 || HlogCount == 4096 || HlogCount == 8192 || HlogCount == 0 || HlogCount == 4105|| HlogCount == 8201) {
                            copyToBundles(BroadcomPhyServer.this, getHlogList(), getHlogBundles(BroadcomPhyServer.this));
                            postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.HLOGinfo.getIdentify(), 0L, getHlogBundles(BroadcomPhyServer.this));
                        }
                        pendingHlog = false;
                        Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----HLOG");
                    }else if (pendingHlog == false) {
                        XdslLog.logDebug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981HLOG\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        getHlogList().clear();
                        copyToBundles(BroadcomPhyServer.this, getHlogList(), getHlogBundles(BroadcomPhyServer.this));
                        pendingHlog = true;
                        postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.HLOGinfo.getIdentify(), 0L, getHlogBundles(BroadcomPhyServer.this));
                        Log.e(tag, "adsl info --    \u53d1\u9001\u6d88\u606f\u66f4\u65b0\u6570\u636e\u3000\u3000\u3000\u3000----HLOG");
                    }
                }
            }
        }
    }

    /**
     * Reads vendor details into vendorList and publishes them as DsLAN Bundles, only when pending
     * is set and no change is in progress. A failed or incomplete read leaves pending set, so it
     * is retried on each commander cycle. The commander sets pending again on every new
     * connection, so the details are read again after each activation.
     */
    public class VendorThread extends ModemThreadBase {
        public boolean pending = true;

        public VendorThread() {
            super();
        }

        @Override
        public void reset() {
            getVendorList().clear();
            getDsLanBundles(BroadcomPhyServer.this).clear();
            pending = true;
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
        	// This check runs outside lock, unlike the other pollers. A change that starts right
        	// after it waits until readVendor releases lock.
        	if (isOperationInProgress(BroadcomPhyServer.this)) return;
        	if (pending == false) return;

            pending = false;
            boolean readDone = readVendor();
            if (readDone == false) {
                pending = true;
            }
        }

        /**
         * Returns true only when the reply parsed and no value in any row is "-"; only then are
         * the Bundles rebuilt and posted. A parse that gives no rows returns true without posting
         * anything, so pending is not set again.
         */
        public boolean readVendor() throws InterruptedException {
            boolean retB = false;
            synchronized (getLock(BroadcomPhyServer.this)) {
            try {
                retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --vendor", "adsl info --vendor", getVendorList(), 500);
            } catch (IOException e1) {
                // An I/O error clears both the rows and the DsLAN Bundles and returns false.
                e1.printStackTrace();
                getVendorList().clear();
                copyToBundles(BroadcomPhyServer.this, getVendorList(), getDsLanBundles(BroadcomPhyServer.this));
                return retB;
            }
            if (retB == false) {
                getVendorList().clear();
                return false;
            }
            if (getVendorList().size() != 0) {
                // any "-" value means the vendor data is incomplete
                for (Map map : (List<Map>) getVendorList()) {
                    for (String key : (Set<String>) map.keySet()) {
                        if ("-".equals(map.get(key))) {
                            retB = false;
                        }
                    }
                }
                if (retB) {
                    retB = true;
                    copyToBundles(BroadcomPhyServer.this, getVendorList(), getDsLanBundles(BroadcomPhyServer.this));
                    postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.DsLAN.getIdentify(), 0L, getDsLanBundles(BroadcomPhyServer.this));
                }
            }
        }
            return retB;
        }
    }

    /**
     * Reads the stats reply with the condition parser id into conditionList, which the commander's
     * connection check reads right after. On success, and only while dataValid is true, it copies
     * the rows with the activation count added and posts a Condtion message.
     */
    public class ConditionThread extends ModemThreadBase {

        public ConditionThread() {
            super();
        }

        @Override
        public void reset() {
            getConditionList().clear();
            getConditionBundles(BroadcomPhyServer.this).clear();
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            synchronized (getLock(BroadcomPhyServer.this)) {
                if (isOperationInProgress(BroadcomPhyServer.this)) return;
                Log.e(tag, "adsl info --stats    \u83b7\u53d6\u5230\u4e0e\u65a5\u53d8\u91cf\u3000\u3000\u3000\u3000----CONDITION");
                boolean retB = sendAndReceive(BroadcomPhyServer.this, "adsl info --stats", "BROADCOM_COMM_DSL_MODEM_CONDITION", getConditionList(), 500);
                if (retB) {
                	XdslLog.logVerbose("\u6253", "mresultModemConditon" + getConditionList().size());
                } else {
                    getConditionList().clear();
                    XdslLog.logVerbose(tag, "adsl info --stats    \u547d\u4ee4\u6ca1\u6709\u6536\u5230\u732b\u7684\u8fd4\u56de\u6570\u636e\uff01");
                }
                if (dataValid && retB) {
                    fillBundlesWithActiveTimes(BroadcomPhyServer.this, getConditionList(), getConditionBundles(BroadcomPhyServer.this));
                    sendConditionBundles();
                }
            }
        }

        public void sendConditionBundles() {
            postMessage(BroadcomPhyServer.this, 16843009L, DslDataKind.Condtion.getIdentify(), 0L, getConditionBundles(BroadcomPhyServer.this));
        }
    }

    /**
     * Base for each poller: runOnce does one step, waitInterval spaces the steps at least interval
     * ms apart, and run repeats runOnce on a dedicated thread until interrupted. Within this file,
     * startAsThread is called only for the clock and the commander. The other pollers' runOnce is
     * called from the commander's loop, where each poller's own interval still applies through
     * waitInterval.
     */
    public abstract class ModemThreadBase implements Runnable {
        public String tag = "BroadcomModemAbstrace";
        public long interval = 2000;
        public long lastRunTime = 0;

        public Thread thread = null;
        public ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        public ArrayList<Bundle> bundleList = new ArrayList<Bundle>();

        public boolean stopThread() {
            XdslLog.logDebug(tag, tag + "::StopThisThread as below");
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
            return true;
        }

        public ArrayList<Bundle> getBundles() {
            return bundleList;
        }

        public boolean isRunning() {
            return thread != null && thread.isAlive();
        }

        /**
         * Sleeps just long enough that at least interval ms pass between two calls, then records
         * the time. With interval 2000 and the last call 1500 ms ago, it sleeps 500 ms; a call
         * 2500 ms later, or the first call with lastRunTime 0, does not sleep. It throws
         * InterruptedException when the thread is interrupted before or after the wait, so a stop
         * request ends the caller promptly.
         */
        public void waitInterval() throws InterruptedException {
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();
            long rt = new Date().getTime();
            long dt = rt - lastRunTime;
            if (dt < interval) {
                Thread.sleep(interval - dt);
            }

            lastRunTime = new Date().getTime();
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();
        }

        /**
         * These helpers send at once on the current handler, unlike the outer postMessage, which
         * narrows long arguments and delays by 500 ms. Nothing is sent when handler is null.
         */
        public void sendMessage4(int msgID) {
            if (handler != null) {
                Message msg = handler.obtainMessage(msgID);
                handler.sendMessage(msg);
            }
        }

        public void sendMessageWithArgs(int msgID, int y, int z, Object obj) {
            if (handler != null) {
                Message msg = handler.obtainMessage(msgID, y, z, obj);
                handler.sendMessage(msg);
            }
        }

        public void sendMessageWithObject(int msgID, Object obj) {
            if (handler != null) {
                Message msg = handler.obtainMessage(msgID, obj);
                handler.sendMessage(msg);
            }
        }

        /**
         * Starts a new thread only when none is alive, and returns whichever thread is current.
         * The Exception created here is never thrown; its stack trace only logs which code started
         * the poller.
         */
        public Thread startAsThread() {
            XdslLog.logDebug(tag, tag + "::runAsThread");
            new Exception().printStackTrace();
            if (isRunning() == false) {
                thread = new Thread(this, tag);
                thread.start();
            }

            return thread;
        }

        /**
         * Loops on runOnce until the thread is interrupted. An InterruptedException ends the loop
         * at once, while an IOException is logged and the next runOnce follows, spaced by
         * waitInterval. Both the interrupt path and the normal loop exit call reset, so subclasses
         * clear their data when stopped.
         */
        @Override
        public void run() {
            XdslLog.logWarn(tag, tag + "is Startings now");
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (Thread.currentThread().isInterrupted()) {
                        XdslLog.logDebug(tag, tag + "::run isInterrupted\uff0c\u9000\u51fa");
                        reset();
                        return;
                    }

                    XdslLog.logDebug(tag, tag + "::runOnce");
                    runOnce();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    XdslLog.logDebug(tag, tag + "::run \u6536\u5230\u4e2d\u6b62\u7ebf\u7a0b\u7684\u4fe1\u53f7\uff0c\u9000\u51fa");
                    reset();
                    return;
                }  catch (IOException e) {
                    e.printStackTrace();
                    XdslLog.logDebug(tag, tag + "::run \u5f02\u5e38 " + e.getMessage());
                }
            }
            reset();
            XdslLog.logDebug(tag, tag + "::run \u6267\u884c\u5b8c\u6bd5\uff0c\u9000\u51fa");
        }

        /**
         * Does nothing by default; most pollers override it to clear their parsed list and
         * Bundles.
         */
        public void reset() {
        }

        public abstract void runOnce() throws InterruptedException, IOException;
    }
}
