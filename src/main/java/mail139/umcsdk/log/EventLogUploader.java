/*
 * Collects event records and uploads them over HTTP through a file-backed queue. recordEvent and
 * scheduleDelayedLog build a LogInfo and hand it straight to a LogSendThread. saveEventLog stores
 * a serialized record in preferences, and sendStoredEvents moves it into a numbered private file
 * through writeLogFile, which adds the file name to a "|"-separated queue held in upload
 * preferences. flushPendingLogs drains that queue from its head with sendLogFile, deleting each
 * file once it is sent or found unusable. The config fields are loaded once by loadConfig,
 * uploadLock serializes every change to the queue, and the synchronized static methods share the
 * class lock.
 */
package mail139.umcsdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

import cn.evledex.automail.framework.io.StreamUtils;
import mail139.umcsdk.net.HttpRequestSender;
import mail139.umcsdk.utils.DeviceInfoUtil;
import mail139.umcsdk.utils.LogJsonConverter;
import mail139.umcsdk.utils.LogUtil;
import mail139.umcsdk.utils.NetworkStatusUtil;
import mail139.umcsdk.utils.PhoneInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带数据内容上报类
 * 
 */
public class EventLogUploader {

	/**
	 * Prefixes every preference file name and the event file prefix, which is "evnown", six
	 * characters, as flushPendingLogs expects.
	 */
	private static String filePrefix = "own";

	/**
	 * 总控开关
	 */
	public static boolean enabled=true;

	/**
	 * 日志TAG标记---普通
	 */
	private static final String tag = EventLogUploader.class.getSimpleName();

	/**
	 * 日志TAG标记---运行
	 */
	private static final String runTag = EventLogUploader.tag + "Run";

	/**
	 * 是否仅仅wifi情况下发送
	 */
	private static boolean wifiOnly = false;

	/**
	 * 是否需要加载配置
	 */
	private static boolean needsConfig = true;

	/**
	 * 发送策略： 1 - 立即发送 2 - 集合发送
	 */
	private static int sendPolicy = 1;

	/**
	 * 发送前延迟（毫秒）
	 */
	private static int updateDelayMs = 0;

	/**
	 * 事件日志文件名前缀
	 */
	private static final String eventFilePrefix = "evn" + EventLogUploader.filePrefix;

	/**
	 * Guards the read-modify-write of the "uploadList" and "uploadcount" keys so that concurrent
	 * enqueues and removals do not drop names.
	 */
	private static Object uploadLock = new Object(); 
	/**
	 * Keeps the write to "eventlogs" and its move into a file together, so one record is not
	 * overwritten before it is flushed.
	 */
	private static Object eventLock = new Object();

	public static void reset(){
	}
	
	/**
	 * Stores the value that recordEvent later copies into each record's init status, with "0" when
	 * it was never saved.
	 */
	public static void saveInitConfig(Context context, String logStr) {
		SharedPreferences sp = context.getSharedPreferences(filePrefix + "MoblieAgent_sys_config", Context.MODE_PRIVATE);
		sp.edit().putString("UMC_INIT", logStr).commit();
	}
	
	/**
	 * 将文件名加入上报队列
	 */
	private static void enqueueUpload(Context context, String fileName, long index) {
		// Each name is appended with a trailing "|": adding "evnown4" to "evnown3|" gives
		// "evnown3|evnown4|". The index stored is the one the next file will use.
		synchronized(uploadLock) {
			SharedPreferences sp = getUploadPreferences(context);
			int n = sp.getInt("uploadcount", 0);
			String list = sp.getString("uploadList", "") + fileName + "|";
			// The stored index wraps from above 10000 back to 1, so file names repeat after 10000
			// writes.
			if (index > 10000) {
				index = 1;
			}
			sp.edit().putString("uploadList", list).commit();
			sp.edit().putLong("uploadpopindex", index).commit();
			// Once the queue holds 10000 names, the oldest file is deleted and dropped instead of
			// raising the count, so the next name written is never one still queued.
			if (list.split("\\|").length >= 10000) {
				String delFile = peekUploadHead(context);
				context.deleteFile(delFile);
				removeUploadEntry(context, delFile);
			} else {
				n++;
				sp.edit().putInt("uploadcount", n).commit();
			}
		}
	}
	
