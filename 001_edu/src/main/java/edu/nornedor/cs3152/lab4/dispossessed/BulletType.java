package edu.nornedor.cs3152.lab4.dispossessed;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

/**
 * Holds fixed settings for each kind of bullet, in the column order noted below: physics, speed,
 * lifetime in seconds, damage and texture asset path. Only the content methods set the texture.
 * PreLoadContent queues the asset, LoadContent fetches it once the manager has loaded it, and
 * UnloadContent clears it and unloads it. Each enum constant is a single shared instance, so
 * setRadius changes the radius for every bullet of that kind.
 */
public enum BulletType {
    // DENSITY, FRICTION, RESTITUTION, SPEED, AGE, DAMAGE, ASSET
    BASIC(0.2f, 2.0f, 0.0f, 24f, 0.3f, 3, "dispossessed/sprites/gh-bullet-filled_resize.png"),
    DOUBLE(0.2f, 2.0f, 0.0f, 24f, 0.3f, 6, "dispossessed/sprites/double_bullet.png"),
    NONE(0.0f, 0.0f, 0.0f, 0f, 0.0f, 0, "dispossessed/sprites/gh-bullet-filled_resize.png");

    // Default physics settings
    private float DEFAULT_DENSITY;
    private float DEFAULT_FRICTION;
    private float DEFAULT_RESTITUTION;
    /**
     * The constructor does not set this, so it stays 0 until setRadius is called.
     */
    private float RADIUS;
    private float DEFAULT_SPEED;
    private float DEFAULT_MAX_AGE;
    private int DAMAGE;

    /** Default asset name for the shooting texture */
    private String DEFAULT_TEXTURE;

    /** Reference to the bullet texture */
    private Texture texture;

    BulletType(float density, float friction, float restitution, float speed, float age, int damage, String texture) {
        DEFAULT_DENSITY = density;
        DEFAULT_FRICTION = friction;
        DEFAULT_RESTITUTION = restitution;
        DEFAULT_SPEED = speed;
        DEFAULT_MAX_AGE = age;
        DAMAGE = damage;
        DEFAULT_TEXTURE = texture;
    }

    float getDensity() {
        return DEFAULT_DENSITY;
    }

    float getFriction() {
        return DEFAULT_FRICTION;
    }

    float getRestitution() {
        return DEFAULT_RESTITUTION;
    }

    float getRadius() {
        return RADIUS;
    }

    void setRadius(float radius) {
        RADIUS = radius;
    }

    float getSpeed() {
        return DEFAULT_SPEED;
    }

    float getMaxAge() {
        return DEFAULT_MAX_AGE;
    }

    int getDamage() {
        return DAMAGE;
    }

    Texture getTexture() {
        // This is null until LoadContent runs, and BulletObject's constructor reads its size, so
        // loading must come before any bullet is built.
        return texture;
    }

    public void PreLoadContent(AssetManager manager) {
        manager.load(DEFAULT_TEXTURE, Texture.class);
    }
    public void LoadContent(AssetManager manager) {
        // AssetManager.get fails if the asset has not finished loading.
        texture = manager.get(DEFAULT_TEXTURE, Texture.class);
    }
    public void UnloadContent(AssetManager manager) {
        // The null check means a second call does nothing, so there is at most one unload per
        // load.
        if(texture != null) {
            texture = null;
            manager.unload(DEFAULT_TEXTURE);
        }
    }
}
