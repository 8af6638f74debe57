/*
 * Base activity that restores MainInfo from the launching Intent's "info" extra or from saved
 * state, and records the screen size on each onStart. It offers an alert helper, one reusable
 * progress dialog, and a static message that is shown once by the next activity to start. Static
 * helpers save and load JPEG bitmaps and format the current date. Subclasses must call
 * super.onCreate before using info or runOnline.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import geso.info.MainInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RootActivity extends Activity {
	public static final String NAMESPACE = "http://tempuri.org/";
	public int screenWidth = 0;
	public int screenHeight = 0;
	/**
	 * Holds a reference to this activity itself, so dialogs built from it attach to this window.
	 */
	public final Context context = this;
	ProgressDialog dialog = null;
	
	MainInfo info;
	
	public boolean runOnline = false;
	
	/**
	 * Static, so it is shared by every RootActivity subclass: whichever one runs onStart next
	 * shows it and clears it.
	 */
	public static String message = "";
	public static boolean saveOK = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Lấy biến info từ Intent
		try{
			// A missing extras bundle, missing key or wrong type throws here; the exception is
			// only logged, leaving info null and runOnline false.
			info = (MainInfo)this.getIntent().getExtras().getSerializable("info");
			runOnline = info.runOnline;
		}
		catch(Exception ex){
			Log.d("RootActivity.onCreate", "Exception Message = " + ex.getMessage());
		}
		
		// Values from a recreated instance overwrite those from the Intent; getString returns null
		// for a missing key, which onStart checks for.
		if(savedInstanceState != null){
			screenWidth = savedInstanceState.getInt("screenWidth");
			screenHeight = savedInstanceState.getInt("screenHeight");
			runOnline = savedInstanceState.getBoolean("runOnline");
			saveOK = savedInstanceState.getBoolean("saveOK");
			message = savedInstanceState.getString("message");
			
			info = (MainInfo)savedInstanceState.getSerializable("info");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		
		saveState.putInt("screenWidth", screenWidth);
		saveState.putInt("screenHeight", screenHeight);
		saveState.putBoolean("runOnline", runOnline);
		saveState.putString("message", message);
		saveState.putBoolean("saveOK", saveOK);
		
		saveState.putSerializable("info", info);
	}
	
	public void ThongBao(String title, String msg) {
		try {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			builder1.setIcon(0);
			builder1.setTitle(title);
			builder1.setPositiveButton("OK", null);
			builder1.setMessage(msg);
			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
		catch (Exception ex) {
			Log.d("Root", ex.getMessage());
		}
	}
	
	public void ThongBao(String msg) {
		ThongBao("Thông Báo", msg);
	}
	
	/**
	 * One ProgressDialog is reused: it is created on first call, otherwise dismissed and then
	 * shown again with the new title and message. Being cancelable, the back key can dismiss it.
	 */
	public void showDialog(String title, String msg) {
		if(dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);		
			dialog.setCancelable(true);
		}
		else dialog.dismiss();		
		
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.show();
	}
	
	/**
	 * Does nothing if showDialog was never called.
	 */
	public void closeDialog() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Finishes the activity when info could not be restored.
	 */
	public void finishIfInfoIsNull(){
		if(info == null){
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Size is read in pixels and refreshed on every start, so it follows rotation.
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// Clearing after display makes each message appear only once.
		if(message != null && message.length() > 0){
			ThongBao("Thông Báo", message);
			message = "";
		}
	}
	
	/**
	 * Deletes any existing file, compresses the bitmap to JPEG in memory at the given quality
	 * (0–100), then writes the bytes. Any exception yields false, and the file may then be missing
	 * or partly written.
	 */
	public static boolean savePicture(Bitmap _bmp, File path, String fileName, 
			int quality) {
		boolean save = false;
		try {
			File dataFile = new File(path, fileName);
			if (dataFile.exists()) {
				dataFile.delete();
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			_bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);

			dataFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(dataFile);
			fos.write(bos.toByteArray());
			fos.close();
			bos.close();
			save = true;
		} catch (Exception e) {
			save = false;
		}
		return save;
	}
	
	/**
	 * Returns null when the file does not exist, when decoding fails, or when an exception is
	 * logged.
	 */
	public static Bitmap getPicture(File filePath, String fileName) {
		try {
			File dataFile = new File(filePath, fileName);
			if (dataFile.exists()) {
				String strFilePath = dataFile.getAbsolutePath();
				return BitmapFactory.decodeFile(strFilePath);
			}
		} catch (Exception e) {
			Log.d("RootActivity.getPicture","Exception Message = " + e.getMessage());
		}

		return null;
	}
	
	/**
	 * Formats the current time with the default locale and time zone; the pattern must be valid
	 * SimpleDateFormat syntax, or the constructor throws.
	 */
	public static String getDateTime(String format){
		SimpleDateFormat dateformat = new SimpleDateFormat (format);
		Date currentTime = new Date();
		return dateformat.format(currentTime);
	}
	
	public static String getDateTime() {
		return getDateTime("yyyy-MM-dd");
	} 
	
	public static String getVNDateTime() {
		return getDateTime("dd-MM-yyyy");
	}
}
