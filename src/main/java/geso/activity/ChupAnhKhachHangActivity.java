/*
 * Lets a user take photos of one customer and send them to a server or keep them locally. It has
 * an optional first photo, shown only while the customer has no photo yet, and a second photo from
 * the camera or the gallery that is tied to a display program picked in a spinner. onCreate reads
 * the extras or the saved state, loads the program list in the background when nothing was
 * restored, and wires the click handlers. Camera and gallery results come back through
 * onActivityResult into bitmap1 or bitmap2, and RefeshImage shows scaled previews. Saving runs on
 * a worker thread, either through a SOAP call or through files plus local SQL. The outcome goes
 * into the result and message fields, and handler passes it back to the UI thread.
 */
package geso.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import geso.adapter.SpinerMyAdapter;
import geso.best.opv.R;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.model.Cttrungbay;
import geso.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChupAnhKhachHangActivity extends RootActivity
{
	private static final String TAG = "ChupAnhKhachHangActivity";
	LinearLayout rowChupHinh1, rowHinhChup1, rowChupHinh2, rowHinhChup2;
	Spinner spCt;
		
	/**
	 * khId is sent with every request and used in file names. When daChupAnh is true, the
	 * first-photo rows are hidden and bitmap1 is never uploaded. bitmap1 is filled by request code
	 * 1; bitmap2 is filled by code 2 (camera) or code 3 (gallery).
	 */
	String khId = "";
	boolean daChupAnh = false;
	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	public LongOperation excuteCTTB = null;
	Button btnBack = null;
	Button btnLuu = null;
	ImageView imgView1 = null;
	ImageView imgView2 = null;
	/**
	 * This is set to true only when onCreate restores saved state. It then skips the network fetch
	 * and rebuilds the spinner from the restored lists.
	 */
	public boolean isLoadCTTB = false;
	/**
	 * pos indexes both parallel lists, which loadCt fills in the same order. cttbId is always
	 * cttbIdList.get(pos) for the current selection.
	 */
	int pos = 0;
	String cttbId="";
	public ArrayList<String> cttbIdList = new ArrayList<String>();
	public ArrayList<String> cttbSchemeList = new ArrayList<String>();
	
    /**
     * Shows a progress dialog, runs loadCt off the UI thread, then closes the dialog and builds
     * the spinner back on the UI thread. loadCt swallows errors, so a failed fetch ends with empty
     * lists and the second-photo rows hidden.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			Model.showDialog(ChupAnhKhachHangActivity.this, "Xử lý...", "Tải thông tin trưng bày", false);
		}
		@Override
		protected Void doInBackground(String... params) {
				loadCt();		
			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			Model.closeDialog();
			CreateCTTB_Spinner();
		}
   }
    
	/**
	 * result is written by the save thread and read by LuuHinhAnh_CallBack. anhupload is 1 after a
	 * gallery pick and 0 after a camera shot, and Luu sends it to the server.
	 */
	boolean result = false;
	int anhupload = 0;
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. Only what == 0 runs the callback, but the progress dialog is closed for any message.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
				LuuHinhAnh_CallBack();
			closeDialog();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.chupanh);
        finishIfInfoIsNull();
        
        isLoadCTTB = false;
        
        imgView1 = (ImageView) this.findViewById(R.id.imgHinhChup1);
        imgView2 = (ImageView) this.findViewById(R.id.imgHinhChup2);
        btnBack = (Button) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				finish();
			}
		});
        
        btnLuu = (Button) this.findViewById(R.id.btnLuu);
        btnLuu.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				LuuHinhAnh();
			}
		});
        
        // The extras are read in order inside one try block, so a missing extra stops the
        // remaining reads. For example, a missing khId leaves khId as "" and daChupAnh as false,
        // while info and runOnline are already set.
        try
        {
        	Bundle bundle = this.getIntent().getExtras();
        	info = (MainInfo) bundle.getSerializable("info");
        	runOnline = bundle.getBoolean("runOnline");
        	khId = bundle.getCharSequence("khId").toString();
        	daChupAnh = bundle.getCharSequence("daChupAnh").equals("1");
        }
        catch (Exception e)
        {
        	
        }
        
        // Saved state overrides the extras. daChupAnh comes back from the "1"/"0" string written
        // in onSaveInstanceState.
        if (savedInstanceState != null)
        {
        	info = (MainInfo) savedInstanceState.getSerializable("info");
        	if (info == null)
        		info = new MainInfo();
        	
        	khId = savedInstanceState.getString("khId");
        	daChupAnh = savedInstanceState.getString("daChupAnh").equals("1");
        	cttbIdList = savedInstanceState.getStringArrayList("cttbIdList");
			cttbSchemeList = savedInstanceState.getStringArrayList("cttbSchemeList");
			cttbId = savedInstanceState.getString("cttbId");
			pos = savedInstanceState.getInt("pos");	
			isLoadCTTB = true;
        }
        
        // On a fresh start the program list comes from the server. After a restore it is rebuilt
        // at once from the saved lists.
        if(!isLoadCTTB)
		{
			excuteCTTB = new LongOperation();
        	excuteCTTB.execute();
		}
		else
		{
			// These rows must be looked up before CreateCTTB_Spinner runs, because it sets their
			// visibility and this call happens before the lookups further down.
			rowChupHinh2 = (LinearLayout) this.findViewById(R.id.rowChupHinh2);
			rowHinhChup2 = (LinearLayout) this.findViewById(R.id.rowHinhChup2);
			CreateCTTB_Spinner();
		}
        
        Log.d("ChupAnhKhachhangActivity.onCreate", "url = " + info.url + ", dangnhap = " + info.TenDangNhap + ", khId = " + khId + ", daChupAnh = " + daChupAnh + ", bitmap1 = " + bitmap1 + ", bitmap2 = " + bitmap2);
        
        // Clicking either first-photo row always launches the camera with request code 1, which
        // fills bitmap1.
        View.OnClickListener chuphinh1 = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				chupHinh(1);
			}
		};		
		
		// Hanh dong chup anh hoac chon anh tu gallery
		View.OnClickListener chuphinh2 = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				showChupHinh();
			}
		};
        
        rowChupHinh1 = (LinearLayout) this.findViewById(R.id.rowChupHinh1);
        rowHinhChup1 = (LinearLayout) this.findViewById(R.id.rowHinhChup1);
        // The first photo can be taken only once per customer. When daChupAnh is set, both rows
        // are removed from the layout.
        if (!daChupAnh)
        {
        	rowChupHinh1.setOnClickListener(chuphinh1);
        	rowHinhChup1.setOnClickListener(chuphinh1);
        	
        	rowChupHinh1.setVisibility(View.VISIBLE);
        	rowHinhChup1.setVisibility(View.VISIBLE);
        }
        else
        {
        	rowChupHinh1.setVisibility(View.GONE);
        	rowHinhChup1.setVisibility(View.GONE);
        }
        
        // These rows only get click handlers here. Their visibility comes from CreateCTTB_Spinner,
        // which in the async path runs later in onPostExecute.
        rowChupHinh2 = (LinearLayout) this.findViewById(R.id.rowChupHinh2);
        rowChupHinh2.setOnClickListener(chuphinh2);
        
        rowHinhChup2 = (LinearLayout) this.findViewById(R.id.rowHinhChup2);
        rowHinhChup2.setOnClickListener(chuphinh2);
        
        RefeshImage();
    }
	/**
	 * Saves the ids, the flag and the program lists under the same keys that onCreate reads back.
	 * The bitmaps are compressed here only for the length log lines.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		Log.d(TAG + ".onSaveInstanceState", "running!");
		
		outState.putString("khId", khId);
		outState.putString("daChupAnh", (daChupAnh ? "1" : "0"));
		
		byte[] bitmapBytes1 = new byte[0];
		byte[] bitmapBytes2 = new byte[0];
		
		try
		{
			if (bitmap1 != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				bitmapBytes1 = stream.toByteArray();
				stream.close();
			}
			
			if (bitmap2 != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				bitmapBytes2 = stream.toByteArray();
				stream.close();
			}
		}
		catch (Exception e)
		{
			Log.d(TAG + ".onSaveInstanceState", "Exception Message = " + e.getMessage());
		}
		
		Log.d(TAG + ".onSaveInstanceState", "bitmapBytes1.length = " + bitmapBytes1.length);
		Log.d(TAG + ".onSaveInstanceState", "bitmapBytes2.length = " + bitmapBytes2.length);
		Log.d(TAG + ".onSaveInstanceState", "cttbIdList = " + cttbIdList.size());
		Log.d(TAG + ".onSaveInstanceState", "cttbSchemeList.length = " + cttbSchemeList.size());
		
		outState.putStringArrayList("cttbIdList", cttbIdList);
		outState.putStringArrayList("cttbSchemeList", cttbSchemeList);
		outState.putInt("pos", pos);
		outState.putString("cttbId", cttbId);
		outState.putStringArrayList("cttbSchemeList", cttbSchemeList);
		
				
	}

	/**
	 * Requires at least one photo before saving. The network or disk work then runs on a new
	 * thread so the UI stays responsive, and runOnline chooses between Luu and Luu_Offline.
	 */
	public void LuuHinhAnh()
	{
		if (bitmap1 == null && bitmap2 == null)
		{
			ThongBao("Bạn phải chụp ít nhất một hình ảnh trước khi lưu!");
			return;
		}
		
		showDialog("Thông Báo", "Đang xử lý, vui lòng đợi...");
		
		Thread thread = new Thread()
		{
			public void run() 
			{
				Looper.prepare();
				
				String[] result;
				
				// When daChupAnh is true, the first photo flag is false even if bitmap1 exists, so
				// it is not sent again. The second flag follows bitmap2 alone.
				if (runOnline)
					result = Luu(
							info, 
							(daChupAnh ? false : bitmap1 != null), 
							bitmap2 != null, 
							bitmap1, 
							bitmap2, 
							khId,
							"",
							cttbId,
							anhupload);
				else
					result = Luu_Offline(info);
				
				
				// The outcome counts as a success only when the first element is exactly "1". For
				// example, {"0", "error text"} gives false, and the callback then shows the text.
				ChupAnhKhachHangActivity.this.result = result != null && result[0] != null && result[0].equals("1");
				message =  result[1].trim();
				
				// Message 0 makes the handler run LuuHinhAnh_CallBack on the UI thread with the
				// result and message set just above.
				handler.sendEmptyMessage(0);
				
				// The looper is told to quit first, so Looper.loop() returns and this worker thread
				// ends after posting the message; Looper.prepare() above lets code that needs a
				// Looper run on this thread.
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		
		thread.start();
	}

	/**
	 * Compresses each selected bitmap to JPEG at quality 80, Base64-encodes it and calls the
	 * KhachHang_ChupAnh SOAP method with the customer, program and staff ids. It returns {RESULT,
	 * MSG} from the first row of the reply. The default is {"0", ""}. An image error returns early
	 * with its own message, and a call error leaves result[0] as "0".
	 */
	public static String[] Luu(MainInfo info, boolean chupAnh1, boolean chupAnh2, Bitmap bitmap1, Bitmap bitmap2, String khId, String ngay, String cttbId, int anhupload)
	{
		String[] result = {"0", ""};
		
		// An image that is not selected stays a zero-length array, so it is still sent, as an
		// empty Base64 string, next to its flag "0".
		byte[] bitmapBytes1 = new byte[0];
		byte[] bitmapBytes2 = new byte[0];
		try
		{
			if (chupAnh1)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				Log.d(TAG+".Luu", "cao = " + bitmap1.getHeight());
				Log.d(TAG+".Luu", "rong = " + bitmap1.getWidth());
				bitmapBytes1 = stream.toByteArray();
				stream.close();
			}
			
			if (chupAnh2)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				bitmapBytes2 = stream.toByteArray();
				stream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result[1] = "Xảy ra lỗi khi xử lý hình ảnh (" + e.getMessage() + ")";
			return result;
		}
		
		String METHOD_NAME = "KhachHang_ChupAnh";
		String NAMESPACE = "http://tempuri.org/";
		String URL = info.url;
		
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "ChupAnh", ChupAnhKhachHangActivity.class);
		// dotNet makes the envelope use .NET-style SOAP serialization for the request.
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		androidHttpTransport.debug = true;
		try 
		{
			String base64EncodedImage1 = Base64.encode(bitmapBytes1);
			String base64EncodedImage2 = Base64.encode(bitmapBytes2);
			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
												
			Request.addProperty("khId", khId);
			Request.addProperty("ngay", ngay);
			Request.addProperty("chupAnh1", (chupAnh1 ? "1" : "0"));
			Request.addProperty("chupAnh2", (chupAnh2 ? "1" : "0"));
			Request.addProperty("hinhAnhBytes1", base64EncodedImage1);
			Request.addProperty("hinhAnhBytes2", base64EncodedImage2);
			Request.addProperty("ddkdId", info.ddkdId);
			Request.addProperty("cttbId", cttbId);
			Request.addProperty("nppId", info.nppId);
			Request.addProperty("anhupload", "" +anhupload);
			
			Log.d(TAG + ".Luu", "nppId = " + info.nppId);
			Log.d(TAG + ".Luu", "ddkdId = " + info.ddkdId);
			Log.d(TAG + ".Luu", "khId = " + khId);
			Log.d(TAG + ".Luu", "ngay = " + ngay);
			Log.d(TAG + ".Luu", "chupAnh1 = " + (chupAnh1 ? "1" : "0"));
			Log.d(TAG + ".Luu", "chupAnh2 = " + (chupAnh2 ? "1" : "0"));
			Log.d(TAG + ".Luu", "hinhAnhBytes1.length = " + base64EncodedImage1.length());
			Log.d(TAG + ".Luu", "hinhAnhBytes2.length = " + base64EncodedImage2.length());
			Log.d(TAG + ".Luu", "cttbId = " + cttbId);
			Log.d(TAG + ".Luu", "anhupload = " + anhupload);
			envelope.setOutputSoapObject(Request);
			envelope.bodyOut = Request;
			// send request
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			// The row list sits at property 1 of the response, then property 0. Each child is one
			// row, and only the first row's RESULT and MSG are read.
			SoapObject response = (SoapObject)((SoapObject)((SoapObject)
					envelope.getResponse()).getProperty(1)).getProperty(0);
			
			int count = response.getPropertyCount();
			Log.d(TAG + ".Luu", "result count = " + count);
			
			// An empty row list keeps result[0] as "0" and reports that no reply was received.
			if (count > 0)
			{
				SoapObject c = (SoapObject)response.getProperty(0);
				// get value from property
				result[0] = c.getProperty("RESULT").toString();
				result[1] = c.getProperty("MSG").toString();
			}
			else
			{
				result[1] = "Không nhận được phản hồi từ service, Vui lòng thử lại sau!";
			}
			
		} 
		catch (Exception e) 
		{
			Log.d(TAG, "Luu: loi " + e.toString());
			result[1] = "Xảy ra lỗi khi lưu (" + e.getMessage() + ")";
		}
		return result;
	}
	
	/**
	 * Writes the photos as JPEG files under the external storage root, then records them in the
	 * local database. The first photo is stored in the customer row, and the second in
	 * U_KHACHHANG_ANH for the current date. It starts with a failure result and returns early if a
	 * file cannot be written.
	 */
	public String[] Luu_Offline(MainInfo info)
	{
		String[] result = {"0", "Lưu thông tin thất bại!"};
		
		String ngay = getDateTime();
		File sdCardDirectory = Environment.getExternalStorageDirectory();
		File dir = new File("" + sdCardDirectory);
		dir.mkdirs();
		
		// This name depends only on the customer, so for khId "123" it is always oo_khdd_123.jpg.
		// The second photo's name adds getDateTime(), so each save gets its own file.
		String anhchup1 = "oo_khdd_" + khId + ".jpg";
		
		if (!daChupAnh && bitmap1 != null)
			if (!savePicture(bitmap1, dir, anhchup1, 80))
			{
				result[1] = "Xảy ra lỗi khi lưu hình ảnh đại diện vào bộ nhớ thiết bị!";
				return result;
			}
		
		String anhchup2 = "oo_khtb_" + khId + "_" + getDateTime() + ".jpg";;
		
		if (bitmap2 != null)
			if (!savePicture(bitmap2, dir, anhchup2, 80))
			{
				result[1] = "Xảy ra lỗi khi lưu hình ảnh trưng bày vào bộ nhớ thiết bị!";
				return result;
			}
		
		ODBH.info = info;
		ODBH odbh = new ODBH(ChupAnhKhachHangActivity.this);
		
		String query;
		
		try
		{
			if (!daChupAnh && bitmap1 != null)/* nếu 0,  là chụp ảnh đại diện, nếu 1 là đã chụp ảnh đại diện. chỉ lưu ảnh lúc chụp lần đầu*/
			{
				query = 
						" UPDATE KHACHHANG " +
								" SET ANHCHUP = '" + sqlText(anhchup1) + "', DACHUPANH = 1, EDIT_ANH = 1 " +
								" WHERE DANGNHAP = '" + sqlText(info.TenDangNhap) + "' AND PK_SEQ = '" + sqlText(khId) + "' ";
				
				Log.d("KhachHang.Luu_Offline", "query = " + query);
				
				// If the update fails, the method returns with the query text in the message. The
				// finally block still closes odbh.
				if(!odbh.InsertData(query))
				{
					result[1] = "Xảy ra lỗi khi lưu thông tin (" + query + ")";
					Log.d("KhachHang.TaoMoi_Offline", result[1]);
					return result;
				}
				else
				{
					result[0] = "1";
					result[1] = "Lưu thành công!";
				}				
			}
			
			// The date row is deleted first so the insert below leaves a single row per user,
			// customer and date. The delete's return value is ignored.
			if (bitmap2 != null)
			{
				query = " DELETE FROM U_KHACHHANG_ANH " +
								" WHERE DANGNHAP = '" + sqlText(info.TenDangNhap) + "' AND KH_FK = '" + sqlText(khId) + "' AND NGAY = '" + sqlText(ngay) + "' ";
				
				odbh.UpdateData(query);
				
				query = " INSERT INTO U_KHACHHANG_ANH (DANGNHAP, KH_FK, NGAY, ANHCHUP) " +
								" SELECT '" + sqlText(info.TenDangNhap) + "', '" + sqlText(khId) + "', '" + sqlText(ngay) + "', '" + sqlText(anhchup2) + "' ";
				
				Log.d("KhachHang.Luu_Offline", "query = " + query);
				
				// A failed insert does not reset the result. If the first-photo update already
				// succeeded, the result stays {"1", success} with this outcome.
				if(odbh.UpdateData(query))
				{
					result[0] = "1";
					result[1] = "Lưu thành công!";
				}
			}
		}
		catch(Exception ex)
		{
			result[1] = "Xảy ra lỗi khi lưu (" + ex.getMessage() + ")";
		}
		finally
		{
			odbh.close();
		}
		
		return result;
	}
	
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal. For example,
	 * O'Neil becomes O''Neil. A null argument becomes the text "null" through String.valueOf.
	 */
	private static String sqlText(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * On success it resets the flag. If the first photo was still pending and MainActivity has a
	 * current customer, it passes the message to MainActivity, marks the customer as photographed
	 * when bitmap1 exists, and finishes. It then shows the success notice and clears
	 * needToReloadKhachHang. On failure it shows and clears the message.
	 */
	private void LuuHinhAnh_CallBack()
	{
		if (result)
		{
			result = false;
			
			if (!daChupAnh && MainActivity.info.currentKh != null)
			{
				MainActivity.message = message;
				
				message = "";
				
				if (bitmap1 != null)
					MainActivity.info.currentKh.daChupAnh = true;
				
				finish();
			}
			ThongBao("Chụp ảnh thành công!");
			MainActivity.needToReloadKhachHang = false;
		}
		else
		{
			ThongBao(message);
			message = "";
			result = false;
		}
	}
	
	/**
	 * Code 3 opens an image picker, using GET_CONTENT with a chooser below API 19 and
	 * OPEN_DOCUMENT from API 19. Any other code launches the camera, which writes to myImage.jpg
	 * in app-specific storage. From Android M a FileProvider content Uri with this authority is
	 * used; below that, a plain file Uri. Both camera codes share one file, so onActivityResult
	 * picks the target bitmap by request code.
	 */
	private void chupHinh(int requestCode)
	{
		if (requestCode == 3)
		{
            if (Build.VERSION.SDK_INT < 19) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Chọn hình ảnh"), requestCode);
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
            }
        }
        else
        {
        Intent photoPickerIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File file = new File (getExternalFilesDir(null).getAbsolutePath() + "/myImage.jpg");
				
		Uri img;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			img = FileProvider.getUriForFile(context, "geso.best.opv.provider", file);
		else
			img = Uri.fromFile(file);
		
		photoPickerIntent1.putExtra(MediaStore.EXTRA_OUTPUT, img);
		startActivityForResult(photoPickerIntent1, requestCode);
		}
	}
	
	
	
	/**
	 * Scales by the smaller of the two ratios so the aspect ratio is kept and the longer side
	 * becomes maxImageSize. For example, 1920x1080 with 500 gives a ratio of 0.2604 and a result
	 * of 500x281. A smaller image such as 250x100 is enlarged to 500x200.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,boolean filter) {
	    float ratio = Math.min(
	            (float) maxImageSize / realImage.getWidth(),
	            (float) maxImageSize / realImage.getHeight())
	            ;
	        int newWidth = Math.round(ratio * realImage.getWidth());
	        int newHeight = Math.round(ratio * realImage.getHeight());

	        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, newWidth, 
	              newHeight, filter);
	        return newBitmap;
	}
	
	
	/**
	 * resultCode is not checked. For code 3 the picked image is loaded at full size into bitmap2.
	 * For other codes the existence of myImage.jpg decides whether a shot was taken. The file is
	 * decoded with a 1920x1080 bound, then deleted so a later cancelled capture finds no file. A
	 * null data on code 3 throws and is only logged in the catch.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d(TAG + ".onActivityResult", "requestCode = " + requestCode);
		
		try
		{
			if (requestCode == 3 && data.getData() != null)
			{
	            final Uri imageUri = data.getData();
	            Bitmap takenImage = MediaStore.Images.Media.getBitmap(ChupAnhKhachHangActivity.this.getContentResolver(), imageUri);
	            anhupload = 1;
	            bitmap2 = takenImage;
	            RefeshImage();
			}
			// Voi truong hop chup anh
			else
			{
				String path = getExternalFilesDir(null).getAbsolutePath() + "/myImage.jpg";
				File imageFile = new File(path);
				if(imageFile.exists())
				{					
					Bitmap  photo = Model.decodeSampledBitmapFromFile(path, 1920, 1080);
					photo=Model.xuly(photo,path);
					boolean x = imageFile.exists();
					if(x)
						imageFile.delete();
					
					// Any camera shot resets the upload flag to 0, including a first-photo shot,
					// so a later save reports camera as the source.
					anhupload=0;
					switch (requestCode)
					{
					case 1: 
						bitmap1 = photo;
						RefeshImage(); 
						break;
					case 2: 
						bitmap2 = photo;
						RefeshImage(); 
						break;
					default: break;
					}
				}
			}
		}
		catch (Exception e) 
		{
            e.printStackTrace();
            Log.d(TAG + ".onActivityResult", "Error Message = " + e.getMessage());
        }
	}
	
	/**
	 * Previews are limited to 500 pixels on the longer side. A null bitmap leaves its view
	 * unchanged.
	 */
	private void RefeshImage()
	{
		if (bitmap1 != null)
			imgView1.setImageBitmap(scaleDown(bitmap1, 500, true));
		
		if (bitmap2 != null)
			imgView2.setImageBitmap(scaleDown(bitmap2, 500, true));
	}
	
	/**
	 * Runs on the AsyncTask's background thread. It calls ChupAnh_CttbList and fills cttbIdList
	 * with PK_SEQ values and cttbSchemeList with SCHEME values at the same indexes. Every
	 * exception is swallowed, so the lists may end up empty or filled only up to the failing row.
	 */
	public void loadCt()
	{
		Log.d("DangKyTBKMActivity", "loadCt");
		String NAMESPACE = "http://tempuri.org/"; 
		String URL = info.url;
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "CT", Cttrungbay.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		androidHttpTransport.debug = true;
		// New lists are created before the call, so a failed fetch leaves empty lists rather than
		// earlier entries.
		cttbIdList = new ArrayList<String>(); 
		cttbSchemeList = new ArrayList<String>(); 
		
		try 
		{
			SoapObject Request = new SoapObject(NAMESPACE, "ChupAnh_CttbList");
			Request.addProperty("ddkdId", info.ddkdId);
			Request.addProperty("nppId", info.nppId);
			Request.addProperty("khId", khId);
			
			Log.d("ChupAnhActivity", "ddkdId==" + info.ddkdId);
			Log.d("ChupAnhActivity", "nppId==" + info.nppId);
			Log.d("ChupAnhActivity", "khId==" + khId);			
			
			envelope.setOutputSoapObject(Request);
			envelope.bodyOut = Request;
			// send request
			androidHttpTransport.call(NAMESPACE + "ChupAnh_CttbList",
					envelope);
			
			SoapObject response = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);
		
			int count = response.getPropertyCount();						
			for (int i = 0; i < count; i++)
			{
				SoapObject c = (SoapObject) response.getProperty(i);
				cttbIdList.add(c.getProperty("PK_SEQ").toString());
				cttbSchemeList.add(c.getProperty("SCHEME").toString());
			}
		} catch (Exception e) {
		}	
		
	}

	/**
	 * Must run on the UI thread after rowChupHinh2 and rowHinhChup2 have been found. With programs
	 * present, it shows the rows, fills the spinner with schemes, selects pos and sets cttbId.
	 * With none, it hides the second-photo rows and the spinner, so no second photo can be taken.
	 */
	public void CreateCTTB_Spinner()
	{
		spCt = (Spinner)findViewById(R.id.spCt);
		if(cttbIdList.size() > 0)
		{
			rowChupHinh2.setVisibility(View.VISIBLE);
        	rowHinhChup2.setVisibility(View.VISIBLE);
        	spCt.setVisibility(View.VISIBLE);
        	
			SpinerMyAdapter adapter = new SpinerMyAdapter(this,android.R.layout.simple_spinner_item, cttbSchemeList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spCt.setAdapter(adapter);
			spCt.setSelection(pos);
			
			// cttbId is set here so it matches pos even before the selection listener is called.
			cttbId = cttbIdList.get(pos);
						
			spCt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
				{
					cttbId = cttbIdList.get(position);
					pos = position;
				}
		
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			});
		}
		else
		{
			rowChupHinh2.setVisibility(View.GONE);
        	rowHinhChup2.setVisibility(View.GONE);
        	spCt.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Both choices fill bitmap2: item 0 launches the camera with code 2, and item 1 opens the
	 * picker with code 3. The negative button only closes the dialog.
	 */
	public void showChupHinh()
	{
		final CharSequence[] items = { "Chụp ảnh", "Chọn ảnh từ thư viện"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Tùy chọn");
  
		builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() 
		{    
			public void onClick(DialogInterface dialog, int which) 
			{
				return;
			}    
		});    
		
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() 

		{	    
			public void onClick(DialogInterface dialog, int item) 
			{    
				if(item == 0)
					chupHinh(2);
				if(item == 1)
					chupHinh(3);
				dialog.dismiss();
			}    
		});

		builder.show();
	}
	
	
	/**
	 * Shows the program schemes in a list dialog. Picking one moves the spinner, sets cttbId and
	 * pos, and opens showChupHinh. spCt must already have been set by CreateCTTB_Spinner.
	 */
	public void hienthidialog(int x)
	{
		final ArrayAdapter<String> adapter;
		Dialog dialog;
		ListView lv;
		Button btnClose ;
		

				// danh sach chuong trinh trung bay
				dialog = new Dialog(ChupAnhKhachHangActivity.this);
				dialog.setContentView(R.layout.listviewdialog);
				dialog.setTitle("Chọn chương trình trưng bày");
				lv = (ListView) dialog.findViewById(R.id.listView1);
				adapter = new ArrayAdapter<String>(ChupAnhKhachHangActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1 ,cttbSchemeList);

				lv.setAdapter(adapter);
				lv.setCacheColorHint(0);
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) 
					{
						spCt.setSelection(position);
						cttbId = cttbIdList.get(position);
						pos = position;
						showChupHinh();
						dialog.dismiss();
					}
				});
				btnClose = (Button) dialog.findViewById(R.id.btnBack);
				btnClose.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
				dialog.show();					
			
	
	}
		
}
