/*
 * Shows a dialog that lists label pairs from the DonHang_HienThiThuong service for a customer and
 * an order. The constructor builds the dialog and starts myAsyncTask. Its background step runs
 * getValue, which fills the shared fields sodong, arrTemp1 and arrTemp2. onPostExecute then
 * attaches MyListAdapter, which reads those fields, so the adapter must only be built after
 * getValue has finished. The back button only dismisses the dialog.
 */
package geso.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.Model;

public class DonHangPopupDialog
{
	MainInfo info;
	 public ListView listView1;
	 public Dialog dialog;
	 Button backBtn ;
	 Activity activity;
	 int sodong =0;
	 
	 String[] arrTemp1;
	 String[] arrTemp2;
	 String dhId="";
	 String khId="";

	 /**
	  * The parameter s becomes the dialog title, and sotra is stored as the order id dhId that is
	  * sent to the service.
	  */
	 public DonHangPopupDialog(Activity activity, MainInfo info,String s,String khId,String sotra)
	 {
		 this.dhId =sotra;
		 this.khId=khId;
		this.info=info;		
		this.activity=activity;
		dialog = new Dialog(this.activity);
		dialog.setContentView(R.layout.donhangpopupdialog);
		backBtn = (Button)dialog.findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});

		dialog.setTitle(s);
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		// Both dimensions are set to wrap content, so the dialog sizes to its content rather than
		// to the display.
		params.width =WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		new myAsyncTask(0).execute();

	 }
	 private class myAsyncTask extends AsyncTask<String, Void, Void>
		{
		 	int action = 0;
			public myAsyncTask(int i)
			{
				action = i;
			}
			
			protected void onPreExecute()
			{
				// The progress dialog opened here is closed by Model.closeDialog in onPostExecute.
				Model.showDialog(dialog.getContext(),"Đang xử lý","Vui lòng chờ.....",false);
			}

			protected Void doInBackground(String... params) 
			{
				getValue();
				return null;
			}
			protected void onPostExecute(Void result) 
			{
				Model.closeDialog();
				// When sodong is zero, no adapter is set and the list stays empty.
				if(sodong>0)
				{
					listView1 = (ListView)dialog.findViewById(R.id.listView1);
					MyListAdapter adapter = new MyListAdapter();
					listView1.setAdapter(adapter);
					listView1.setCacheColorHint(0);
				}
			}
		}
	public Dialog getDialog()
	{	
		return this.dialog;
	}
	
	public void getValue()
	{
		try
		{
			String nppId=info.nppId;
			String ddkdId=info.ddkdId;
			String spId=khId;
			String[] param= new String[]{"nppId","ddkdId","khId","dhId"};
			String[] values= new String[]{nppId, ddkdId, spId, dhId};
			sodong = 0;
			String title = "Popup";
			String getdata="DonHang_HienThiThuong";
			String reportID="DonHang_HienThiThuong";
			String result = Model.getResultFromService(getdata, info.url, param, values, title,reportID,0);
			Log.d("popup", "values = " +result);
			// An empty reply, or one containing the text "lỗi", is replaced by a default two-row
			// string so that the list still shows entries.
			if(result.trim().length()<=0 ||  result.indexOf("lỗi")>=0)
			{
				result = "CTTB:NA -&- Thưởng:0 -,- KMTL:NA -&- Thưởng:0"; // sp -&-       thuong danh sau chuoi do
			}
			// Rows are separated by " -,- " and the two columns of a row by " -&- ". For example,
			// the default string gives arrTemp1 {"CTTB:NA","KMTL:NA"} and arrTemp2
			// {"Thưởng:0","Thưởng:0"}.
			String[] rows = result.split(" -,- ");
			sodong=rows.length;
			arrTemp1 = new String[sodong];
			arrTemp2 = new String[sodong];
			
			for(int i = 0; i < rows.length; i ++)
			{
				String[] cot= rows[i].split(" -&- ");
				arrTemp1[i] = cot[0];
				arrTemp2[i] = cot[1];
			}
	}catch (Exception e) {
		e.printStackTrace();
	}
		// If the service call threw before parsing, sodong is still zero, and this gives the
		// adapter empty arrays instead of stale ones.
		if(sodong==0){
			arrTemp1 = new String[sodong];
			arrTemp2 = new String[sodong];
		}
	}
	private class MyListAdapter extends BaseAdapter 
	{
		 public MyListAdapter() { }

		 
		 public class ViewHolder { Button editText1,editText2; int ref; }
		 @Override public int getCount()	{	if(sodong!=0)return sodong; else return 0;	}
		 @Override public Object getItem(int position) { return arrTemp1[position]; }
		 @Override public long getItemId(int position) { return position; }
		 
		 @Override
		 public View getView(int ref,  View view, ViewGroup parnet)
		 {
			 ViewHolder holder;
			 // A recycled row view keeps its holder in the tag, so only new views are inflated and
			 // looked up.
			 if(view == null)
			 {
				 holder = new ViewHolder();
				 LayoutInflater mInflater=dialog.getLayoutInflater();
				 view = mInflater.inflate(R.layout.popuplistview, null);
				 holder.editText1=(Button) view.findViewById(R.id.editText1);
				 holder.editText2=(Button) view.findViewById(R.id.editText2);
				 view.setTag(holder);
			 }
			 else
				 holder = (ViewHolder)view.getTag();
			 holder.ref = ref;
			
			 holder.editText1.setText(arrTemp1[ref]);
			 holder.editText2.setText(arrTemp2[ref]);
			 return view;
		 }
		 
	}
}
