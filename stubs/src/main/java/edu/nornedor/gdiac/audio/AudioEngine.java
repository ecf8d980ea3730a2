/*
 * Stand-in for the maker's edu.nornedor.gdiac library, which is not served: a small working
 * replacement. It is libGDX's OpenAL audio, which stays silent where there is no sound device.
 */
package edu.nornedor.gdiac.audio;

import com.badlogic.gdx.backends.lwjgl3.audio.OpenALLwjgl3Audio;

/** The application's audio backend; a launcher installs it as Gdx.audio. */
public class AudioEngine extends OpenALLwjgl3Audio {

    public AudioEngine(int simultaneousSources, int bufferCount, int bufferSize) {
        super(simultaneousSources, bufferCount, bufferSize);
    }
}
