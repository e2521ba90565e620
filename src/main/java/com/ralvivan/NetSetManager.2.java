package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.util.Log;

import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi.BaseNetconfigurate;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi.NetResultInfoUiCallback;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * netResultCallback is static, so events from every instance go to the callback passed in the most
 * recent call.
 */
public class NetSetManager implements NetSetController {
	public static String TAG = "SuperModuleNetworkSetManager";
	public NotifyChannel transport = null;
	public static SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultCallback;
	public static final int NETWORK_TIMEOUT = 40000;

	public NetSetManager(NotifyChannel transport) {
		super();
		// NotifyRelay reads the transport field on each notification, not at registration time.
		registerListener();
		this.transport = transport;
		transport.attach(new ApEventListener());
	}

	public static class ApEventListener extends ResultListener {
		@Override
		public void onEvent(int eventType, int state, int resourceId, Object obj) {
			LogUtil.errorWithTraceMessage(NetSetManager.getTag(), "Speed~~~~~~~~~~~~~~");
			// Only the low 8 bits of eventType are compared, so 0x1A6 matches case 0xA6.
			switch ((byte) eventType) {
			// State 1 reports 114; all other states report 115 with a message. The parser is
			// released only when a callback is set.
			case (byte) 0xA6:
				if (NetSetManager.getCallback() != null) {
					if (state == 1) {
						NetSetManager.getCallback().reportState(114, null);
					}else if(state == 19) {
						NetSetManager.getCallback().reportState(115, "参数配置有误");
					}else if(state == 17) {
						NetSetManager.getCallback().reportState(115, "用户名密码错误");
					}else if(state == 18) {
						NetSetManager.getCallback().reportState(115, "网络不通");
					}else if(state == 16) {
						NetSetManager.getCallback().reportState(115, "pppoe用户名不正确");
					}else if(state == 19) {
						NetSetManager.getCallback().reportState(115, "未解析出配置参数");
					}else if(state == 20) {
						NetSetManager.getCallback().reportState(115, "系统IO错误");
					}else if(state == 21) {
						NetSetManager.getCallback().reportState(115, "pppoe登入被限制，请稍后再试");
					}else if(state == 22) {
						NetSetManager.getCallback().reportState(115, "pppoe服务端无响应");
					}else if(state == 23) {
						NetSetManager.getCallback().reportState(115, "ap身份认证错误");
					}else {
						NetSetManager.getCallback().reportState(115, "网络配置失败");
					}
					BluetoothChannel.releaseParser();
				}
				break;
			// Each found AP arrives as a string with code 177; state 1 marks the end of the scan
			// and releases the parser.
			case (byte) 0xB1:
				NetSetManager.getCallback().reportState(177, (String) obj);
				if(state == 1) {
					BluetoothChannel.releaseParser();
					LogUtil.verboseWithTraceMessage(NetSetManager.getTag(), "收到的wifi线程停止");
				}
				LogUtil.verboseWithTraceMessage(NetSetManager.getTag(), "收到的wifi :-------->"+ obj);
				break; 
			// Reports 179 with "ApConnected" only for state 1; any other state reports
			// "ApDisConnected".
			case (byte) 0xB3:
				BluetoothChannel.releaseParser();
				LogUtil.verboseWithTraceMessage(NetSetManager.getTag(), "收到AP的状态为"+ state);
				String apConnectRes = "ApDisConnected";
				if (state == 1) {
					apConnectRes = "ApConnected";
				}
				NetSetManager.getCallback().reportState(179, apConnectRes);
				break;
			case (byte) 0xE1:
				NetSetManager.getCallback().reportState(225, "模块超时未响应");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Forwards socket notifications to whichever transport the manager holds at that moment.
	 */
	public class NotifyRelay implements IHandlerLikeNotify {
		@Override
		public void onNotify(int eventOrCmdId, int wparam, int lparam,
				Object buffer) {
			getTransport(NetSetManager.this).onNotify(eventOrCmdId, wparam,
					lparam, buffer);
		}
	}

	/**
	 * 获取当前ap连接状态
	 */
	@Override
	public void queryApConnectState(
			final NetResultInfoUiCallback iCallBack) {
		// The callback is stored before sending, so replies that reach ApEventListener find it.
		netResultCallback = iCallBack;
		byte[] parentCommand = BarCodeCommands.GetRemoteApConnectState.build(new byte[] {
				(byte) 0x0, });
		try {
			BluetoothChannel.sendWithTimeout(parentCommand, 2000);
			LogUtil.infoWithTraceMessage(TAG, "当前命令字--->"
					+ parentCommand[7]);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			netResultCallback.reportState(225, "通讯超时");
			BluetoothChannel.releaseParser();
		}
	}

	@Override
	public void registerNetCallback(NetResultInfoUiCallback callBack) {
	};

	@Override
	public void registerListener() {
		TcpSocketClient.setCallback(new NotifyRelay());
	}
	
	public static String getTag() {
		return TAG;
	}
	
	public static NetResultInfoUiCallback getCallback() {
		return netResultCallback;
	}
	
	public static NotifyChannel getTransport(NetSetManager manager) {
		return manager.transport;
	}
	
	@Override
	public boolean setNetworkConfig(BaseNetconfigurate baseConfig,final NetResultInfoUiCallback iCallBack) {
		boolean isOpen = false;
		netResultCallback = iCallBack;
		JSONObject jsonObject = new JSONObject();
		try {
			// Returns true only for DHCP, PPPoE and static configs. An ApConfig is still sent but
			// returns false, and an unrecognised type sends an empty object.
			if(baseConfig instanceof DhcpConfig) {
				jsonObject.put("networkMode", "0xC2");
				isOpen = true;
			}else if(baseConfig instanceof PppoeConfig) {
				jsonObject.put("networkMode", "0xC3");
				jsonObject.put("pppoeName", ((PppoeConfig)baseConfig).username);
				jsonObject.put("pppoePassword", ((PppoeConfig)baseConfig).password);
				isOpen = true;
			}else if(baseConfig instanceof StaticIpConfig) {
				jsonObject.put("networkMode", "0xC1");
				jsonObject.put("staticIp", ((StaticIpConfig)baseConfig).ip);
				jsonObject.put("staticMask", ((StaticIpConfig)baseConfig).mask);
				jsonObject.put("staticGateway", ((StaticIpConfig)baseConfig).gateway);
				jsonObject.put("staticDns", ((StaticIpConfig)baseConfig).dns);
				isOpen = true;
			}else if(baseConfig instanceof ApConfig) {
				jsonObject.put("networkMode", "0xC4");
				jsonObject.put("apEssid", ((ApConfig)baseConfig).getEssid());
				jsonObject.put("apPassword", ((ApConfig)baseConfig).getPassword());
				jsonObject.put("apSecurityPolicy", ((ApConfig)baseConfig).getSecurityPolicy());
				jsonObject.put("apFrequency", ((ApConfig)baseConfig).getFrequency());
				jsonObject.put("apMac", ((ApConfig)baseConfig).getMac());
				jsonObject.put("apChannel", ((ApConfig)baseConfig).getChannel());
			}
			// For these two processes the parameters are nested under "param".
			if(ProcessState.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress || 
					ProcessState.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTONUProgress) {
				JSONObject wrapperObject = new JSONObject();
				wrapperObject.put("param", jsonObject);
				jsonObject = wrapperObject;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			byte[] parentCommand  = BarCodeCommands.SetNetworkParamOrder.build(jsonObject.toString());
			// Waits up to 40000 ms, the same as NETWORK_TIMEOUT; a timeout reports 225.
			BluetoothChannel.sendWithTimeout(parentCommand, 40000);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			netResultCallback.reportState(225, "通讯超时");
		}
		return isOpen;
	}

	@Override
	public void scanRemoteAp(final NetResultInfoUiCallback uiCallBack) {
		netResultCallback = uiCallBack;
		byte[] btCommand = BarCodeCommands.ScanRemoteAp.build(new byte[] { (byte) 0x0 });
		try {
			BluetoothChannel.sendWithTimeout(btCommand, 40000);
			LogUtil.infoWithTraceMessage(TAG, "当前命令字--->" + btCommand[7]);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			netResultCallback.reportState(225, "通讯超时");
			BluetoothChannel.releaseParser();
		}
	}

	@Override
	public void close5G() {
		try {
			BluetoothChannel.write 
					(BarCodeCommands.Close5G.build());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 打开ap指令下发
	 */
	@Override
	public boolean openAp() throws InterruptedException {
		boolean opcd = false;
		byte[] n = BarCodeCommands.OpenAp.build();
		byte[] result;
		try {
			result = BluetoothChannel.writeSync(n, 1000);
			Log.e(TAG, "AP打开指令下发");
			// A reply with 0x10 in byte 9 means the AP was opened; anything else returns false.
			if (result[9] == (byte) 0x10) {
				opcd = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return opcd;
	}
	/**
	 * 关闭AP指令下发
	 */
	@Override
	public boolean closeAp() throws InterruptedException {
		boolean opcd = false;
		byte[] n = BarCodeCommands.CloseAp.build();
		byte[] result;
		try {
			result = BluetoothChannel.writeSync(n, 1000);
			Log.e(TAG, "AP打开指令下发");
			// A reply with 0x20 in byte 9 means the AP was closed.
			if (result[9] == (byte) 0x20) {
				opcd = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return opcd;
	}
}
