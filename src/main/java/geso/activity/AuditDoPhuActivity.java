/*
 * Lets the user pick a customer and tick products, then records a coverage audit of the ticked
 * product codes for that customer, either through a SOAP call or as a row in a local table.
 * onCreate reads the MainInfo extra and the customer list and wires the buttons. onStart measures
 * the screen and rebuilds the product table. The save button builds a comma-separated code list
 * and starts a worker thread, which stores its outcome in ketqua and signals uiCallback;
 * uiCallback closes the progress dialog and shows the result.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.best.opv.R;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.model.GetSanPham;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AuditDoPhuActivity  extends Activity {
	
	Button backBtn;
	MainInfo info;
	/**
	 * Result of the last save, written by the worker before it signals uiCallback; "OK" means
	 * success, and any other text is shown as an error.
	 */
	String ketqua;
	/**
	 * Static copy of info.runOnline set in onCreate; it picks the save path, while Khoitao reads
	 * info.runOnline directly.
	 */
	public static boolean runOnline;
	/**
	 * Pixel size written in onStart just before Khoitao reads screenWidth to size the name column.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	Button btnLuu = null;
	AutoCompleteTextView txtAutoKh;
	TextView ngayAudit = null;
	TableLayout tbContent = null;
	EditText[] maspList = null;
	TextView[] tenspList = null;
	EditText[] soluongList = null;
	CheckBox [] chkChon = null;	
	CheckBox chkAll;
	String[] masp = null;
	String[] tensp = null;
	String[] soluong = null;
	String[] chon = null;	
	/**
	 * Filled in step by Khoitao, one entry per shown product, so the checkbox at index i matches
	 * the code in editMa at index i.
	 */
	List<EditText> editMa = null;
	List<TextView> editTen = null;
	List<EditText> editSoluong = null;
	List<CheckBox> chkSpIds = null;
	ProgressDialog updateDialog = null;
	
	final String NAMESPACE = "http://tempuri.org/";
	Menu myMenu = null;
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auditdophu);
               
        try	{
        	Bundle bunder = this.getIntent().getExtras();
        	// Any failure here, including missing extras, is only logged and leaves info null for
        	// the check below.
        	this.info = (MainInfo) bunder.getSerializable("info");
        	this.runOnline = info.runOnline;        	
		}catch (Exception ex) {
			Log.d("info.onCreate", "Exception Message = " + ex.getMessage());
		}
        
		// finish() does not stop onCreate, so it returns itself when info is null.
		if(info==null){
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			this.finish();
			return;
		}
		
		chkAll = (CheckBox) this.findViewById(R.id.chkAll);
		// The header checkbox copies its new state to every row checkbox.
		chkAll.setOnClickListener(new View.OnClickListener() 
        { 			

			public void onClick(View v) 
        	{		
				
				if (chkAll.isChecked()) {
										
					if (chkSpIds.size() > 0) {						
						for (int i=0; i<chkSpIds.size(); i++) {						
							chkSpIds.get(i).setChecked(true);
						}											
					}
					
				} else {
					
					if (chkSpIds.size() > 0) {						
						for (int i=0; i<chkSpIds.size(); i++) {						
							chkSpIds.get(i).setChecked(false);
						}											
					}	
				}							
            }
            
            

		});
		
		ngayAudit = (TextView) this.findViewById(R.id.adDpNgayNhap);
		ngayAudit.setText(getDateTime());
		
		txtAutoKh = (AutoCompleteTextView)this.findViewById(R.id.adDpAutoKhachhang);
		Bundle bunderKh = this.getIntent().getExtras();
		// The customer choices arrive as one string joined by ';'. The same parts array later
		// checks the typed customer.
		String makh = bunderKh.getCharSequence("autoKh").toString();		
		String [] parts = makh.split(";");
		
		ArrayAdapter adapKh = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line,
				parts);
		
		this.txtAutoKh.setThreshold(1);
		this.txtAutoKh.setAdapter(adapKh);
		
		this.tbContent = (TableLayout) this.findViewById(R.id.adDp_tbSpContent); 
		
		editMa = new ArrayList<EditText>();
		editTen = new ArrayList<TextView>();
		editSoluong = new ArrayList<EditText>();
		chkSpIds = new ArrayList<CheckBox>();
		
		backBtn= (Button) this.findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() 
        { 			
			public void onClick(View v) 
        	{		
        		finish();	            	
            }
		});   
		
		btnLuu = (Button)this.findViewById(R.id.adDp_btnLuu);		
        btnLuu.setOnClickListener(new View.OnClickListener() 
        { 			
			public void onClick(View v) 
        	{	
				//kiem tra khach hang
				if (!Arrays.asList(parts).contains(txtAutoKh.getText().toString())) {
					AlertDialog alert = new AlertDialog.Builder(
							AuditDoPhuActivity.this).create();
	
					alert.setTitle("Thông báo");
					
					alert.setMessage("Khách hàng không hợp lệ, vui lòng chọn khách hàng trong danh sách xổ xuống");
					
					alert.setButton("Ok", new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
	
					alert.show();
					
				} else {
										
					// For checked codes A1 and B2 this builds "A1,B2,", and the trailing comma is
					// cut below.
					String spIds = "";
					if (chkSpIds.size() > 0) {						
						for (int i=0; i<chkSpIds.size(); i++) {
							
							if (chkSpIds.get(i).isChecked()) {
								spIds = spIds + editMa.get(i).getText().toString() + ",";
							}								
						}											
					}
					
					if (spIds.trim().length() <= 0) {
						AlertDialog alert = new AlertDialog.Builder(
								AuditDoPhuActivity.this).create();
						
						alert.setTitle("Thông báo");
						alert.setMessage("Vui lòng chọn sản phẩm");
						alert.setButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
						alert.show();
						
					} else {
						
						spIds= spIds.substring(0, spIds.length() - 1);
													
						// The dialog stays open until uiCallback dismisses it after the worker
						// ends.
						updateDialog = ProgressDialog.show(AuditDoPhuActivity.this, "Xử lý...", "Đang cập nhật thông tin, vui lòng chờ...", true, true);
						CapNhatThongTin(spIds);						
					}					
				}				
            }

			
		});     
        
    }
	
	
	
	@Override    
	public void onStart() {
	    super.onStart();	    
	    
	    
	    Display display = this.getWindowManager().getDefaultDisplay();
	    AuditDoPhuActivity.screenWidth  =  display.getWidth();
	    AuditDoPhuActivity.screenHeight = display.getHeight();
	    Log.d("NhapTonKhoActivity", "onStart: " + "screenSize = " + AuditDoPhuActivity.screenWidth + "x" + AuditDoPhuActivity.screenHeight);
	    
	    // Runs on every onStart, so returning to the activity rebuilds the table and clears all
	    // ticks.
	    Khoitao();	    
	}
	
	private void Khoitao(){	
		// Clearing the lists together with the views keeps their indexes aligned with the new
		// rows.
		tbContent.removeAllViews();
		editMa.clear();
		editTen.clear();
		editSoluong.clear();
		chkSpIds.clear();
		
		// At density 2.0 this gives 120 pixels, and on a 720-pixel screen the name column gets
		// 600.
		int width = (int) this.px2dip(60);
		int map_width = screenWidth - width;
		
		final GetSanPham getspbh = new GetSanPham();			

		// Online the product list comes from the web service (getAll), offline from the local
		// SANPHAM table (getAll_Offline). The web service is called on a worker thread, as Android
		// allows no network call on the main thread, and onStart waits for the list.
		if(this.info.runOnline)
		{
			Thread tai = new Thread() {
				public void run() {
					getspbh.getAll(info,"");
				}
			};
			tai.start();
			try {
				// join blocks the main thread until getAll returns, so masp below is read only
				// after the load finishes.
				tai.join();
			} catch (InterruptedException e) {
				Log.d("AuditDoPhuActivity.Khoitao", "Exception Message = " + e.getMessage());
			}
		}
		else	getspbh.getAll_Offline(this, this.info,"");
		
		this.masp = getspbh.getMasp();
		this.tensp = getspbh.getTensp();
		
		
		for (int i = 0; i < masp.length; i++) {
        	
        	// Blank codes get no row and no list entry, so list indexes count shown rows, not
        	// positions in masp.
        	if (masp[i].trim().length() > 0) {
        		
        		TableRow row = new TableRow(this);
            
        		// The code field is kept in editMa for the save step but is not added to the row,
        		// so each row shows only the name and a checkbox.
        		EditText txtMa = new EditText(this);
            txtMa.setWidth(100);
            txtMa.setEnabled(false);
            txtMa.setTextSize(13);
            txtMa.setText(masp[i]);
            txtMa.setTextColor(Color.BLACK);

            editMa.add(txtMa);
           
            TextView txtTen = new TextView(this);
            txtTen.setWidth(map_width);
            txtTen.setEnabled(false);
            txtTen.setTextSize((int)this.px2dip(13));
            txtTen.setText(tensp[i]);
            txtTen.setTextColor(Color.BLACK);
            
            editTen.add(txtTen);
            
           
           CheckBox chk = new CheckBox(this);
            chk.setWidth(width);
            chk.setEnabled(true);
            
            chkSpIds.add(chk);                    

            row.addView(txtTen);
            row.addView(chk);
      
            this.tbContent.addView(row);
        	}            
        }    
        
		this.tbContent.refreshDrawableState();		
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * dialogs.
	 */
	private Handler uiCallback = new Handler()
	{	
		@Override
		public void handleMessage(Message msg) 
		{			
			
			updateDialog.dismiss();
			
			// A SOAP failure leaves the exception message in ketqua, and it is shown as the error.
			if(ketqua.equals("OK")){
				
				AlertDialog alert = new AlertDialog.Builder(AuditDoPhuActivity.this).setIcon(0).setTitle("Thông báo")
						.setPositiveButton("Ok", null).setMessage("Cập nhật thông tin thành công").create();				
				alert.show();						
			}else{
				
				AlertDialog alert = new AlertDialog.Builder(AuditDoPhuActivity.this).setIcon(0).setTitle("Lỗi...")
						.setPositiveButton("Ok", null).setMessage(ketqua).create();
				
				alert.show();
			}				
		}
	};
	
	/**
	 * Keeps the SOAP call or database insert off the main thread.
	 */
	private void CapNhatThongTin(final String spIds) {
		Thread capnhat = new Thread(){
			public void run(){			
				// The Looper prepared here is quit after the message is sent, so Looper.loop
				// returns and this worker thread ends.
				Looper.prepare();
				
				// ketqua is written before the message is sent, so the handler reads this save's
				// result.
				AuditDoPhu(spIds);						
				
				uiCallback.sendEmptyMessage(0);
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
	    
	    capnhat.start();
	}	
	
	private void AuditDoPhu(String spIds) {
		if(this.runOnline)
			ketqua = Update(spIds);
		else
			ketqua = Update_Offline(spIds);

	}	
	
	private String Update_Offline(String spIds) {
		// The id is the text between "[ " and " ]", so "Shop [ KH01 ]" yields "KH01".
		String khId = txtAutoKh.getText().toString();
		if (khId.trim().length() > 0) {
			khId = khId.substring(khId.indexOf("[ ") + 2, khId.indexOf(" ]")); 
		} else {
			khId = "";
		}	
		
		ODBH.info = this.info;
		ODBH db = new ODBH(AuditDoPhuActivity.this);
		
		// single quotes are doubled so the values stay inside their SQL literals
		String childSql = "INSERT INTO U_AUDITDOPHU ( DANGNHAP, NGAY, KHACHHANG_FK, SPIDS, GHICHU ) SELECT '"
				+ sqlEscape(info.TenDangNhap) + "', '" + getDateTimeFormat() + "', '" + sqlEscape(khId) + "', '" + sqlEscape(spIds) + "', '' ";
		
		// The same variable is reused to carry either "OK" or the alert text back to the handler.
		if(!db.InsertData(childSql)){
			childSql = "Không thể tạo mới thông tin audit độ phủ. Vui lòng thử lại sau.";
			Log.d("AuditDoPhuActivity", childSql);
		} else {
			childSql = "OK";
		}
		
		// The database is closed on both paths before returning.
		db.DBClose();
		
		return childSql ;
	}	
	
	private static String sqlEscape(String value) {
		// Doubling turns O'Neil into O''Neil, which SQL reads back as one quote. Null is returned
		// unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	private String Update(String spIds) {		
		String soapResult = "";			
		
		final String METHOD_UPDATE = "UploadDoPhu";
		final String SOAP_ACTION_UPDATE = "http://tempuri.org/UploadDoPhu";
		final String TAGERROR = "AuditDoPhuActivity";
		
		String khId = txtAutoKh.getText().toString();
		if (khId.trim().length() > 0) {
			khId = khId.substring(khId.indexOf("[ ") + 2, khId.indexOf(" ]")); 
		} else {
			khId = "";
		}	
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		envelope.addMapping(NAMESPACE, TAGERROR, this.getClass());		
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(this.info.url);
		androidHttpTransport.debug = true;

		try	{
			// Sends the distributor, salesperson and customer ids plus the code list to
			// UploadDoPhu at info.url.
			SoapObject request = new SoapObject(NAMESPACE, METHOD_UPDATE);						
		
			request.addProperty("nppId", this.info.nppId);			
			request.addProperty("ddkdId", this.info.ddkdId);
			request.addProperty("khId", khId);
			request.addProperty("spIds", spIds);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;

			androidHttpTransport.call(SOAP_ACTION_UPDATE, envelope);
			// The reply is cast to a primitive, so a complex reply throws, and the exception
			// message becomes the result.
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

			soapResult = result.toString();
		}catch(Exception ex){			
			soapResult = ex.getMessage();			
		}

		return soapResult;
	}
	
	/**
	 * Day-first date shown in the header field.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd-MM-yyyy");
		
		Date date = new Date();
		
		return dateFormat.format(date);
	}
	
	/**
	 * Year-first date written into the NGAY column, which differs from the shown format.
	 */
	private String getDateTimeFormat() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		
		Date date = new Date();
		
		return dateFormat.format(date);
	}
	

	
	 /**
	  * Multiplies the value by display density, turning dp into pixels; 13 at density 1.5 gives
	  * 19.5.
	  */
	 public float px2dip(float dp) {
	        final float scale = this.getResources().getDisplayMetrics().density;
	        return (dp * scale);
		}

  
}
