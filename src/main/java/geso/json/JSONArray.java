package geso.json;

/**
 * A JSON array read from text, kept by Android's org.json; its errors come out as JSONException.
 */
public class JSONArray {

	private final org.json.JSONArray array;

	public JSONArray(String source) throws JSONException {
		try {
			this.array = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			// Only the message is kept; the original exception is not attached.
			throw new JSONException(e.getMessage());
		}
	}

	public int length() {
		return this.array.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			// An index out of range or an element that is not an object throws here.
			return new JSONObject(this.array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

}
