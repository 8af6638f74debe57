package geso.json;

/**
 * The JSONException is thrown by the JSON classes when things are amiss.
 */
public class JSONException extends Exception {

	/**
	 * A checked exception, so callers must catch or declare it; it carries only a message and no
	 * cause.
	 */
	public JSONException(String message) {
		super(message);
	}

}
