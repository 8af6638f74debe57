package geso.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import geso.info.MainInfo;
import geso.view.AutoButtonBackground;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Base of the objects that travel between screens (MainInfo is the "info" extra), and home of the
 * helpers every screen and model shares: number formats, dialogs, pictures and the SOAP calls.
 */
public class Model implements Serializable
{
	private static final long serialVersionUID = 1L;
	static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * dfInt prints no decimals, df up to two, df2 up to three. For example, df prints 1234567.891
	 * as "1,234,567.89" with the default locale's separators.
	 */
	public static final DecimalFormat dfInt = new DecimalFormat("###,###,##0");
	public static final DecimalFormat df = new DecimalFormat("###,###,##0.##");
	public static final DecimalFormat df2 = new DecimalFormat("###,###,##0.###");

	// The one progress dialog of showDialog; closeDialog takes it down.
	private static ProgressDialog progressDialog = null;

	/**
	 * Null, blank or non-numeric text gives 0 instead of throwing, so a bad value looks the same
	 * as a real 0.
	 */
	public static double parseDouble(String s)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	// thang runs from 1 to 12
	public static int Songaytrongthang(int nam, int thang)
	{
		// clear() drops the current time, and Calendar months start at 0. For example, thang 2 in
		// a leap year gives 29.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(nam, thang - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	// Lower-case hex MD5 of the text, as DDKD.MATKHAU keeps the offline password
	public static String md5(String s)
	{
		try
		{
			// Each byte becomes two hex digits, negative bytes included, so the result is always
			// 32 characters.
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash)
				sb.append(String.format("%02x", b));
			return sb.toString();
		}
		catch (Exception e)
		{
			Log.d("Model.md5", "Exception Message = " + e.getMessage());
			// "" on failure never matches a stored hash.
			return "";
		}
	}

	// Metres between two points
	public static double getDistance(double lat1, double lon1, double lat2, double lon2)
	{
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}

	// Vietnamese text without its accents: "Đường Sữa" gives "Duong Sua"
	public static String replaceAEIOU(String s)
	{
		// NFD splits each accented letter into its base letter plus marks, and \p{M} removes the
		// marks. đ and Đ do not split, so they are replaced by hand.
		String text = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return text.replace('đ', 'd').replace('Đ', 'D');
	}

	public static CharSequence setSpanString(int color, String text, int start, int end)
	{
		SpannableString span = new SpannableString(text);
		// start and end are char offsets into text, and end is excluded. A range outside the text
		// throws.
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static void ThongBao(Context context, String title, String message)
	{
		try
		{
			new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).create().show();
		}
		catch (Exception e)
		{
			Log.d("Model.ThongBao", "Exception Message = " + e.getMessage());
		}
	}

	public static void showDialog(Context context, String title, String message, boolean cancelable)
	{
		// The old dialog is closed first, so a second showDialog does not leave the first one on
		// screen with no way to close it.
		closeDialog();
		progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
	}

