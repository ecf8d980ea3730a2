package edu.nornedor.cs3152.monsterpiece.controller;

import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cs3152.monsterpiece.DirVector2;
import edu.nornedor.cs3152.monsterpiece.PosVector2;
import edu.nornedor.cs3152.monsterpiece.model.TileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A class representing the backend of the gameplay board.
 */
public class BoardController {

	/**
	 * The width of the gameplay window
	 */
	private final int screenWidth;
	/**
	 * The height of the gameplay window
	 */
	private final int screenHeight;
	/**
	 * The length of tiles (tiles are squares, so this handles all tile dimensions)
	 */
	private final int tileLength;

	/**
	 * The total number of tiles that can be changed (aka non-GROUND tiles)
	 */
	private int totalCanvasTiles;

	/**
	 * The grid of terrain tile models. Grid is 2D ArrayList with dimensions (rows
	 * x columns)
	 */
	private ArrayList<ArrayList<TileModel>> grid;

	/**
	 * The number of rows of tiles in the terrain grid
	 */
	private final int rows;

	/**
	 * The number of columns of tiles in the terrain grid.
	 */
	private final int columns;

	/**
	 * The number of tiles that are correct. Note that this tracks all "correct
	 * tiles" across all canvases, and the percentage must be calculated based off
	 * of the total number of canvas tiles.
	 */
	private int correctTiles;

	/**
	 * The animation frame which is currently showing for "edge-pixels". The total
	 * number of possible frames is EDGE_FRAMES.
	 */
	private int edgeAnimationFrame = 0;

	/**
	 * The time spent in the current animation frame for edge animations.
	 */
	private float edgeAnimationTimer = 0f;

	/**
	 * The number of frames for the "edges" animation.
	 */
	private static final int EDGE_FRAMES = 10;


	/**
	 * The animation frame which is currently showing for "confetti cell"
	 * animations. The total number of possible frames is CONFETTI_FRAMES.
	 */
	private int confettiAnimationFrame = 0;
	/**
	 * The time spent in the current confetti animation frame.
	 */
	private float confettiAnimationTimer = 0f;

	/**
	 * The number of frames for the "confetti cell" animation.
	 */
	private static final int CONFETTI_FRAMES = 16;


	/** A map to continuously keep track of what tilesheet row and column is associated
	 * with each PosVector2 that wants to be rendered with the tilesheet.
	 * For details on how this data is used, refer to getTileSheetMap
	 * below. For details on how tile data is acquired to build this map, 
	 * refer to updateTileSheetMap. */
	private Map<PosVector2, Vector2> spriteTileSheetMap = new HashMap<>();

	/**
	 * progressTileScale removes each tile once its scale has finished.
	 */
	private ArrayList<TileModel> tilesToSpawn = new ArrayList<>();

	/**
	 * Becomes true only when progressTileScale empties tilesToSpawn. reset sets it back to false.
	 */
	private boolean allBegunSpawn = false;

	/**
	 * The time in seconds each edge animation frame is shown.
	 */
	private static final float FRAME_DURATION = 0.1f;

	/**
	 * The time in seconds each confetti animation frame is shown.
	 */
	private static final float CONFETTI_FRAME_DURATION = 0.075f;

	/**
	 * Returns the width of the screen
	 * 
	 * @return the width of the screen
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Returns the height of the screen
	 * 
	 * @return the height of the screen
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Returns the height/width of the square tiles
	 */
	public int getTileLength() {
		return tileLength;
	}

	/**
	 * Returns the amount of empty horizontal space between the top of the screen
	 * and the top of the grid's tl tiles in pixels
	 */
	public int getTopSpace() {
		return 3 * tileLength;
	}

	/**
	 * Returns the amount of empty horizontal space between the bottom of the screen
	 * and the bottom of the grid's tl tiles in pixels
	 */
	public int getBottomSpace() {
		return 3 * tileLength;
	}

	/**
	 * Returns the amount of empty vertical space between the left edge of the
	 * screen and the left edge of the grid's tl tiles in pixels
	 */
	public int getLeftSpace() {
		return 2 * tileLength;
	}

	/**
	 * Returns the amount of empty vertical space between the right edge of the
	 * screen and the right edge of the grid's tr tiles in pixels
	 */
	public int getRightSpace() {
		return tileLength;
	}

	/**
	 * Returns the ratio of correct tiles over painted tiles - Note that this
	 * accounts for full tiles over all canvases. This does not have any
	 * particularity regarding individual canvases.
	 * 
	 * @return the ratio of correct tiles over total canvas tiles.
	 */
	public float getPercentage() {
		// With no canvas tiles, both counts are 0 and the result is NaN, not 0.
		return (float) correctTiles / totalCanvasTiles;
	}

