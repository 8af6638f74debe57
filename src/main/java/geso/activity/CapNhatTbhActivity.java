/*
 * Lets the user pick a customer, shows every sales route as a checkbox row with a visit-frequency
 * spinner, and saves the routes chosen for that customer. onCreate reads MainInfo from the intent
 * extras and starts a worker that fills the shared khList and ListTBH; its handler then builds the
 * customer autocomplete. Picking a customer loads that customer's current routes on another worker
 * (online only), whose handler rebuilds the checkbox rows from ListTBH. tbhChon holds the ticked
 * route ids and is kept in step with the checkboxes and the spinner position. The update button
 * sends those ids, joined by commas, on a worker and reports the result through uiCallback.
 */
package geso.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.States;
import geso.model.Tuyenbanhang;

import java.util.ArrayList;
import java.util.List;

public class CapNhatTbhActivity extends RootActivity{
	
    /**
     * Shared static customer list filled by load_kh_tbh; its order matches myListKH, which lets an
     * autocomplete choice be mapped back to a customer by index.
     */
    public static List<KhachHang> khList = new ArrayList<KhachHang>();
    /**
     * Display strings for the autocomplete, one per khList entry and in the same order; rebuilt
     * each time the customer list is loaded.
     */
    public static List<String> myListKH = new ArrayList<String>();
    
	static int temppostTs;
	MainInfo info;
	String[] tansovtList;
	ArrayAdapter<String> tsvtList = null;
	
	Spinner tsvt  = null;
	
	Button btnCapNhatKh = null;
	Button btnThoat = null;
	ProgressDialog progDialog = null; 
	/**
	 * Routes currently assigned to the chosen customer; only set when running online, so offline
	 * it stays null and no row starts ticked.
	 */
	List<Tuyenbanhang> tbhDChon = null;
	
