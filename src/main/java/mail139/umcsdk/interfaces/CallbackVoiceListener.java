package mail139.umcsdk.interfaces;

import android.os.Bundle;

/**
 * Reports the events of one voice capture session: recording start and end, volume, result, error
 * and raw events.
 */
public interface CallbackVoiceListener extends DataCallBack {
	
	/**
	 * 开始录音
	 */
	public void onBeginOfSpeech();
	/**
	 * 结束录音
	 */
	public void onEndOfSpeech();

	/**
	 * 输出语音结果
	 * @param resultCode
	 * @param desc
	 */
	public void onResult(boolean status, String speakerId, String resultCode, String user_id, String desc);

	/**
	 * 音频返回音量值
	 * @param volume
	 */
	public void onVolumeChanged(int volume);

	/**
	 * 错误回调
	 * @param errorMessage
	 */
	public void onError(String errorCode, String errorMessage);

	/**
	 * 事件回调
	 * @param eventType
	 */
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
