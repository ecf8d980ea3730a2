/*
 * Keeps a shared, static registry of the game's textures loaded through a libGDX AssetManager,
 * plus small helpers that read vectors from JSON and pick a texture for each unit type. Loading
 * takes two calls in order: preLoadContent queues every path in texturePaths, and once the manager
 * has finished, loadContent copies each loaded texture into textureDictionary. getTexture and
 * getAvatarTexture read only from that map, so before loadContent runs, or after unloadContent,
 * they give null. unloadContent leaves each key in the map with a null value and asks the manager
 * to unload that path.
 */
package edu.nornedor.cs3152.lab4.utils;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cs3152.lab4.dispossessed.UnitType;

import java.util.HashMap;
import java.util.Map;

public class DispossessedUtils {

    /**
     * Both preLoadContent and loadContent walk this array, so a texture whose path is not listed
     * here is never loaded and getTexture returns null for it. The strings also serve as the map
     * keys, so callers must pass exactly the same path text.
     */
    public static String[] texturePaths = {
        "dispossessed/UX/crosshair.png",
        "dispossessed/UX/range_circle.png",
        "dispossessed/UX/foreground.png",
        "dispossessed/UX/background.png",
        "dispossessed/UX/hudfile.png",
        "dispossessed/UX/avatar_icon_1.png",
        "dispossessed/UX/hp_bar.png",
        "dispossessed/UX/ectoplasm_file.png",
        "dispossessed/textures/void.png",
        "dispossessed/textures/grass.png",
        "dispossessed/textures/dirt.png",
        "dispossessed/textures/door.png",
        "dispossessed/textures/door-cropped.png",
        "dispossessed/textures/black-green.png",
        "dispossessed/textures/tile.png",
        "dispossessed/textures/lab-tile.png",
        "dispossessed/textures/lab-tile-big.png",
        "dispossessed/textures/dark-lab-tile.png",
        "dispossessed/textures/wall.png",
        "dispossessed/textures/wall-facing.png",
        "dispossessed/textures/wall-side.png",
        "dispossessed/textures/wall-top-left.png",
        "dispossessed/textures/wall-top-right.png",
        "dispossessed/textures/wall-bottom-left.png",
        "dispossessed/textures/wall-bottom-right.png",
        "dispossessed/textures/wall-front.png",
        "dispossessed/textures/wall-upper-left.png",
        "dispossessed/textures/wall-upper-right.png",
        "dispossessed/textures/wall-facing-cropped.png",
        "dispossessed/textures/wall-side-cropped.png",
        "dispossessed/textures/wall-bottom-cropped.png",
        "dispossessed/textures/wall-top-left-cropped.png",
        "dispossessed/textures/wall-top-right-cropped.png",
        "dispossessed/textures/center-stone.png",
        "dispossessed/textures/top-stone.png",
        "dispossessed/textures/bottom-stone.png",
        "dispossessed/textures/left-stone.png",
        "dispossessed/textures/right-stone.png",
        "dispossessed/textures/top-left-stone.png",
        "dispossessed/textures/top-right-stone.png",
        "dispossessed/textures/bottom-left-stone.png",
        "dispossessed/textures/bottom-right-stone.png",
        "dispossessed/textures/center-dirt.png",
        "dispossessed/textures/top-dirt.png",
        "dispossessed/textures/bottom-dirt.png",
        "dispossessed/textures/left-dirt.png",
        "dispossessed/textures/right-dirt.png",
        "dispossessed/textures/top-left-dirt.png",
        "dispossessed/textures/top-right-dirt.png",
        "dispossessed/textures/bottom-left-dirt.png",
        "dispossessed/textures/bottom-right-dirt.png",
        "dispossessed/textures/tree1.png",
        "dispossessed/textures/tree2.png",
        "dispossessed/textures/tree3.png",
        "dispossessed/textures/tree1-root.png",
        "dispossessed/textures/tree2-root.png",
        "dispossessed/textures/tree3-root.png",
        "dispossessed/textures/gravestone.png",
        "dispossessed/textures/gravestone2.png",
        "dispossessed/textures/Tombstone.png",
        "dispossessed/textures/rock.png",
        "dispossessed/textures/Small_Tree.png",
        "dispossessed/textures/Tall_Tree.png",
        "dispossessed/textures/console.png",
        "dispossessed/textures/container.png",
        "dispossessed/tutorial/BOTH.png",
        "dispossessed/tutorial/mouse_left.png",
        "dispossessed/tutorial/mouse_right.png",
        "dispossessed/tutorial/mouse.png",
        "dispossessed/tutorial/DASH.png",
        "dispossessed/tutorial/DRIVE.png",
        "dispossessed/tutorial/LOOK.png",
        "dispossessed/tutorial/OR.png",
        "dispossessed/tutorial/POSSESS.png",
        "dispossessed/tutorial/PRESS.png",
        "dispossessed/tutorial/SHOOT.png",
        "dispossessed/tutorial/STEER.png",
        "dispossessed/tutorial/TO.png",
        "dispossessed/tutorial/WALK.png",
        "dispossessed/tutorial/AIM.png",
        "dispossessed/tutorial/FREE.png",
        "dispossessed/tutorial/ROBOTS.png",
        "dispossessed/tutorial/RUNOVER.png",
        "dispossessed/tutorial/shift.png",
        "dispossessed/tutorial/space.png",
        "dispossessed/tutorial/UDLR.png",
        "dispossessed/tutorial/UD.png",
        "dispossessed/tutorial/LR.png",
        "dispossessed/tutorial/WASD.png",
        "dispossessed/tutorial/WS.png",
        "dispossessed/tutorial/AD.png",
        "dispossessed/avatars/ghostAvatar.png",
        "dispossessed/avatars/captive.png",
        "dispossessed/avatars/tankAvatar.png",
        "dispossessed/avatars/truckAvatar.png",
        "dispossessed/avatars/robotAvatar.png",
        "dispossessed/avatars/ghAvatar.png",
        "dispossessed/tutorial/ProfWhite.png"
    };

