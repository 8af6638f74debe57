/*
 * Searches customers by code or name and lists the matches. The search button runs only when at
 * least one of the two trimmed fields has three or more characters. It then starts
 * XulyKhachHang(1), which shows a wait dialog and calls LoadThongTinKH on a background thread to
 * replace KHList with the result of KhachHang.KhachHang_TimKiem. When that finishes,
 * Ketqua_LoadKhacHang runs on the UI thread and renders each customer as a multi-line row. Tapping
 * a row opens ThongTinKhachHangDialog for the KHList entry at the same position. The activity
 * needs a MainInfo extra named "info" and closes itself without one.
 */
package geso.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.DataRs;
import geso.model.KhachHang;
import geso.model.Model;
import geso.view.ThongTinKhachHangDialog;

import java.util.ArrayList;
import java.util.List;

public class TimKiemKhachHangActivity extends Activity
{	
	Button btnBack;
	Button btnSearch;
	MainInfo info;
	boolean runOnline;
	EditText editTenKH;
	EditText editMaKH;
	ListView listviewdskh;
	LinearLayout mainLayout;
	/**
	 * Display labels built from KHList, where index i describes KHList index i; the row-click
	 * handler relies on this matching order.
	 */
	String[] khachhang;
	List<KhachHang> khList = new ArrayList<KhachHang>();
	List<DataRs> nhanvienBH = new ArrayList<DataRs>();
	KhachHang kh;
	/**
	 * Current search result; each search replaces the whole list.
	 */
	List<KhachHang> KHList= new ArrayList<KhachHang>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.timkiemkhachhang);

		listviewdskh = (ListView) findViewById(R.id.listviewKH);
		//Get info from intent
		try 
		{
			// With no extras, bundle is null and the resulting exception is caught here, so info
			// stays null and the check below closes the activity.
			Bundle bundle = this.getIntent().getExtras();
	 		info = (MainInfo) bundle.getSerializable("info");
	        runOnline = info.runOnline;
	        
	 	} catch(Exception ex) 
	 	{ 
	 		Log.d("DonHangListActivity.onCreate", "Exception Message = " + ex.getMessage()); 
	 	}
		//Close Activity if intent data is null
	    if(info == null)
	    {
	    	MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
	    	// finish() does not return from onCreate, so it returns itself before the rest of the
	    	// setup.
	    	this.finish();
	    	return;
	    }
	    editTenKH = (EditText) findViewById(R.id.editTenKH);
	    editMaKH = (EditText) findViewById(R.id.editMaKH);
	    btnSearch=(Button)findViewById(R.id.btnSearch);
	    btnSearch.setOnClickListener(new View.OnClickListener() 
	    {		
			@Override
			public void onClick(View v) 
			{
				// Either field alone is enough: name "Abc" with an empty code passes, while name
				// "Ab" with code "12" shows the warning.
				if (editTenKH.getText().toString().trim().length()<3 && editMaKH.getText().toString().trim().length()<3)
				{
					Model.ThongBao(TimKiemKhachHangActivity.this, "Thông báo","Vui lòng nhập ít nhất 1 nội dung trên 3 ký tự\n để tối ưu việc tìm kiếm!");
					return;
				}
				TaiThongTinKhachHang();		
			}
		});
	    
	    listviewdskh.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The adapter was built from khachhang in KHList order, so the clicked position
				// indexes KHList directly.
				kh = KHList.get(position);
				ThongTinKhachHangDialog thongTinKhachHangDialog = new ThongTinKhachHangDialog(TimKiemKhachHangActivity.this, info, kh);
				thongTinKhachHangDialog.dialog.show();
				 
			}
	    });
	    btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						TimKiemKhachHangActivity.this.finish();
			}
		});
	}
	public class XulyKhachHang extends AsyncTask<String, Integer, Void>
    {
		/**
		 * Selects the work to do; only 1 is handled, and any other value just shows and closes the
		 * wait dialog.
		 */
		int action;
    	public  XulyKhachHang(int action)
    	{
    		this.action = action;
    	}
    	
    	@Override
    	protected void onPreExecute() 
		{
			Model.showDialog(TimKiemKhachHangActivity.this, "Xử lý...", "Vui lòng đợi", false);
		}

    	@Override
    	protected Void doInBackground(String... params)
    	{
    		if(action == 1)
    			LoadThongTinKH();
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result)
    	{
    		Model.closeDialog();
    		    		
    		if(action == 1)
    			Ketqua_LoadKhacHang();
    	}
    }
	private void LoadThongTinKH()
	{
		String tenKh=editTenKH.getText().toString().trim();
		String maKh= editMaKH.getText().toString().trim();
		KHList.clear();
		khachhang = null;
		KHList=KhachHang.KhachHang_TimKiem(info, maKh, tenKh);
	}
	
	public void Ketqua_LoadKhacHang() 
	{
		// After the list is replaced, each customer becomes a six-line label; an empty result
		// gives an empty list and a count of 0 in the message.
		khachhang=new String[KHList.size()];
		for(int i=0;i<KHList.size(); i ++)
		{
			khachhang[i] = "NPP chính:"+KHList.get(i).tructhuocTen
					+"\nNgười tạo:" + KHList.get(i).nguoitao
					+"\nTên:"+ KHList.get(i).getTenKh()
					+"\nMã:"+KHList.get(i).maErp+
					"\nĐịa chỉ: "+KHList.get(i).getDiachi()+
					"\nĐiện thoại:"+KHList.get(i).getSodienthoai();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, khachhang);
		listviewdskh.setAdapter(adapter);
		
		Model.ThongBao(TimKiemKhachHangActivity.this, "Thông báo", "Tìm kiếm hoàn tất!\nSố KH:" + KHList.size());
	}
	
	public void TaiThongTinKhachHang()
    {
    	 new XulyKhachHang(1).execute();
    }	

}
