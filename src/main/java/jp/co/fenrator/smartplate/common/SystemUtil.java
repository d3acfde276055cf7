/*
 * Reads device audio state: getAudioVolume returns the ring stream's current volume level from the
 * system AudioManager.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.media.AudioManager;

/**
 * SystemInfomation
 * システムに関する情報を取得するユーティリティ。
 */
public class SystemUtil {

	static public int getAudioVolume(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio.getStreamVolume(AudioManager.STREAM_RING);
	}

}
