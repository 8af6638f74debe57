/*
 * Shows one notification held in the static thongbao, with its replies, a box for sending a reply,
 * and attachment download. On create it shows the title and body, loads replies on a thread and
 * draws them through a handler, and marks the notification read in the background when its status
 * is not "1". One button toggles between the body and the reply list. btnRefresh reloads replies
 * in list mode and otherwise downloads the chosen attachment into the external storage root, then
 * opens it with a matching app. Network work runs off the UI thread and its results reach the UI
 * through handlers or AsyncTask.onPostExecute.
 */
package geso.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.opv.R;
import geso.model.Model;
import geso.model.ThongBao;
import geso.model.ThongBaoTraLoi;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

public class ThongBaoActivity extends RootActivity 
{	
	/**
	 * Attachments are saved directly under this directory by their plain file names.
	 */
	public File savePath=null;
	boolean showTraLoi = false;
	
	/**
	 * Must be set before the activity starts: reset and the status check in onCreate use it
	 * without a null check, unlike HienThiThongTinThongBao and TaiDanhSachTraLoi.
	 */
	public static ThongBao thongbao;
	
	TextView textTieuDe;
	TextView textNoiDung;
	EditText txtTraLoi;
	Button btnTraLoi;
	Button btnXemTraLoi;
	ScrollView scrollTraLoi;
	LinearLayout layoutTraLoi;
	String luuResult = "";
	
	Button backBtn,btnRefresh;
	/**
	 * Written by the loading thread and read by uiTaiDanhSachTraLoiCallback on the UI thread.
	 */
	public static List<ThongBaoTraLoi> traloiList;
	public byte[] bytes = null;
	public boolean fileExist = false;
	
