/*
 * Skinned container for the header location button, exposing its label and icons as fields and
 * reporting the left padding from its flow container's horizontal layout, truncated to int.
 */
package yo.app.view.screen;

import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.font.TextField;
import rs.lib.pixi.Sprite;

public class LocationButton extends RsSkinnedContainer {
	public TextField txt;
	public Sprite geoLocationIcon;
	public Sprite searchIcon;

	public LocationButton (RsFlowContainer content) {
		super(content);
	}

	public int getPaddingLeft () {
		RsFlowContainer flow = (RsFlowContainer)getContent();
		HorizontalLayout layout = (HorizontalLayout)flow.getLayout();
		return (int)layout.getPaddingLeft();
	}
}