	/**
	 * Returns the number of rows of tiles
	 */
	public int getNumRows() {
		return rows;
	}

	/**
	 * Returns the number of columns of tiles
	 */
	public int getNumColumns() {
		return columns;
	}
	
	/**
	 * Returns a color object for the given string.
	 * 
	 * @param color
	 * @return a color object representing the string input
	 */
	private GameplayController.Colors getColorFromString(String color) {
		switch (color) {
		case "BLUE":
			return GameplayController.Colors.BLUE;
		case "GREEN":
			return GameplayController.Colors.GREEN;
		case "ORANGE":
			return GameplayController.Colors.ORANGE;
		case "PURPLE":
			return GameplayController.Colors.PURPLE;
		case "RED":
			return GameplayController.Colors.RED;
		case "YELLOW":
			return GameplayController.Colors.YELLOW;
		default:
			return GameplayController.Colors.BLUE;
		}
	}

	/**
	 * Returns the corresponding board position for an onscreen PosVector2,
	 * accounting for the viewport rotation (for mouse movements)
	 * (Rounds down on ties)
	 * 
	 * @param coords the PosVector of coordinates to be converted
	 * 
	 * NOTE: This bounds-checks with the board positions, so the output will be a valid board position.
	 * 
	 * @return a PosVector2 of board position
	 */
	public PosVector2 screenPosToBoardPos(PosVector2 coords) {
		// coords.x runs along rows and coords.y along columns. The int cast truncates, then the
		// result is clamped. With 32 px tiles, 70 px is row 2, and anything off the grid maps to
		// the nearest edge tile.
		int row = Math.max(0, Math.min((int) (coords.x / tileLength), rows - 1));
		int col = Math.max(0, Math.min((int) (coords.y / tileLength), columns - 1));
		return new PosVector2(row, col);
	}

	/**
	 * Returns the corresponding PosVector2 for the 2D array/grid coordinate to
	 * where its top left vertex is rendered onscreen accounting for the viewport
	 * rotation (for mouse movements)
	 * 
	 * @param coords the PosVector of coordinates to be converted
	 * 
	 * @return a PosVector2 of screen position
	 */
	public PosVector2 boardPosToScreenPos (PosVector2 coords) {
		// The net effect is (row * tileLength, col * tileLength). With 32 px tiles, (2, 3) becomes
		// direction (96, -64), which moveInDir turns into (64, 96). ORIGIN is copied so the shared
		// constant stays at zero.
		DirVector2 toCoords = PosVector2.ORIGIN.dirToPosVector(coords).scl(tileLength);
		return PosVector2.ORIGIN.cpy().moveInDir(toCoords);
	}

	/**
	 * Returns the corresponding Vector2 for the 2D array/grid coordinate to where
	 * to render the given tile, accounting for the viewport shift (for rendering)
	 * 
	 * @param coords the PosVector of coordinates to be converted
	 * 
	 * @return a Vector2 of render position
	 */
	public Vector2 boardPosToRenderPos(PosVector2 coords) {
		// Columns map to render x. Rows map to render y, flipped because render y grows upward.
		// Subtracting tileLength gives the tile's bottom edge: with 8 rows of 32 px, row 0 lands
		// at 320 and row 7 at 96, which equals the bottom space.
		float horPos = getLeftSpace() + coords.y * tileLength;
		float verPos = screenHeight - getTopSpace() - tileLength - coords.x * tileLength;

		return new PosVector2(horPos, verPos);
	}


	/**
	 * Returns the corresponding Vector2 for an onscreen point, accounting for the viewport shift (for rendering)
	 *
	 * @param coords the PosVector of coordinates to be converted
	 *
	 * @return a Vector2 of render position
	 */
	public Vector2 screenPosToRenderPos(PosVector2 coords) {
		// This converts a point, not a tile, so no tileLength is subtracted.
		float horPos = getLeftSpace() + coords.y;
		float verPos = screenHeight - getTopSpace() - coords.x;

		return new PosVector2(horPos, verPos);
	}