	/**
	 * Sizes in sp for the reply text row and the smaller author/time row.
	 */
	public static final int ROW_TEXT_SIZE=16, ROW_TEXT_SIZE2=14;
	ProgressDialog progDialog = null;
	String fileSelected = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thongbao);
        File root = Environment.getExternalStorageDirectory();
    	 savePath =new File("" + root);
   		savePath.mkdirs(); 
        textTieuDe = (TextView)findViewById(R.id.textTieuDe);
        textNoiDung = (TextView)findViewById(R.id.textNoiDung);
        scrollTraLoi = (ScrollView)findViewById(R.id.layoutScrollTraLoi);
        layoutTraLoi = (LinearLayout)findViewById(R.id.layoutTraLoi);
        txtTraLoi = (EditText)findViewById(R.id.txtTraLoi);
        
        btnTraLoi = (Button)findViewById(R.id.btnTraLoi);
        btnTraLoi.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				TraLoi();
			}
		});
        btnXemTraLoi = (Button)findViewById(R.id.btnXemTraLoi);
        btnXemTraLoi.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				if (showTraLoi)
				{
					hideTraLoi();
				}
				else
				{
					showTraLoi();
				}
			}
		});
        
        backBtn = (Button)findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				ThongBaoActivity.this.finish();
			}
		});
		
		btnRefresh = (Button)Model.newButtonWithImage(this, btnRefresh, R.id.btnRefresh, R.drawable.refresh);
		btnRefresh.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// In list mode the button only reloads replies; otherwise a filename of "0" or ""
				// means there is no attachment and nothing happens.
				if (showTraLoi)
				{
					TaiDanhSachTraLoi();
				}
				else if (!thongbao.filename.equals("0") && !thongbao.filename.equals(""))
				{
					// For "a.pdf,b.doc" a chooser lists both names and picking one starts its
					// download; a single name is downloaded directly.
					final String[] _filename = thongbao.filename.split(",");
					if(_filename.length > 1){
						
						String[] items = new String[_filename.length];
						for (int i = 0; i < _filename.length; i++) {
							items[i] = _filename[i];
						}
						
						AlertDialog.Builder b = new AlertDialog.Builder(ThongBaoActivity.this);
						b.setTitle("Tải file");
						b.setNegativeButton("Thoát", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						
						// -1 leaves no item preselected, so each tap sets fileSelected before the
						// download starts.
						b.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								fileSelected = _filename[which];
								LongOperation longop = new LongOperation(2);
								longop.execute();
							}
						});
						b.show();
					}else{
						fileSelected = thongbao.filename;
						LongOperation longop = new LongOperation(2);
						longop.execute();
					}
				}
			}
		});
    		
		// reset runs before replies load so the screen opens in body mode with the right button
		// state.
		reset();

		this.HienThiThongTinThongBao();
		this.TaiDanhSachTraLoi();
		
		// trang thai "1": thong bao da doc
		if (!ThongBaoActivity.thongbao.getTrangThai().equals("1"))
		{
			// Action 1 shows no dialog, so marking read does not block the screen.
			LongOperation longop = new LongOperation(1);
			longop.execute();
		}
    }
	
	
	public void reset()
	{
		resetData();
		resetUI();
	}
	
	
	public void resetData()
	{
		
	}
	
	
	
	public void resetUI()
	{
		hideTraLoi();
	}
	
	public void resetUITraLoi()
	{
		layoutTraLoi.removeAllViews();
		layoutTraLoi.refreshDrawableState();
	}
	
	public void hideTraLoi()
	{
		scrollTraLoi.setVisibility(View.GONE);
		// The download icon appears only for a name containing "."; otherwise the button is hidden
		// until showTraLoi makes it visible again.
		if (!thongbao.filename.equals("0") && !thongbao.filename.equals("") && thongbao.filename.indexOf(".") >= 0)
		{
			btnRefresh = Model.setBackgroundBtn(btnRefresh, R.drawable.download);
		}
		else
		{
			btnRefresh.setVisibility(View.GONE);
		}
		showTraLoi = false;
		btnXemTraLoi.setText("Xem Các Câu Trả Lời");
	}
	
	public void showTraLoi()
	{
		scrollTraLoi.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh = Model.setBackgroundBtn(btnRefresh, R.drawable.refresh);
		showTraLoi = true;
		btnXemTraLoi.setText("Xem Nội Dung Thông Báo");
	}
	
	
  
	public void onStart(Bundle savedInstanceState)
	{
		
	}
	

	// action 1: danh dau da doc, action 2: tai file
	private class LongOperation extends AsyncTask<String,Void,Void>
    {
		/**
		 * 1 marks the notification read, 2 downloads fileSelected; any other value does nothing.
		 */
		private int action=0;

		public LongOperation(int _action)
		{
			action = _action;
		}

		@Override
		protected Void doInBackground(String... samaDani) 
		{
			switch(action)
			{
			case 1: 
				thongbao.daDoc(info);
				break;
			
			// The result goes into the field rs, which onPostExecute reads on the UI thread.
			case 2: rs = Download_doInBackground(); break;
			}

			return null;
		}

		protected void onPreExecute()
		{
			// Only downloads show the blocking dialog, and onPostExecute closes it under the same
			// condition.
			if(action!=1)
				Model.showDialog(ThongBaoActivity.this,"Xử lý...","Vui lòng đợi", false);
		}

		protected void onPostExecute(Void unused)
		{
			if(action!=1)
			{
				Model.closeDialog();

			}
			
			switch(action)
			{
			case 2: 
				if(rs>=1) {
					ViewFile();
				}else{
					
					Model.ThongBao(ThongBaoActivity.this, "ThongBao", "Không thể tải file: " + fileSelected); 
				}break;
			}
		}
    }

	/**
	 * 1 when the file is on disk after Download_doInBackground, 0 on any failure.
	 */
	public int rs = 0;
	
	

	private void HienThiThongTinThongBao()
	{
		if (thongbao != null)
		{
			
			this.textTieuDe.setText(thongbao.getTieude());
			this.textNoiDung.setText(thongbao.getNoiDung());
		}
	}
	
	private void TaiDanhSachTraLoi()
	{
		if (thongbao != null)
		{
			// Dismissing the previous dialog first keeps at most one progress dialog open across
			// repeated loads.
			if(progDialog!=null)
				progDialog.dismiss();
			progDialog = ProgressDialog.show(ThongBaoActivity.this, "Xử lý...","Đang tải thông tin trả lời, vui lòng đợi...", true,true);
			
			Thread checkthread = new Thread()
			{
				public void run()
				{
					traloiList = thongbao.getTraLoiList(info);
					uiTaiDanhSachTraLoiCallback.sendEmptyMessage(0);
				}
			};
			
			checkthread.start();
		}
	}
	   /**
	    * Built during construction on the main thread, so the redraw runs on the UI thread after
	    * the worker finishes.
	    */
	   private Handler uiTaiDanhSachTraLoiCallback = new Handler() 
	   {
		    public void handleMessage(Message msg) 
		    {  
		    	if(progDialog!=null)
			    	progDialog.dismiss();
		    
		    	VeGiaoDienTraLoi();
		    }
	 };
	
	private void VeGiaoDienTraLoi()
	{
		// Old rows are removed first so a reload replaces the list instead of appending to it.
		this.resetUITraLoi();
		if (traloiList != null && traloiList.size() > 0){
			
			for (int i = 0; i < traloiList.size(); i++)
			{
				ThongBaoTraLoi object = traloiList.get(i);
				
				if (object != null )
				{
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);    		 
					params1.setMargins(0, 5, 0, 0);
					
					TextView rowValue = new TextView(this);
					rowValue.setLayoutParams(params1);
					rowValue.setPadding(5, 2, 5, 2);
					rowValue.setTextSize(ROW_TEXT_SIZE);	
					rowValue.setText(object.getNoiDung());
					rowValue.setTextColor(Color.BLACK);
					rowValue.setTypeface(Typeface.DEFAULT_BOLD);
					
					
					TextView rowInfo = new TextView(this);
					rowInfo.setLayoutParams(params1);
					rowInfo.setTextSize(ROW_TEXT_SIZE2);	
					// A time such as "yyyy-MM-ddTHH:mm:ss.fff" keeps its first 19 chars, and its
					// "T" becomes a space; a shorter string would throw here.
					rowInfo.setText("(" + object.getTen() + " - " + object.getThoiGian().substring(0, 19).replaceAll("T", " ") + ")");
					rowInfo.setTextColor(Color.BLACK);
					rowInfo.setGravity(Gravity.RIGHT);
					
					layoutTraLoi.addView(rowValue);
					layoutTraLoi.addView(rowInfo);
					
					
				}   	
			}
		}
		// Scrolls to the bottom, where the last reply is drawn.
		scrollTraLoi.fullScroll(View.FOCUS_DOWN);
		layoutTraLoi.refreshDrawableState();
	}
	
	private void TraLoi()
	{
		// The length check uses the raw text, while the text sent is trimmed.
		if(txtTraLoi.getText().toString().length() > 0)
		{
			if(progDialog!=null)
				progDialog.dismiss();
			progDialog = ProgressDialog.show(ThongBaoActivity.this, "Xử lý...","Đang lưu thông tin, vui lòng đợi...", true,true);
			
			Thread checkthread = new Thread()
			{
				public void run()
				{
					luuResult = thongbao.traLoi(info, txtTraLoi.getText().toString().trim());
					uiLuuServerCallback.sendEmptyMessage(0);
				}
			};
			checkthread.start();
		}
		else
		{
			this.ThongBao("Không thể lưu", "Bạn chưa nhập câu trả lời!");
		}
		
		
	}
	
	
	   private Handler uiLuuServerCallback = new Handler() 
	   {
		    public void handleMessage(Message msg) 
		    {  
		    	if(progDialog!=null)
			    	progDialog.dismiss();
		    	
		    	Toast.makeText(ThongBaoActivity.this, luuResult, Toast.LENGTH_LONG).show();
				// After a successful save the input is cleared, the list reloaded and the view
				// switched to replies; the toast shows luuResult in every case.
				if(thongbao.getTraLoiThanhCong())
				{
					txtTraLoi.setText("");
					TaiDanhSachTraLoi();
					showTraLoi();
				}
				
		    }
	 };
	

	/**
	 * Shows a plain dialog whose OK button only closes it.
	 */
	@Override
	public void ThongBao(String tittle,String sms)
	{
	 new AlertDialog.Builder(this)
		   .setIcon(0)
		   .setTitle(tittle)
		   .setPositiveButton("OK", null).setMessage(sms).create().show();		 
	}

	public int Download_doInBackground()
    {
       try 
       {   
           Log.d("savePath ", savePath.toString());
            File file = new File(savePath, fileSelected);
            // Names that resolve outside savePath, such as "../x", return 0 and nothing is
            // written.
            if (!isInsideSavePath(file))
                return 0;
            // A file already on disk is reused without contacting the server and counts as
            // success.
            fileExist = file.exists();
           
            if (!fileExist) 
            {
	        	 byte []tmp = thongbao.getFileContentFromServer(info,fileSelected);
	        	 bytes = tmp;
	        	 // Empty content returns 0 without saving; a null array throws and the catch below
	        	 // also returns 0.
	        	 if (tmp.length <= 0)
                     return 0;
	      		
	      		Model.saveFileToDevice(tmp, savePath, fileSelected);
            }
            return 1;
  
       } 
       catch (final Exception e) 
       {
               e.printStackTrace();
               Log.d("Thongbaoactivity", "Download_doInBackground .error:"+e.getMessage());
               return 0;
       }
    
    }

	private boolean isInsideSavePath(File file) throws IOException
	{
		// The trailing separator makes "/a/bc/x" fail the prefix test against base "/a/b/", since
		// "/a/b" alone would match it.
		String base = savePath.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	


	
	public void ViewFile()
    {
        	try {
                    File file = new File(savePath, fileSelected);
                    if (file.exists())
                    {
                            Uri path = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            
                        	// The type is guessed from the extension and may be null, in which
                        	// case no app may be found.
                        	String mimeType = URLConnection.guessContentTypeFromName(file.getPath());
                        	intent.setDataAndType(path,mimeType);
                        	
                        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        	try {
                                startActivity(intent);
                        	} catch (ActivityNotFoundException e) {
                        		Toast.makeText(this, "Không thể đọc định dạng file:" + fileSelected, Toast.LENGTH_SHORT).show();
                        	}
                    }
            
            } catch (Exception e) {
           	 // Any other failure, for example while building the intent, gets the same toast.
           	 Toast.makeText(this, "Không thể đọc định dạng file:" + fileSelected, Toast.LENGTH_SHORT).show();
            }
    }
}
