/*
 * Builds the airport scene. The constructor sets the land parallax distance and a skyline outline.
 * doInit adds a sky part to the root, then fills a season book with ground, trees, signs, beacons,
 * lanterns, poles, a wind sock, the city, the terminal, the runway, birds, a pumpkin and, when the
 * egg hunt is on, an egg part. A sound controller exists only when the stage has a sound manager;
 * it follows the play state through doContentPlay and is disposed before the base disposal. The
 * screenshot and video-capture hooks work through the planes part of the runway.
 */
package yo.lib.landscape.airport;

import rs.lib.actor.Actor2d;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Point;

import yo.lib.effects.halloween.HalloweenPumpkinPart;
import yo.lib.landscape.airport.city.City;
import yo.lib.landscape.airport.runaway.PlanePart;
import yo.lib.landscape.airport.runaway.Runaway;
import yo.lib.landscape.airport.terminal.Terminal;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.SkyLine;
import yo.lib.stage.landscape.parts.AirCoveredPart;
import yo.lib.stage.landscape.parts.BirdsPart;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

public class AirportLandscape extends Landscape {
	public static final float DISTANCE_GROUND_FRONT = 10f;
	private static final float DISTANCE_GROUND_BACK = 250f;
	private static final float DISTANCE_PARALLAX_FRONT = 200f;
	public static final float DISTANCE_TREES = 400;
	/**
	 * Birds share the tree distance, so they get the same parallax as the trees.
	 */
	private static final float BIRDS_DISTANCE = DISTANCE_TREES;
	public ClassicSkyLandscapePart sky;
	private LandSeasonBook mySeasonBook;
	private Runaway myRunaway;
	private AirportSoundController mySoundController;

	public AirportLandscape () {
		setParallaxDistanceToLand(DISTANCE_PARALLAX_FRONT);
		// Skyline points run left to right in vector coordinates. Points that share an x make
		// vertical steps: at x=150 the height changes from 680 to 760.
		skyLine = new SkyLine(new Point[]{
			new Point(0, 680),
			new Point(150, 680),
			new Point(150, 760),
			new Point(225, 760),
			new Point(225, 620),
			new Point(328, 620),
			new Point(328, 730),
			new Point(390, 730),
			new Point(460, 740),
			new Point(460, 780),
			new Point(520, 780),
			new Point(520, 700),
			new Point(640, 700),
			new Point(640, 770),
			new Point(690, 770),
			new Point(690, 670),
			new Point(757, 670),
			new Point(757, 800),
			new Point(757, 810),
			new Point(960, 810)
		});
	}

	@Override
	protected void doInit () {
		sky = new ClassicSkyLandscapePart("sky", "land");
		getRootPart().add(sky);

		mySeasonBook = new LandSeasonBook("landSeasonBook");

		// The ground takes front and back distances of 10 and 250, but its parallax is set to the
		// single front value of 200.
		AirCoveredPart ground = new AirCoveredPart("ground_mc", DISTANCE_GROUND_FRONT, DISTANCE_GROUND_BACK);
		ground.snowInWinter = true;
		mySeasonBook.add(ground);
		ground.setParallaxDistance(DISTANCE_PARALLAX_FRONT);

		LandscapePart trees = new StaticObjectPart("trees_mc", DISTANCE_TREES);
		trees.setParallaxDistance(DISTANCE_TREES);
		mySeasonBook.add(trees);

		LandscapePart signs = new Signs();
		signs.setParallaxDistance(DISTANCE_PARALLAX_FRONT);
		mySeasonBook.add(signs);

		LandscapePart beacons = new Beacons();
		beacons.setParallaxDistance(DISTANCE_PARALLAX_FRONT);
		mySeasonBook.add(beacons);

		LandscapePart lanterns = new Lanterns();
		lanterns.setParallaxDistance(DISTANCE_GROUND_BACK);
		mySeasonBook.add(lanterns);
		
		LandscapePart poles = new Poles();
		poles.setParallaxDistance(DISTANCE_GROUND_BACK);
		mySeasonBook.add(poles);
		
		LandscapePart windSock = new WindSockPart();
		windSock.setParallaxDistance(DISTANCE_PARALLAX_FRONT);
		mySeasonBook.add(windSock);

		City city = new City();
		mySeasonBook.add(city);

		LandscapePart terminal = new Terminal();
		// The terminal's parallax of 280 lies between the ground back distance (250) and the tree
		// distance (400).
		terminal.setParallaxDistance(280);
		mySeasonBook.add(terminal);

		myRunaway = new Runaway();
		// The runway is kept in a field because setupScreenshot and setupVideoCapture reach its
		// planes part.
		LandscapePart runaway = myRunaway;
		runaway.setParallaxDistance(DISTANCE_GROUND_BACK);
		mySeasonBook.add(runaway);

		BirdsPart birdsPart = new BirdsPart(BIRDS_DISTANCE, "birds", "ground_mc");
		birdsPart.setParallaxDistance(BIRDS_DISTANCE);
		mySeasonBook.add(birdsPart);
		birdsPart.setVectorHeight(1000);

		getLand().add(mySeasonBook);
		
		// The pumpkin sits at vector position (310, 940) and uses the front parallax distance.
		HalloweenPumpkinPart pumpkinPart = new HalloweenPumpkinPart(DISTANCE_PARALLAX_FRONT);
		pumpkinPart.x = 310;
		pumpkinPart.y = 940;
		pumpkinPart.scaleRadiusPercent = 0.1f;
		pumpkinPart.identityScale = 1.0f;
		mySeasonBook.add(pumpkinPart);
		
		// The egg part joins the season book only when the egg hunt is enabled.
		if (getStageModel().eggHuntModel.isEnabled()) {
			mySeasonBook.add(new AirportEggPart());
		}

		// With no sound manager, no controller is made, which is why doDispose and doContentPlay
		// check it for null.
		if (getStageModel().soundManager != null) {
			mySoundController = new AirportSoundController(getStageModel());
			// The controller starts with the landscape's current play state, because later changes
			// only arrive through doContentPlay.
			mySoundController.setPlay(isPlay());
			mySoundController.start();
		}

	}

	@Override
	protected void doDispose () {
		if (mySoundController != null) {
			mySoundController.dispose();
			mySoundController = null;
		}
		super.doDispose();
	}

	@Override
	protected void doContentPlay (boolean value) {
		super.doContentPlay(value);
		if (mySoundController != null) mySoundController.setPlay(value);
	}

	@Override
	public void setupScreenshot (String name) {
		// Poses a new "Aerobus1" plane in the take-off part. Its x is half the land width plus 50
		// vector units, its y is -200 units, and it is rotated -10 degrees (about -0.1745
		// radians). It is mirrored by a scale of -1, and its top light is shown at half opacity.
		LandscapePart planeContainer = myRunaway.getPlanesPart().getTakeOffPart();
		PlanePart plane = new PlanePart("Aerobus1");
		planeContainer.add(plane);
		Actor2d actor = plane.getActor();
		actor.name = "screenshot-plane";
		actor.setX(myLandPart.getWidth() / 2 + 50 * getVectorScale());
		actor.setY(-200 * getVectorScale());
		actor.setRotation((float)(-10f * Math.PI / 180));
		actor.setScaleX(-1);
		DisplayObject topLight = actor.getContainer().getChildByName("topLight_mc");
		topLight.setVisible(true);
		topLight.setAlpha(0.5f);
	}

	@Override
	public void setupVideoCapture (String name) {
		// Video capture only starts a debug take-off on the planes part.
		myRunaway.getPlanesPart().debugTakeOff();
	}
}
