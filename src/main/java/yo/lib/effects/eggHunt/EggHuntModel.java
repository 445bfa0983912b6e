/*
 * Owns the ten hunt eggs and their found state. The constructor creates them in id order, with
 * each Egg registering itself at index id, and gives each its colors, spots and landscape. Eggs
 * call handleEggFound() when found, which fires onEggFound and then onChange. The finder methods
 * scan the list in id order, and restart() clears every egg. The enabled flag is only stored and
 * read back.
 */
package yo.lib.effects.eggHunt;

import java.util.ArrayList;

import rs.lib.event.Signal;
import rs.lib.util.RsUtil;

public class EggHuntModel {
	public static final int ID_VILLAGE_1 = 0;
	public static final int ID_VILLAGE_2 = 1;
	public static final int ID_SEASIDE = 2;
	/**
	 * Only the initial capacity of the list; the eggs present come from the constructor.
	 */
	public static final int COUNT = 10;
	public static final int ID_AIRPORT = 3;
	public static final int ID_ORIENTAL = 4;
	public static final int ID_VALLEY = 5;
	public static final int ID_TOWN_1 = 6;
	public static final int ID_TOWN_2 = 7;
	public static final int ID_AMERICANA_1 = 8;
	public static final int ID_AMERICANA_2 = 9;
	public Signal onEggFound;
	public Signal onChange;
	public boolean welcomeSeen;
	private boolean myIsEnabled;
	private ArrayList<Egg> myEggs;
	
	public EggHuntModel() {
		myEggs = new ArrayList<Egg>(COUNT);
		onEggFound = new Signal();
		onChange = new Signal();
		welcomeSeen = false;
		// Ids 0 to 9 must be created in ascending order because each Egg inserts itself at index
		// id; village, town and americana each get two eggs.
		Egg egg = new Egg(this, ID_VILLAGE_1);
		egg.color = 0x68c8ff;
		egg.spotColor = 0xffffff;
		egg.spotsVisible = true;
		egg.landscapeId = "com.yowindow.village";
		
		Egg egg2 = new Egg(this, ID_VILLAGE_2);
		egg2.color = 0x1c5a29;
		egg2.spotColor = 0x89c786;
		egg2.spotsVisible = true;
		egg2.landscapeId = "com.yowindow.village";

		Egg egg3 = new Egg(this, ID_SEASIDE);
		egg3.color = 0x20962b;
		egg3.spotColor = 0xcccccc;
		egg3.spotsVisible = true;
		egg3.landscapeId = "com.yowindow.seaside";
		
		Egg egg4 = new Egg(this, ID_AIRPORT);
		egg4.color = 0xff8468;
		egg4.spotColor = 0xffffff;
		egg4.spotsVisible = true;
		egg4.landscapeId = "com.yowindow.airport";
		
		Egg egg5 = new Egg(this, ID_ORIENTAL);
		egg5.color = 0x433837;
		egg5.spotColor = 0x7e7173;
		egg5.spotsVisible = true;
		egg5.landscapeId = "com.yowindow.oriental";
		
		Egg egg6 = new Egg(this, ID_VALLEY);
		egg6.color = 0x6a5945;
		egg6.spotColor = 0xa29383;
		egg6.spotsVisible = true;
		egg6.landscapeId = "com.yowindow.valley";
		
		Egg egg7 = new Egg(this, ID_TOWN_1);
		egg7.color = 0x23a7cd;
		egg7.spotColor = 0xffffff;
		egg7.spotsVisible = true;
		egg7.landscapeId = "com.yowindow.town";
		
		Egg egg8 = new Egg(this, ID_TOWN_2);
		egg8.color = 0x516887;
		egg8.spotColor = 0xffffff;
		egg8.spotsVisible = true;
		egg8.landscapeId = "com.yowindow.town";
		
		Egg egg9 = new Egg(this, ID_AMERICANA_1);
		egg9.color = 0xdd6e68;
		egg9.spotsVisible = true;
		egg9.spotColor = 0xffffff;
		egg9.landscapeId = "com.yowindow.americana";
		
		Egg egg10 = new Egg(this, ID_AMERICANA_2);
		egg10.color = 0x5e7083;
		egg10.spotsVisible = true;
		egg10.spotColor = 0xffffff;
		egg10.landscapeId = "com.yowindow.americana";
	}
	
	/**
	 * The index equals the egg id, since eggs were inserted in id order.
	 */
	public Egg getEgg(int index) {
		return myEggs.get(index);
	}
	
	public void handleEggFound(Egg egg) {
		onEggFound.dispatch(new EggEvent(egg));
		onChange.dispatch(null);
	}
	
	public int findMissingEggsCount() {
		int result = 0;
		int count = myEggs.size();
		for (int i = 0; i < count; i++) {
			Egg e = myEggs.get(i);
			if (!e.isFound()) result++;
		}
		return result;
	}
	
	// Prefers a missing egg of the given landscape, otherwise the last missing egg
	public Egg findNextMissingEgg(String landscapeId) {
		Egg result = null;
		int count = myEggs.size();
		for (int i = 0; i < count; i++) {
			Egg e = myEggs.get(i);
			if (!e.isFound()) {
				// Example: with all eggs missing and "com.yowindow.town", the scan stops at id 6.
				// With no match, the last missing egg wins, and with none missing the result is
				// null.
				if (RsUtil.equal(e.landscapeId, landscapeId)) {
					result = e;
					break;
				}
				result = e;
			}
		}
		return result;
	}
	
	public void restart() {
		int count = myEggs.size();
		for (int i = 0; i < count; i++) {
			Egg egg = myEggs.get(i);
			// Only eggs that are currently found fire their own onChange; unfinding an egg does
			// not call handleEggFound.
			egg.setFound(false);
		}
		onChange.dispatch(null);
	}

	/**
	 * Unboxing a null argument throws NullPointerException.
	 */
	public void setEnabled(Boolean enabled) {
		if (myIsEnabled != enabled) {
			myIsEnabled = enabled;
		}
	}
	public boolean isEnabled() {
		return myIsEnabled;
	}

	/**
	 * The live list, which the Egg constructor mutates.
	 */
	public ArrayList<Egg> getEggs() {
		return myEggs;
	}
}
