/*
 * Plays one looping background track at a time, chosen by number from soundtrack.json, whose keys
 * are the track numbers as strings and whose values are internal file paths. The stored volume,
 * 0.2 at start, is applied to each new track and to the current one when changed.
 */
package edu.nornedor.cs3152.monsterpiece.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.audio.AudioEngine;

public class AudioController {

	Float volume;
	Music currentMusic;
	Music nextMusic;
	AudioEngine engine;
	JsonValue soundtrack;
	

	public AudioController() {
		this.volume = 0.2f;
		this.engine = (AudioEngine) Gdx.audio;
		JsonReader reader = new JsonReader();
		this.soundtrack = reader.parse(Gdx.files.internal("soundtrack.json"));
	}

	public void setMusicVolume(float newVolume) {
		this.volume = newVolume;

		if (currentMusic != null) {
			currentMusic.setVolume(volume);
		}

	}

	public float getVolume() {
		return this.volume;
	}

	public void dispose() {
		if (currentMusic != null) {
			currentMusic.dispose();
		}
	}

	public void playMusic(Integer track) {
		String path = soundtrack.getString(track.toString(), null);
		// An unknown key logs an error and leaves the current track playing.
		if (path == null) {
			Gdx.app.error("Audio", "Track not found: " + track);
			return;
		}

		Music newMusic = Gdx.audio.newMusic(Gdx.files.internal(path));
		newMusic.setLooping(true);
		newMusic.setVolume(volume);

		if (currentMusic != null) {
			currentMusic.stop();
			currentMusic.dispose();
		}

		currentMusic = newMusic;
		currentMusic.play();
	}

}
