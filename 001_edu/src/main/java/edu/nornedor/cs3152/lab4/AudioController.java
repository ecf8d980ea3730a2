package edu.nornedor.cs3152.lab4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;

public class AudioController {
    // Static variables for sound names.
    private static final String GH_FIRE = "gh_fire";
    private static final String DASH = "dash";
    private static final String POSSESS = "possess";
    private static final String HIT = "hit";
    private static final String GH_DEATH = "ghdeath";
    private static final String EXPLOSION = "explosion";

    // Files for sound.
    private static final String GH_FIRE_FILE = "dispossessed/sounds/ghfire3.mp3";
    private static final String DASH_FILE = "dispossessed/sounds/dash.mp3";
    private static final String POSSESS_FILE = "dispossessed/sounds/possess.mp3";
    private static final String HIT_FILE = "dispossessed/sounds/hit.mp3";
    private static final String GH_DEATH_FILE = "dispossessed/sounds/ghdeath.mp3";
    private static final String EXPLOSION_FILE = "dispossessed/sounds/explosion.mp3";

    // Mapping to sound.
    private static HashMap<String, Sound> soundBank;

    private static final String DEFAULT_BGMUSIC = "dispossessed/music/menuMusic.mp3";

    private static final float DEFAULT_MUSIC_VOLUME = .7f;

    Music bgMusic;

    private boolean musicOn = true;
    private boolean soundOn = true;


    /**
     * Preloads the assets specific to this sound controller.
     *
     * @param manager Reference to global asset manager.
     */
    public void preLoadContent(AssetManager manager) {
        manager.load(GH_FIRE_FILE, Sound.class);
        manager.load(DASH_FILE, Sound.class);
        manager.load(POSSESS_FILE, Sound.class);
        manager.load(HIT_FILE, Sound.class);
        manager.load(GH_DEATH_FILE, Sound.class);
        manager.load(EXPLOSION_FILE, Sound.class);
    }

    /**
     * Loads assets specific to this sound controller.
     *
     * @param manager Reference to global asset manager.
     */
    public void loadContent(AssetManager manager) {
        // The bank is static, so every AudioController shares it. Calling this again replaces the
        // sounds for all of them.
        soundBank = new HashMap<>();

        // Only files the manager has finished loading are stored. Call this after loading
        // completes, or the matching play method finds no entry.
        if (manager.isLoaded(GH_FIRE_FILE)) {
            soundBank.put(GH_FIRE, manager.get(GH_FIRE_FILE, Sound.class));
        }
        if (manager.isLoaded(DASH_FILE)) {
            soundBank.put(DASH, manager.get(DASH_FILE, Sound.class));
        }
        if (manager.isLoaded(POSSESS_FILE)) {
            soundBank.put(POSSESS, manager.get(POSSESS_FILE, Sound.class));
        }
        if (manager.isLoaded(HIT_FILE)) {
            soundBank.put(HIT, manager.get(HIT_FILE, Sound.class));
        }
        if (manager.isLoaded(GH_DEATH_FILE)) {
            soundBank.put(GH_DEATH, manager.get(GH_DEATH_FILE, Sound.class));
        }
        if (manager.isLoaded(EXPLOSION_FILE)) {
            soundBank.put(EXPLOSION, manager.get(EXPLOSION_FILE, Sound.class));
        }
    }

    /**
     * Unloads/disposes assets specific to this sound controller.
     *
     * @param manager Reference to global asset manager.
     */
    public void unloadContent(AssetManager manager) {
        // The null check makes a second unload, or an unload before any load, do nothing. Each
        // file is therefore unloaded only once per load.
        if (soundBank != null) {
            soundBank.clear();
            soundBank = null;

            manager.unload(GH_FIRE_FILE);
            manager.unload(DASH_FILE);
            manager.unload(POSSESS_FILE);
            manager.unload(HIT_FILE);
            manager.unload(GH_DEATH_FILE);
            manager.unload(EXPLOSION_FILE);
        }
    }

    /**
     * Both constructors load music right away, so Gdx must already be initialized.
     */
    AudioController() {
        this(DEFAULT_BGMUSIC);
    }

    AudioController(String musicFile) {
        changeMusic(musicFile);
    }

    /**
     * Change to the music file.
     * @param musicFile Name of the music file.
     */
    public void changeMusic(String musicFile) {
        FileHandle f = Gdx.files.internal(musicFile);
        // Destroy current music.
        if (bgMusic != null) {
            bgMusic.stop();
            bgMusic.dispose();
        }
        bgMusic = Gdx.audio.newMusic(f);
        bgMusic.setLooping(true);
        bgMusic.setVolume(DEFAULT_MUSIC_VOLUME);
        // A new track starts only while music is enabled. Otherwise it waits for setMusicOn(true).
        if (musicOn) {
            bgMusic.play();
        }
    }

    /**
     * Starts playing Ghost firing sound.
     *
     * @return Sound id
     */
    public long playGHFireSound() {
        // When sound is off, nothing plays and 0 is returned instead of a real sound id.
        if (soundOn) {
            // Needs loadContent to have stored this key first. Otherwise get returns null and play
            // fails.
            return soundBank.get(GH_FIRE).play();
        }
        return 0;
    }

    /**
     * Play dash sound.
     *
     * @return Sound id
     */
    public long playDashSound() {
        if (soundOn) {
            return soundBank.get(DASH).play();
        }
        return 0;
    }

    /**
     * Play possession sound.
     *
     * @return Sound id
     */
    public long playPossessSound() {
        if (soundOn) {
            return soundBank.get(POSSESS).play();
        }
        return 0;
    }

    /**
     * Play hit sound.
     *
     * @return Sound id
     */
    public long playHitSound() {
        if (soundOn) {
            return soundBank.get(HIT).play();
        }
        return 0;
    }

    /**
     * Play ghost death sound.
     *
     * @return Sound id
     */
    public long playGHDeathSound() {
        if (soundOn) {
            return soundBank.get(GH_DEATH).play();
        }
        return 0;
    }

    /**
     * Play explosion sound.
     *
     * @return Sound id
     */
    public long playExplosionSound() {
        if (soundOn) {
            return soundBank.get(EXPLOSION).play();
        }
        return 0;
    }

    public boolean getMusicOn() {
        return musicOn;
    }

    public boolean getSoundOn() {
        return soundOn;
    }

    public void setMusicOn(boolean b) {
        musicOn = b;
        if (bgMusic != null) {
            if (!b) {
                // Music is stopped, not paused, so turning it back on starts the track from the
                // beginning.
                bgMusic.stop();
            } else if (!bgMusic.isPlaying()) {
                bgMusic.play();
            }
        }
    }

    public void setSoundOn(boolean b) {
        // This only affects later play calls. Sounds that are already playing keep going.
        soundOn = b;

    }
}
