package geso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import geso.best.opv.R;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.model.DaiDienKinhDoanh;
import geso.model.Model;
import geso.model.NhaPhanPhoi;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.ksoap2.serialization.SoapObject;

/**
 * The launcher: signs in online through DDKD_DangNhap and then downloads the offline data; when
 * the server cannot be reached it signs in offline against that data (ODBH.DangNhap).
 */
public class LoginActivity extends RootActivity {
	/** True while the offline data is being downloaded (ODBH.DongBoXuong). */
	public static boolean dangDongBoXuong = false;
	
	EditText txtTenDangNhap, txtMatKhau;
	Button btnDangNhap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dangnhap);
		
		txtTenDangNhap = (EditText) findViewById(R.id.txtTenDangNhap);
		txtMatKhau = (EditText) findViewById(R.id.txtMatKhau);
		btnDangNhap = (Button) findViewById(R.id.btnDangNhap);
		btnDangNhap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DangNhap();
			}
		});
	}
	
	private void DangNhap() {
		final String tenDangNhap = txtTenDangNhap.getText().toString().trim();
		final String matKhau = txtMatKhau.getText().toString();
		
		if (tenDangNhap.length() == 0) {
			ThongBao("Bạn chưa nhập tên đăng nhập");
			return;
		}
		if (matKhau.length() == 0) {
			ThongBao("Bạn chưa nhập mật khẩu");
			return;
		}
		
		info = new MainInfo();
		if (MainInfo.MODE.equals(MainInfo.MODE_LOCAL)) info.url = MainInfo.URL_LOCAL;
		else if (MainInfo.MODE.equals(MainInfo.MODE_DEMO)) info.url = MainInfo.URL_DEMO;
		else if (MainInfo.MODE.equals(MainInfo.MODE_TEST)) info.url = MainInfo.URL_TEST;
		else info.url = MainInfo.URL_REAL;
		info.TenDangNhap = tenDangNhap;
		info.Password = matKhau;
		info.Ngay = getDateTime();
		DocCauHinh();
		
		showDialog("Đăng nhập", "Đang đăng nhập, vui lòng đợi...");
		final Activity activity = this;
		new Thread() {
			public void run() {
				Looper.prepare();
				handler.sendMessage(handler.obtainMessage(0, KiemTraDangNhap(activity)));
			}
		}.start();
	}
	
	/**
	 * Signs in online, or offline when the server does not answer. Returns "" on success, else
	 * the message to show.
	 */
	private String KiemTraDangNhap(Activity activity) {
		Object rs;
		try {
			rs = Model.callService("DDKD_DangNhap", info.url,
					new String[] {"dangnhap", "matkhau", "buildVersion", "tester"},
					new String[] {info.TenDangNhap, info.Password, MainInfo.BUILD_VERSION_KEY, MainInfo.tester},
					"LoginActivity", 0);
		}
		catch (Exception e) {
			return DangNhapOffline(activity);
		}
		
		// A DataSet: its property 1 holds the row table, or only text when no row matched.
		Object ds = ((SoapObject) rs).getProperty(1);
		if (!(ds instanceof SoapObject)) return "Tên đăng nhập hoặc mật khẩu không đúng!";
		
		SoapObject row = (SoapObject) ((SoapObject) ((SoapObject) ds).getProperty(0)).getProperty(0);
		info.ddkdId = row.getProperty("ddkdId").toString();
		info.nppId = row.getProperty("nppId").toString();
		info.runOnline = true;
		info.daDangNhapOnline = true;
		info.nppList = new NhaPhanPhoi().getNppOfDdkdList(info);
		info.nppList.remove(0);		// drops the "Chọn nhà phân phối" placeholder
		DongBoXuong(activity, info);
		return "";
	}
	
	/** Signs in against the data that an earlier online sign-in downloaded. */
	private String DangNhapOffline(Activity activity) {
		ODBH.info = info;
		ODBH db = new ODBH(activity);
		String[] kq = db.DangNhap(false, info.TenDangNhap, info.Password);
		if (kq[0].equals("1")) {
			info.ddkdId = kq[2];
			info.nppId = kq[3];
			info.runOnline = false;
			info.nppList = db.chonNPP(info.TenDangNhap);
		}
		db.DBClose();
		return kq[0].equals("1") ? "" : kq[1];
	}
	
	/** Downloads the offline data, with the distributors that a later offline sign-in lists. */
	public static void DongBoXuong(Activity activity, MainInfo info) {
		dangDongBoXuong = true;
		ODBH.DongBoXuong(activity, info);
		ODBH.DongBoXuong_NPP(activity, info);
		dangDongBoXuong = false;
	}
	
	/** Reads conf.inf, which SettingActivity writes as "useWarehouse;htspdh". */
	private void DocCauHinh() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput("conf.inf")));
			String[] split = in.readLine().split(";");
			in.close();
			info.Sudungkho = split[0];
			info.htspdh = split[1];
		}
		catch (Exception e) {
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeDialog();
			String loi = (String) msg.obj;
			if (loi.length() > 0) {
				ThongBao(loi);
				return;
			}
			info.ddkd = new DaiDienKinhDoanh(info.ddkdId, "", "", "", "");
			// the rep's distributor, whose name and kind the order screen shows
			for (NhaPhanPhoi npp : info.nppList) if (npp.getId().equals(info.nppId)) info.npp = npp;
			startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("info", info));
			finish();
		}
	};
}
