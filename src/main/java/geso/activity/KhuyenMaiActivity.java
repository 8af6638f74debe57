/*
 * Shows the Ctkhuyenmai programs that apply to an order, lets the user reorder them, re-run the
 * check and confirm. onCreate reads the order and customer data from extras, captures layout
 * params from sample views, and renders the static ctkmList of NhapDonHangActivity or
 * CapNhatDonHangActivity through initData and initCtkm. The adjust button builds a sort string and
 * runs getKhuyenMai on a worker thread; the result is written into NhapDonHangActivity.ctkmList
 * and apKmCallback then re-renders on the UI thread. The save button validates each row and sets
 * static flags on NhapDonHangActivity before finishing. setDangXuLy ties the busy flag to button
 * state and content visibility.
 */
package geso.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.Ctkhuyenmai;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Model;
import geso.model.Sanpham2;
import geso.model.TichLuy;
import geso.view.KhuyenMaiRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KhuyenMaiActivity extends Activity
{
	boolean TEST_MODE = false;

	/**
	 * Set from info in onCreate. It chooses the online or offline lookups in getKhuyenMai.
	 */
	public static boolean runOnline;

	TextView 				clickHuy;
	public RelativeLayout 	warningLayout;
	public LinearLayout 	loadingLayout;

	ViewGroup.LayoutParams contentParam;
	RelativeLayout.LayoutParams sttParam;
	ViewGroup.LayoutParams spParam;

	boolean dangXuLy = false;
	boolean coTheHuy = false;
	CountDownTimer timer;
	/**
	 * Duration of the timer in milliseconds, so 10000 means 10 seconds.
	 */
	int OVERTIME = 10000; // 1000 = 1s;

	String ngaynhap = "";
	String khId = "";
	String dhId = "";
	String chietkhau = "";
	
	/**
	 * True when any program reports getDungSanpham2 equal to "1". It blocks saving, shows the
	 * warning and shows the move-up buttons.
	 */
	public boolean checkDung = false;

	public List<Ctkhuyenmai> ctkmList = null;
	public List<KhuyenMaiRow> rows = null;
	
	/**
	 * Requires the buttons, wrapLayout and timer to be assigned already, which is why onCreate
	 * calls it only after creating them. While busy, both action buttons are disabled and the
	 * content is hidden.
	 */
	public void setDangXuLy(boolean value)
	{
		dangXuLy = value;
		dieuchinhBtn.setEnabled(!dangXuLy);
		saveBtn.setEnabled(!dangXuLy);
		if(value)
			wrapLayout.setVisibility(View.GONE);
		else
			wrapLayout.setVisibility(View.VISIBLE);

		if (value)
		{
			coTheHuy = true;
			timer.start();
		}
	}
	public LinearLayout mainLayout;
	public LinearLayout wrapLayout;
	ViewGroup.LayoutParams kmParam;
	RelativeLayout.LayoutParams diengiaiParam;
	RelativeLayout.LayoutParams btnUpParam;

	ViewGroup.LayoutParams spListParam;

	RelativeLayout.LayoutParams spTenParam;
	RelativeLayout.LayoutParams spSlParam;

	MainInfo info;

	Button saveBtn;
	Button backBtn;
	Button dieuchinhBtn;

	@SuppressLint("DefaultLocale") @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.khuyenmaiactivity);

		try
		{
			// If any of these extras is absent, toString throws and the catch skips the rest. The
			// remaining ids then keep their "" defaults, even though info may already be set.
			Bundle extras = getIntent().getExtras();
			info = (MainInfo) extras.getSerializable("info");
			runOnline = info.runOnline;

			dhId = extras.getCharSequence("SoDonHang").toString();
			khId = extras.getCharSequence("khId").toString();
			chietkhau = extras.getCharSequence("ChietKhau").toString();
			ngaynhap = extras.getCharSequence("ngaynhap").toString();

		}
		catch (Exception e)
		{
			Log.d("DonHangListActivity.onCreate", "Exception Message = " + e.getMessage());
		}

		if (info == null)
		{
			finish();
			return;
		}

		wrapLayout = (LinearLayout) findViewById(R.id.wrapLayout);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		warningLayout = (RelativeLayout) findViewById(R.id.warningLayout);
		clickHuy = (TextView) findViewById(R.id.clickHuy);

		rows = new ArrayList<KhuyenMaiRow>();

		// These params come from sample views in the layout and are reused by every row created
		// later. The addRule calls below change those shared objects once, here.
		kmParam = findViewById(R.id.sampleKhuyenMai).getLayoutParams();
		contentParam = findViewById(R.id.sampleKMHeader).getLayoutParams();

		diengiaiParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleDiengiai).getLayoutParams();
		btnUpParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleBtnUp).getLayoutParams();
		sttParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleStt).getLayoutParams();

		spListParam = findViewById(R.id.sampleSpList).getLayoutParams();
		spParam = findViewById(R.id.sampleSp).getLayoutParams();

		spTenParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleSpTen).getLayoutParams();
		spSlParam = (RelativeLayout.LayoutParams) findViewById(R.id.sampleSpSl).getLayoutParams();

		diengiaiParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		diengiaiParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		diengiaiParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		spTenParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		spTenParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		spSlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		spSlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// With the interval equal to the total, the timer only matters for onFinish, which runs 10
		// seconds after start.
		timer = new CountDownTimer(OVERTIME, OVERTIME)
		{
			public void onTick(long millisUntilFinished)
			{
			}

			public void onFinish()
			{
				coTheHuy = true;
			}
		};

		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		dieuchinhBtn = (Button) findViewById(R.id.btnDieuChinh);

		dieuchinhBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!dangXuLy)
				{
					setDangXuLy(true);
					DieuChinhKhuyenMai();
				}
			}
		});

		saveBtn = (Button) findViewById(R.id.btnSave);
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!dangXuLy)
				{
					setDangXuLy(true);
					LuuKhuyenMai();
				}
			}
		});

		clickHuy.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setDangXuLy(false);
			}
		});

		// Starts busy and renders the current list; initCtkm ends by calling setDangXuLy(false).
		setDangXuLy(true);
		initData();
		initCtkm();
	}

	public void LuuKhuyenMai()
	{
		// The checks run in order: the shared-product block first, then for each row the total
		// check, updateKhuyenMai and the required selection. The first failure shows a 1-based
		// program number, clears the busy state and returns.
		if(checkDung)
		{
			ThongBao("Lỗi", "Có chương trình khuyến mại dùng chung sản phẩm. Bạn phải nhấn 'Điều Chỉnh' trước !");
			setDangXuLy(false);
			return;
		}
		
		for(int i = 0; i < rows.size(); i++)
		{
			if(!rows.get(i).checkTongLuong())
			{
				ThongBao("Lỗi", "Tổng lượng sản phẩm CTKM " + (i + 1) + " vượt quá số lượng cho phép (" + rows.get(i).maxTongLuong + ")");
				setDangXuLy(false);
				return;
			}
			rows.get(i).updateKhuyenMai();
			if(rows.get(i).batkytrong && rows.get(i).khuyenmai.getSanpham2Selected().length() == 0)
			{
				ThongBao("Lỗi", "Bạn chưa nhập số lượng sản phẩm cho CTKM " + (i + 1));
				setDangXuLy(false);
				return;
			}
		}

		Log.d("KhuyenMaiActivity", "Áp thành công");
		
		// Both branches set the same two static flags on NhapDonHangActivity and close the screen,
		// so the dhId test does not change the result.
		if (dhId != null && dhId.trim().length() > 0)
		{
			NhapDonHangActivity.apKmF = true;
			NhapDonHangActivity.needToReload = true;
			finish();
		} 
		else
		{
			NhapDonHangActivity.apKmF = true;
			NhapDonHangActivity.needToReload = true;

			finish();
		}

	}

	ProgressDialog dialog = null;

	public void DieuChinhKhuyenMai()
	{
		// Dismissing the previous dialog before storing a new one keeps at most one progress
		// dialog referenced by the field.
		if (dialog != null)
			dialog.dismiss();
		dialog = ProgressDialog.show(KhuyenMaiActivity.this, "Xử lý...", "Đang xử lý chương trình, vui lòng chờ...", true, true);

		// Builds entries of the form scheme#stt#tkmId joined by ';', e.g. "S1#0#5;S2#1#7". An STT
		// that prints blank becomes 1000.
		String chuoiSort = "";
		for (int i = 0; i < ctkmList.size(); i++)
		{
			String temp = String.valueOf(ctkmList.get(i).getSTT());
			if (temp.trim().length() <= 0)
				temp = "1000";

			chuoiSort += ctkmList.get(i).getScheme() + "#" + temp + "#" + ctkmList.get(i).getTkmId() + ";";
		}
		if (chuoiSort.length() > 0)
			chuoiSort = chuoiSort.substring(0, chuoiSort.length() - 1);

		// Both branches pass NhapDonHangActivity.dh_spList with the same sort string.
		if (dhId.trim().length() > 0)
			ApKhuyenMai(NhapDonHangActivity.dh_spList, chuoiSort);
		else
			ApKhuyenMai(NhapDonHangActivity.dh_spList, chuoiSort);
	}
	
	public void ApKhuyenMai(final List<Sanpham2> spList, final String chuoiSort)
	{
		if (dialog != null)
			dialog.dismiss();
		// Replaces the dialog just shown by DieuChinhKhuyenMai.
		dialog = ProgressDialog.show(KhuyenMaiActivity.this, "Xử lý...", "Đang kiểm tra khuyến mại, vui lòng chờ...", true, true);

		Thread workder = new Thread()
		{
			public void run()
			{
				Looper.prepare();

				getKhuyenMai(spList, chuoiSort);

				// apKmCallback was created on the main thread, so re-rendering happens on the UI
				// thread after the worker finishes.
				apKmCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};

		workder.start();
	}

	@SuppressLint("HandlerLeak") private Handler apKmCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (dialog != null)
				dialog.dismiss();

			// Kiem tra xem co ctkm khong
			if ( (NhapDonHangActivity.ctkmList != null && NhapDonHangActivity.ctkmList.size() > 0) ||
					(CapNhatDonHangActivity.ctkmList != null && CapNhatDonHangActivity.ctkmList.size() > 0))
			{
				// Re-renders when either activity's static list has entries. Note that initData
				// reads CapNhatDonHangActivity.ctkmList when dhId is set, while getKhuyenMai
				// writes only NhapDonHangActivity.ctkmList.
				initData();
				initCtkm();
			}
			else
			{
				// Only this path clears the busy state directly; the other path clears it at the
				// end of initCtkm.
				ThongBao("Thông báo", "Không có chương trinh khuyến mại nào cho đơn hàng theo điều kiện bạn chọn.");
				setDangXuLy(false);
			}
		}
	};

	private void getKhuyenMai(List<Sanpham2> spList, String chuoiSort)
	{
		// This local list shadows the field. The result is published only to
		// NhapDonHangActivity.ctkmList, and the field is refreshed later by initData on the UI
		// thread.
		List<Ctkhuyenmai> ctkmList = null;
		DonhangList donHang = new DonhangList();
		donHang.setid(dhId);

		if (runOnline)
		{
			ctkmList = KhuyenMai.getAllKhuyenMai(info, khId, ngaynhap, spList, "1", chuoiSort, dhId);
		}
		else
		{
			ctkmList = KhuyenMai.getAllKhuyenMai_Offline(KhuyenMaiActivity.this, info, khId, ngaynhap, spList, "1", chuoiSort);
		}

		// Also runs a lookup for the order whose id is dhId, choosing the online or offline call
		// in the same way as above.
		if (runOnline)
			TichLuy.getAllTichLuy_TheoDH(info, donHang);
		else
			KhuyenMai.getAllKhuyenMai_TheoDH_Offline(KhuyenMaiActivity.this, info, donHang);
			
		Log.d("getKhuyenMai", "VO dry");

		NhapDonHangActivity.ctkmList = ctkmList;
	}

	private void initData()
	{
		// Picks the source list by whether dhId is set. A null source becomes a new empty list
		// that is not stored back.
		checkDung = false;
		if (dhId.trim().length() > 0)
			ctkmList = CapNhatDonHangActivity.ctkmList;
		else
			ctkmList = NhapDonHangActivity.ctkmList;

		if (ctkmList == null)
			ctkmList = new ArrayList<Ctkhuyenmai>();
		else
			for (int i = 0; i < ctkmList.size(); i++)
			{
				// Renumbers STT and sort order to the current positions 0..n-1. After a swap, both
				// the displayed numbers and the next sort string follow the new order.
				ctkmList.get(i).setSTT(i);
				ctkmList.get(i).setThutuSort(i);
				if(!checkDung)
				{
					if(ctkmList.get(i).getDungSanpham2().equals("1")) checkDung = true;
				}
			}
	}
	/**
	 * Fill khuyen mai vào layout
	 */
	private void initCtkm()
	{
		// Clearing views and rows together keeps rows index-aligned with ctkmList, which the
		// 1-based numbers in the save messages rely on.
		mainLayout.removeAllViews();
		rows.clear();

		for (int i = 0; i < ctkmList.size(); i++)
		{
			createANewRow(ctkmList.get(i));
		}

		if(checkDung)
		{
			warningLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			warningLayout.setVisibility(View.GONE);
		}

		if (dialog != null)
			dialog.dismiss();
		setDangXuLy(false);
	}

	public void createANewRow(Ctkhuyenmai temp)
	{
		// Mỗi CTKM là một khối: dòng tiêu đề (STT, diễn giải, nút đưa lên) và, với CTKM chọn bất kỳ
		// sản phẩm nào (hinhthuc "2"), một dòng tên + số lượng cho mỗi sản phẩm tặng.
		final Ctkhuyenmai km = temp;
		KhuyenMaiRow row = new KhuyenMaiRow(km);

		LinearLayout layoutKm = new LinearLayout(this);
		layoutKm.setOrientation(LinearLayout.VERTICAL);
		layoutKm.setBackgroundResource(R.drawable.border4);
		layoutKm.setLayoutParams(kmParam);

		RelativeLayout layoutContent = new RelativeLayout(this);
		layoutContent.setLayoutParams(contentParam);
		TextView textStt = new TextView(this);
		textStt.setLayoutParams(sttParam);
		textStt.setText(String.valueOf(km.getSTT() + 1));
		textStt.setGravity(Gravity.CENTER);
		TextView textDienGiai = new TextView(this);
		textDienGiai.setLayoutParams(diengiaiParam);
		textDienGiai.setText(km.getScheme() + "\n" + km.getDienGiai());
		textDienGiai.setGravity(Gravity.CENTER_VERTICAL);
		ImageButton btnUp = new ImageButton(this);
		btnUp.setLayoutParams(btnUpParam);
		btnUp.setImageResource(R.drawable.up);
		// The move-up button is only shown when checkDung is set, because reordering only matters
		// then.
		btnUp.setVisibility(checkDung ? View.VISIBLE : View.INVISIBLE);
		btnUp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Đổi chỗ với CTKM phía trên; initData đánh lại STT nên Điều Chỉnh gửi thứ tự mới.
				int pos = ctkmList.indexOf(km);
				// indexOf relies on equals. Position 0 has nothing above it, and -1 means the
				// program is no longer in the list.
				if (pos > 0)
				{
					Collections.swap(ctkmList, pos, pos - 1);
					initData();
					initCtkm();
				}
			}
		});
		layoutContent.addView(textStt);
		layoutContent.addView(textDienGiai);
		layoutContent.addView(btnUp);
		layoutKm.addView(layoutContent);

		// Quantity inputs appear only when there is no shared-product conflict, hinhthuc is "2"
		// and the total is positive.
		if (!checkDung && km.getHinhthuc().equals("2") && Model.parseInt(km.getTongluong()) > 0)
		{
			row.batkytrong = true;
			// The cap is the total multiplied by the number of sets, e.g. 5 × 3 = 15.
			row.maxTongLuong = Model.parseInt(km.getTongluong()) * Model.parseInt(km.getSoxuat());
			textDienGiai.append(" (Tổng lượng: " + row.maxTongLuong + ")");

			LinearLayout layoutSpList = new LinearLayout(this);
			layoutSpList.setOrientation(LinearLayout.VERTICAL);
			layoutSpList.setLayoutParams(spListParam);
			// Products are separated by ';' and the name comes before " -- ", so "A -- x;B -- y"
			// shows A and B.
			String[] sp = km.getSanpham2().split(";");
			for (int i = 0; i < sp.length; i++)
			{
				RelativeLayout layoutSp = new RelativeLayout(this);
				layoutSp.setLayoutParams(spParam);
				TextView spTen = new TextView(this);
				spTen.setLayoutParams(spTenParam);
				spTen.setText(sp[i].split(" -- ")[0]);
				spTen.setGravity(Gravity.CENTER_VERTICAL);
				EditText spSl = new EditText(this);
				spSl.setLayoutParams(spSlParam);
				spSl.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Cả tổng lượng được gán cho sản phẩm đầu tiên.
				spSl.setText(i == 0 ? String.valueOf(row.maxTongLuong) : "0");
				layoutSp.addView(spTen);
				layoutSp.addView(spSl);
				layoutSpList.addView(layoutSp);
				// Added in matching order, so the i-th name and the i-th quantity field always
				// belong to the same product.
				row.spTenList.add(spTen);
				row.spSlList.add(spSl);
			}
			layoutKm.addView(layoutSpList);
		}

		mainLayout.addView(layoutKm);
		rows.add(row);
	}

	/**
	 * Shows a one-button alert whose Ok only closes it.
	 */
	private void ThongBao(String title, String msg)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		dialog.show();
	}

}
