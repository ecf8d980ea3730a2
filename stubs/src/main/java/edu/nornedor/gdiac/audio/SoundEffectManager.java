/*
 * Stand-in for the maker's edu.nornedor.gdiac library, which is not served: a small working
 * replacement with only the members that Monsterpiece calls.
 */
package edu.nornedor.gdiac.audio;

import java.util.HashMap;
import java.util.Map;

/** Plays sound effects under keys; a key plays one instance at a time. */
public class SoundEffectManager {
    private static SoundEffectManager instance;

    private final Map<String, SoundEffect> sounds = new HashMap<>();
    private final Map<String, Long> instances = new HashMap<>();

    public static SoundEffectManager getInstance() {
        if (instance == null) {
            instance = new SoundEffectManager();
        }
        return instance;
    }

    /** Plays the sound under the key, stopping what that key played before. */
    public void play(String key, SoundEffect sound, float volume) {
        if (instances.containsKey(key)) {
            sounds.get(key).stop(instances.get(key));
        }
        sounds.put(key, sound);
        instances.put(key, sound.play(volume));
    }
}