	public static void closeDialog()
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception e)
		{
			Log.d("Model.closeDialog", "Exception Message = " + e.getMessage());
		}
		// The field is cleared even when dismiss throws, so the next call does not retry a dialog
		// whose window is gone.
		progressDialog = null;
	}

	public static void showToast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// The button of the screen with that id, showing the picture (darker when pressed, faded when disabled)
	public static Button newButtonWithImage(Activity activity, Button button, int viewId, int drawableId)
	{
		// The button passed in is replaced, so only the returned Button is the one on the screen.
		button = (Button) activity.findViewById(viewId);
		return setBackgroundBtn(button, drawableId);
	}

	public static Button setBackgroundBtn(Button button, int drawableId)
	{
		button.setBackgroundDrawable(new AutoButtonBackground(button.getContext().getResources().getDrawable(drawableId)));
		return button;
	}

	// Reads the picture at about reqWidth x reqHeight or more, skipping pixels by a power of two
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		// The sample size doubles while both halved sides stay at or above the request. For
		// 4000x3000 asked at 1000x1000, 2 is kept (2000x1500), because at 4 the height would be
		// 750. If the file cannot be read, the loop does not run.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	// Turns a photo read from path upright, as the camera noted in the file's EXIF orientation
	public static Bitmap xuly(Bitmap bitmap, String path)
	{
		try
		{
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only plain rotations are handled. Mirrored or transposed orientations give 0, and
			// the bitmap comes back unchanged.
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0)
				return bitmap;

			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// The true argument filters the pixels while rotating.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		catch (Exception e)
		{
			Log.d("Model.xuly", "Exception Message = " + e.getMessage());
			return bitmap;
		}
	}

	// Copies the picked content into a file of the app's cache and gives its path ("" when it fails)
	public static String createCopyAndReturnRealPath(Context context, Uri uri)
	{
		try
		{
			// Every call writes a new file named by the time. This method never deletes it.
			File file = new File(context.getCacheDir(), "anh_" + System.currentTimeMillis() + ".jpg");
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// read gives -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return file.getAbsolutePath();
		}
		catch (Exception e)
		{
			Log.d("Model.createCopyAndReturnRealPath", "Exception Message = " + e.getMessage());
			return "";
		}
	}

	public static void saveFileToDevice(byte[] data, File dir, String fileName) throws Exception
	{
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		out.write(data);
		out.close();
	}

	/**
	 * Calls the web method with keys[i] = values[i] and gives the rows of the DataSet it returns
	 * (the table inside the diffgram), or null when the call or the reply fails. tag and description
	 * label the log; timeout is in milliseconds, 0 for the transport's default.
	 */
	public static SoapObject getDataTableFromService(String methodName, String url, String[] keys, String[] values, String tag, String description, int timeout)
	{
		try
		{
			SoapObject response = (SoapObject) callService(methodName, url, keys, values, tag, timeout);
			// A .NET DataSet reply has the schema at 0 and the diffgram at 1, and the diffgram's
			// first child is the table whose properties are the rows. A reply of any other shape
			// throws here and gives null.
			SoapObject table = (SoapObject) ((SoapObject) response.getProperty(1)).getProperty(0);
			Log.d(tag, description + ": result count = " + table.getPropertyCount());
			return table;
		}
		catch (Exception e)
		{
			Log.d(tag, description + ": Exception Message = " + e.getMessage());
			return null;
		}
	}

	// The text the web method returns; on failure "Xảy ra lỗi khi <description>!", which callers look for
	public static String getResultFromService(String methodName, String url, String[] keys, String[] values, String tag, String description, int timeout)
	{
		// description is written into the message, so callers that look for this text depend on
		// the same description.
		return getResult(methodName, url, keys, values, tag, description, timeout, "Xảy ra lỗi khi " + description + "!");
	}

	// As getResultFromService, but "" on failure: the display/accumulation callers split the text and take "" as none
	public static String getResultFromServiceTB(String methodName, String url, String[] keys, String[] values, String tag, String description, int timeout)
	{
		return getResult(methodName, url, keys, values, tag, description, timeout, "");
	}

	// The number of parts a file of the server comes down in (0 when it fails)
	public static int File_GetTimes(MainInfo info, String filename, String loai)
	{
		String result = getResultFromService("File_GetTimes", info.url, new String[] { "filename", "loai" },
				new String[] { filename, loai }, "Model.File_GetTimes", "tải tập tin", 0);
		return parseInt(result);
	}

	// Part lan (from 0) of the file, in Base64
	public static String getFileContentFromServerString(MainInfo info, String filename, int lan, String loai)
	{
		return getResultFromService("File_GetContent", info.url, new String[] { "filename", "lan", "loai" },
				new String[] { filename, lan + "", loai }, "Model.getFileContentFromServerString", "tải tập tin", 0);
	}

	private static String getResult(String methodName, String url, String[] keys, String[] values, String tag, String description, int timeout, String failure)
	{
		try
		{
			// Calling toString on a primitive reply gives its text.
			String result = callService(methodName, url, keys, values, tag, timeout).toString();
			Log.d(tag, description + ": result = " + result);
			return result;
		}
		catch (Exception e)
		{
			Log.d(tag, description + ": Exception Message = " + e.getMessage());
			return failure;
		}
	}

	// The reply of a web method (SoapObject or SoapPrimitive); throws when the call fails
	public static Object callService(String methodName, String url, String[] keys, String[] values, String tag, int timeout) throws Exception
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 send the parameters the way an ASP.NET service expects them.
		envelope.dotNet = true;
		HttpTransportSE transport = timeout > 0 ? new HttpTransportSE(url, timeout) : new HttpTransportSE(url);
		transport.debug = true;

		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// keys and values are paired by index. Extra values are ignored, and fewer values throw,
		// which callers treat as a failed call.
		for (int i = 0; i < keys.length; i++)
			request.addProperty(keys[i], values[i]);
		// The log shows every parameter value sent.
		Log.d(tag, methodName + ": " + request.toString());

		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		// The SOAPAction is the namespace plus the method name, and it has to match the service's
		// own.
		transport.call(NAMESPACE + methodName, envelope);
		return envelope.getResponse();
	}
}
