/*
 * Holds one hunt egg's look, landscape and found state. setFound() reports a new find to its model
 * and then fires onChange, and the JSON form keeps only the id and the found flag.
 */
package yo.lib.effects.eggHunt;

import org.json.JSONObject;

import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;

public class Egg {
	public Signal onChange = new Signal();
	public int color = -1;
	public int spotColor;
	public boolean spotsVisible;
	public String landscapeId = null;
	private int myId = -1;
	private boolean myIsFound = false;
	private EggHuntModel myModel;

	public Egg(EggHuntModel model, int id) {
		myModel = model;
		myId = id;
		// Inserts at index id, so eggs must be created in id order starting at 0; ArrayList.add
		// throws if id exceeds the list size.
		myModel.getEggs().add(id, this);
	}
	
	public int getId() {
		return myId;
	}
	
	public void setFound(boolean value) {
		if (myIsFound != value) {
			myIsFound = value;
			if (value)
				myModel.handleEggFound(this);
			onChange.dispatch(null);
		}
	}
	
	public boolean isFound() {
		return myIsFound;
	}
	
	public void writeJson(JSONObject v) {
		JsonUtil.setAttribute(v, "id", getId());
		JsonUtil.setAttribute(v, "found", isFound());
	}
	
	public void readJson(JSONObject v) {
		setFound(JsonUtil.getBoolean(v, "found", false));
	}
}