    /**
     * Filled by loadContent and keyed by the path strings from texturePaths; every method here
     * shares this one static map.
     */
    public static HashMap<String, Texture> textureDictionary = new HashMap<>();

    /**
     * Only queues the loads. The textures are not ready until the manager has finished loading,
     * and loadContent must run after that to fill the dictionary.
     */
    public static void preLoadContent(AssetManager manager) {
        for (String filepath : texturePaths) {
            manager.load(filepath, Texture.class);
        }
    }

    public static void loadContent(AssetManager manager) {
        for (String filepath : texturePaths) {
            // Paths that have not finished loading are skipped rather than fetched. If loadContent
            // runs too early, those keys stay absent and getTexture gives null for them.
            if (manager.isLoaded(filepath)) {
                Texture texture = manager.get(filepath, Texture.class);
                // Linear filtering for both minification and magnification smooths a texture when
                // it is drawn at a scale other than its pixel size.
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                textureDictionary.put(filepath, texture);
            }
        }
    }

    public static void unloadContent(AssetManager manager) {
        // setValue changes values but not the map's structure, so the loop can run without a
        // ConcurrentModificationException. The keys remain, and a later loadContent call
        // overwrites their null values.
        for (Map.Entry<String, Texture> entry : textureDictionary.entrySet()) {
            entry.setValue(null);
            manager.unload(entry.getKey());
        }
    }

    /**
     * Gives null for a path that is not in the map and for any path after unloadContent, so
     * callers must handle null.
     */
    public static Texture getTexture(String path) {
        return (textureDictionary.get(path));
    }

    /**
     * Reads a vector from a JSON entry
     *
     * @param out
     *         the vector to store the result
     * @param jsonData
     *         the JSON entry
     *
     * @return the vector for function chaining
     */
    public static Vector2 readVector2(Vector2 out, JsonValue jsonData) {
        // A missing field defaults to zero, so {"x": 3} gives (3, 0). The result is written into
        // out instead of a new vector, and out is returned so calls can be chained.
        float x = jsonData.get("x") != null ? jsonData.get("x").asFloat() : 0.0f;
        float y = jsonData.get("y") != null ? jsonData.get("y").asFloat() : 0.0f;
        return (out.set(x, y));
    }

    MessageManager messageManager = MessageManager.getInstance();

    /**
     * Each case looks up one of the avatar paths listed in texturePaths, so the result is null
     * until loadContent has run. Any other type falls to the default case and gives null, while a
     * null type throws NullPointerException at the switch.
     */
    public static Texture getAvatarTexture(UnitType type) {
        switch (type) {
            case CAPTIVE:
                return getTexture("dispossessed/avatars/captive.png");
            case GHOST:
                return getTexture("dispossessed/avatars/ghostAvatar.png");
            case HUNTER:
                return getTexture("dispossessed/avatars/ghAvatar.png");
            case ROBOT:
                return getTexture("dispossessed/avatars/robotAvatar.png");
            case TANK:
                return getTexture("dispossessed/avatars/tankAvatar.png");
            case TRUCK:
                return getTexture("dispossessed/avatars/truckAvatar.png");
            default:
                return null;
        }
    }
}
