/*
 * Builds a wind-sock animation from the "Sock" symbol on attach, feeds it the stage's 2D wind
 * speed and keeps its play state in step. A weather or full change resets both speed and colors,
 * while a light-only change redoes just the colors. The sock and pole use a fixed-distance
 * transform, with a lamp tint added in the dark; the grass keeps the plain transform.
 */
package yo.lib.landscape.airport;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Stage;

import yo.lib.effects.windSock.WindSock;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class WindSockPart extends LandscapePart {
	public static final float SYMBOL_SCALE = 1;

	private static final float DISTANCE = 100;
	private WindSock myWindSock;

	public WindSockPart () {
		super("windSock_mc");
	}
	

	@Override
	protected void doAttach () {

		float L = getVectorScale();

		// Without the symbol no WindSock is created, and then update and doPlay do nothing because
		// myWindSock stays null.
		MovieClip windSockMc = (MovieClip)createDobForKey("Sock");
		if (windSockMc == null) return;

		// The pivot (0, 6) and position (0, -112) are vector units scaled by L, so at L=2 the sock
		// sits at y=-224.
		windSockMc.setPivotX(0 * L);
		windSockMc.setPivotY(6 * L);
		windSockMc.setX(0 * L);
		windSockMc.setY(-112 * L);

		DisplayObjectContainer c = this.getContentContainer();

		myWindSock = new WindSock(c, windSockMc);
		myWindSock.setPlay(isPlay());
		update();
	}

	@Override
	protected void doDetach () {
		if (myWindSock != null) myWindSock.dispose();
	}

	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if (delta.all || delta.weather) {
			update();
		}
		else if (delta.light) {
			updateLight();
		}
	}

	@Override
	protected void doPlay (boolean value) {
		if (myWindSock != null) myWindSock.setPlay(value);
	}
	
	private void update () {
		
		// updateLight runs only inside this check, so colors are never applied before a sock
		// exists.
		if (myWindSock != null) {
			float windSpeed2d = stageModel.getWindSpeed2d();
			myWindSock.setWindSpeed(windSpeed2d);
			updateLight();
		}

	}
	
	private void updateLight () {
		DisplayObjectContainer c = this.getContentContainer();
		DisplayObject sock_mc = c.getChildByName("sock_mc");
		DisplayObject pole_mc = c.getChildByName("pole_mc");
		DisplayObject poleLight_mc = c.getChildByName("poleLight_mc");
		DisplayObject grass_mc = c.getChildByName("grass_mc");

		boolean isNight = stageModel.light.isDarkForHuman();
		poleLight_mc.setVisible(isNight);

		// The transforms are written into the stage's per-thread arrays v, v1 and v2 rather than
		// new arrays.
		float[] colorTransform = Stage.getThreadInstance().v;

		stageModel.findColorTransform(colorTransform, DISTANCE);
		// By day the sock and pole use the plain distance transform. In the dark, this is replaced
		// by the fixed color 0xEEFFBB concatenated with the distance "light" transform.
		float[] lightedColorTransform = colorTransform;
		if (isNight) {
			float[] dayColorTransform = Stage.getThreadInstance().v1;
			CtvUtil.colorLightTransform(dayColorTransform, 0xEEFFBB);

			float[] distanceLightColorTransform = Stage.getThreadInstance().v2;

			stageModel.findColorTransform(distanceLightColorTransform, DISTANCE, "light");
			lightedColorTransform = CtvUtil.concatTransforms(dayColorTransform, distanceLightColorTransform);
			CtvUtil.fill(poleLight_mc, lightedColorTransform);
		}

		CtvUtil.fill(sock_mc, lightedColorTransform);
		CtvUtil.fill(pole_mc, lightedColorTransform);

		// grass is never lit by the pole light
		if (grass_mc != null) CtvUtil.fill(grass_mc, colorTransform);
	}
}
