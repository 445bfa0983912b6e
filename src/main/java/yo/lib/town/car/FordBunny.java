/*
 * Defines a car with a fixed width, wheel radius and headlight position, a random body colour from
 * the CUTE palette and its own tap sounds. randomise calls the base randomise, then recolours
 * three egg pieces found under the car's "body" child.
 */
package yo.lib.town.car;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

import yo.lib.town.street.StreetLife;

public class FordBunny extends Car {
	
	private static final int YELLOW = 0xdfc200;

	private static final int[] EGG_DARK_COLORS = {
		0x4e9ac6,
		0x5674e3,
		0x9f6ba4,
		0x73b56a,
		0x53984f,
		0xff8468,
		0xbb5752,
		0xca8fb4,
	};

	public FordBunny(StreetLife streetLife) {
		super(streetLife, "FordBunnySymbol");
		
		setIdentityWidth(140);
		setWheelRadius(14.1f);
		addHeadlight(61f, -35.0f);
		setColor(RandomUtil.intArrayValue(CarColor.CUTE));
		tapSoundNames = new String[] {"entertainer-01", "entertainer-02", "entertainer-03"};
	}
	
	@Override
	public void randomise() {
		super.randomise();
		// Each of egg1 to egg3 gets a dark colour from the palette, replaced by yellow with a 10%
		// chance.
		for (int i = 0; i < 3; i++) {
			int lightColor = 0xeeeeee;
			int darkColor = RandomUtil.intArrayValue(EGG_DARK_COLORS);
			if (Math.random() < 0.1) darkColor = YELLOW;
			// Occasionally invert: white egg with colored spots
			if (Math.random() < 0.1) {
				lightColor = darkColor;
				darkColor = 0xffFFff;
			}
			DisplayObjectContainer egg = (DisplayObjectContainer)((DisplayObjectContainer)getContainer().getChildByName("body")).getChildByName("egg" + (i + 1));
			// The colour layer takes darkColor and the spots take lightColor, so a swap exchanges
			// which part is coloured.
			egg.getChildByName("colorLayer").setColorLight(darkColor);
			egg.getChildByName("spots").setColor(lightColor);
		}
	}
}
