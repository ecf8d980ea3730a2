/*
 * Stand-in for the maker's edu.nornedor.gdiac library, which is not served: a small working
 * replacement with only the members that Monsterpiece calls.
 */
package edu.nornedor.gdiac.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

/** A short sound loaded whole into memory. */
public class SoundEffect {
    private final Sound sound;

    public SoundEffect(FileHandle file) {
        sound = Gdx.audio.newSound(file);
    }

    public long play(float volume) {
        return sound.play(volume);
    }

    public void stop(long instance) {
        sound.stop(instance);
    }

    public void dispose() {
        sound.dispose();
    }
}
