package geso.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Tuyenbanhang;

import java.util.ArrayList;
import java.util.List;

public class ToadotuyenKH extends FragmentActivity 
{
	GoogleMap googleMap;
	MainInfo info;
	public Double lat;
	public Double lon;
	/**
	 * When true and the lists already hold entries, the route and customer loaders reuse them
	 * instead of fetching again.
	 */
	public boolean isReset = false;
	public List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	public static boolean dangXuLy;
	Button btnBack;
	Button btnRemoveSanPham=null;
	
	/**
	 * Position and id of the last route picked in the spinner; both are static, so they outlive
	 * one activity instance.
	 */
	public static int tbhPos = -1;
	List<String> tbhArr = null;
	boolean flag=false;
	ArrayAdapter tbhAA=null;
	
	public String khId = "";
	public String ddkdId = "";
	public String nppId = "";
	
	public static String tbhId = "";
	Spinner tuyenbanhangSpinner=null;
	
	/**
	 * Static customer list for the selected route, shared across instances and reused when isReset
	 * is set.
	 */
	public static List<KhachHang> khList = new ArrayList<KhachHang>();
	ArrayList<LatLng> points;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toadokh);
		
		if (tbhArr == null)
		{
			tbhArr = new ArrayList<String>();
		}
		
		Bundle bundle = this.getIntent().getExtras();
 		info = (MainInfo) bundle.getSerializable("info");
 		// getDouble returns 0.0 for an absent key, which would place the own-position marker at
 		// latitude 0, longitude 0.
 		lat=bundle.getDouble("lat");
 		lon=bundle.getDouble("lon");
 		// The position is also stored on info.ddkd as text, e.g. 10.5 becomes "10.5".
 		info.ddkd.setLat(lat+"");
 		info.ddkd.setLon(lon+"");
 		
 		tuyenbanhangSpinner = (Spinner) findViewById(R.id.spinnerTbh);
		points=new ArrayList<LatLng>();
		
 		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				ToadotuyenKH.this.finish();
			}
		});
 		
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		googleMap.setMyLocationEnabled(true);

		LatLng latlon1 = new LatLng(lat, lon);
		MarkerOptions marker1 = new MarkerOptions();
		marker1.position(latlon1);
		marker1.title("Vị trí của tôi");
		googleMap.addMarker(marker1);
		
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlon1));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
			
		// An empty id makes load fetch every route.
		TaiThongTinKhachHang("");
	}
	
	private void TaiThongTinKhachHang(String tbhId)
	{
		dangXuLy = true;

		// Routes already loaded: redraw them without reloading
		if(isReset && tbhList != null && tbhList.size() != 0)
		{
			dangXuLy = false;
			if (tbhList != null && tbhList.size() > 0)
			{
				VeTBH();
				return;
			}
			Model.ThongBao(ToadotuyenKH.this, "Thông Báo", "Không thể tải thông tin tuyến bán hàng, vui lòng thoát ra đăng nhập lại để khôi phục tuyến");
			return;
		}
		// The dialog is shown only on the fetching path; uiCallback closes it.
		Model.showDialog(ToadotuyenKH.this, "Xử lý...", "Đang tải thông tin tuyến bán hàng, vui lòng đợi...", true);
		new Thread()
		{
			@Override
			public void run() 
			{
				// Each worker prepares a Looper and quits it after posting its result, so the
				// thread ends.
				Looper.prepare();
				load(tbhId);
				// uiCallback was created with the activity on the main thread, so its
				// handleMessage runs there and may touch views.
				uiCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}.start();
	}
	
	private void load(String tbhId) 
	{
			// Only an empty or blank id loads routes; any other id leaves tbhList as it is.
			if (tbhId.trim().length() <= 0)
		    {
				// The list is cleared and refilled in place, so the handler reads the same object
				// the worker filled.
				tbhList.clear();
				Tuyenbanhang.getAll(info,tbhList);
		    }
	}
	
	private Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Model.closeDialog();
			dangXuLy = false;
			
			if (tbhList != null && tbhList.size() > 0)
			{
				VeTBH();
			}
			else
			{
				try 
				{
					Model.ThongBao(ToadotuyenKH.this, "Thông Báo", "Không thể tải thông tin tuyến bán hàng, vui lòng thoát ra đăng nhập lại để khôi phục tuyến");
				} 
				catch (Exception e) 
				{
				}
			}
		}
	};
	
	public void VeTBH()
	{
		tbhArr.clear();
		int curPos = 0;
				
		// Example: routes R1 (current "0") and R2 (current "1") with tbhId empty give curPos 1;
		// with tbhId equal to R1's id, curPos is 0. If several match, the last match wins.
		if (tbhId != null && tbhId.length() > 0)
		{
			for (int i = 0; i < tbhList.size(); i++)
			{
				tbhArr.add(tbhList.get(i).getTen());
				if (tbhList.get(i).getId().equals(tbhId))
					curPos = i;
			}
		}
		else
		{
			for (int i = 0; i < tbhList.size(); i++)
			{
				tbhArr.add(tbhList.get(i).getTen());
				if (tbhList.get(i).getCurrent().equals("1"))
					curPos = i;
			}
		}
		
		// Cleared so the next VeTBH falls back to the route flagged current unless a selection
		// sets an id again.
		tbhId = "";
		
		if(tbhAA==null)
		{
			CustomSpinnerAdapter tbhAA = new CustomSpinnerAdapter(this, tbhArr);
			tuyenbanhangSpinner.setAdapter(tbhAA);
			// Each selection records the route and starts loading its customers.
			tuyenbanhangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
                        int pos, long id)
				{
					tbhPos = pos;
					tbhId = tbhList.get(tbhPos).getId();
					
					TaiThongTinKhachHang_TheoTuyen(tbhId);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
		}
		else
		{
			tbhAA.notifyDataSetChanged();
			tuyenbanhangSpinner.setAdapter(tbhAA);
		}
		
		// Selecting with animate false positions the spinner on the chosen route; the listener
		// reacts to the selection by loading that route's customers.
		tuyenbanhangSpinner.setSelection(curPos, false);
		
	}
	
	public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

		private final Context activity;
		private List<String> items;

		public CustomSpinnerAdapter(Context context, List<String> asr) 
		{
			this.items = asr;
			this.activity = context;
		}

		public int getCount() 
		{
			int count = items.size();
			return count;
		}

		public Object getItem(int i)
		{
			return items.get(i);
		}

		public long getItemId(int i) 
		{
			// The row id is simply the position.
			return i;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
			// A new TextView is built on every call and convertView is not reused; dropdown rows
			// use 18sp text, vertically centred.
			TextView txt = new TextView(ToadotuyenKH.this);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(18);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(items.get(position));
			txt.setTextColor(Color.parseColor("#000000"));
			
			return txt;
		}

		public View getView(int i, View view, ViewGroup viewgroup) 
		{
			// The closed spinner shows 16sp centred text with the ic_down drawable on its right.
			TextView txt = new TextView(ToadotuyenKH.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(16);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
			txt.setText(items.get(i));
			txt.setTextColor(Color.parseColor("#000000"));
			
			return txt;
		}
	}
	
	private void TaiThongTinKhachHang_TheoTuyen(String tbhId)
	{
		dangXuLy = true;

		// Loading and the dialog are skipped only when isReset is true and khList already has
		// entries; the message is still sent, so the existing markers are redrawn.
		if(isReset == false || khList == null || khList.size() == 0)
		{
			Model.showDialog(this, "Xử lý...", "Đang tải thông tin khách hàng theo tuyến, vui lòng đợi...", true);
		}
		
		new Thread()
		{
			@Override
			public void run() 
			{
				Looper.prepare();
				if(isReset == false || khList == null || khList.size() == 0)
				{
					load_kh_tbh(tbhId);
				}
				uiLocKhCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}.start();
	}
	
	private void load_kh_tbh(String tbhId)
	{
		// Offline, khList is left untouched, so the handler draws whatever it already holds or
		// warns when it is empty.
		if (info.runOnline == true)
		{
			KhachHang.getKhList(info, tbhId, khList);
		}
	}
	
	private Handler uiLocKhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Model.closeDialog();
			
			if(khList != null && khList.size() > 0)
				TaiToadoKhachHang();
			else
				Model.ThongBao(ToadotuyenKH.this, "Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
			
			dangXuLy = false;
		}
	};
	
	private void TaiToadoKhachHang() 
	{
		// clear removes every marker, including the own-position marker, so that marker is added
		// again before the customer markers.
		googleMap.clear();
		googleMap.setMyLocationEnabled(true);

		LatLng latlon1 = new LatLng(lat, lon);
		MarkerOptions marker1 = new MarkerOptions();
		marker1.position(latlon1);
		marker1.title("Vị trí của tôi");
		googleMap.addMarker(marker1);
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlon1));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		
		for (int i = 0; i < khList.size(); i++)
		{
			KhachHang kh = khList.get(i);
			double lat = kh.lat;
			double lng = kh.lon;
			String diachi = kh.getDiachi();
			
			LatLng latlon = new LatLng(lat, lng);
			// Each customer gets a marker at kh.lat/kh.lon titled with its address.
			drawMarker(latlon, diachi);	
		}
	}
	
	private void drawMarker(LatLng latlon, String diachi) 
	{
		MarkerOptions marker = new MarkerOptions();
		marker.position(latlon);
		marker.title(diachi);
		googleMap.addMarker(marker);
	}
}