	/**
	 * The time is taken when the call is made, not when the task runs. After 10000 ms the task
	 * runs on the handler's thread, passing phone as the IMEI and pid as the result code.
	 */
	public static void scheduleDelayedLog(final Context context, final String phone, final String callDesc, final String logJson, final String id, final String pid, final String domain, final String logcat, final String timeStamp, final String sessionID) {
		String time = "" + System.currentTimeMillis();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				recordEvent(context, logcat, time, id, null, domain, callDesc, logJson, sessionID, null, null, timeStamp, null, null, null, pid, phone);
			}
		}, 10000L);
	}

	/**
	 * Only one pending record is held under "eventlogs"; it is moved into a queue file right away,
	 * then a send is attempted outside the lock.
	 */
	public static void saveEventLog(Context context,
			LogInfo logInfo) {
		try {
			synchronized (eventLock) {
				getEventPreferences(context).edit().putString("eventlogs", LogJsonConverter.serialize(logInfo)).commit();				
				sendStoredEvents(context, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		trySend(context, false);
	}
	
	/**
	 * Config is read only on the first call, because needsConfig is cleared on every exit. Policy
	 * 1 always starts a send thread, and policy 2 starts one only when forced.
	 */
	protected static void trySend(Context context, boolean force) {

		loadConfig(context);

		// With wifiOnly set, a send thread is started only while the device is on wifi.
		if (!wifiOnly || isWifi(context)) {
			switch (sendPolicy) {
			case 1:
					new LogSendThread(context, 6).start();
				break;
			case 2:
				if (force) {
					new LogSendThread(context, 6).start();
					needsConfig = false;
				}
				break;
			default:
				break;
			}
		}

		needsConfig = false;

	}
	
	/**
	 * Reports false when there is no connectivity service or no active network.
	 */
	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns false only when no record is stored. A record whose file write fails stays under
	 * "eventlogs" for the next call, and true is still returned.
	 */
	private static boolean sendStoredEvents(Context context, SharedPreferences sp) {
		JSONObject json ;
		SharedPreferences eventPrefs = getEventPreferences(context);
		String logStr = eventPrefs.getString("eventlogs", "");
		if (logStr.equals("")) {
			return false;
		}
		String sid = getStatePreferences(context).getString("sessionId", null);
		try {
			json = new JSONObject();
			// Under org.json a null session id removes the "sid" key, so the file then holds only
			// "logJsonAry".
			json.put("sid", sid);
			json.put("logJsonAry", (logStr));
			if (writeLogFile(context, JSONObjectInstrumentation.toString(json),
					2)) {
				eventPrefs.edit().putString("eventlogs", "").commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * 写入日志文件并加入上报队列
	 */
	private synchronized static boolean writeLogFile(Context context, String str, int cmd) {

		boolean flag = true;

		String fileName = null;

		switch (cmd) {
	
		case 2:
			
			fileName = eventFilePrefix;
			
			break;
		default:
			break;
		}

		if (fileName == null) {
			return false;
		}

		if (str.trim().equals("")) {
			return false;
		}
		
		long index = getUploadPopIndex(context);
		long nextIndex = index + 1;
		fileName += "" + index;
		
		FileOutputStream outStream = null;
		try {
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			switch (cmd) {
			
			
			case 2:
				
				enqueueUpload(context, fileName, nextIndex);
				
				break;
			default:
				break;
			}
			outStream.write(str.getBytes());
		} catch (FileNotFoundException e) {
			Log.w(runTag, "can not find log file");
			flag = false;
		} catch (IOException e) {
			Log.w(runTag, "file r/w execption");
			flag = false;
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return flag;

	}

	/**
	 * Returns an empty string when the file is missing or cannot be read, which sendLogFile treats
	 * as an empty file.
	 */
	private synchronized static String readLogFile(Context context, String fileName) {
		String readout = "";

		FileInputStream fis = null;
		
		try {
			fis = context.openFileInput(fileName);
			// The bytes are decoded once, so a multi-byte character is never split between reads.
			readout = new String(StreamUtils.readAll(fis));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return readout;
	}

	/**
	 * 
	 * @return false 表示发送失败，不再继续发送后续文件
	 */
	protected static boolean sendLogFile(Context context, String fileName, String logStr) {
		String temp = logStr;
		if (temp == null) {
			temp = readLogFile(context, fileName);
		}
		if (temp.equals("")) {
			if (logStr == null) {
				// A missing or empty queued file is dequeued with true, so the flush moves on to
				// the next name.
				deleteLogFile(context, fileName);
				return true;
			}
			return false;
		}
		
		
		LogInfo logInfo = null;
		
		try {
			JSONObject json = JSONObjectInstrumentation.init(temp);

			String bodyStr = json.getString("logJsonAry");		
			logInfo = (LogInfo) LogJsonConverter.deserialize(bodyStr);
			
			LogUploadTask netConnection = new LogUploadTask(context, null, logInfo);

			HttpRequestSender reader = new HttpRequestSender(netConnection);

			int state = reader.send();

			switch (state) {

			// States 1 and 3 both count as sent; state 2 and any other state stop the flush and
			// keep the file queued.
			case 1:
			case 3:
				
				if (logStr == null) {
					deleteLogFile(context, fileName);
					Log.i(tag, "evn log sd");
				}else {
					Log.i(tag, "evnrt log sd");
				}
			
				break;
			case 2:
				Log.w(tag, "please check your network");
				return false;
			default:
				return false;
			}
			
			return true;

		} catch (JSONException e) {
			deleteLogFile(context, fileName);
			e.printStackTrace();
			return true;
		} catch (StreamCorruptedException e) {
			deleteLogFile(context, fileName);
			e.printStackTrace();
			return true;
		} catch (IOException e) {
			deleteLogFile(context, fileName);
			e.printStackTrace();
			return true;
		}

		
	}

	protected static SharedPreferences getUploadPreferences(Context context) {
		String appId = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences(filePrefix + "MoblieAgent_upload_" + appId,
				Context.MODE_PRIVATE);
		return sp;
	}
	
	private static SharedPreferences getConfigPreferences(Context context) {
		String appId = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences(filePrefix + "MoblieAgent_config_" + appId,
				Context.MODE_PRIVATE);
		return sp;
	}
	
	/**
	 * Unset keys read as "0", which loadConfig treats as the default. A non-numeric value makes
	 * Integer.parseInt throw.
	 */
	private static String getConfigValue(Context context, String key) {
		SharedPreferences sp = getConfigPreferences(context);
		String value = sp.getString(key, "0");
		return value;
	}
	
	protected static SharedPreferences getEventPreferences(Context context) {
		String appId = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences(filePrefix + "MoblieAgent_event_" + appId,
				Context.MODE_PRIVATE);
		return sp;
	}
	
	/**
	 * 组装日志信息并启动上报
	 */
	static void recordEvent(Context context, String logcat,
			String time, String id, String imsi,
			String domain, String callDesc, String desc, String sessionID,
			String duration, String nick, String timeStamp, String body,
			String cmds, String recu, String code, String imei) {

		SharedPreferences sp = context.getSharedPreferences(filePrefix + "MoblieAgent_sys_config", Context.MODE_PRIVATE);
		
		final LogInfo logInfo = new LogInfo();
		
		logInfo.setOperaction(logcat==null?"":logcat);
		
		logInfo.setId(id==null?"":id);
		
		logInfo.setTime(time==null?"":time);
		
		logInfo.setImsi(imsi==null?"":imsi);
		
		logInfo.setDomain(domain==null?"":domain);
		
		logInfo.setSubscriberId(PhoneInfoProvider.getInstance(context).getSubscriberId());
		
		logInfo.setDeviceId(PhoneInfoProvider.getInstance(context).getDeviceId());
		
		logInfo.setInitStatus(sp.getString("UMC_INIT", "0"));
		
		logInfo.setCallDesc(callDesc);
		logInfo.setDeviceInfo(DeviceInfoUtil.getDeviceInfo(context));
		logInfo.setOpDesc(desc == null ? "" : desc);
		logInfo.setSessionId(sessionID);
		logInfo.setDuration(duration);
		logInfo.setNick(nick);
		logInfo.setTimeStamp(timeStamp);
		logInfo.setBody(body == null ? "" : body);
		logInfo.setCmds(cmds == null ? "" : cmds);
		logInfo.setRecu(recu == null ? "" : recu);
		logInfo.setResultCode(code);
		
		String network = NetworkStatusUtil.getSmsSendStatus(context);
		logInfo.setSmsStatus(network == null ? "" : network);
		// Only the status "0" gives the success text; any other value, null included, gives the
		// failure text.
		logInfo.setSmsDesc("0".equals(network) ? "上行短信发送成功"
				: "上行短信发送失败");
		
		logInfo.setImei(imei == null ? "" : imei);
		
		LogUtil.d(tag, "logcat : " + logcat + "\t status : "
				+ network + "\t desc : " + desc);

		startUpload(context,logInfo);

	}
	
	/**
	 * Only a null context keeps the thread from starting; a null record is logged and still passed
	 * on.
	 */
	private static void startUpload(Context context,final LogInfo logInfo){
		if (context==null) {
			android.util.Log.e(EventLogUploader.tag, "Exception occurent in onEvent ,context cann't be null");
		}else {
			if (logInfo==null) {
				android.util.Log.e(EventLogUploader.tag, "Exception occurent in onEvent ,channelID cann't be empty or length more than 100"); 
			}
			new LogSendThread(context, 11,logInfo).start();
		}
	}
	
	/**
	 * 加载配置
	 * 
	 * @param context
	 */
	protected static void loadConfig(Context context) {
		/*
		 * 获取策略配置
		 */
		if (EventLogUploader.needsConfig) {
			if (EventLogUploader.getConfigValue(context, "updateonlyonwifi").equals("1")) {
				EventLogUploader.wifiOnly = true;
			} else {
				EventLogUploader.wifiOnly = false;
			}

			String sec = EventLogUploader.getConfigValue(context, "updatedelay");

			if (!sec.equals("0")) {
				EventLogUploader.updateDelayMs = Integer.parseInt(sec) * 1000;
			}
			
			EventLogUploader.sendPolicy = Integer.parseInt(EventLogUploader.getConfigValue(context, "send_policy"));
			
			if (EventLogUploader.sendPolicy == 0) {
				EventLogUploader.sendPolicy = 1;
			}
		}
	}
	
	/**
	 * Shares the class lock with writeLogFile and readLogFile, so no file is written while a
	 * flush, including its policy 2 delay, is running.
	 */
	static synchronized void flushPendingLogs(Context context) {
		
		if (sendPolicy == 2) {
			try {
				Thread.sleep(EventLogUploader.updateDelayMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		boolean sendingOk = true;
		
		String fileName = "";
		
		// Each successful send removes the head name, so the next peek returns the next file; the
		// loop stops once the queue is empty or a send returns false.
		while (!(fileName = peekUploadHead(context)).equals("") && sendingOk) {
			if (fileName.substring(0, 6).equals(eventFilePrefix)) {
				sendingOk = sendLogFile(context, fileName, null);
			}
			
			if (sendingOk) {
				try {
					Thread.sleep(0L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private static Handler handler = new Handler();
	
	/**
	 * A null name is ignored. Otherwise both the file and its queue entry are removed.
	 */
	private static void deleteLogFile(Context context, String postFile) {
		if (postFile != null) {
			context.deleteFile(postFile);
			removeUploadEntry(context, postFile);
		}
	}

	private static void removeUploadEntry(Context context, String fileName) {
		synchronized(uploadLock) {
			SharedPreferences sp = getUploadPreferences(context);
			String list = sp.getString("uploadList", "");
			// Every entry ends with "|", so the name and its separator go together and the rest of
			// the list stays well formed.
			String newList = list.replace(fileName + "|", "");
			sp.edit().putString("uploadList", newList).commit();
		}
	}
	
	private static SharedPreferences getStatePreferences(Context context) {
		String appId = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences(filePrefix + "MoblieAgent_state_" + appId,
				Context.MODE_PRIVATE);
		return sp;
	}
	
	private synchronized static long getUploadPopIndex(Context context) {
		SharedPreferences sp = getUploadPreferences(context);
		// The index starts at 0, so the first event file is "evnown0".
		return sp.getLong("uploadpopindex", 0);
	}
	
	private static String peekUploadHead(Context context) {
		synchronized(uploadLock) {
			SharedPreferences sp = getUploadPreferences(context);
			String logStr = sp.getString("uploadList", "");
			if (logStr.equals("")) return "";
			// Every entry ends with "|", so a non-empty list always contains a separator and the
			// head is the text before it.
			int sep = logStr.indexOf("|");
			return logStr.substring(0,sep);
		}
	}

}
