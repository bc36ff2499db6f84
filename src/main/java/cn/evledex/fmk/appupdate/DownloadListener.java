package cn.evledex.fmk.appupdate;

/**
 * 升级包下载进度
 */
public abstract class DownloadListener {
	/** 下载中,progress为百分比 */
	public static final int STATE_DOWNLOADING = 0;
	/** 超时 */
	public static final int STATE_TIMEOUT = 1;
	/** 完成 */
	public static final int STATE_DONE = 2;

	/**
	 * state is one of the STATE_ constants above. progress is a percentage only while downloading.
	 */
	public abstract void onProgress(int state, int progress);
}
