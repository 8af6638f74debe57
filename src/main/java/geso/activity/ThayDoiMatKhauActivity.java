/*
 * Lets a signed-in user change their password. A save first checks that the old, new and
 * confirmation fields are filled and that the new two match, then shows a progress dialog. A
 * background thread sends the change through DaiDienKinhDoanh.ThayDoiMatKhau using the shared info
 * and stores the reply in the message field. The handler then closes the dialog on the UI thread
 * and shows any non-empty reply.
 */
package geso.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.DaiDienKinhDoanh;

public class ThayDoiMatKhauActivity extends RootActivity
{
	Button btnSave,btnBack;
	
	TextView tvTenDangNhap = null;
	
	EditText txtMatKhauCu,txtMatKhauMoi,txtMatKhauMoiConf;
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thaydoimatkhau);
        this.tvTenDangNhap = (TextView)findViewById(R.id.tvTenDangNhap);
        this.txtMatKhauCu = (EditText)this.findViewById(R.id.txtMatKhauCu);
        this.txtMatKhauMoi = (EditText)this.findViewById(R.id.txtMatKhauMoi);
        this.txtMatKhauMoiConf = (EditText)this.findViewById(R.id.txtMatKhauMoiConf);
        
        this.btnSave = (Button)this.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() 
        {
			
			public void onClick(View v) 
			{
				OnClick();
				
			}
		});
        
        this.btnBack = (Button)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() 
        {
			
			public void onClick(View v) 
			{
				ThayDoiMatKhauActivity.this.finish();
				
			}
		});
	}
	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
	 * time.
	 */
	private void OnClick()
	{
		final String matkhaucu = this.txtMatKhauCu.getText().toString();
		final String matkhaumoi = this.txtMatKhauMoi.getText().toString();
		String matkhaumoiconf = this.txtMatKhauMoiConf.getText().toString();
		
		
		if (matkhaucu == null || matkhaucu.trim().length() == 0 )
		{
			ThongBao("Bạn chưa nhập mật khẩu cũ");
			return;			
		}
		if (matkhaumoi == null || matkhaumoi.trim().length() == 0 )
		{
			ThongBao("Bạn chưa nhập mật khẩu mới");
			return;			
		}
		if (matkhaumoiconf == null || matkhaumoiconf.trim().length() == 0 )
		{
			ThongBao("Bạn chưa nhập xác nhận mật khẩu mới");
			return;			
		}
		
		// Trimmed values are compared, but it is the untrimmed new password that is sent.
		if (!matkhaumoi.trim().equals(matkhaumoiconf.trim()))
		{
			ThongBao("Mật khẩu mới và Xác nhận mật khẩu không trùng nhau");
			return;
		}
		
		this.showDialog("Xử lý", "Đang thay đổi mật khẩu, vui lòng đợi...");
		
		Thread checkthread = new Thread()
		{
			public void run()
			{
				// The looper is quit before Looper.loop(), so each save's thread ends.
				Looper.prepare();
				
				// message is assigned before the handler is signalled, so handleMessage reads the
				// server's reply and not an older value.
				message = DaiDienKinhDoanh.ThayDoiMatKhau(info, info.ddkdId, matkhaucu, matkhaumoi);
				
				handler.sendEmptyMessage(0);
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		
		checkthread.start();
		
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the dialog.
	 */
	private Handler handler = new Handler()

	{				 
		public void handleMessage(Message msg) 

		{

			closeDialog();
			// An empty reply closes the dialog without a popup; after a popup message is reset to
			// "" for the next save.
			if(message.trim().length() > 0)
			{
				ThongBao("Thông báo", message); 
				message = "";

			}

		}


	};

}
