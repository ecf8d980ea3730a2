/*
 * Stand-in for the maker's edu.nornedor.gdiac library, which is not served: a small working
 * replacement with only the members that Monsterpiece calls.
 */
package edu.nornedor.gdiac.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.audio.SoundEffect;

import java.util.HashMap;
import java.util.Map;

/**
 * The assets named in one directory file, loaded at once. The file has a "jsons" and a "sounds"
 * object, each mapping a key to an internal file path.
 */
public class AssetDirectory {
    private final Map<String, Object> entries = new HashMap<>();

    public AssetDirectory(String directoryFile) {
        JsonReader reader = new JsonReader();
        JsonValue directory = reader.parse(Gdx.files.internal(directoryFile));
        for (JsonValue entry : directory.get("jsons")) {
            entries.put(entry.name(), reader.parse(Gdx.files.internal(entry.asString())));
        }
        for (JsonValue entry : directory.get("sounds")) {
            entries.put(entry.name(), new SoundEffect(Gdx.files.internal(entry.asString())));
        }
    }

    public <T> T getEntry(String key, Class<T> type) {
        Object entry = entries.get(key);
        if (!type.isInstance(entry)) {
            throw new IllegalArgumentException("No " + type.getSimpleName() + " asset named " + key);
        }
        return type.cast(entry);
    }
}
