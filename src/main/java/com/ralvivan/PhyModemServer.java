/*
 * Keeps a command session to a DSL modem and turns its text replies into Android Bundles for a UI
 * Handler. startServer starts a thread that resets shared state and logs in through
 * ModemConnection, then starts a clock worker and a commander worker on their own threads. The
 * commander polls on a 3-second pace: it sends "wan show" and "adsl info --stats" (and "adsl info
 * --Bits" while the line is active), parses the replies through DslRegistry into static row lists,
 * copies the rows into Bundle lists and posts them to the Handler. handleOperation runs mode
 * changes, PVC changes and restore default; the PVC and restore operations hold busyLock, as every
 * polling worker's command step does, so their command sequences do not interleave with the polls.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.DslCommands.AtmVcField;
import com.ralvivan.DslCommands.DslAlgorithmMode;
import com.ralvivan.DslCommands.DslDataKind;
import com.ralvivan.DslCommands.DslKeys;
import com.ralvivan.DslCommands.DslOperation;
import com.ralvivan.DslCommands.DslReportKind;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PhyModemServer implements PhyServer,Runnable
{
	/**
	 * Log tag for handleInteractiveData, initSocket and closeServer; each worker logs under its
	 * own tag field.
	 */
	public final String TAG = "BroadcomPhyServer";

	public static final int TYPE_TWO = 2;	
	public static final int TYPE_FOUR = 4; 
	public static final long LONG_TIMEOUT_MS = 300000L;
	
	public static final int CACHE_COLOR_HINT = android.R.attr.cacheColorHint;
	/**
	 * Set by the first getInstance call; later calls return this same object without applying
	 * their handler argument.
	 */
	public static PhyModemServer instance;
	
	
	/**
	 * The static helpers below take the server as an explicit argument and read or write its
	 * fields or call its private methods; the inner workers go through them.
	 */
	public static void sendUiMessage(PhyModemServer that, long what, long type, long statusType, Object obj)
	{
		that.sendUiMessage(what,type,statusType,obj);
	}


	static public Handler getHandler(PhyModemServer that)
	{
		return that.handler;
	}
	
	
	static public Timer getPvcTimer(PhyModemServer that)
	{
		return that.pvcTimer;
	}

	static public Timer setPvcTimer(PhyModemServer that, Timer newTimer)
	{
		that.pvcTimer = newTimer;
		return newTimer;
	}
	/**
	 * Ticks counted since the current PVC change began; PvcChangeTimeoutTask adds one each second
	 * and handleOperation sets it back to 0 before and after a change.
	 */
	public int pvcWaitCount = 0;
	
	/**
	 * Scheduled every 1000 ms by handleOperation during a PVC change. When the count reaches 20,
	 * about 20 seconds, it cancels and drops the timer, zeroes the count and marks the change as
	 * not done.
	 */
	public class PvcChangeTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// The check below reads the count after the increment, so the 20th tick moves it from
			// 19 to 20 and stops the timer.
			incrementPvcWaitCount(PhyModemServer.this);
			if(getPvcWaitCount(PhyModemServer.this)>=20)
			{
				 LogUtil.debug("改PVC没有成功，想重启连接", "改PVC没有成功，想重启连接");
				 getPvcTimer(PhyModemServer.this).cancel();
				 setPvcTimer(PhyModemServer.this,null);
				 setPvcWaitCount(PhyModemServer.this,0);
				 setPvcChangeDone(PhyModemServer.this,false);
			}

			// Runs on every tick, including the one that stopped the timer, which logs a count of
			// 0.
			LogUtil.debug("修改PVC计时开始，\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014", "修改PVC计时:"+getPvcWaitCount(PhyModemServer.this)+"秒");
		}  
	}

	
	public static int setPvcWaitCount(PhyModemServer that, int startCount)
	{
		that.pvcWaitCount=startCount;
		return startCount;
	}

	public static int getPvcWaitCount(PhyModemServer that)
	{
		return that.pvcWaitCount;
	}
	
	/**
	 * Returns the value held before the increment, as the postfix operator does.
	 */
	public static int incrementPvcWaitCount(PhyModemServer that)
	{
		return that.pvcWaitCount++;
	}
	
	/**
	 * WanShowWorker.onStop sets the limit back to 3.
	 */
	public static int setPvcWaitLimit(int limit)
	{
		pvcWaitLimit = limit;
		return limit;
	}
	
	
	static public List getPvcList() {
		
		return PhyModemServer.pvcList;
	}

	static public ArrayList getPvcBundles(PhyModemServer that)
	{
		return that.pvcBundles;
	}


	public static boolean setPvcChangeDone(PhyModemServer that,boolean status)
	{
		that.pvcChangeDone = status;
		return status;
	}
	
	
	public static boolean isStopping(PhyModemServer that)
	{
		return that.isStopping;
	}
	
	public static boolean setStopping(PhyModemServer that, boolean isStop)
	{
		that.isStopping = isStop;
		return isStop;
	}
	
	/**
	 * Forwards to handleInteractiveData, which is synchronized on the server, so sends from
	 * different threads run one at a time on top of any busyLock the caller holds.
	 */
	static public boolean sendAndParse(PhyModemServer that, String cmd, String keyUnparsed, List results, int timeout) throws InterruptedException, IOException
	{
		return that.handleInteractiveData(cmd,keyUnparsed,results,timeout);
	}
	
	
	static public Object getBusyLock(PhyModemServer that)
	{
		return that.busyLock;
	}
	
	static public List getStatsLines() {
		return statsLines;
	}
	
	static public void copyToBundles(PhyModemServer that, List src,List dst)
	{
		that.copyToBundles(src,dst);
	}

	static public List getStatsList() {
		return statsList;
	}
	static public ArrayList getParamsBundles(PhyModemServer that)
	{
		return that.paramsBundles;
	}
	
	static public List getErrorList() {
		return errorList;
	}

	static public ArrayList getErrorBundles(PhyModemServer that)
	{
		return that.errorBundles;
	}
	

	
	static public List getChannelBitsList() {
		return channelBitsList;
	}

	static public ArrayList getChannelBitsBundles(PhyModemServer that)
	{
		return that.channelBitsBundles;
	}
	
	
	static public List getConditionList() {
		return conditionList;
	}
	
	static public ArrayList getConditionBundles(PhyModemServer that)
	{
		return that.conditionBundles;
	}


	static public StatsWorker getStatsWorker(PhyModemServer that)
	{
		return that.statsWorker;
	}

	static public ErrorWorker getErrorWorker(PhyModemServer that)
	{
		return that.errorWorker;
	}

	static public ChannelBitsWorker getChannelBitsWorker(PhyModemServer that)
	{
		return that.channelBitsWorker;
	}
	

	static public ConditionWorker getConditionWorker(PhyModemServer that)
	{
		return that.conditionWorker;
	}

	static public WanShowWorker getWanShowWorker(PhyModemServer that)
	{
		return that.wanShowWorker;
	}
	
	/**
	 * Counts each move of the line into the active state; copyWithActiveTimes writes the count
	 * into the first condition bundle.
	 */
	static public int incrementActiveTimes(PhyModemServer that)
	{
		return that.activeTimes++;
	}
	
	static public void copyWithActiveTimes(PhyModemServer that, List src,List dst)
	{
		that.copyWithActiveTimes(src,dst);
	}
	
	
	/**
	 * Created in initSocket; while it is null, handleInteractiveData returns false without
	 * sending.
	 */
	public ModemConnection commandSession;
	/**
	 * Holds the timer for the PVC change in progress; handleOperation replaces it on each change
	 * and both handleOperation and the timeout task set it to null when they cancel it.
	 */
	public Timer pvcTimer;
	public PvcChangeTimeoutTask pvcTask;
   
	public Handler handler;
    /**
     * Held by the command step of each polling worker and by the PVC and restore operations, so
     * one of them at a time drives the modem.
     */
    public Object busyLock = new Object();
    public Object cmdLock = new Object();
    public boolean pvcChangeDone = false;
    /**
     * Bundle copies of the parsed row lists; getBundles hands these live lists to callers and
     * copyToBundles rebuilds each one while holding its monitor.
     */
    public ArrayList<Bundle> paramsBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> errorBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> channelBitsBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> conditionBundles = new ArrayList<Bundle>();
    public ArrayList<Bundle> pvcBundles = new ArrayList<Bundle>();
    /**
     * Raw reply lines of the latest successful "adsl info --stats" call; null before the first
     * such reply and after run() clears it. StatsWorker and ErrorWorker parse these same lines
     * under their own rule sections.
     */
    public static List<String> statsLines;
	/**
	 * Static row lists filled by DslRegistry parsers; every server instance shares them and the
	 * constructor clears them.
	 */
	public static List<Map<String, Object>> conditionList = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> statsList = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> errorList = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> channelBitsList = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> pvcList = new ArrayList<Map<String, Object>>();
    
	/**
	 * Of these, initSocket gives threads only to ClockWorker and ModemCommander; the commander
	 * calls runOnce on the other workers from its own thread.
	 */
	public StatsWorker statsWorker = new StatsWorker();
	public ErrorWorker errorWorker = new ErrorWorker();
	public ConditionWorker conditionWorker = new ConditionWorker();
	public ChannelBitsWorker channelBitsWorker = new ChannelBitsWorker();
	public ModemCommander commander= new ModemCommander();
	public WanShowWorker wanShowWorker = new WanShowWorker();
	public ClockWorker clockWorker = new ClockWorker();
	public Thread thread = null;
	public boolean isStopping = false;
	/**
	 * Activation count for this session; run() sets it to 0 and ModemCommander raises it.
	 */
	public int activeTimes = 0;
	
	public  static int pvcWaitLimit = 3;
	public static boolean modifyFlag;
    /**
     * Creates the singleton on first use and calls DslRegistry.reset() on every call, also when an
     * existing instance is returned. The connection argument is not read.
     */
    public  static PhyModemServer getInstance(Handler handle, ModemConnection commandSession)
    {
    	  
		if (instance == null)
		{
			instance = new PhyModemServer(handle);
		}
    	
    	DslRegistry.reset();
    	
    	return instance;
    }
   

    /**
     * Sends cmd and parses the reply into results with the parser kept for ruleSection. Returns
     * true only when a non-empty reply whose first line is not blank, and which has no line equal
     * to the lock-failure message, was parsed. A null session, a pending interrupt or a null reply
     * returns false without parsing.
     */
    private  synchronized boolean handleInteractiveData(String cmd,String ruleSection, List results, int timeout) throws InterruptedException,IOException
    {
    	boolean handled = false;
    	// Short timeouts are raised to a floor: 200 becomes 500, while 1000 stays 1000.
    	if (timeout < 500) timeout = 500;
    	if (null == commandSession)
    	{
    		return false;
    	}
    	
    	ModemConnection scs = commandSession;
    	
    	// Thread.interrupted clears the flag, so it is set again here for the caller's loop to see
    	// the interrupt and stop.
    	if (Thread.interrupted()==true)
		{
			Thread.currentThread().interrupt();
			return false;
		}
    	List<String> receivedStringList = scs.sendCommand(cmd,timeout);
    	if (receivedStringList==null)
    	                 return false;
    	
    	LogUtil.verbose(TAG, "handleInteractiveData:receivedStringList.size() = "+receivedStringList.size());
    	// List.contains compares whole lines, so the lock-failure text is caught only when it
    	// forms an entire reply line.
    	if(receivedStringList.size()>0 &&!receivedStringList.contains("Could not run command due to lock failure")&& !"".equals(receivedStringList.get(0).trim()))
    	{
    	              DslRegistry.getOrCreate(ruleSection, results).fillRows(receivedStringList);
    	              // The stats command is the only one whose raw reply is cached;
    	              // ConditionWorker sends it, and the stats and error parses later in the same
    	              // pass read the cache.
    	              if (cmd.equals("adsl info --stats")){
    	            	  	statsLines = receivedStringList;
    	              }
    	              handled = true;
    	}

     	return handled;
    }

    /**
     * Does nothing when no handler is set; otherwise the long arguments are cast to int for the
     * Message fields and the message is delivered 500 ms later.
     */
    private void sendUiMessage(long what, long type, long statusType, Object obj)
    {
    	Handler h = this.handler;
    	if (h != null)
    	{
    		Message message = h.obtainMessage((int) what, (int) type, (int) statusType, obj);
    		this.handler.sendMessageDelayed(message, 500L);
    	}
    }

    /**
     * Rebuilds dst from src while holding dst's monitor: clears it, then adds one Bundle per row
     * with each value cast to String. A value that isn't a String throws ClassCastException, which
     * is printed and that key skipped while the row's Bundle is still added. A null src leaves dst
     * empty.
     */
    private void copyToBundles(List<Map<String, Object>> src, List<Bundle> dst)
    {
    	if (dst == null)
    	{
    		return;
    	}
    	synchronized (dst)
    	{
    		dst.clear();
    		if (src != null)
    		{
    			for (Map<String, Object> row : src)
    			{
    				Bundle bundle = new Bundle();
    				for (Map.Entry<String, Object> entry : row.entrySet())
    				{
    					try
    					{
    						bundle.putString(entry.getKey(), (String) entry.getValue());
    					}
    					catch (Exception e)
    					{
    						e.printStackTrace();
    					}
    				}
    				dst.add(bundle);
    			}
    		}
    	}
    }

    // Copies the rows and stores the activation count in the first bundle
    private void copyWithActiveTimes(List<Map<String, Object>> src, List<Bundle> dst)
    {
    	if (dst == null)
    	{
    		return;
    	}
    	copyToBundles(src, dst);
    	// An empty copy has no first bundle to carry the count, so the method ends after logging.
    	if (dst.size() == 0)
    	{
    		Log.v("BroadcomPhyServer", "LB.SIZE  =   0((((((((((((((((");
    		return;
    	}
    	if (dst.get(0) != null)
    	{
    		// The key comes from the DslKeys tables; the count goes in as decimal text, so an
    		// activeTimes of 3 is stored as "3".
    		String key = DslKeys.DslTrainingKeys.ACTIVATED_TIMES_KEYS[DslKeys.DslTrainingKeys.ActivatedTimesId.idActivedTimes.ordinal()];
    		dst.get(0).putString(key, String.valueOf(activeTimes));
    	}
    }


    /**
     * Reports the start, creates and logs in a new connection, then reports success and starts the
     * clock and commander threads. A failed login resets the connection, reports InitError and
     * returns false; an interrupt during login returns false with no report. Any other exception
     * from login is printed and startup carries on to report success.
     */
    public boolean initSocket()
    {

		sendUiMessage(16843009L, DslDataKind.Report.getIdentify(), DslReportKind.InitJustStart.getIdentify(), null);
		
		commandSession = ModemConnection.create("Broadcom");
		commandSession.reset();
    	try
    	{
    		
			if (false == commandSession.login())
	    	{
				sendUiMessage(16843009L, DslDataKind.Report.getIdentify(),DslReportKind.InitError.getIdentify(),new ErrorReport("Login fault","").build());
				commandSession.reset();
				return false;
	    	}
    	}
    	catch(InterruptedException e)
    	{
    		e.printStackTrace();
    		LogUtil.info(TAG,"initSocket:PhyServer初始化线程检测到Interrupt，退出");
    		return false;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	if (null==commandSession)
    	{
			sendUiMessage(16843009L, DslDataKind.Report.getIdentify(),DslReportKind.InitError.getIdentify(),new ErrorReport("Xdsl init fault,reason unknown","").build());
    		return false;
    	}


		sendUiMessage(16843009L, DslDataKind.Report.getIdentify(), DslReportKind.InitSuccess.getIdentify(), null);
		
		// A worker whose thread is still alive is left running, so when restoreDefault calls
		// initSocket again the same clock and commander threads go on.
		if (false==clockWorker.isRunning()) clockWorker.startThread();
		if (false==commander.isRunning()) commander.startThread();
		
    
    	return true;
    }

	

	@Override
	public ArrayList<Bundle> getBundles(DslDataKind type) {
		ArrayList<Bundle> r = null;
		if (DslDataKind.Params == type)
		{
				if (paramsBundles.isEmpty()==true) 
				{
					 return null;
				}
				else
				{
					
					return paramsBundles;
				}
		}
		else if (DslDataKind.ErrorStatistics == type)
		{
			if (errorBundles.isEmpty()==true) 
			{
				return null;
			}
			else
			{
				return errorBundles;
			}
		}
		else if (DslDataKind.ChannelBits == type)
		{
			if (channelBitsBundles.isEmpty()==true) 
			{
				return null;
			}
			else
			{
				return  channelBitsBundles;
			}
			
		}
		else if (DslDataKind.Condtion == type)
		{

			if (conditionBundles.isEmpty()==true) 
			{
				return null;
			}
			else
			{
				return conditionBundles;
			}
			
		}
		else if(DslDataKind.Pvc == type)
		{
			return  pvcBundles;
		}
		
		
		return r;
	}

	@Override
	public void setHandler(Handler h) {
		this.handler = h;
	}

	@Override
	public void closeServer() {
		LogUtil.info(TAG,"closeServer");
		// The thread field is cleared only in the branch where its interrupt flag was not already
		// set.
		if (thread != null)
			if (false==thread.isInterrupted())
				{
					thread.interrupt();
					thread=null;
				}
		if (clockWorker!=null) clockWorker.stopThread();
	
		if (commander != null) commander.stopThread();
		if (commandSession != null)
		{
			try {
				                   commandSession.sendCommand("quit", 500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			commandSession.reset();
		}
	}
	

	@Override
	public Boolean handleOperation(Bundle params)
	{
		Boolean mResult = false;
		pvcChangeDone = false;
		DslOperation newOp;
		
		try 
		{
			newOp = DslOperation.valueOf(params.getString("EnumXdslOperations"));
			switch (newOp) 
			{
				
				case ChangeModemMode:
				{
	                 String mode = params.getString(DslAlgorithmMode.KeyAimMode.name());

					mResult = changeModemMode(mode);
					break;
				}
				case Restorede:
					return restoreDefault();
				case ChangeModemPvc:
				{
					// With stopping set, ModemCommander skips the condition, stats, error and bits
					// polls; WanShowWorker clears the flag after a successful query while
					// currentIndex is below 5, which the zero here allows.
					setStopping(PhyModemServer.this,true);
					DslCommands.currentIndex = 0;

					String svcname = params.getString(AtmVcField.Name.name()).trim();
					
					String newVpi = params.getString(AtmVcField.Vpi.name());
					String newVci = params.getString(AtmVcField.Vci.name());
					
					String oldVpi="-";
					String oldVci="-";
					
					// Finds the current VPI/VCI of the service with this name; when several match
					// the last one wins, and when none matches both stay "-", which changePvc
					// reads as no existing interface.
					synchronized (pvcBundles)
					{
						for (int i=0;i<pvcBundles.size();i++)
						{
							if (svcname.equals(pvcBundles.get(i).get("name")))
							{
								oldVci = (String)pvcBundles.get(i).get("VCI");
								oldVpi = (String)pvcBundles.get(i).get("VPI");
							}
						}
					}
		
					LogUtil.verbose("changeValue～～～～～～～～", "PVC设置"+oldVpi+"  /"+oldVci+"改为："+newVpi+"/"+newVci);
					if (getPvcTimer(PhyModemServer.this) != null)
					{
						getPvcTimer(PhyModemServer.this).cancel();
					}
					setPvcWaitCount(PhyModemServer.this,0);
					setPvcTimer(PhyModemServer.this,new Timer());
					pvcTask = new PvcChangeTimeoutTask();
					// First tick after 1 s, then every second; a successful change below cancels
					// the timer, otherwise PvcChangeTimeoutTask cancels it after 20 ticks.
					getPvcTimer(PhyModemServer.this).schedule(pvcTask, 1000,1000);
				
					// The assignment stores changePvc's result in pvcChangeDone before the null
					// check, which matters because the timeout task may already have cleared the
					// timer.
					if ( (pvcChangeDone = changePvc(svcname, oldVpi,oldVci,newVpi, newVci)) && getPvcTimer(PhyModemServer.this) != null)
					{
						getPvcTimer(PhyModemServer.this).cancel();
						setPvcTimer(PhyModemServer.this,null);
						setPvcWaitCount(PhyModemServer.this,0);
					}

					return pvcChangeDone;
				}
				default:break;
			}
		} 
		catch (Exception ex) 
		{
			wanShowWorker.resetWanShow();
			return false;
		}
		
		return mResult;
	}
	
	@Override
	public void startServer() {
		// A new startup thread is made only when none exists or the last has finished, so calls
		// made while a login is in progress do nothing.
		if( (null == this.thread) || (this.thread.isAlive()==false) )
		{
			thread=new Thread(this,"BroadcomPhyServer.initSocket");
			thread.start();
		}
	}
	

	@Override
	public void run() {
		DslRegistry.reset();
		commander.firstRun = true;
		commander.configChanged = true;
		commander.dslActive = false;
		wanShowWorker.ready = true;
		activeTimes = 0;
		wanShowWorker.onStop();
		conditionWorker.onStop();
		channelBitsWorker.onStop();
		statsWorker.onStop();
		// the former session's stats reply is not parsed again in this one
		statsLines = null;

		initSocket();
		
	}

	
	/**
	 * Clears the static lists, which can still hold rows left by an earlier instance.
	 */
	public PhyModemServer(Handler h)
	{
		LogUtil.info(TAG, "BroadcomPhyServer初始化");
		handler = h;
		if (null != conditionList) conditionList.clear();
		if (null != statsList) statsList.clear();
		if (null != errorList) errorList.clear();
		if (null != channelBitsList) channelBitsList.clear();
		if (null != pvcList) pvcList.clear();
	}
	

	/**
	 * Parses the cached stats reply into statsList and publishes it as Params; it sends no command
	 * of its own.
	 */
	public class StatsWorker extends BaseWorker
	{
		
		public StatsWorker() {
			super();
		}

		@Override
		public void onStop()
		{
			PhyModemServer.getStatsList().clear();
			PhyModemServer.getParamsBundles(PhyModemServer.this).clear();
			
		}

		@Override
		public void runOnce() throws InterruptedException, IOException 
		{
			synchronized(getBusyLock(PhyModemServer.this))
			{
			    	// Parsing is skipped while no reply is cached or the cached reply holds the
			    	// lock-failure text. statsLines is set by an "adsl info --stats" call, which
			    	// is why ConditionWorker runs first in each pass.
			    	if (getStatsLines() == null
			    			|| getStatsLines().contains("Could not run command due to lock failure"))
			    	{
			    		
			    	}
			    	else
			    	{
			    		LogUtil.debug(tag, "PHY开始解析－－－－－0");
						// The command text serves as the rule-section key here, while
						// ConditionWorker parses the same reply under the condition section.
						DslRegistry.getOrCreate("adsl info --stats", PhyModemServer.getStatsList()).fillRows(PhyModemServer.getStatsLines());

			    		LogUtil.debug(tag, "PHY开始解析－－－－－1");
			    		PhyModemServer.copyToBundles(PhyModemServer.this, PhyModemServer.getStatsList(), PhyModemServer.getParamsBundles(PhyModemServer.this));
						LogUtil.debug(tag, "PHY开始解析－－－－－2");
						PhyModemServer.sendUiMessage(PhyModemServer.this, 16843009L, DslDataKind.Params.getIdentify(), 0, PhyModemServer.getParamsBundles(PhyModemServer.this));
						LogUtil.debug(tag, "PHY开始解析－－－－－3");
			    	}
			}		
			
		}		
		
	}
	
	/**
	 * Parses the same cached stats lines under the error rule section and publishes the result as
	 * ErrorStatistics; like StatsWorker it sends no command.
	 */
	public class ErrorWorker extends BaseWorker
	{
		
		public ErrorWorker() {
			super();
		}
		
		@Override
		public void onStop()
		{
			PhyModemServer.getErrorList().clear();
			PhyModemServer.getErrorBundles(PhyModemServer.this).clear();
		}
		
		@Override
		public void runOnce() throws InterruptedException,IOException 
		{
			synchronized(getBusyLock(PhyModemServer.this))
			{

				LogUtil.debug(tag, "Err开始解析－－－－－0");
				DslRegistry.getOrCreate("BROADCOM_COMM_DSL_ERR", PhyModemServer.getErrorList()).fillRows(PhyModemServer.getStatsLines());
				LogUtil.debug(tag, "Err开始解析－－－－－２");
				PhyModemServer.copyToBundles(PhyModemServer.this, PhyModemServer.getErrorList(), PhyModemServer.getErrorBundles(PhyModemServer.this));
				LogUtil.debug(tag, "Err开始解析－－－－－３");
				PhyModemServer.sendUiMessage(PhyModemServer.this, 16843009L, DslDataKind.ErrorStatistics.getIdentify(), 0, PhyModemServer.getErrorBundles(PhyModemServer.this));
				LogUtil.debug(tag, "Err开始解析－－－－－４");
			}
			
		}
		
		
	}
	
	
	/**
	 * Sends "adsl info --Bits" only while the parsed modem config reports an active line. An
	 * inactive line or a failed fetch clears the list and publishes empty bundles; with no config
	 * in the registry the bundles are published unchanged.
	 */
	public class ChannelBitsWorker extends BaseWorker
	{
		public ChannelBitsWorker() {
			super();
		}
		
		@Override
		public void onStop()
		{
			PhyModemServer.getChannelBitsList().clear();
			PhyModemServer.getChannelBitsBundles(PhyModemServer.this).clear();
		}
		
		@Override
		public void runOnce() throws InterruptedException, IOException 
		{
			
			synchronized(getBusyLock(PhyModemServer.this))
			{
				// Sleeps until this worker's intervalMs, 5000 by default, has passed since its
				// last run, and does so while holding busyLock, so other workers wait too.
				throttle();
				// The registry entry under idDslConfig is cast to DslConfig; when there is none,
				// no bits command is sent.
				DslConfig conditionResult = (DslConfig)DslRegistry.getById(DslRegistry.DslId.idDslConfig);
				DslRowFiller echoFiller = (DslRowFiller)DslRegistry.getOrCreate("adsl info --Bits", PhyModemServer.getChannelBitsList());
				if (null!=conditionResult)
				{
					if (conditionResult.isActive()==true)
					{
						// 1000 ms timeout; the command text also serves as the rule-section key.
						boolean gotContent = PhyModemServer.sendAndParse(PhyModemServer.this, "adsl info --Bits", "adsl info --Bits", PhyModemServer.getChannelBitsList(), 1000);
						
						if ( true == gotContent )
						{
							LogUtil.debug(tag,"^^^^^^^^^^^^^^^^^^^^^^^^\u53d1\u9001\u8fc7\u8981BIT\u56fe\u7684\u547d\u4ee4\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
						}
						else
						{
							LogUtil.debug(tag,"^^^^^^^^^^^^^^^^^^^^^^^^\u8981BIT\u56fe\u7684\u547d\u4ee4\u6ca1\u6709\u53d1\u9001\u6210\u529f\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
							
							PhyModemServer.getChannelBitsList().clear();
						}
						
						PhyModemServer.copyToBundles(PhyModemServer.this, PhyModemServer.getChannelBitsList(), PhyModemServer.getChannelBitsBundles(PhyModemServer.this));
					}
					else
					{
						PhyModemServer.getChannelBitsList().clear();
						
						PhyModemServer.copyToBundles(PhyModemServer.this, PhyModemServer.getChannelBitsList(), PhyModemServer.getChannelBitsBundles(PhyModemServer.this));
					}
					
				}
				PhyModemServer.sendUiMessage(PhyModemServer.this, 16843009L, DslDataKind.ChannelBits.getIdentify(), 0, PhyModemServer.getChannelBitsBundles(PhyModemServer.this));
				
			}
			
		}
	}
	
	/**
	 * Sends "adsl info --stats" and parses it into conditionList; handleInteractiveData also
	 * caches the reply in statsLines for the stats and error workers. On success the rows, with
	 * the activation count, go out as Condtion; on failure only the list is cleared and the
	 * bundles keep their last contents.
	 */
	public class ConditionWorker extends BaseWorker
	{
		
		public ConditionWorker() {
			super();
		}
		
		@Override
		public void onStop()
		{
			PhyModemServer.getConditionList().clear();
			PhyModemServer.getConditionBundles(PhyModemServer.this).clear();
		}
		
		@Override
		public void runOnce() throws InterruptedException,IOException 
		{
			
			synchronized(getBusyLock(PhyModemServer.this))
			{
				
				// 2000 ms timeout, longer than the bits query uses.
				if (true == PhyModemServer.sendAndParse(PhyModemServer.this, "adsl info --stats", "BROADCOM_COMM_DSL_MODEM_CONDITION", getConditionList(), 2000))
				{
					LogUtil.debug(tag, "cONFIG开始－－－－－0");
					PhyModemServer.copyWithActiveTimes(PhyModemServer.this, PhyModemServer.getConditionList(), PhyModemServer.getConditionBundles(PhyModemServer.this));
					LogUtil.debug(tag, "cONFIG开始－－－－－1");
					publishConditions();
				}
				else
				{
					Log.e(tag, "adsl info --stats    命令没有收到猫的返回数据！");
					PhyModemServer.getConditionList().clear();
				}
			}		
		}
		
		
		public void publishConditions()
		{
			PhyModemServer.sendUiMessage(PhyModemServer.this, 16843009L, DslDataKind.Condtion.getIdentify(), 0, PhyModemServer.getConditionBundles(PhyModemServer.this));
		}
	}



	/**
	 * Runs "wan show" once per ready cycle: runOnce clears ready before the query and sets it
	 * again only after a failure while currentIndex is under 5, or through resetWanShow or onStop.
	 * From currentIndex 0, five failures raise it to 5 and the sixth leaves ready false; a success
	 * also leaves it false until a PVC operation resets it.
	 */
	public class WanShowWorker extends BaseWorker
	{
		
		public long timeoutMs = (10 * 1000);
		public boolean ready=true;

		public WanShowWorker() {
			super();
		}
		
		@Override
		public void onStop()
		{
			PhyModemServer.getPvcList().clear();
			PhyModemServer.getPvcBundles(PhyModemServer.this).clear();
			ready = true;
			// Puts the static wait limit back to its first value of 3.
			PhyModemServer.setPvcWaitLimit(3);
		}
		
		@Override
		public void runOnce() throws InterruptedException 
		{
			if (false==ready) return;
			ready = false;
			// Paced by this worker's own lastRunMs with the 5000 ms default, apart from the
			// commander's 3000 ms pace.
			throttle();

			LogUtil.debug(tag, "************************开始wan show");
			if (false==queryWanShow())
			{
				if (DslCommands.currentIndex < 5)
				{
					ready = true;
					DslCommands.currentIndex++;
				}
				
			}
			else
			{
				// A successful query clears the stopping flag set by a PVC change, but only while
				// currentIndex is under 5.
				if (DslCommands.currentIndex < 5)
				{
					setStopping(PhyModemServer.this, false);
				}
				
			}
			LogUtil.debug(tag, "************************完成wan show");
		}
		
		/**
		 * Returns true only when the reply parsed to at least one row, which is then copied and
		 * published as Pvc. A failed send clears the rows but keeps the bundles; an IOException
		 * clears both; a reply with zero rows keeps the old bundles and returns false.
		 */
		public  boolean queryWanShow() throws InterruptedException
		{
			boolean showed = false;
			synchronized(getBusyLock(PhyModemServer.this))
			{
				boolean gotContent = false;

				try
				{	
					gotContent=PhyModemServer.sendAndParse(PhyModemServer.this, "wan show", "wan show", PhyModemServer.getPvcList(), 2000);					
					LogUtil.debug(tag, "mresultModemPvc.size()=="+PhyModemServer.getPvcList().size());
					if(gotContent==false)
					{
						PhyModemServer.getPvcList().clear();
					}
					else
					{
						if (PhyModemServer.getPvcList().size()==0)
						{
						}
						else
						{
							PhyModemServer.copyToBundles(PhyModemServer.this, PhyModemServer.getPvcList(), PhyModemServer.getPvcBundles(PhyModemServer.this));
						    LogUtil.verbose("PVC--------", "mresultModemPvc"+PhyModemServer.getPvcList());
							PhyModemServer.sendUiMessage(PhyModemServer.this, 16843009L, DslDataKind.Pvc.getIdentify(), 0, PhyModemServer.getPvcBundles(PhyModemServer.this));
							showed = true;
						}
					}

				}
				catch (IOException e)
				{
					e.printStackTrace();
					PhyModemServer.getPvcList().clear();
					PhyModemServer.copyToBundles(PhyModemServer.this, PhyModemServer.getPvcList(), PhyModemServer.getPvcBundles(PhyModemServer.this));
				}
			}
			return showed;
		}
		
		public  void resetWanShow()
		{
			ready = true;
		}
			
	}
	
	/**
	 * On its own thread, once per second, posts the milliseconds since its first run as the
	 * statusType of a Time message.
	 */
	public  class ClockWorker extends BaseWorker
	{
		public long startElapsed;
		public long elapsedMs = new Long(0);
		
		
		public ClockWorker() {
			super();
			intervalMs = (1000);
			tag = "ThreadModemClock";
		}
		
		
		@Override
		public boolean stopThread()
		{
			return super.stopThread();
		}
		
		@Override
		public Thread startThread()
		{
			// Interrupts any earlier clock thread before starting; a startElapsed of 0 makes the
			// next runOnce take a fresh start time.
			this.stopThread();
			startElapsed = 0;
			return super.startThread();
		}
		
		@Override
		public void runOnce() throws InterruptedException
		{
			
			if (startElapsed == 0)
			{
				startElapsed = SystemClock.elapsedRealtime();
			}
			throttle();
			elapsedMs = Long.valueOf(SystemClock.elapsedRealtime());

			// A start at 120000 ms and a current reading of 125000 ms give 5000.
			elapsedMs = elapsedMs - startElapsed;

			PhyModemServer.sendUiMessage(PhyModemServer.this, 16843009L, DslDataKind.Time.getIdentify(), elapsedMs, null);
		}
	}
	
	
	/**
	 * Drives the polling workers from its own thread every 3 s. The first pass runs condition,
	 * stats, wan show, error and bits and records whether the line is active; each later pass runs
	 * wan show and, unless stopping is set, condition, stats, error and bits, counting each change
	 * of the line to active.
	 */
	public class ModemCommander extends BaseWorker 
	{
		/**
		 * Line state seen in the last condition parse; it is compared with each new parse to find
		 * activations.
		 */
		public boolean dslActive = false;
		public boolean firstRun = true;
		public boolean configChanged = true;

		public ModemCommander() {
			super();
			intervalMs = (3 * 1000);
			tag = "ModemCommander";
		}
		
		private void runPeriodic() throws InterruptedException, IOException
		{
			if (firstRun==true)
			{

				conditionWorker.runOnce();
				statsWorker.runOnce();
				wanShowWorker.runOnce();
				// The condition parse just done gives the first state, and a line already active
				// at start counts as one activation.
				dslActive = ((DslConfig)DslRegistry.getOrCreate("BROADCOM_COMM_DSL_MODEM_CONDITION", getConditionList())).isActive();
				if (true==dslActive)
				{
					incrementActiveTimes(PhyModemServer.this);
					LogUtil.debug(tag + "第一次", "激活次数加1");
				}
				errorWorker.runOnce();

				channelBitsWorker.runOnce();
				firstRun = false;
			}
		}

		@Override
		public void onStop()
		{
			statsWorker.onStop();
			errorWorker.onStop();
			channelBitsWorker.onStop();
			wanShowWorker.onStop();
			channelBitsWorker.onStop();
		}
		
		@Override
		public void runOnce() throws InterruptedException 
		{
			this.runOnceAll();
		}
		
		public void runOnceAll() throws InterruptedException
		{
			try 
			{
			
				// Paces the commander to intervalMs, 3000 ms here.
				throttle();
				
				LogUtil.debug(tag, "Modem Dsl Pvc runonceall");
				
				this.runPeriodic();
				throttle();
				wanShowWorker.runOnce();
				if (isStopping(PhyModemServer.this)==false)
				{
						conditionWorker.runOnce();
						// If dslActive was false and the new parse reports active, configChanged
						// is set and activeTimes goes from 0 to 1; a drop to inactive only updates
						// dslActive.
						boolean newDslActive = ((DslConfig)DslRegistry.getOrCreate("BROADCOM_COMM_DSL_MODEM_CONDITION", getConditionList())).isActive();
						
						if (newDslActive != dslActive)
						{
							configChanged = true;
							
							if (true == newDslActive)
							{
								incrementActiveTimes(PhyModemServer.this);
								LogUtil.debug(tag, "激活次数加1");
							}
							dslActive = newDslActive;
						}
						LogUtil.debug(tag, "Modem Dsl Config");
						// Stats and error parse the reply cached by the condition command just
						// above, so they must run after it.
						statsWorker.runOnce();
						LogUtil.debug(tag, "Modem Dsl Param");
						errorWorker.runOnce();
						LogUtil.debug(tag, "Modem Dsl ErrorCode");
						channelBitsWorker.runOnce();
						LogUtil.debug(tag, "Modem Dsl ChannelBit");
				}
				
			} 
			catch (IOException e) {
				// An I/O failure clears the PVC rows, reports RunningError unless an interrupt is
				// already pending, then sets the interrupt flag so BaseWorker.run ends the
				// commander thread.
				e.printStackTrace();
				getPvcList().clear();
				if (false == Thread.currentThread().isInterrupted())
				{
					sendUiMessage(16843009L, DslDataKind.Report.getIdentify(), DslReportKind.RunningError.getIdentify(), new ErrorReport("Running Error detected",e).build());
				}
				
				Thread.currentThread().interrupt();
			}
		}
	}
	
	
	/**
	 * Takes the number after the first "-" in the name, minus one, as the service index, so a name
	 * like "pvc-3" gives atm2, then deletes that service and the 0.vpi.vci interface. Returns
	 * false on every path, and a name with no "-" or a non-numeric part throws.
	 */
	private Boolean deletePvc(String cPvcName,String oldVpi,String oldVci) throws InterruptedException
	{
		synchronized(getBusyLock(this))
		{
			if (cPvcName == null)
			{
				return Boolean.valueOf(false);
			}
			
			String[] sa = cPvcName.split("-");
			int ipvc = Integer.parseInt(sa[1]);
			ipvc -= 1;
			
			String ss = "wan delete service atm" + ipvc;
			try {
					commandSession.sendCommand(ss,3000);
					ss = "wan delete interface atm 0." + oldVpi + "." + oldVci;
					commandSession.sendCommand(ss,3000);
		
			} catch (IOException e) {
				e.printStackTrace();
			}
			wanShowWorker.resetWanShow();
			LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + ss);
			return false;

		}
		
	}

	
	//啟用cPvcName，將VPI變成newVpi,將VCI變成newVci

	private Boolean changePvcOnce(String cPvcName,
			String newVpi, String newVci) throws InterruptedException
	{
		// Adds the new interface, then the bridged service atm<index>/0_<vpi>_<vci>; returns false
		// when the service command gives a null reply or an IOException occurs.
		synchronized(getBusyLock(this))
		{
			if (cPvcName == null )
			{
				return Boolean.valueOf(false);
			}
			
			String[] sa = cPvcName.split("-");
			int ipvc = Integer.parseInt(sa[1]);
			ipvc -= 1;
			
			boolean ok = true;
			String ss = "wan add interface atm 0."+ newVpi	+ "." + newVci + " --linktype eoa";
			
			try
			{ 
			ss ="wan add interface atm 0."+ newVpi	+ "." + newVci + " --linktype eoa";
			commandSession.sendCommand(ss,3000);
			ss ="wan add service atm"+ ipvc + "/0_" + newVpi	+ "_" + newVci + " --protocol bridge";
			List<String> svCchar =	commandSession.sendCommand(ss,3000);
			if(svCchar==null){
				LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果"+"PVC设置失\u3000败");
				ok = false;
			}else{
				LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果"+"PVC设置成功");
			}
	
			} catch (IOException e) {
			
			ok = false;
			e.printStackTrace();
		
			}		

			
			wanShowWorker.resetWanShow();
	
			LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + ss);
			
			return ok;

		}
		
	}
	

	/**
	 * Replaces the PVC for the named service: when an old VPI/VCI is known it first deletes the
	 * service and the old interface, then adds the new interface and bridged service, each with a
	 * 1000 ms timeout. Null or empty arguments return false after making wan show ready again. The
	 * result follows only the last command's reply.
	 */
	private Boolean changePvc(String cPvcName,String oldVpi,String oldVci,
			String newVpi, String newVci) throws InterruptedException
	{
		synchronized(getBusyLock(this))
		{
			if (cPvcName == null    || newVpi == null || newVci==null
					||cPvcName.length() == 0 || newVpi.length() == 0||newVci.length() == 0)
			{
				wanShowWorker.resetWanShow();
				return Boolean.valueOf(false);
			}
			
			// A name "x-2" gives index 1, so with new 8/35 the commands are "wan add interface atm
			// 0.8.35 --linktype eoa" and then "wan add service atm1/0_8_35 --protocol bridge".
			String[] sa = cPvcName.split("-");
			int ipvc = Integer.parseInt(sa[1]);
			ipvc -= 1;
			
			String ss = "";
			boolean ok = true;
			
			
			if ( "-".equals(oldVpi)||"-".equals(oldVci))
			{
				//當前Interface 不存在，則不刪除，添加即可
				ss = "wan add interface atm 0."+ newVpi	+ "." + newVci + " --linktype eoa";
			}
			else
			{
				//當前Interface已存在
				ss = "wan delete service atm" + ipvc;
				LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + ss);
			}
			
			try
			{ 
				if (!"-".equals(oldVpi)&&!"-".equals(oldVci))
				{
					commandSession.sendCommand(ss,1000);
					ss = "wan delete interface atm 0."+ oldVpi	+ "." + oldVci;
					commandSession.sendCommand(ss,1000);
					LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + ss);
					ss = "wan add interface atm 0."+ newVpi	+ "." + newVci + " --linktype eoa";
				}
				commandSession.sendCommand(ss,1000);
				LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + ss);
				ss ="wan add service atm"+ ipvc + "/0_" + newVpi	+ "_" + newVci + " --protocol bridge";
				List<String> svCchar =	commandSession.sendCommand(ss,1000);
				LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + ss);
				if(svCchar==null){
					LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果"+"PVC设置失\u3000败");
					ok = false;
				}else{
					LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果"+"PVC设置成功");
				}
				
			} catch (IOException e) {
				
				ok = false;
				e.printStackTrace();
			
			}		

			// Sleeps 1 s before giving up busyLock, so polls waiting on the lock resume only after
			// that; wan show then runs again to read the new PVC.
			Thread.sleep(1000);
			
			wanShowWorker.resetWanShow();
	
			LogUtil.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + ss);
			
			return ok;
			
		}
		
	}

	/**
	 * Sends restoredefault with a 10 s timeout, then sleeps 60 s while holding busyLock, so every
	 * polling worker blocks that long, and logs in again through initSocket. The result is true
	 * once the command went out without IOException, whatever initSocket returns.
	 */
	private Boolean restoreDefault() throws InterruptedException
	{
		synchronized(getBusyLock(this))
		{
			boolean ok;
			try {
				commandSession.sendCommand("restoredefault",10000);
				ok = true;
				Thread.sleep(60 * 1000);
				initSocket();
				wanShowWorker.resetWanShow();
			} catch (IOException e) {
				e.printStackTrace();
				ok = false;
			}
			return Boolean.valueOf(ok);
		}

	}
	
	/**
	 * A mode whose text contains the Multimode name sends "--mod a"; every other non-null mode
	 * sends "--mod pm". Unlike the PVC operations it sends without taking busyLock, and returns
	 * true when the send raised no IOException.
	 */
	private Boolean changeModemMode(String mode) throws InterruptedException
	{
		

		if (mode == null) 
		{
			return Boolean.valueOf(false);
		}

		if(mode.contains(DslAlgorithmMode.Multimode.name()))
		{
			
			mode ="adsl configure --mod a";
		}
		else
		{
			
			mode ="adsl configure --mod pm";
			
		}
		
		try {
			
			commandSession.sendCommand(mode,1000);
			return Boolean.valueOf(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Boolean.valueOf(false);
	}
	

	/**
	 * Common loop for the workers: run calls runOnce over and over until the thread is
	 * interrupted, then calls onStop. An IOException is logged and the loop goes on; an
	 * InterruptedException ends it. throttle paces runOnce by intervalMs.
	 */
	public abstract class BaseWorker implements Runnable
	{
		public String tag = "BroadcomModemAbstrace";
		public long intervalMs = 5000;
		public long lastRunMs = 0;
		public Thread thread = null;
		public ArrayList<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		public ArrayList<Bundle> resultBundles = new ArrayList<Bundle>();
		
		public abstract void runOnce() throws InterruptedException,IOException;
		
		public void onStop()
		{
			
		}
		
		/**
		 * Only asks for an interrupt and doesn't wait, so the thread may still be alive when it
		 * returns true.
		 */
		public boolean stopThread()
		{
			LogUtil.debug(tag,tag + "::StopThisThread as below");
			// The new Exception is printed only to log the caller's stack.
			new Exception().printStackTrace();
			
			if (null == this.thread)
			{
				
			}
			else
			{
				if (this.thread.isAlive())
				{
					this.thread.interrupt();
				}
			}
			
			return true;
		}
		
		public ArrayList<Bundle> getBundles()
		{
			return this.resultBundles;
		}
		
		public boolean isRunning()
		{
			if ((null == this.thread) || (this.thread.isAlive() == false))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		
		/**
		 * With intervalMs 3000 and the last run 1000 ms ago it sleeps 2000 ms; lastRunMs starts at
		 * 0, so the first call doesn't sleep. The interrupt flag is checked before and after the
		 * sleep.
		 */
		public void throttle() throws InterruptedException
		{
			if (Thread.currentThread().isInterrupted() == true)
			{
				throw new InterruptedException();
			}
			
			long now = new Date().getTime();
			if (now - this.lastRunMs < this.intervalMs)
			{
				Thread.sleep(this.intervalMs - (now - this.lastRunMs));
			}
			this.lastRunMs = new Date().getTime();
			
			if (Thread.currentThread().isInterrupted() == true)
			{
				throw new InterruptedException();
			}
		}
		
		/**
		 * These three helpers send at once, unlike the server's sendUiMessage, which waits 500 ms.
		 */
		public void sendEmptyMessage(int message)
		{
			if (getHandler(PhyModemServer.this) != null)
			{
				Message msg = getHandler(PhyModemServer.this).obtainMessage(message);
				getHandler(PhyModemServer.this).sendMessage(msg);
			}
		}
		
		public void sendMessageWithArgs(int message,int arg1, int arg2, Object obj)
		{
			if (getHandler(PhyModemServer.this) != null)
			{
				Message msg = getHandler(PhyModemServer.this).obtainMessage(message, arg1, arg2, obj);
				getHandler(PhyModemServer.this).sendMessage(msg);
			}
		}
		
		public void sendObjectMessage(int message, Object obj)
		{
			if (getHandler(PhyModemServer.this) != null)
			{
				Message msg = getHandler(PhyModemServer.this).obtainMessage(message, obj);
				getHandler(PhyModemServer.this).sendMessage(msg);
			}
		}
		
		//run相關函數
		
		public Thread startThread()
		{
			// Starts a new thread named by tag only when none is alive; otherwise it returns the
			// running one.
			LogUtil.debug(tag,tag + "::runAsThread");
			new Exception().printStackTrace();
			if (isRunning() == false)
			{
				this.thread = new Thread(this, this.tag);
				this.thread.start();
			}
			return this.thread;
		}
		
		
		@Override
		public void run()
		{
			LogUtil.info(tag,tag + "is Startings now");
			// The loop ends once the interrupt flag is seen, whether the interrupt came from
			// stopThread or from the worker itself.
			while (false==Thread.currentThread().isInterrupted())
			{
				try
				{
					if (true==Thread.currentThread().isInterrupted()) 
					{
						LogUtil.debug(tag,tag + "::run isInterrupted，退出");
						this.onStop();
						return;
					}
					LogUtil.debug(tag,tag + "::runOnce");
					this.runOnce();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					LogUtil.debug(tag,tag + "::run 收到中止线程的信号，退出");
					this.onStop();
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					LogUtil.debug(tag,tag + "::run 异常 " + e.getMessage());
				}
			}
			// Reached when the loop condition sees the flag, as after ModemCommander interrupts
			// itself on an IOException.
			this.onStop();
			LogUtil.debug(tag,tag + "::run 执行完毕，退出");
		}
		

	}

	
}
