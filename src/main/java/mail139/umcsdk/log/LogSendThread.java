/*
 * Runs one log action on its own thread, chosen by type: 11 saves logInfo with
 * EventLogUploader.saveEventLog, 6 calls flushPendingLogs, and any other value does nothing.
 * Exceptions are printed, not rethrown.
 */
package mail139.umcsdk.log;

import android.content.Context;

public final class LogSendThread extends Thread {
	private Context context;
	private int type;
	private LogInfo logInfo;
	private final String threadName = "UploadThread";
	
	/**
	 * Leaves logInfo null, which fits type 6; type 11 would pass null to saveEventLog.
	 */
	LogSendThread(Context pContext, int pType){
		this.context = pContext;
		this.type = pType;	
	}

	LogSendThread(Context pContext, int pType, LogInfo logInfo){
		this.context = pContext;
		this.type = pType;
		this.logInfo = logInfo;
	}
	
	@Override
	public void run() {
		try {			
						
			switch (type) {				
				case 11:
					EventLogUploader.saveEventLog(context, logInfo);
					break;
				case 6:
					EventLogUploader.flushPendingLogs(context);
					break;
				default:
					break;
			}		
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
