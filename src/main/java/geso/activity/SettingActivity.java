/*
 * Shows two checkboxes and keeps their state in the app-private file "conf.inf" as one record, "1"
 * or "0" for each box joined by ";". On create it reads that file back into the boxes. The
 * configure button writes the boxes back to the file and closes the screen. Any read failure
 * leaves the boxes at their layout defaults, for example when no file exists yet.
 */
package geso.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import geso.best.opv.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SettingActivity extends Activity
{
	EditText editServer=null;
	EditText editDdkdId=null;
	EditText editNppId=null;
	EditText editKhoangCach=null;
	CheckBox chkSuDungKho;
	CheckBox chkOffline;
	CheckBox chkHtspdh;
	Button btnQuayLai=null;
	Button btnCauHinh=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Only these two checkboxes and the two buttons are looked up from the layout.
        chkSuDungKho=(CheckBox)findViewById(R.id.chkSuDungKho);
        chkHtspdh=(CheckBox)findViewById(R.id.chkHtspdh);
        
        this.btnQuayLai=(Button)findViewById(R.id.btnQuayLai);
        btnQuayLai.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				SettingActivity.this.finish();
			}
        });
        
        //hien thi noi dung file
        try
        {
        	// The file is the record the save below writes, useWarehouse;htspdh, where each flag is
        	// "1" for on and anything else for off.
        	FileInputStream in= SettingActivity.this.openFileInput("conf.inf");
        	InputStreamReader inR= new InputStreamReader(in);
        	// The stream is read in chunks of up to 100 chars and appended to data until read
        	// reports no more input.
        	char [] inputBuffer= new char[100];
        	int charRead;
        	String data="";
        	 
        	while ((charRead=inR.read(inputBuffer))>0) 
        	{
        		// char to string conversion
        		String readstring=String.copyValueOf(inputBuffer,0,charRead);
        		data +=readstring;
        	}
        	 
        	if(data.length()>0)
        	{
        		// For "1;0" split gives ["1","0"], so the first box is checked and the second
        		// cleared; a record with no ";" throws on split[1] inside the try, after the first
        		// box has already been set.
        		String[] split=data.split(";");
        		if(split[0].equals("1"))
        		{
        			chkSuDungKho.setChecked(true);
        		}
        		else
        			chkSuDungKho.setChecked(false);
        		
        		if(split[1].equals("1"))
        		{
        			chkHtspdh.setChecked(true);
        		}
        		else
        			chkHtspdh.setChecked(false);
        	}
        }		
        catch (Exception e) 
        {
        }
        
        
        //button cau hinh
        this.btnCauHinh=(Button)findViewById(R.id.btnCauHinh);
        btnCauHinh.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				// Each box is encoded as "1" when checked and "0" otherwise, matching what the
				// reader above expects.
				String a=chkSuDungKho.isChecked()?"1":"0";
				String c = chkHtspdh.isChecked()? "1" : "0";
				//luu thong tin vua cau hinh vao file conf.inf
				String data=a+";"+c;
				try 
				{
					// openFileOutput without MODE_APPEND replaces the file, so it always holds
					// only the latest record.
					FileOutputStream f = SettingActivity.this.openFileOutput("conf.inf",Context.MODE_WORLD_READABLE);
					OutputStreamWriter out=new OutputStreamWriter(f);
					out.write(data);
					out.flush();
					out.close();
					Toast.makeText(SettingActivity.this, "Cập nhật thông tin cấu hình thành công", Toast.LENGTH_LONG).show();
					// The screen closes only after the write succeeds; on IOException it stays
					// open with no message.
					SettingActivity.this.finish();
				} 
				catch (IOException e) 
				{
				}
			}
        });
	}//end oncreate
}
