package edu.nornedor.cs3152.lab4.utils;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A texture cut into rows x cols equal frames, of which the first size are used. The region is
 * the current frame, counted row by row.
 */
public class FilmStrip extends TextureRegion {
	private final int cols;
	private final int size;
	private final int width;
	private final int height;
	private int frame;

	public FilmStrip(Texture texture, int rows, int cols, int size) {
		super(texture);
		this.cols = cols;
		this.size = size;
		width = texture.getWidth() / cols;
		height = texture.getHeight() / rows;
		setFrame(0);
	}

	public int getSize() {
		return size;
	}

	public int getFrame() {
		return frame;
	}

	public void setFrame(int frame) {
		if (frame < 0 || frame >= size) {
			throw new IllegalArgumentException("Frame " + frame + " is not in 0.." + (size - 1));
		}
		this.frame = frame;
		setRegion((frame % cols) * width, (frame / cols) * height, width, height);
	}
}