	/**
	 * Creates a grid given a dimension of TileModels and the length of each Tile.
	 * @param rows   The number of rows of TileModels
	 * @param columns    The number of columns of TileModels
	 * @param tileLength The length (as well as the width, as a Tile is square) of a Tile.
	 */
	public BoardController(int rows, int columns, int tileLength) {
		this.rows = rows;
		this.columns = columns;
		this.tileLength = tileLength;
		this.correctTiles = 0;
		// Left space is 2 tiles and right space is 1: 10 columns of 32 px give 416 px.
		this.screenWidth = (columns + 3) * tileLength;
		// Top and bottom spaces are 3 tiles each: 8 rows of 32 px give 448 px.
		this.screenHeight = (rows + 6) * tileLength;
		grid = new ArrayList<ArrayList<TileModel>>();
		for (int i = 0; i < rows; i++) {
			ArrayList<TileModel> r = new ArrayList<TileModel>();
			for (int j = 0; j < columns; j++) {
				r.add(new TileModel(TileModel.TileType.GROUND, null, 0));
			}
			// Rows are inserted at the front. Every row is identical ground here, so the order
			// does not matter yet. All tiles start as ground, so totalCanvasTiles begins at 0.
			grid.add(0, r);
		}

	}

	/**
	 * Given coordinates of a Tile that is represented by a PosVector, return the
	 * corresponding Tile (represent by object TileModel).
	 * @param coords A PosVector representing the coordinates of a TileModel.
	 * @return The Tile object that is located at the coordinates.
	 * @assumes coords are in the appropriate bounds.
	 */
	public TileModel getTile(PosVector2 coords) {
		ArrayList<TileModel> row = grid.get((int) coords.x);
		return row.get((int) coords.y);
	}

	/**
	 * Updates the tile located at the given coordinates using the given TileModel
	 * @param coords The coordinates of the Tile being set.
	 * @param tile The TileModel the given tile will be set to.
	 * @assumes coords are in the appropriate bounds.
	 */
	public void setTile(PosVector2 coords, TileModel tile) {
		// Changes neither correctTiles nor the tile sheet map.
		ArrayList<TileModel> row = grid.get((int) coords.x);
		TileModel oldTile = row.get((int) coords.y);
		row.set((int) coords.y, tile);
		// if the old tile was canvas and the new tile is not, decrement the number of canvas tiles.
		// if old tile is null, you are setting for the tile for the first time
		if(oldTile != null) {
			if (oldTile.isCanvas() && !tile.isCanvas()) {
				this.totalCanvasTiles--;
			// if the new tile is canvas and the old tile was not, increment the number of canvas tiles
			} else if (!oldTile.isCanvas() && tile.isCanvas()) {
				this.totalCanvasTiles++;
			}
		} else {
			// The oldTile was null, and thus set for the first time; increment the number of canvas tiles
			this.totalCanvasTiles++;
		}
		
	}

	/**
	 * Colors the given tile at the given coordinates
	 * @param coords The given coordinates representing one of the tiles the use wants to color
	 * @param color The given Color of tile that
	 */
	public void colorTileIfPossible(PosVector2 coords, GameplayController.Colors color) {

		// Coordinates off the board, non-canvas tiles and sealed tiles are ignored without error.
		if (!(coords.x < 0 || coords.x >= this.getNumRows() || coords.y < 0 || coords.y >= this.getNumColumns())) {
			TileModel tile = this.getTile(coords);
			if (tile.isCanvas() && !tile.getSealed()) {
				// correctTiles changes only on a transition, so repainting a tile with its current
				// color leaves the count alone.
				boolean wasCorrect = tile.isCorrect();
				tile.setTileColor(color);
				boolean isCorrect = tile.isCorrect();
				if (!wasCorrect && isCorrect)
					this.correctTiles++;
				if (wasCorrect && !isCorrect)
					this.correctTiles--;
				// Must run after the color change, because the neighbors' borders depend on this
				// tile's new correctness.
				updateTileSheetMap(coords);
			}
		}
		assert correctTiles >= 0;
	}

	/**
	 * Seals the given tile at the given coordinates
	 * @param coords The given coordinates representing one of the tiles the use wants to color
	 * @assumes coords are in the appropriate bounds.
	 */
	public void sealTile(PosVector2 coords) {
		TileModel tile = getTile(coords);
		// Toggles the seal, so sealing twice unseals.
		tile.setSealed(!tile.getSealed());
	}

	/**
	 * Advances the edge animation frame.
	 *
	 * @param dt The number of seconds since the last animation frame.
	 */
	public void updateEdgeAnimation(float dt) {
		edgeAnimationTimer += dt;
		if (edgeAnimationTimer >= FRAME_DURATION) {
			edgeAnimationFrame++;
			// The timer restarts at zero instead of keeping the overshoot, so at most one frame
			// advances per call. Ten frames of 0.1 s make a 1 s loop.
			edgeAnimationTimer = 0f;
			if (edgeAnimationFrame >= EDGE_FRAMES) {
				edgeAnimationFrame = 0;
			}
		}
	}

