package geso.json;

/**
 * A JSON object of a JSONArray, kept by Android's org.json; its errors come out as JSONException.
 */
public class JSONObject {

	private final org.json.JSONObject object;

	/**
	 * Package-private, so these objects are made inside geso.json, from a JSONArray element.
	 */
	JSONObject(org.json.JSONObject object) {
		this.object = object;
	}

	public String getString(String key) throws JSONException {
		try {
			// A missing key or a null value throws. org.json turns numbers and booleans into their
			// text.
			return this.object.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public boolean getBoolean(String key) throws JSONException {
		try {
			// org.json also accepts the strings "true" and "false".
			return this.object.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			// org.json truncates a fractional number and parses numeric strings.
			return this.object.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

}
