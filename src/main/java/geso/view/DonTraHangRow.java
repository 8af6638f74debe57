/*
 * Builds one tappable row for a return order in the list screen and chooses its actions from the
 * order's status field. The constructor lays out a horizontal strip: a left icon, a three-line
 * text column and a right arrow. It then picks listeners: status "0" gets delete and edit, "1" to
 * "3" get read-only display, and anything else gets none. Delete, edit and display each show a
 * progress dialog, run the slow call on a new thread, and then post an empty message to a Handler,
 * which dismisses the dialog and reacts. The edit and display paths pass data to
 * TraHangTheoSanPhamActivity through its static dh_spList and runOnline fields before starting it.
 */
package geso.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import geso.activity.DonTraHangListActivity;
import geso.activity.TraHangTheoSanPhamActivity;
import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.DontrahangList;
import geso.model.Model;
import geso.model.SanPhamTra;

public class DonTraHangRow
{
	/**
	 * Pixel sizes of the left icon and right arrow; the text column gets the width left over, so
	 * changing either value also resizes it.
	 */
	private static int REMOVE_BUTTON_SIZE = 50;
	private static int RIGHT_BUTTON_SIZE = 60;
	
	public LinearLayout wrapLayout;	
	public ImageButton btnRemove;
	
	public LinearLayout mainLayout;
	public TextView txtTen;
	public TextView txtDiaChi;
	public TextView txtSotien;
	
	public ImageButton btnRight;
	
	public DontrahangList dontrahang;
	public int id;
	
	public DonTraHangListActivity activity; 
	
	MainInfo info;
	
    /**
     * Reply of the last cancel call, written by the worker thread before it posts to
     * uiDeleteCallback; index 0 is a status flag where "1" means success, and index 1 is a
     * message.
     */
    public String[] result;
    /**
     * Shared by all three actions; each handler dismisses whatever dialog is stored here when it
     * runs.
     */
    public ProgressDialog progDialog;
	
	/**
	 * Callers must pass a DonTraHangListActivity whose screenWidth is already set, because the
	 * middle column's width is computed from it.
	 */
	public DonTraHangRow(DonTraHangListActivity c, MainInfo inf, int _id, DontrahangList dh)
	{
		activity = c;
		info = inf;
		id = _id;
		dontrahang = dh;
		
		wrapLayout = new LinearLayout(c);
		
		btnRemove = new ImageButton(c);
		
		mainLayout = new LinearLayout(c);
			txtTen = new TextView(c);
			txtDiaChi = new TextView(c);
			txtSotien = new TextView(c);
		
		btnRight = new ImageButton(c);
		
		wrapLayout.addView(btnRemove);
		wrapLayout.addView(mainLayout);
		wrapLayout.addView(btnRight);
		mainLayout.addView(txtTen);
		mainLayout.addView(txtDiaChi);
		mainLayout.addView(txtSotien);
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 5, 5);
		wrapLayout.setLayoutParams(params);
		wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
		wrapLayout.setBackgroundResource(R.drawable.border4);
		wrapLayout.setPadding(5, 5, 5, 5);
		
		LayoutParams params2 = new LayoutParams(REMOVE_BUTTON_SIZE, REMOVE_BUTTON_SIZE);
		btnRemove.setLayoutParams(params2);
		btnRemove.setImageResource(R.drawable.trash);
		btnRemove.setBackgroundColor(Color.TRANSPARENT);
		btnRemove.setScaleType(ScaleType.FIT_CENTER);
		