	/**
	 * Updates the subTextureIndex of the confetti cells when
	 * a canvas has been completed.
	 *
	 * @param dt The number of seconds since the last animation frame.
	 */
	public void updateConfettiAnimation(float dt) {
		confettiAnimationTimer += dt;
		if (confettiAnimationTimer >= CONFETTI_FRAME_DURATION) {
			confettiAnimationFrame++;
			// Confetti frames step the same way: 16 frames of 0.075 s make a 1.2 s loop.
			confettiAnimationTimer = 0f;

			if (confettiAnimationFrame >= CONFETTI_FRAMES) {
				confettiAnimationFrame = 0;
			}
		}
	}

	/**
	 * Updates the glitching animations for all
	 * the slime monster tiles.
	 *
	 * @param dt The number of seconds since the last animation frame.
	 */
	public void updateGlitchAnimations(float dt) {
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				TileModel tile = grid.get(r).get(c);

				// Glitch affects only spawn tiles
				if (tile.isSpawn()) {
					tile.updateGlitchState(dt);
				}

			}
		}
	}

	/**
	 * Updates the scale boundry of tile models spawning in themselves
	 * The scaling will follow the equation y = -2.85(x - 0.324445)^2 + 1.3 y is scaling
	 * boundry and x is time. long story short, tile enlarges over time, the rate of enlargement increases and then decreases
	 */
	public boolean progressTileScale(TileModel tile) {
		// Ground tiles never scale, and for them this returns false.
		if (!tile.isGround()) {
			// The scale uses the iteration before it drops by 0.04. The curve peaks at 1.3 at
			// 0.324445. At 0 it gives about 1.0 (1.3 - 2.85 * 0.1053), so the snap to 1.0 below
			// causes no visible jump.
			tile.setScale(-2.85f * (float) Math.pow((tile.getScaleIteration() - 0.324445), 2) + 1.3f);
			tile.setScaleIteration(tile.getScaleIteration() - 0.04f);
			// Once the iteration is at or below zero, every later call returns true again.
			if (tile.getScaleIteration() <= 0) {
				tile.setScale(1.0f);
				tilesToSpawn.remove(tile);
				tile.setHasFinishedScale(true);
				// allBegunSpawn is set only when a removal leaves the list empty.
				if (tilesToSpawn.isEmpty()) {
					allBegunSpawn = true;
				}
				return true;
			}
		}
		return false;
	}



	/**
	 * Given an integer representing the 4-bit mask where the jth bit
	 * in the integer is 1 if the jth neighbor
	 * (0 for above, 1 for right, 2 for below, and 3 for left) has a
	 * different ("incorrect") color than the cell with the mask,
	 * returns the corresponding vector for the corresponding row
	 * and column offset on the monster tile sheet.
	 * 
	 * @param mask The given mask representing the corresponding tilesheet offset.
	 * @return A Vector2 representing the corresponding offset to use for
	 * 			accessing the subtexture on the tilesheet.
	 */
	public Vector2 maskToTileSheetOffset(int mask) {
		// Bit 0 is up, bit 1 is right, bit 2 is down and bit 3 is left. Values outside 0 to 15 get
		// the same offset as 15.
		switch (mask) {
			case 0:
				return new Vector2(2f, 2f);
			case 1:
				return new Vector2(1f, 2f);
			case 2:
				return new Vector2(2f, 3f);
			case 3:
				return new Vector2(1f, 3f);
			case 4:
				return new Vector2(3f, 2f);
			case 5:
				return new Vector2(0f, 2f);
			case 6:
				return new Vector2(3f, 3f);
			case 7:
				return new Vector2(0f, 3f);
			case 8:
				return new Vector2(2f, 1f);
			case 9:
				return new Vector2(1f, 1f);
			case 10:
				return new Vector2(2f, 0f);
			case 11:
				return new Vector2(1f, 0f);
			case 12:
				return new Vector2(3f, 1f);
			case 13:
				return new Vector2(0f, 1f);
			case 14:
				return new Vector2(3f, 0f);
			case 15:
				return new Vector2(0f, 0f);
			default:
				return new Vector2(0f, 0f);
		}
	}

	/**
	 * Given a PosVector2 refering to a tile on the board and its type of color,
	 * find all neighbors of the given tile and update its associated
	 * entries in the spriteTileSheetMap so that they reflect the proper tile
	 * to be displayed in association with their coordinates into the tilesheet.
	 * 
	 * For details on exactly how data is represented within this mapping,
	 * refer to getTileSheetMap below.
	 * 
	 * For details on how the corresponding tile to use is acquired, refer to
	 * maskToTileSheetOffset above.
	 * @param coords The given coordinates representing one of the tiles the use wants to color
	 */
	public void updateTileSheetMap(PosVector2 coords) {
		// dirs[i] for i from 1 to 4 sets mask bit i - 1, so this order fixes the bit meaning that
		// maskToTileSheetOffset expects.
		DirVector2[] dirs = {DirVector2.NO_DIR, DirVector2.UP, DirVector2.RIGHT, DirVector2.DOWN, DirVector2.LEFT};
		
		// For the tile and each neighbor, update its entry if it is a valid location
		for(int d = 0; d < 5; d++) {
			// NO_DIR covers the tile itself. The other four cover its neighbors, whose masks
			// depend on this tile.
			PosVector2 pos = coords.cpy().moveInDir(dirs[d]);
			if(!(pos.x < 0 || pos.x >= rows) && !(pos.y < 0 || pos.y >= columns)) {
				TileModel tile = getTile(pos);
				// Only incorrect canvas tiles belong in the map; remove all others
				if (tile.isCanvas() && !tile.isCorrect()) {
					int mask = 0;
					for (int i = 1; i < 5; i++) {
						PosVector2 neighbor = pos.cpy().moveInDir(dirs[i]);
						// A side is exposed if it faces the board edge, a non-canvas tile or a
						// correct tile. With up and left exposed, the mask is 1 | 8 = 9.
						boolean exposed = neighbor.x < 0 || neighbor.x >= rows
								|| neighbor.y < 0 || neighbor.y >= columns
								|| !getTile(neighbor).isCanvas()
								|| getTile(neighbor).isCorrect();
						if (exposed)
							mask |= (1 << (i - 1));
					}
					// Keys match by x and y value. pos is a fresh copy, so it is never mutated
					// after insertion.
					spriteTileSheetMap.put(pos, this.maskToTileSheetOffset(mask));
				} else {
					spriteTileSheetMap.remove(pos);
				}
			}
		}
	}

	/**
	 * Returns a map from coordinates that represent incorrectly colored tiles
	 * on a canvas to offsets (i.e. (row, col) pairs) into the tilesheet of what
	 * subtexture (tile) to render at that position on the canvas.
	 * We do this to avoid iterating through all tiles each frame.
	 * 
	 * @return a mapping of tile coordinates to offsets into the tileSheet.
	 */
	public Map<PosVector2, Vector2> getTileSheetMap() {
		// Returns the live map, not a copy, so changes made through it change the board's state.
		return this.spriteTileSheetMap;
	}

	/**
	 * Returns an ArrayList of TileModels that needs to be spawned.
	 **/
	public ArrayList<TileModel> getTilesToSpawn() {
		// Returns the live list that progressTileScale removes from.
		return this.tilesToSpawn;
	}

	/**
	 * Getter for the edges animation frame
	 */
	public int getEdgeAnimationFrame() {
		return this.edgeAnimationFrame;
	}

	/** 
	 * Getter for the confetti animation frame
	 */
	public int getConfettiAnimationFrame() {
		return this.confettiAnimationFrame;
	}

	/**
	 * Getter method to indicate whether all slime monsters have
	 * completed their initial "spawn in" animation sequences.
	 */
	public boolean getAllBegunSpawn(){
		return allBegunSpawn;
	}

	/**
	 * Resets the entire grid, emptying any painted tiles.
	 * 
	 * Any ground tiles remain painted, all other tiles are unsealed and uncolored.
	 */
	public void reset() {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				TileModel t = grid.get(i).get(j);
				// Ground tiles are left untouched, so totalCanvasTiles stays valid.
				if (t.isCanvas()) {
					t.setTileColor(GameplayController.Colors.BLANK);
					t.setSealed(false);
					// The tile sheet entries of the tile and its neighbors follow the blanking.
					updateTileSheetMap(new PosVector2(i, j));
				}
			}
		}
		// Set directly after blanking, instead of being adjusted tile by tile.
		correctTiles = 0;

		// Reset monster spawning
		tilesToSpawn.clear();
		allBegunSpawn = false;

		// Reset confetti animations
		confettiAnimationFrame = 0;
		confettiAnimationTimer = 0f;
	}
}
