/*
 * Collects a recipient name, a phone number, a drawn signature image and a chosen reward program
 * for one customer, then submits them to a SOAP web service. onCreate reads MainInfo from the
 * intent, wires the buttons and starts an asynchronous load of the customer's reward programs,
 * which fills cttrathuonlist and the spinner. Picking a spinner entry sets ctky_fk and pos. The
 * signature comes back from CaptureSignature through onActivityResult into bitmap1. Saving
 * validates the input, then a background thread calls Luu (or Luu_Offline) and hands the outcome
 * through the shared fields result and message to ResultHandler on the main thread.
 */
package geso.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.json.JSONArray;
import geso.json.JSONException;
import geso.model.KhTraThuong;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CaptureSignatureActivity extends Activity implements View.OnClickListener
{
	/**
	 * Static, so it is shared by every instance. The save thread writes the service message here
	 * and LuuHinhAnh_CallBack reads it on the main thread.
	 */
	public static String message = "";
	MainInfo info;
	Activity activity;
	String m_msg;
	String m_result;
	private LinearLayout signture;
	EditText txtnguoinhan;
	EditText  txtsdt;
	private String url_hinh;
	private static final String TAG="CaptureSignatureActivity";
	private Button getSignature,btnLuu,btnBack;
	private ImageView imagesign;
	Bitmap bitmap1=null;
	static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Created during field initialisation, which happens on the main thread, so its messages are
	 * handled there.
	 */
	private Handler handler = new ResultHandler();
	public static final int SIGNATURE_ACTIVITY = 1;
	private Spinner spinnerCtct; 
	/**
	 * Selected program id as text. It is "NULL" when the intent carries no ctky_fk and "" when the
	 * placeholder is selected; SaveChuKy refuses to save in both cases.
	 */
	static String ctky_fk;
	/**
	 * Index into cttrathuonlist of the selected program, one less than the spinner position.
	 */
	int pos=0;
	/**
	 * Outcome of the last save, written by SaveSignatureThread and read by LuuHinhAnh_CallBack.
	 */
	boolean result = false;
	public boolean runOnline=false;
	private TextView details;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signatureactivity);
		activity=this;
		signture= (LinearLayout) findViewById(R.id.signture);
		getSignature=(Button) findViewById(R.id.signature);
		imagesign=(ImageView) findViewById(R.id.imagesign);
		txtnguoinhan=(EditText) findViewById(R.id.txtnguoinhan);
		txtsdt=(EditText) findViewById(R.id.txtsdt);
		spinnerCtct=(Spinner)findViewById(R.id.spinnerCtct);
		btnLuu=(Button) findViewById(R.id.btnLuu);
		btnBack= (Button) findViewById(R.id.btnBack);
		details=(TextView)findViewById(R.id.details);
		// If the intent has no extras, reading from the bundle throws. The exception is only
		// logged and info stays null, which the check below handles.
		try{
			Bundle bunlde = this.getIntent().getExtras();
			info = (MainInfo)bunlde.getSerializable("info");
			 ctky_fk= bunlde.getString("ctky_fk", "NULL");
			 runOnline = info.runOnline;
				
	        }
			catch (Exception e) {
				Log.d("Activity_DKTrungBay.onCreate", "Exception Message = " + e.getMessage());
			}
	
		// finish() does not stop onCreate, so it returns itself before the event and load calls.
		if(info==null)
		{
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}
		CallEvent();
		LoadCttb();
	}
	
	
	/**
	 * Catches only exceptions thrown while the request is being started; the server's answer
	 * arrives later in TrathuongResponseListener.
	 */
	public void LoadCttb()
	{
		try {

			LoadCTList();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "LoadCttb: loi");
		}
		
	}
	private void LoadCTList()
	{
		// Empties the list first, so a reload does not append duplicates.
		RefeshCTCThuong();
	
		Map<String, Object> rawParams =new LinkedHashMap<String, Object>();
		rawParams.put("khachang_fk",info.khId );
		Log.d(TAG, "LoadCTList: khachang_fk  "+info.khId);
	
		// Runs the "LoadCTTrathuongKH" call with the customer id as its only parameter and
		// delivers the reply to the listener below.
		MyAsyncTask task = new MyAsyncTask(info, rawParams, "LoadCTTrathuongKH", true, activity);
		task.setOnResultsListener(new TrathuongResponseListener());
		task.execute();
	}
	/**
	 * Handles the program-list reply. Nothing happens when the call reports failure.
	 */
	class TrathuongResponseListener implements GetResponse
	{
	@Override
		public void getData(String data, boolean result)
		{
		Log.d("Response", "----------"+data);
			if (result) {
				try
				{
						JSONArray arrCTList = new JSONArray(data);
						
						// A response carrying MSG/RESULT means there is no program to load
						try
						{
							// A normal item has no MSG key, so getString throws and control moves
							// to the catch, which reads the same array as a program list.
							m_msg = arrCTList.getJSONObject(0).getString("MSG");
							m_result = arrCTList.getJSONObject(0).getString("RESULT");
							Model.ThongBao(activity, "Thông báo", m_msg);
							btnLuu.setEnabled(false);
						}
						catch (Exception e) {
							Log.d(TAG, "getData: loi ko co du lieu");
							
							JSONArray arrCTItems = new JSONArray(data);
							for (int i = 0; i < arrCTItems.length(); i++)
							{
								try
								{
									// A program is added only if all four keys are read; an item
									// missing any of them throws before the add and is skipped
									// without notice.
									KhTraThuong ctct = new KhTraThuong();
									ctct.setTrathuong_fk( arrCTItems.getJSONObject(i).getInt("trathuong_fk"));
									ctct.setDiengiai(arrCTItems.getJSONObject(i).getString("tentrathuong"));
									ctct.setMonqua(arrCTItems.getJSONObject(i).getString("monqua"));
									ctct.setStt(arrCTItems.getJSONObject(i).getInt("STT"));
									
									cttrathuonlist.add(ctct);
								} 
								catch (JSONException e1) { }
							}
							// The save button is enabled only when at least one program was
							// parsed. An empty list leaves the button as it was.
							if(cttrathuonlist.size()>0){
								btnLuu.setEnabled(true);
								CreateUISpiner(); //Tạo Spiner 
								}
							
						}
				}
				catch (Exception e)
				{
					// Reached when the reply is not a JSON array.
					Log.d(TAG, "getData: m_msg "+m_msg);
				}
				
				Log.d("Response 2", "----------"+cttrathuonlist.size());
			}
		}
	}
	private List<KhTraThuong> cttrathuonlist;
	/**
	 * Builds the spinner labels with a placeholder at index 0, then one label per program. For
	 * example, two programs A and B give ["Chọn…", A, B], and spinner position 2 maps to list
	 * index 1.
	 */
	private void CreateUISpiner()
	{	
		

		String[] arrCT = new String[cttrathuonlist.size() + 1];
		String ch="Chọn chương trình trả thưởng";
		int index = 0;
		arrCT[index] = ch; 	
		

		for (int i = 0; i < cttrathuonlist.size(); i++)
		{
			
			arrCT[++index] =  cttrathuonlist.get(i).getDiengiai();
					
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				arrCT);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spinnerCtct.setAdapter(adapter);
		
		spinnerCtct.setOnItemSelectedListener(new SpinnerSelectionListener());
		
	}
	/**
	 * Creates the list on first use, otherwise empties it.
	 */
	public void RefeshCTCThuong()
	{

		if (cttrathuonlist==null)
			cttrathuonlist = new ArrayList<KhTraThuong>();
		
		if (cttrathuonlist.size() > 0)
			cttrathuonlist.clear();
		
	}
	class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the placeholder entry
			if (position > 0)
			{
				// Converts the int id to text and back before storing it as text. The value is
				// unchanged.
				int ctckId = Integer.parseInt(cttrathuonlist.get(position - 1).getTrathuong_fk()+"");
				ctky_fk = String.valueOf(ctckId);// ctct_fk 
				
				pos=position-1;	
				details.setText("Quà Tặng: "+cttrathuonlist.get(pos).getMonqua());
			}
			else
			{
				// Selecting the placeholder clears ctky_fk, so SaveChuKy blocks the save. pos
				// keeps its previous value.
				ctky_fk = "";
				details.setText("");
			}
		}	

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

	}
	private void CallEvent()
	{
		getSignature.setOnClickListener(this);
		btnLuu.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Handles only a successful return from CaptureSignature. That activity sends a "status" extra
	 * and, when the status is "done", the path of the saved image in "urlhinh".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData)
	{
		
		switch (requestCode)
		{
		case SIGNATURE_ACTIVITY:
			if (resultCode == RESULT_OK) 
			{


				Bundle extras= intentData.getExtras();


				if(extras.getString("status").equalsIgnoreCase("done"))
				{
					signture.setVisibility(View.VISIBLE);
					try
					{

						url_hinh=extras.getString("urlhinh");
						File fileTemp=new File(url_hinh);
						if ( fileTemp.exists())
						{
							// Decodes the file downsampled toward 640x480 and passes it through
							// Model.xuly. The temporary file is then deleted, so the bitmap held
							// in bitmap1 is the only remaining copy.
							Bitmap bitmap = Model.decodeSampledBitmapFromFile(url_hinh, 640,480);

							bitmap = Model.xuly(bitmap, url_hinh);
							if (fileTemp.exists())
							{
								fileTemp.delete();
							}

							if(requestCode==SIGNATURE_ACTIVITY)
							{
								bitmap1 = bitmap;
								RefeshImage();
							}


						}

						Toast toast= Toast.makeText(CaptureSignatureActivity.this, "Tạo chữ ký thành công!", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
					catch(Exception ex)
					{
						Toast toast= Toast.makeText(CaptureSignatureActivity.this, "Tạo chữ ký thất bại "+ex.toString(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}

				}
				else
				{
					// A status other than "done" hides the signature area but leaves any earlier
					// bitmap1 in place.
					signture.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}	
	}

	private void RefeshImage()
	{
		if(bitmap1!=null)
		{			
			 
			Bitmap img = scaleDown(bitmap1, 500, true);
			
			imagesign.setImageBitmap(img);

		}

	}
	/**
	 * Scales proportionally so the longer side becomes maxImageSize. For example, 640x480 with 500
	 * gives ratio min(0.78125, 1.0417) = 0.78125, so 500x375. Smaller images are enlarged: 200x100
	 * gives ratio 2.5, so 500x250.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
		    boolean filter) {
		    float ratio = Math.min((float) maxImageSize / realImage.getWidth(),
		        (float) maxImageSize / realImage.getHeight());
		    int width = Math.round((float) ratio * realImage.getWidth());
		    int height = Math.round((float) ratio * realImage.getHeight());

		    Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
		        height, filter);
		    return newBitmap;
		}


	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.signature:
		{
			// Passes the customer id and waits for the result in onActivityResult under
			// SIGNATURE_ACTIVITY.
			Intent signatureActivity=new Intent(this,CaptureSignature.class);
			signatureActivity.putExtra("khid", info.khId);
			startActivityForResult(signatureActivity,SIGNATURE_ACTIVITY);
		}
		break;
		
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnLuu:
			SaveChuKy();
			break;
		default:
			break;
		}
	}

	private void SaveChuKy()
	{
		// Checks run in a fixed order: name, phone, phone length of at least 10 characters,
		// signature, then program. Only the first failing check is reported.
		if(txtnguoinhan.getText().toString().equals(""))
		{
			Model.ThongBao(this, "Thông báo", "Bạn phải nhập tên người nhận trước khi lưu!");
		}
		else if(txtsdt.getText().toString().equals(""))
		{
			Model.ThongBao(this, "Thông báo", "Bạn phải nhập số điện thoại người nhận trước khi lưu!");
		}
		else if(txtsdt.getText().toString().length()<10 )
		{
			txtsdt.setError("Số điện thoại phải >=10 kí tự");
		}
		else if(bitmap1==null)
		{
			Model.ThongBao(this, "Thông báo", "bạn phải tạo chữ ký trước khi lưu!");
		}
		else if(cttrathuonlist==null || cttrathuonlist.isEmpty() || ctky_fk==null || ctky_fk.equals("") || ctky_fk.equals("NULL"))
		{
			Model.ThongBao(this, "Thông báo", "Bạn phải chọn chương trình trả thưởng trước khi lưu!");
		}
		else
		{
			Log.d(TAG, "SaveChuKy: pos "+pos);
			// pos is valid here because a non-placeholder selection was required above.
			Log.d(TAG, "SaveChuKy: "+cttrathuonlist.get(pos).getStt());
			
			// The dialog stays open until ResultHandler calls Model.closeDialog.
			Model.showDialog(CaptureSignatureActivity.this,"Thông báo", "Vui lòng chờ ,đang xử lý dữ liệu",false);
			Thread thread = new SaveSignatureThread();
			thread.start();
		}
	}
	/**
	 * Looper.prepare gives this worker thread a message queue, so calls such as Model.ThongBao in
	 * Luu_Offline can run on it. Looper.loop then keeps the thread processing messages.
	 */
	class SaveSignatureThread extends Thread
	{
		@Override
		public void run()
		{
			Looper.prepare();

			String[] result= null;
			if (runOnline)
				result = Luu(info, bitmap1!=null,bitmap1,info.khId,"",ctky_fk,txtnguoinhan.getText().toString(),txtsdt.getText().toString(),cttrathuonlist.get(pos).getStt());
			else
				result = Luu_Offline(info);
			// Success only when the first element is "1". The empty array from Luu_Offline yields
			// false and an empty message.
			CaptureSignatureActivity.this.result = (result != null && result.length > 0 && result[0] != null && result[0].equals("1")) ? true:false;
			CaptureSignatureActivity.message = (result != null && result.length > 1 && result[1] != null) ? result[1].trim():"";
			// Wakes ResultHandler on the main thread, where the UI can be updated.
			handler.sendEmptyMessage(0);

			Looper.loop();
		}
	}
	class ResultHandler extends Handler
	{
        @Override
        public void handleMessage(Message msg)
        {
        	// Only what 0 triggers the callback, but the dialog is closed for any message.
        	if(msg.what==0)
			{
				LuuHinhAnh_CallBack(); 
			}
        	Model.closeDialog();
        }
	}
	/**
	 * Shows a notice and returns an empty array, so SaveSignatureThread records the save as
	 * failed.
	 */
	private String[] Luu_Offline(MainInfo mainInfo){
		
		Model.ThongBao(CaptureSignatureActivity.this, "Thông báo", "Lỗi khi lưu dữ liệu offline");
		return new String[0];
	}
	/**
	 * Sends one SOAP 1.1 request to KhachHang_AnhChuKy at mainInfo.url and returns {RESULT, MSG}.
	 * The default is {"0", ""}, so every failure path leaves result[0] as "0" with only the
	 * message set.
	 */
	public static String[] Luu(MainInfo mainInfo, boolean chupAnh,
			 Bitmap bitmap, String khachHangId,String ketquaId,String Ctct_fk,String nguoinhan, String soDT,int stt) {
		String METHOD_NAME = "KhachHang_AnhChuKy";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		String[] result = new String[] { "0", "" };

		byte[] data = new byte[0];
		
		if (chupAnh)
		{
			try 
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Encodes the bitmap as JPEG at quality 90. If this fails, data stays empty and
				// the request is still sent, and a later step may overwrite the error message.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				Log.d("CaptureSignatureActivity", "cao = " + bitmap.getHeight());
				Log.d("CaptureSignatureActivity", "rong = " + bitmap.getWidth());
				data = stream.toByteArray();
				stream.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				result[1] = "Xảy ra lỗi khi xử lý hình ảnh (" + e.getMessage() + ")";
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang_AnhChuKy", ChupAnhKhachHangActivity.class);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(mainInfo.url);
		androidHttpTransport.debug = true;

		try
		{
			String HINHANH = Base64.encode(data);

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			request.addProperty("khId", khachHangId);
			// ketquaId is sent under the name "ngay"; the save thread passes "".
			request.addProperty("ngay", ketquaId);
			request.addProperty("ddkdId", mainInfo.ddkdId);			
			request.addProperty("ctck_fk",Ctct_fk);
			request.addProperty("nppId",mainInfo.nppId);
			request.addProperty("nguoinhan", nguoinhan);
			request.addProperty("sodt", soDT);
			request.addProperty("stt", stt);
			
		
			// "1" tells the service that hinhAnhBytes1 carries an image. When chupAnh is false, an
			// empty Base64 string is sent.
			request.addProperty("chupAnh1", (chupAnh == false) ? "0" : "1");
			request.addProperty("hinhAnhBytes1", HINHANH);
			

			Log.d("CaptureSignatureActivity", "nppId = " + mainInfo.nppId);
			Log.d("CaptureSignatureActivity", "ddkdId = " + mainInfo.ddkdId);
			Log.d("CaptureSignatureActivity", "khId = " + khachHangId);
			Log.d("CaptureSignatureActivity", "ngay = " + ketquaId);
			Log.d("CaptureSignatureActivity", "chupAnh1 = " + ((chupAnh == false) ? "0" : "1"));
			Log.d("CaptureSignatureActivity", "hinhAnhBytes1.length = " + HINHANH.length());
			Log.d("CaptureSignatureActivity", "ctck_fk = " + Ctct_fk);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			SoapObject response = (SoapObject)envelope.getResponse();
			
			// Walks the nested response: property 1, then its first child, then the first row,
			// which holds RESULT and MSG.
			SoapObject sParams = (SoapObject)response.getProperty(1);
			SoapObject sChields = (SoapObject)sParams.getProperty(0);

			int count = sChields.getPropertyCount();
			Log.d("CaptureSignatureActivity", "result count = " + count);
			
			if (count > 0)
			{
				SoapObject sBody = (SoapObject)sChields.getProperty(0);	
				
				result[0] = sBody.getProperty("RESULT").toString();
				result[1] = sBody.getProperty("MSG").toString();
			}
			else
			{
				// No rows means the service returned nothing usable, and result[0] stays "0".
				result[1] = "Không nhận được phản hồi từ service, Vui lòng thử lại sau!";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result[1] = "Xảy ra lỗi khi lưu (" + e.getMessage() + ")";
		}

		return result;
	}

	/**
	 * Shows the service message in both cases. Only failure resets message and result; success
	 * instead clears MainActivity.needToReloadKhachHang.
	 */
	private void LuuHinhAnh_CallBack()
	{
		if (result)
		{
			Model.ThongBao(CaptureSignatureActivity.this, "Thông báo", message );

			MainActivity.needToReloadKhachHang = false;
		}
		else
		{
		
			Model.ThongBao(CaptureSignatureActivity.this, "Thông báo", message);
		
			message = "";
			result = false;
		}
	}
}