	/**
	 * Result text from KhachHang.CapNhatTuyen, written on the update worker and read by
	 * uiCallback.
	 */
	String thongbao;
	/**
	 * Code of the customer being edited; starts from MainInfo.khId and changes when a customer is
	 * picked. Empty means none is chosen.
	 */
	String khId = "";
	
	
	/**
	 * Created on the main thread, so its messages are handled there. It treats only the exact
	 * success text as success, marking the main customer list for reload and closing the screen;
	 * any other text is shown as an error.
	 */
	private Handler uiCallback = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            closeDialog();
            if(thongbao.equals("Cập nhật tuyến thành công!"))
            {
            	 Toast toast = Toast.makeText(CapNhatTbhActivity.this, "Cập nhật thông tin tuyến cho khách hàng thành công.", Toast.LENGTH_LONG);
     	        toast.show();
     	       MainActivity.needToReloadKhachHang = true;
     	        finish();
            }
            else
            {
            	ThongBao("Lỗi", thongbao);
            }
            
        }};

        public static boolean runOnline;
        /**
         * Spinner position of the visit frequency: 0 F2-1, 1 F2-2, 2 F4, 3 F8, 4 F12, matching
         * tansovtList.
         */
        int posTs=0;
        /**
         * All routes that can be offered, loaded together with the customer list; each checkbox
         * row is built from one entry.
         */
        List<Tuyenbanhang> ListTBH ;
        
        @Override
        public void onCreate(Bundle savedInstanceState)   
        {   
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.capnhattuyenbanhang); 

        	// The adapter is built before the info check and wraps stateListAll, which
        	// displayListView later refills.
        	dataAdapter = new MyCustomAdapter(this,R.layout.state_info, 
        	stateListAll);
        	listView = (ListView) findViewById(R.id.listView1);
        	
        	
        	try {
            	Bundle bunil = getIntent().getExtras();
            	info = (MainInfo) bunil.getSerializable("info");
            	runOnline=info.runOnline;
            	khId=info.khId;
            	

			} catch (Exception ex) {
				Log.d("CapNhatTbhActivityActivity.onCreate", "Exception Message = " +
						ex.getMessage());
			}
			// finish() does not return early, so onCreate returns here itself when info is null.
			if (info == null) {
				MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
				finish();
				return;
			}
			
			tsvt = (Spinner)findViewById(R.id.tansoviengtham);
			 tansovtList = new String[]{"F2-1 ( Tuần lẻ  )", "F2-2 ( Tuần chẵn )", "F4", "F8", "F12"};
			 
				posTs = 0;

				tsvtList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tansovtList);
				tsvtList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				tsvt.setAdapter(tsvtList);
				tsvt.setSelection(posTs);
				// Also fires when code calls setSelection, for example from displayListView or
				// after a checkbox click.
				tsvt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						
						posTs=arg2;
						Log.d("CapNhatTuyen", "posTs = " + posTs);
						// When the user switches to F2-1 or F2-2 with more than one route ticked,
						// the selection is cut back to the first ticked route, since F2
						// allows a single route.
						if(listView!=null && stateListAll!=null && stateListAll.size()>0 && tbhChon.size()>1 && (posTs==0||posTs==1) )
						{
							String giuLai=tbhChon.get(0);
							tbhChon.clear();
							tbhChon.add(giuLai);
							boolean first=false;
	        				for (int i = 0; i < stateListAll.size(); i++) {
								
								// The first flag keeps at most one row ticked, even if two rows
								// share the kept code.
								if(stateListAll.get(i).getCode().equals(giuLai) && !first)
								{
									stateListAll.get(i).setSelected(true);
									first=true;
								}
								else{
									stateListAll.get(i).setSelected(false);
								}
							}
							
							
							dataAdapter.setData(stateListAll);
							dataAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
        	
        	btnCapNhatKh = (Button)findViewById(R.id.btnCapnhatkh);
        	btnCapNhatKh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving needs a chosen customer and at least one ticked route; if either is
					// missing, an error is shown and nothing is sent.
					if(khId.equals(""))
					{
						ThongBao("Lỗi..","Chưa chọn  khách hàng");
						return;
					}
					if(tbhChon==null||tbhChon.size()<=0)
					{
						ThongBao("Lỗi..","Chưa chọn tuyến cho khách hàng");
						return;
					}
					
					CapNhatTuyenKhachHang();
					
				}

				
			});
        	btnThoat = (Button)findViewById(R.id.btnCapnhatkhExit);
        	btnThoat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					
				}

				
			});
        	
    		autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
    		// Rows stay disabled until a customer with a non-empty code is picked.
    		listView.setEnabled(false);
    		autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                        int position, long id) {
                	final String selection = (String) parent.getItemAtPosition(position);
                	int pos = -1;
                	// Từ position ta đi tìm trong myListKH lấy ra thông tin KH
                	pos = myListKH.indexOf(selection);
                	// A text not found in myListKH falls back to the first entry, index 0.
                	if (pos < 0) pos = 0;
                    khId = khList.get(pos).getMaKh();
                	// An entry whose code is empty keeps the route list disabled and loads no
                	// routes.
                	if(!khId.equals("")){
        	        	GetTuyenKH();
        	        	listView.setEnabled(true);
                	}
                	else
                		listView.setEnabled(false);
                    Log.d("Mainactivity", "Position "+String.valueOf(pos));
                    Log.d("Mainactivity", "selection "+selection);
                }
            });
    		
    		btnRemoveSanPham= (ImageButton) findViewById(R.id.btnRemoveSanPham);
    		btnRemoveSanPham.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Clears the box, then puts a single space in it with the cursor at the end.
    				// One character meets the threshold of 1 set after loading, so the adapter
    				// filters again.
    				autoKH.setText("");
    				autoKH.requestFocus();
    				autoKH.setText(" ");
					autoKH.setSelection(autoKH.getText().length());
    			}
    		});
        	
        	// An empty route id is passed to the customer loader for the first load.
        	TaiThongTinKhachHang_TheoTuyen("");
        	
        }
        
        public void CapNhatTuyenKhachHang()
    	{	
    		showDialog("Thông báo", "Đang tải lưu tuyến cho khách hàng");
    		Thread thread = new Thread() {
    			public void run() {
    				// Looper.prepare lets code on this worker create handlers. The looper is quit
    				// before Looper.loop is entered, so loop returns at once and the thread ends.
    				Looper.prepare();
    				updateTuyenKhachHang();
    				uiCallback.sendEmptyMessage(0);
    				Looper.myLooper().quit();
    				Looper.loop();
    			}
    		};
    		thread.start();		
    	}
        private void updateTuyenKhachHang()
        {
        	// Only F2-1 and F2-2 are sent as text; any other spinner position sends an empty
        	// frequency.
        	String tansovt="";
			if(posTs==0)
				tansovt="F2-1";
			else
				if(posTs==1)
				tansovt="F2-2";
			
			String listTbh="";
			// Joins ids with commas and no trailing comma; for example, [A, B, C] gives "A,B,C".
			for (int i = 0; i < tbhChon.size(); i++) {
				if(i<tbhChon.size()-1)
					listTbh+=tbhChon.get(i)+",";
				else
					listTbh+=tbhChon.get(i);
			}
			KhachHang kh=new KhachHang();
			// Runs on the update worker; uiCallback reads the returned message after this method
			// returns.
			thongbao=kh.CapNhatTuyen(info,khId,tansovt,listTbh);
			
        }
        
        /**
         * Hides the list while displayListView replaces its rows and adapter, then shows it again.
         */
        public void taoList()
    	{
    		listView.setVisibility(View.GONE);
            displayListView();  
            listView.setVisibility(View.VISIBLE);
    	}
            	
        /**
         * Route rows with checkboxes. The base ArrayAdapter keeps the list passed in
         * (stateListAll) and counts rows from it. getView reads from stateList, a separate list
         * that holds the same States objects after setData.
         */
        public class MyCustomAdapter extends ArrayAdapter<States> 
        {
        	private ArrayList<States> stateList = new ArrayList<States>();
        


        	public MyCustomAdapter(Context context, int textViewResourceId,
        			ArrayList<States> countryList) {
        		super(context, textViewResourceId, countryList);
        		this.stateList.addAll(countryList);	
        		
        	}
        	
        	
        	
        	/**
        	 * Copies references, so setSelected on a row object changes the same object in the
        	 * source list.
        	 */
        	public void setData(ArrayList<States> dsKh)
        	{
        		stateList.clear();
        		stateList.addAll(dsKh);		
        	}
        	
        	

        	@Override
        	public Filter getFilter() {
        		return super.getFilter();
        	}



			private class ViewHolder {
        		public ViewHolder() {
        		
        		}
        		TextView code;			
        		CheckBox name;
        	}


        	
        	
        	/**
        	 * Reuses rows through ViewHolder. The click listener is attached once, when a row is
        	 * inflated, and finds its route through the checkbox tag, which is reset on every
        	 * bind.
        	 */
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		ViewHolder holder = null;

        		if (convertView == null) 
        		{
        			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        			convertView = vi.inflate(R.layout.state_info, null);

        			holder = new ViewHolder();
        			holder.code = (TextView)convertView.findViewById(R.id.code);
        			holder.name = (CheckBox)convertView.findViewById(R.id.checkBox1);		

        			convertView.setTag(holder);

        			holder.name.setOnClickListener( new View.OnClickListener() {  
        				
        				 public void onClick(View v)
          	             {  
        					CheckBox cb = (CheckBox) v ;  
        					States country = (States) cb.getTag();  
        					//Xử lý Khi check vào tuyến
        					country.setSelected(cb.isChecked());
        					if(country.isSelected())//Trường hợp Check
        					{
        						// At most three routes may be ticked: a fourth tick is undone and
        						// a message is shown.
        						if(tbhChon.size()==3)
        						{
        							cb.setChecked(false);
        							country.setSelected(cb.isChecked());
        							CapNhatTbhActivity.this.ThongBao("Thông báo", "Hiện tại chỉ cho phép F12, vui lòng liên hệ admin nếu bạn cần tăng thêm số ngày ");
        							return;
        						}
        						// With F2-1 or F2-2 only one route is allowed, so this tick
        						// replaces the whole selection. The method then returns before the
        						// spinner is adjusted.
        						if(posTs==0 ||posTs==1)
								{
        							tbhChon.clear();
        							for (int i = 0; i < ListTBH.size(); i++) {
        								if(ListTBH.get(i).getId().equals(country.getCode()))
        								{
        									Log.d("NhapDonHangSearch", "vitri: "+ i);
        									tbhChon.add(ListTBH.get(i).getId());
        									break;
        								}
        							}
        							
        							for (int i = 0; i < stateList.size(); i++) {
										
										if(stateList.get(i).getCode().equals(tbhChon.get(0)))
										{
											stateList.get(i).setSelected(true);
										}
										else
											stateList.get(i).setSelected(false);
									}
        							
									dataAdapter.setData(stateListAll);
        							dataAdapter.notifyDataSetChanged();
        							Log.d("onCheckboxclick", "TBH đã chọn "+ getTBHListdachon() ); 
        							return;
								}
        						else{
								
								for (int i = 0; i < ListTBH.size(); i++) {
									if(ListTBH.get(i).getId().equals(country.getCode()))
									{
										Log.d("NhapDonHangSearch", "vitri: "+ i);
										tbhChon.add(ListTBH.get(i).getId());
										break;
									}
								}
        						}
        					}
        					else{//Trường hợp UnCheck
        						for (int i = 0; i < ListTBH.size(); i++) {
        							if(ListTBH.get(i).getId().equals(country.getCode()))
        							{
        								Log.d("NhapDonHangSearch", "vitri: "+ i);
        								// Removes the route id from the selection; an id not found
        								// in ListTBH leaves the selection as it is.
        								tbhChon.remove(ListTBH.get(i).getId());
        								break;
        							}
        						}
        					}
        					// The spinner follows the route count: two routes select position 3
        					// (F8) and three select position 4 (F12). With fewer routes, an F8 or
        					// F12 choice drops back to position 2 (F4), while F2 and F4 are left
        					// as they are.
        					if(tbhChon.size()==2||tbhChon.size()==3)
        					{
        						tsvt.setSelection(tbhChon.size()+1);
        					}
        					else
        					{
        						if(posTs>2)
        						{
        							tsvt.setSelection(2);
        						}
        					}
        					Log.d("onCheckboxclick", "TBH đã chọn "+ getTBHListdachon() );
        				
        	             }  
        			});
        		}
        		else {
        			holder = (ViewHolder) convertView.getTag();
        		}

        		// Binds the row from stateList, so the checkbox shows isSelected and its tag
        		// points at the row object the listener updates.
        		States state = stateList.get(position);
        		holder.code.setText(" (" + state.getCode() + ")");
        		holder.name.setText(state.getName());
        		holder.name.setChecked(state.isSelected());
        		holder.name.setTag(state);	

        		return convertView;

        	}

        }

        /**
         * Ids of the ticked routes, in the order they were ticked or loaded; the update button
         * sends them in this order.
         */
        List<String> tbhChon = new ArrayList<String>();
        /**
         * Row objects for the checkbox list, one per ListTBH entry, rebuilt by displayListView.
         */
        ArrayList<States> stateListAll = new ArrayList<States>();
        MyCustomAdapter dataAdapter = null;
        ListView listView = null;
        AutoCompleteTextView autoKH = null;
        ImageButton btnRemoveSanPham = null;
        /**
         * Loads the customer list and all routes on a worker, using the same Looper pattern as
         * CapNhatTuyenKhachHang. uiLocKhCallback then builds the autocomplete on the main thread.
         */
        private void TaiThongTinKhachHang_TheoTuyen(final String tbhId)
        {
            showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");
                Thread thread = new Thread()
                { 
                    public void run() 
                    {
                        Looper.prepare();
                        load_kh_tbh(tbhId);
                        ListTBH = Tuyenbanhang.getTuyenTaoMoi(info);
                        uiLocKhCallback.sendEmptyMessage(0);
                        Looper.myLooper().quit();
                        Looper.loop();					
                    } 
                };         
            thread.start();
        }
        /**
         * Fills the static khList from the online or offline source, depending on info.runOnline.
         */
        private void load_kh_tbh(String tbhId) {
    		if (info.runOnline) {
    			KhachHang.getKhList(info, tbhId, khList);

    		} else {
    			KhachHang.getKhList_Offline(this, info, tbhId, khList);
    		}
        }
    private Handler uiLocKhCallback =new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	closeDialog(); 
            // Both the route list and the customer list must be non-empty; otherwise only an error
            // message is shown and the autocomplete stays empty.
            if(ListTBH!=null&&ListTBH.size()>0 && khList!=null&&khList.size()>0)
            	TaiThongTinKhachHang_TheoTuyen_autocomplete();
            else
        		ThongBao("Thông Báo",  "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
        }
    };
    public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {
		
		int soKH = khList.size();
		String[] ArrayMaKH = new String[(soKH )];
		Log.d("vvvvvvv", "dddddddd");
		for (int i = 0; i < khList.size(); i++) {
			KhachHang kh = khList.get(i);
			// Entry 0 shows only the name. Later entries show name, phone (a blank when empty) and
			// code separated by " -- ", with a (*) prefix when davt is not "0".
			if (i > 0) {
				if (kh.davt.equals("0")) {
					ArrayMaKH[i] = " " + kh.getTenKh() + " -- "
							+ (kh.getSodienthoai().equals("") ? " " : kh
									.getSodienthoai()) + " -- " + kh.getMaKh();
				} else {
					ArrayMaKH[i] = " (*)" + kh.getTenKh() + " -- "
							+ (kh.getSodienthoai().equals("") ? " " : kh
									.getSodienthoai()) + " -- " + kh.getMaKh();
				}
			} else {
				ArrayMaKH[i] = kh.getTenKh();
			}
		}

		myListKH = new ArrayList<String>();
		for (int i = 0; i < soKH; i++) {
			
				myListKH.add(ArrayMaKH[i]);
		}
		FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(
				this, R.layout.option_dropdown, ArrayMaKH);
		// Lấy vị trí trỏ đến khách hàng
		int vitri = 0;
		// Preselects the first entry whose text contains khId after position 0; if none matches or
		// khId is empty, entry 0 is shown.
		if (!khId.equals("")) {
			for (int i = 0; i < myListKH.size(); i++) {
				if (myListKH.get(i).indexOf(khId) > 0) {
					vitri = i;
					break;
				}

			}
		}
		autoKH.setTextSize((float) 16);
		autoKH.setAdapter(adapter);
		// The huge threshold stops the programmatic setText from opening suggestions. The
		// threshold is set back to 1 afterwards, so typing filters again.
		autoKH.setThreshold(10000);
		autoKH.setText(myListKH.get(vitri));
		autoKH.setSelection(autoKH.getText().length());
		autoKH.setThreshold(1);
		// Routes of a preselected customer are loaded at once; when entry 0 is shown, the list
		// waits for a pick.
		if(vitri>0)
		GetTuyenKH();
		
	}
        /**
         * Loads the chosen customer's assigned routes on a worker; tbhDCCallback then closes the
         * dialog and rebuilds the checkbox list.
         */
        private void GetTuyenKH()
        {
            showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");
                Thread thread = new Thread()
                { 
                    public void run() 
                    {
                        Looper.prepare();
                        GetTuyenKH_thread();
                        tbhDCCallback.sendEmptyMessage(0);
                        Looper.myLooper().quit();
                        Looper.loop();					
                    } 
                };         
            thread.start();
        }
        private void GetTuyenKH_thread()
    	{	
    		// Offline nothing is loaded, so tbhDChon keeps its previous value.
    		if (info.runOnline)
    		{
    			tbhDChon= KhachHang.getTBHdachon(info, khId);
    		}
    	}
        
        private Handler tbhDCCallback =new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            	closeDialog();
            	taoList();
            }
        };
        
    	private void displayListView() 
    	{
    		// Starts over by clearing the rows and the ticked ids. It then ticks each ListTBH
    		// route that appears in tbhDChon and records it once in tbhChon.
    		stateListAll.clear();
    		tbhChon.clear();
    		String tanso="";
    		dataAdapter.clear();
    		for (int i = 0; i < ListTBH.size(); i++) {
    		String tbhId = ListTBH.get(i).getId();
    		String tbhTen = ListTBH.get(i).getTen();
    			
    		States state = new States(tbhId, tbhTen,false);
    			// tbhDChon chỉ được tải khi chạy online
    			for (int j = 0; tbhDChon != null && j < tbhDChon.size(); j++) {
					if(tbhDChon.get(j).getId().equals(tbhId))
					{
						state.setSelected(true);
						if(tbhChon.indexOf(tbhId)<0)
							tbhChon.add(tbhId);
						// Remembers an F2 frequency from the assigned routes; if several routes
						// have one, the last one checked wins.
						if(tbhDChon.get(j).getTanso().equals("F2-1") ||tbhDChon.get(j).getTanso().equals("F2-2") )
						{
							tanso=tbhDChon.get(j).getTanso();
						}
					}
				}
    			stateListAll.add(state);
    			}
    		dataAdapter.setData(stateListAll);

    		listView.setCacheColorHint(0);
    		listView.setAdapter(dataAdapter);
    		// Spinner choice: an F2 frequency selects position 0 or 1. Otherwise two routes give 3
    		// (F8), three give 4 (F12), and any other count, including zero or one, gives 2 (F4).
    		if(!tanso.equals(""))
    		{
    			tsvt.setSelection(tanso.equals("F2-1")?0:1);
    		}
    		else
			{
    			if(tbhChon.size()==2||tbhChon.size()==3)
				{
					tsvt.setSelection(tbhChon.size()+1);
				}
				else{
					tsvt.setSelection(2);
				}
			}
    		
    	}
    	/**
    	 * Builds a log string with a comma before each id; for example, [A, B] gives ",A,B". It is
    	 * empty when nothing is ticked.
    	 */
    	public String getTBHListdachon()
        {
        	String str="";
        	if(tbhChon!=null)
        		for (int i = 0; i < tbhChon.size(); i++) {
				str+=","+tbhChon.get(i);
			}
        	return str;
        }

}