		// For example, a screenWidth of 480 gives 480 - 50 - 60 = 370 pixels for the text column.
		LayoutParams params3 = new LayoutParams(c.screenWidth - REMOVE_BUTTON_SIZE - RIGHT_BUTTON_SIZE, LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(params3);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params4 = new LayoutParams(RIGHT_BUTTON_SIZE, LayoutParams.FILL_PARENT);
		btnRight.setLayoutParams(params4);
		btnRight.setImageResource(R.drawable.right);
		btnRight.setBackgroundColor(Color.TRANSPARENT);
		btnRight.setScaleType(ScaleType.FIT_XY);
		
		LayoutParams params5 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		txtTen.setLayoutParams(params5);
		txtTen.setTextColor(Color.BLACK);
		txtTen.setTypeface(null, Typeface.BOLD);
		txtTen.setBackgroundColor(Color.TRANSPARENT);
		
		LayoutParams params6 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		txtDiaChi.setLayoutParams(params6);
		txtDiaChi.setTextColor(Color.BLACK);
		txtDiaChi.setTypeface(null, Typeface.BOLD);
		txtDiaChi.setBackgroundColor(Color.TRANSPARENT);
		
		LayoutParams params7 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		txtSotien.setLayoutParams(params7);
		txtSotien.setTextColor(Color.parseColor("#AA0000"));
		txtSotien.setTypeface(null, Typeface.BOLD);
		txtSotien.setBackgroundColor(Color.TRANSPARENT);
		
		
		txtTen.setText(dh.getId() + " - " + dh.getKhachhang());
		txtDiaChi.setText(dh.getDiaChi());
		// Tonggiatri must be a numeric string, because Double.parseDouble throws on null or
		// non-numeric text and that aborts the constructor; the parsed value is formatted with
		// Model.dfInt and " đ" is appended.
		txtSotien.setText( Model.dfInt.format( Double.parseDouble(dh.getTonggiatri()) ) + " đ");
		
		
		/*
		0 - Mới tạo (sửa và hủy được)
		1 - Đã khóa
		2 - Đã hủy
		3 - Đã xuất kho
		*/
		
		String status = dh.getTrangthai();
		// A null or padded status is normalised so the equals checks below work; an empty status
		// matches no branch and leaves the row with no click handlers.
		if(status == null) status = "";
		status = status.trim();
		
		// open the order for editing
		OnClickListener updateOnClick = new OnClickListener()
		{
			public void onClick(View v)
			{
				UpdateDonHang();
			}
		};
		
		// open the order read-only
		OnClickListener displayOnClick = new OnClickListener()
		{
			public void onClick(View v)
			{
				DisplayDonHang();
			}
		};
		
		
		// Only this branch gives btnRemove a listener; in the other states the button just shows a
		// status icon and ignores taps.
		if(status.equals("0"))
		{
			btnRemove.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					DeleteDonHang();
				}
			});
			wrapLayout.setOnClickListener(updateOnClick);
		}
		else if(status.equals("1"))
		{
			wrapLayout.setOnClickListener(displayOnClick);
			btnRemove.setImageResource(R.drawable.key);
		}
		else if(status.equals("2"))
		{
			wrapLayout.setOnClickListener(displayOnClick);
			btnRemove.setImageResource(R.drawable.deleted);
		}
		else if(status.equals("3"))
		{
			wrapLayout.setOnClickListener(displayOnClick);
			btnRemove.setImageResource(R.drawable.xuatkho);
		}

	}
	
	/**
	 * Any exception from addView is swallowed, for example the IllegalStateException Android
	 * throws when wrapLayout already has a parent, so a second attach silently does nothing.
	 */
	public void attachTo(LinearLayout layout)
	{
		try
		{
			layout.addView(wrapLayout);
		}
		catch(Exception ex){}
	}
	
	/**
	 * Asks for confirmation first; only the positive button goes on to _DeleteDonHang, and the
	 * negative one just closes the dialog.
	 */
	private void DeleteDonHang()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Thông Báo");
		builder.setMessage("Bạn có chắc chắn muốn hủy đơn hàng không?").setPositiveButton("Có",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int arg1)
					{
						_DeleteDonHang();
					}
				}).setNegativeButton("Không",
				new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog,
										final int id)
					{
						dialog.cancel();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void _DeleteDonHang()
	{
		// Cancels any dialog still showing from an earlier action, so the field holds only the new
		// one.
		if (progDialog != null)
			progDialog.cancel();
		// The dialog is indeterminate and cancelable: backing out hides it but does not stop the
		// worker thread, whose callback still arrives.
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang hủy đơn hàng, vui lòng đợi...", true, true);
		Thread thread = new Thread()
		{
			public void run()
			{
				XoaDonHang();
				// The message is posted only after XoaDonHang has assigned result, so the handler
				// reads the finished reply.
				uiDeleteCallback.sendEmptyMessage(0);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Created during field initialisation, so it delivers messages on the looper of the thread
	 * that constructs the row.
	 */
	private Handler uiDeleteCallback = new Handler() 
	{
	      public void handleMessage(Message msg) 
	      {
	    	  if (progDialog != null)
	  			progDialog.dismiss();
	    	  
	         // A null reply, or one with fewer than two entries, gets a generic error; otherwise
	         // "1" in the first entry reloads the list, and any other value shows the second entry
	         // as the error text.
	         if(result != null && result.length >= 2)
	         {
	        	 String status = result[0];
	        	 if (status.equals("1"))
	        	 {
	        		 activity.LoadDonHangList();
	        	 }
	        	 else
	        	 {
	        		 ThongBao("Lỗi", result[1]);
	        	 }
	         }
	         else
	         {
	        	 ThongBao("Lỗi", "Xảy ra lỗi khi hủy đơn hàng!");
	         }
	      }
	};
	
	private void  XoaDonHang()
	{
		// runOnline on the list activity chooses between the server call and the offline variant;
		// both results are read by uiDeleteCallback in the same two-entry shape.
		if(((DonTraHangListActivity)activity).runOnline == true)
			this.result = this.dontrahang.HuyDonTraHang(this.info);
		else
			this.result = this.dontrahang.HuyDonTraHang_Offline(activity, this.info);
	}
	
	private void UpdateDonHang()
	{
		// Shown before the worker starts; uiInit_DhCallback dismisses it once loading ends.
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...", true, true);
        InitThongTinDonHang();
        
        
	}
	
	private void InitThongTinDonHang()
    {
		Thread thread = new Thread()
		{
			public void run() 
			{
				initDonHang();
				uiInit_DhCallback.sendEmptyMessage(0);
			}
		};
		
		thread.start();
    }
	
	
	private void initDonHang()
	{
		if (((DonTraHangListActivity)this.activity).runOnline == true)
		{
			// Stored in the target activity's static field so TraHangTheoSanPhamActivity can read
			// the loaded products after it starts; the callback checks this list before launching.
			TraHangTheoSanPhamActivity.dh_spList = SanPhamTra.initSanpham2(info, this.dontrahang);
		} else
		{
			TraHangTheoSanPhamActivity.dh_spList = SanPhamTra.initSanpham2_Offline(activity, info, this.dontrahang);
		}
	}
	
	/**
	 * Loads the products the same way as initDonHang; only the callback it feeds differs.
	 */
	private void initDonHangDisplay()
	{
		if (((DonTraHangListActivity)this.activity).runOnline == true)
		{
			TraHangTheoSanPhamActivity.dh_spList = SanPhamTra.initSanpham2(info, this.dontrahang);
		} else
		{
			TraHangTheoSanPhamActivity.dh_spList = SanPhamTra.initSanpham2_Offline(activity, info, this.dontrahang);
		}
	}
	
	private void DisplayDonHang()
	{
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...", true, true);
		InitThongTinDonHangDisplay();
	}
	
	private void InitThongTinDonHangDisplay()
	{
		Thread thread = new Thread()
		{
			public void run() 
			{
				initDonHangDisplay();
				uiInit_Dh_DisplayCallback.sendEmptyMessage(0);
			}
		};
		
		thread.start();
	}
	
	private Handler uiInit_DhCallback = new Handler() 
	{
	      public void handleMessage(Message msg) 
	      {
	    	  if (progDialog != null) 
	    		  progDialog.dismiss();
	    	  
	
	    	  // An empty list means loading produced nothing, so the user gets a retry message
	    	  // instead of the editor.
	    	  if (TraHangTheoSanPhamActivity.dh_spList.size() > 0)
	    	  {
	    		  Log.d("DonHangRow.uiInit_DhCallback","dh = " + dontrahang);
	    		  
	    		  Intent intent = new Intent(activity, TraHangTheoSanPhamActivity.class);
			      intent.putExtra("info", info);
			      intent.putExtra("khId", dontrahang.getKhId());
			      // Action "2" opens the order for editing and is reached only from status "0"
			      // rows; the display handler sends "1" instead.
			      intent.putExtra("action", "2");
			      intent.putExtra("SoDonHang", dontrahang.getId());
			      intent.putExtra("ngaynhap", dontrahang.getNgayDonHang());
			    
			      // Copied into a static field before startActivity so the new screen runs in the
			      // same online or offline mode as this list.
			      TraHangTheoSanPhamActivity.runOnline = ((DonTraHangListActivity)activity).runOnline;
			      
			      activity.startActivity(intent);
	    	  }
	    	  else
	    	  {
	    		  ThongBao("Thông Báo", "Không thể tạo khởi tạo thông tin đơn hàng.\nVui lòng thử lại sau.");
	    	  }
	      }
	};
	
	
	private Handler uiInit_Dh_DisplayCallback = new Handler() 
	{
	      public void handleMessage(Message msg) 
	      {
	    	  if (progDialog != null) 
	    		  progDialog.dismiss();
	    	  
	
	    	  if (TraHangTheoSanPhamActivity.dh_spList.size() > 0)
	    	  {
	    		  Log.d("DonHangRow.uiInit_Dh_DisplayCallback","dh = " + dontrahang);
	    		  
	    		  Intent intent = new Intent(activity, TraHangTheoSanPhamActivity.class);
			      intent.putExtra("info", info);
			      intent.putExtra("khId", dontrahang.getKhId());
			      // "1" selects the read-only mode used by rows with status "1", "2" or "3".
			      intent.putExtra("action", "1");
			      intent.putExtra("SoDonHang", dontrahang.getId());
			      intent.putExtra("ngaynhap", dontrahang.getNgayDonHang());
			      
			      TraHangTheoSanPhamActivity.runOnline = ((DonTraHangListActivity)activity).runOnline;
			      
			      activity.startActivity(intent);
	    	  }
	    	  else
	    	  {
	    		  ThongBao("Thông Báo", "Không thể tạo khởi tạo thông tin đơn hàng.\nVui lòng thử lại sau.");
	    	  }
	      }
	};
	
	
	/**
	 * Reorders a three-part dash-separated string, so "a-b-c" becomes "c-b-a", turning
	 * year-month-day into day-month-year; any other number of parts returns the input unchanged,
	 * and a null input throws.
	 */
	public static String getVNDate(String date)
	{
		String d = date;
		
		String a[] = date.split("-");
		if(a.length == 3)
		{
			d = a[2] + "-" + a[1] + "-" + a[0];
		}
		
		return d;
	}
	
	/**
	 * A plain message box with no icon; the OK button has no listener, so it only closes the
	 * dialog.
	 */
	public void ThongBao(String title, String msg)
	{
		new AlertDialog.Builder(activity)
		.setIcon(0)
		.setTitle(title)
		.setPositiveButton("OK", null)
		.setMessage(msg)
		.create()
		.show();   
	}
}
