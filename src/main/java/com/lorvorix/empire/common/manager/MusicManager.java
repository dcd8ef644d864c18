/*
 * Keeps audio for the game: one MediaPlayer for the theme song and a SoundPool for short effects.
 * registerContext must run first, because it builds the pool and reads the system music volume
 * that every effect plays at. Effects are loaded by resource id into soundPoolMap and played on an
 * AsyncTask, and the resulting stream id is kept per resource in soundStreamMap for stop and
 * pause. Two flags gate playback, isPlaying for effects and isPlayingMusic for the theme; toggling
 * them does not stop what is already playing.
 */
package com.lorvorix.empire.common.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.lorvorix.empire.common.util.FormulaUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MusicManager {
	private static final int MAX_CHANNEL = 8;

	private static MusicManager instance = null;

	/** 主题音乐播放器对象 */
	private MediaPlayer mp = null;

	/** sound pool*/
	private SoundPool soundPool = null;

	/** sound pool map*/
	private Map<Integer, Integer> soundPoolMap = null;

	/** 音效资源id对应的播放流id*/
	private Map<Integer, Integer> soundStreamMap = new ConcurrentHashMap<Integer, Integer>();

	/** 当前主题音乐Id*/
	private int currentThemeId = -1;

	/** 音效播放控制*/
	private boolean isPlaying = true;

	/** 音乐播放影响控制*/
	private boolean isPlayingMusic = true;

	/** 当前上下文*/
	private Context context = null;

	private AudioManager audioMgr = null;
	/**
	 * Effect volume as a 0 to 1 fraction of the music stream's maximum, used on both channels of
	 * every effect.
	 */
	float soundVolume;
	int streamVolume;

	/** 私有构造函数*/
	private MusicManager() {
		soundPoolMap = new HashMap<Integer, Integer>();
	}

	/**
	 * 获得实例
	 * @return MusicManager对象
	 */
	public static MusicManager getInstance() {
		if(instance == null) {
			instance = new MusicManager();
		}

		return instance;
	}

	/**
	 * 设置是否播放
	 * 只用于音效播放
	 * @param isPlaying 播放标识
	 */
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * 设置是否播放主题音乐
	 * @param isPlayingMusic 播放标识
	 */
	public void setPlayingMusic(boolean isPlayingMusic) {
		this.isPlayingMusic = isPlayingMusic;
	}

	/**
	 * 获取播放状态
	 * @return 播放状态
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * 获取播放状态
	 * @return 播放状态
	 */
	public boolean isPlayingMusic() {
		return isPlayingMusic;
	}

	/**
	 * 上下文注册
	 * @param context 目标上下文
	 */
	public void registerContext(Context context) {
		this.context = context;

		try {
			// Allows up to eight simultaneous streams on the music stream. If construction throws,
			// soundPool keeps its earlier value, which is null on first registration, and a null
			// pool disables every effect call.
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		}
		catch (Exception ex)
		{

		}


		audioMgr = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		streamVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// maxVolume is a float, so this is real division: a stream volume of 9 out of 15 gives
		// 0.6, where int division would give 0.
		soundVolume = streamVolume / maxVolume;
	}

	/**
	 * 导入主题音乐
	 * @param resId 资源id
	 */
	public void loadThemeSong(int resId) {
		// Reloads only when no player exists or a different id is asked for; asking for the same
		// id again keeps the current player and its position.
		if(mp == null || currentThemeId != resId) {
			releaseThemeSong();
			mp = MediaPlayer.create(context, resId);
			currentThemeId = resId;
		}
	}

	/**
	 * 导入主题音乐
	 * @param path
	 */
	public void loadThemeSong(String path) {
		releaseThemeSong();
		// Always rebuilds the player. The id is set to -1 so a later id-based load does not treat
		// this file player as already loaded.
		currentThemeId = -1;
		mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// A failed file leaves mp null, so playThemeSong, stopThemeSong and pauseThemeSong
			// then do nothing.
			mp.release();
			mp = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mp.release();
			mp = null;
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
			mp = null;
		}
	}


	/**
	 * 资源释放
	 */
	public void release() {
		releaseThemeSong();
		releaseSoundPool();
	}

	/**
	 * 释放主题音乐
	 */
	public void releaseThemeSong() {
		if(mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	/**
	 * 释放音效
	 */
	public void releaseSoundPool() {
		if(soundPool != null) {
			soundPool.release();
			soundPoolMap.clear();
		}
	}

	/**
	 * 播放主题音乐
	 */
	public void playThemeSong(boolean isLoop) {

		// Starts only while the app is in the foreground, a player is loaded and music is enabled.
		if(FormulaUtil.isAppOnForeground(GameContext.getActivityInstance()) && mp != null && isPlayingMusic) {
			mp.setLooping(isLoop);
			mp.start();

		}

	}

	/**
	 * 停止主题音乐
	 */
	public void stopThemeSong() {
		if(mp != null) {
			// A stopped MediaPlayer must be prepared again before start works, whereas a player
			// paused by pauseThemeSong can resume directly.
			mp.stop();
		}
	}

	/**
	 * 暂停主题音乐
	 */
	public void pauseThemeSong() {
		if(mp != null) {
			mp.pause();
		}
	}

	/**
	 * 启动音乐
	 */
	public void startMusic() {

		isPlayingMusic = true;
	}

	/**
	 * 加入音效
	 * @param resId 音效资源id
	 */
	public void addSound(int resId) {

		// Loading the same resource twice does nothing. A zero sound id is not stored, so that
		// resource stays unplayable.
		if(soundPool != null && !soundPoolMap.containsKey(resId)) {
			int soundId = soundPool.load(context, resId, 1);
			if (soundId != 0)
				soundPoolMap.put(resId, soundId);
		}
	}

	/**
	 * 加入音效
	 * @param arrayId 音效资源id数组
	 */
	public void addSound(int[] arrayId) {
		for(int id : arrayId) {
			addSound(id);
		}
	}

	/**
	 * 删除声音资源
	 * @param resId 资源ID
	 */
	public void deleteSound(int resId) {
		if(soundPool != null) {
			if (soundPoolMap.containsKey(resId))
			{
				// The resource's entry is removed before unloading, so later plays of it are
				// skipped until addSound loads it again.
				int soundId = soundPoolMap.remove(resId);
				soundPool.unload(soundId);
			}
		}
	}

	/**
	 * 播放音效
	 * @param resId 音效id
	 * @param loop 循环次数
	 */
	public void playSound (final int resId, int loop) {
		// loop goes to SoundPool.play: 0 plays once, -1 repeats forever, and n repeats n more
		// times. When effects are disabled the request is dropped, not queued.
		if(isPlaying) {
			//new music task to play sound
			MusicTask mt = new MusicTask();
			MiniMusicData data = new MiniMusicData();
			data.resId = resId;
			data.loop = loop;

			mt.execute(data);
		}
	}

	/**
	 * 开启音效模式
	 */
	public void playSound() {
		isPlaying = true;
	}

	/**
     * 停止音乐
     * @param resId 音效id
     */
	public void stopSound(int resId) {
		if (soundPool != null && soundStreamMap.containsKey(resId)) {
			// Only the last stream started for this resource is stopped; after two plays of one
			// effect, the first keeps playing.
			soundPool.stop(soundStreamMap.get(resId));
		}
	}

	/**
	 * 暂停音乐
	 * @param resId 音效id
	 */
	public void pauseSound(int resId) {
		if (soundPool != null && soundStreamMap.containsKey(resId)) {
			soundPool.pause(soundStreamMap.get(resId));
		}
	}

	/**
	 * 关闭音效模式
	 */
	public void pauseSound()
	{
		isPlaying = false;
	}

	/**
	 * 关闭音乐模式
	 */
	public void pauseMusic()
	{
		isPlayingMusic = false;
	}

	/**
	 * 设置音量
	 * @param streamID
	 * @param volume
	 */
	public void setSoundVolume(int streamID, float volume)
	{
		if (soundPool != null && soundPoolMap.containsKey(streamID))
		{
			soundVolume = volume;
			soundPool.setVolume(streamID, soundVolume, soundVolume);
		}
	}

	public void setThemeVolume(float leftVolume, float rightVolume) {
		mp.setVolume(leftVolume, rightVolume);
	}

	public void adjustMusicVloume(boolean toUp)
	{
		// 1 and -1 raise or lower the system music stream by one step with a feedback sound.
		// soundVolume is then recomputed so later effects follow the new level.
		audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, toUp ? 1 : -1, AudioManager.FLAG_PLAY_SOUND);
		streamVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundVolume = streamVolume / maxVolume;
	}

	/**
	 * 音乐播放异步任务
	 *
	 */
	private class MusicTask extends AsyncTask<MiniMusicData, Void, Void> {

		@Override
		protected Void doInBackground(MiniMusicData... params) {
			if(params != null && params.length != 0) {
				MiniMusicData data = params[0];
				if(soundPool != null && soundPoolMap.containsKey(data.resId)) {
					// Plays at soundVolume on both channels, with priority 1 and normal rate. A
					// zero stream id means the play failed, and it is not recorded.
					int streamId = soundPool.play(soundPoolMap.get(data.resId), soundVolume, soundVolume, 1, data.loop, 1);
					if (streamId != 0)
						soundStreamMap.put(data.resId, streamId);
				}
			}

			return null;
		}
	}

	private class MiniMusicData {
		public int resId;
		public int loop;
	}
}
