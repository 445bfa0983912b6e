package yo.lib.model.location;

/**
 * What ServerLocationInfoLoadTask asks for: a location id ("auto" lets the server place the
 * caller), or, with a null id, the place nearest to the given coordinates.
 */
public class ServerLocationInfoRequest {
	private String myId;
	private float myLatitude = Float.NaN;
	private float myLongitude = Float.NaN;
	private boolean myIsForceUpdate;

	public ServerLocationInfoRequest(String id) {
		myId = id;
	}

	public String getId() {
		return myId;
	}

	public void setCoordinates(float latitude, float longitude) {
		myLatitude = latitude;
		myLongitude = longitude;
	}

	public boolean haveCoordinates() {
		return !Float.isNaN(myLatitude) && !Float.isNaN(myLongitude);
	}

	public float getLatitude() {
		return myLatitude;
	}

	public float getLongitude() {
		return myLongitude;
	}

	public boolean isForceUpdate() {
		return myIsForceUpdate;
	}
}
