/*
 * Configures the landscape's land part from the landscape info before the season book attaches.
 * Size comes from the info, or, when its width is -1, from the season sprite tree's root sprite
 * together with that tree's scale. Horizon level and sky range are multiplied by the content scale
 * before the land applies them, and the book then registers itself as the land's hit point
 * checker. Content attach gives the season sprite tree to the land.
 */
package yo.lib.stage.landscape.parts;

import rs.lib.Range;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

import yo.lib.stage.landscape.LandPart;
import yo.lib.stage.landscape.LandscapeInfo;

public class LandSeasonBook extends SeasonBook {
	protected Range mySkyLevelRange = null;

	public LandSeasonBook(String name) {
		this(name, null);
	}

	public LandSeasonBook(String name, String seasonName) {
		super(name, seasonName);
	}

	// === OVERRIDABLES
	protected void doAttach() {
		// The land is sized and scaled before super.doAttach runs.
		updateLandPart();
		super.doAttach();
	}

	protected void doBeforeDetachSeason() {
		
	}
	
	protected void doContentAttach() {
		myLandscape.getLand().spriteTree = mySeasonSpriteTree;
	}

	// === PRIVATE
	private void updateLandPart() {
		LandPart land = getLandscape().getLand();
		LandscapeInfo info = getLandscape().info;
		int landscapeWidth = info.getWidth();
		int landscapeHeight = info.getHeight();
		
		float contentScale = 1;
		// A width of -1 in the info means unset; only then, and only when the root is a Sprite, do
		// the sprite's size and the tree's scale replace the defaults.
		if(mySeasonSpriteTree != null && landscapeWidth == -1) {
			DisplayObjectContainer root = mySeasonSpriteTree.requestRoot();
			if(root instanceof Sprite) {
				Sprite sprite = (Sprite)root;
				landscapeWidth = (int)sprite.getWidth();
				landscapeHeight = (int)sprite.getHeight();
				contentScale = mySeasonSpriteTree.scale;
			}
		}
		
		// Size is set only when both values are known; scale 1 is kept otherwise.
		if(landscapeWidth != -1 && landscapeHeight != -1) land.setSize(landscapeWidth, landscapeHeight);
		land.setScale(contentScale);
		int horizonLevel = info.getHorizonLevel();
		// Info levels are unscaled: horizon 300 with content scale 2 becomes 600.
		if(horizonLevel != -1) land.setSkyHorizonLevel((int)(horizonLevel * contentScale));
		Range skyLevelRange = info.getSkyLevelRange();
		if(skyLevelRange != null) land.setSkyLevelRange(new Range(skyLevelRange.getStart() * contentScale, skyLevelRange.getEnd() * contentScale));
		land.apply();
		land.setHitPointChecker(this);
	}
	
	public final void setSkyLevelRange(Range value) {
		mySkyLevelRange = value;
	}
}
