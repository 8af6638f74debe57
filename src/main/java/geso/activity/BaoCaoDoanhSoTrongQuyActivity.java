/*
 * Shows a quarterly sales report, one row per customer, in a WebView, with filters for quarter,
 * year, distributor, customer and a per-TDV checkbox. onCreate builds the filter spinners, which
 * default to the current quarter and current year. It then starts a background load of customers
 * for the autocomplete box and a first report load. Each report load runs getThongTin on a worker
 * thread and then posts to uiLsmhCallback on the UI thread, which renders either TaoGiaoDien's
 * table or an empty-report page. The listeners write quy, tunam, nppId and khId, and those values
 * are read only when a search starts.
 */
package geso.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NhaPhanPhoi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class BaoCaoDoanhSoTrongQuyActivity extends RootActivity
{

    CheckBox hoadonCheckBox = null;
    ImageView up = null;
    LinearLayout searchLL = null;
    TextView textTitle = null;
    Spinner spinnerTN = null, spinnerTT = null, spinnerTNam = null, spinnerDN = null, spinnerDT = null, spinnerDNam = null;
    Button btnSearch = null;
    /**
     * quy holds 1..4 and tunam holds a full calendar year; both are set in onCreate and then
     * updated by the spinner listeners.
     */
    int thang = 0, quy = 1, tunam = 1;
    WebView webview = null;

    /**
     * These are static and shared, and they must be kept in the same order: the entry at index i
     * of myListKH is the label for the entry at index i of khList, which onItemClick relies on.
     */
    public static List<KhachHang> khList = new ArrayList<KhachHang>();
    public static List<String> myListKH = new ArrayList<String>();
    AutoCompleteTextView autoKH = null;
    ImageButton btnRemoveSanPham = null;

    /**
     * These start empty and are passed unchanged to BaoCaoDoanhSo.getDSQuy until a customer or
     * distributor is picked.
     */
    String khId = "", nppId = "";

    /**
     * Written on the report worker thread and read afterwards on the UI thread by uiLsmhCallback
     * and TaoGiaoDien.
     */
    List<BaoCaoDoanhSo> list;

    Button backBtn;
    public List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
    Spinner spinnerTbh = null;
    ImageButton btnUpDown = null;
    CheckedTextView cbLayTheoTDV = null;
    
    /**
     * Zero-pads the month to two digits and puts the year first: thang 3 gives "N-03" for year N,
     * and thang 11 gives "N-11".
     */
    public String toThang(int thang, int nam)
    {
        String n = "";
        if (thang > 9)
            n += thang + "";
        else
            n += "0" + thang;

        String m = "" + nam + "-" + n;
        return m;
    }

    /**
     * Date.getMonth is zero-based, so adding 1 gives a month from 1 to 12; month 5, for example,
     * falls in the 4..6 range and returns quarter 2.
     */
    public int getQuyHientai()
    {
        int c = 0;
        Date dt = new Date();
        c = dt.getMonth() + 1;
        if (c >= 1 && c <= 3)
            return 1;
        else if (c >= 4 && c <= 6)
            return 2;
        else if (c >= 7 && c <= 9)
            return 3;
        else
            return 4;

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.doanhsotrongquy);
        
        cbLayTheoTDV = (CheckedTextView) findViewById(R.id.cbLaytheotdv);
		// The click handler toggles the checked state itself; getThongTin later reads that state
		// as "1" or "0".
		cbLayTheoTDV.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				CheckedTextView c = (CheckedTextView) v;
				if (c.isChecked())
				{
					c.setChecked(false);
				}
				else
				{
					c.setChecked(true);
				}
			}
		});

        this.hoadonCheckBox = (CheckBox) this.findViewById(R.id.hoadon);
        up = (ImageView) findViewById(R.id.up);
        up.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                webview.scrollTo(0, 0);
            }
        });

        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        textTitle = (TextView) findViewById(R.id.textTitle);
        btnUpDown = (ImageButton) findViewById(R.id.btnUpDown);
        // The title and the arrow button share the same toggle, which shows or hides the search
        // panel; scaleY -1 flips the arrow while the panel is hidden.
        textTitle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (searchLL.getVisibility() == View.GONE)
                {
                    searchLL.setVisibility(View.VISIBLE);
                    btnUpDown.setScaleY(1);
                }
                else
                {
                    searchLL.setVisibility(View.GONE);
                    btnUpDown.setScaleY(-1);
                }
            }
        });
        btnUpDown.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (searchLL.getVisibility() == View.GONE)
                {
                    searchLL.setVisibility(View.VISIBLE);
                    btnUpDown.setScaleY(1);
                }
                else
                {
                    searchLL.setVisibility(View.GONE);
                    btnUpDown.setScaleY(-1);
                }
            }
        });
        webview = (WebView) this.findViewById(R.id.webview);
        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        // xac dinh do phan giai man hinh
        Display display = getWindowManager().getDefaultDisplay();
        // Stores the display size in fields inherited from RootActivity.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        Date dt = new Date();
        // Date.getYear counts years from 1900, so adding 1900 gives the calendar year used as the
        // default tunam.
        this.quy = getQuyHientai();
        tunam = dt.getYear() + 1900;

        Log.d("Select tuthang", "" + this.quy);
        Log.d("Select tunam", "" + tunam);
        String[] dsQuy = new String[4];
        for (int i = 0; i < 4; i++)
        {
            dsQuy[i] = "Quý " + (i + 1);

        }

        spinnerTT = (Spinner) this.findViewById(R.id.spinnerThang1);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dsQuy);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTT.setAdapter(adapter2);
        // Spinner positions run from 0, so quarter q is at position q-1.
        spinnerTT.setSelection(this.quy - 1);
        spinnerTT.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Maps position 0..3 back to quarter 1..4.
                quy = arg2 + 1;
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });
        // Offers two years: position 0 is the previous year and position 1 is the current year.
        String[] nam = new String[2];
        for (int i = 0; i < 2; i++)
        {
            nam[i] = "Năm " + ((dt.getYear() + 1900 - 1) + i);

        }
        spinnerTNam = (Spinner) this.findViewById(R.id.spinnerNam1);
        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nam);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTNam.setAdapter(adapter4);
        // Selects position 1, the current year, which matches the tunam value set above.
        spinnerTNam.setSelection(1);
        spinnerTNam.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                Date d = new Date();
                // Recomputes the year from today's date: position 0 gives the current year minus
                // 1, and position 1 gives the current year.
                tunam = 1900 + arg2 + d.getYear() - 1;

            }

            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });
        this.btnSearch = (Button) findViewById(R.id.btnSearch);
        this.btnSearch.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                // The hoadon argument is "1" when the invoice box is checked and an empty string
                // otherwise.
                TaiThongTin(quy + "", "" + tunam, hoadonCheckBox.isChecked() ? "1" : "");
            }
        });
        
		// A placeholder "all" entry goes first and has no id set; the rest follow in info.nppList
		// order, so a spinner position indexes nppList directly.
		nppList = new ArrayList<NhaPhanPhoi>();
		NhaPhanPhoi all = new NhaPhanPhoi();
		all.setTen("Tất cả đối tác/chi nhánh");
		nppList.add(all);
		nppList.addAll(info.nppList);		
		String[] tbhstring = new String[nppList.size()];
		for (int i = 0; i < nppList.size(); i++)
			tbhstring[i] = nppList.get(i).getTen();

		spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(BaoCaoDoanhSoTrongQuyActivity.this,
				android.R.layout.simple_spinner_item, tbhstring);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTbh.setAdapter(adapter);

		spinnerTbh.setSelection(0);
		spinnerTbh.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Position 0 stores the placeholder's getId() result, so picking "all" replaces
				// any earlier distributor id.
				nppId = nppList.get(arg2).getId();
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
        
        autoKH = (AutoCompleteTextView) this.findViewById(R.id.autoKH);
        // Loads customers with an empty route id; the autocomplete adapter is attached only when
        // that load reports back.
        TaiThongTinKhachHang_TheoTuyen("");

        autoKH.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Maps the chosen label back to its customer through the parallel myListKH list; a
                // label not found there falls back to index 0.
                String selection = (String) arg0.getItemAtPosition(arg2);

                int pos = -1;
                pos = myListKH.indexOf(selection);
                if (pos < 0)
                    pos = 0;

                khId = khList.get(pos).getMaKh();
                Log.d("Mainactivity", "Position " + pos);
                Log.d("Mainactivity", "selection " + selection);
            }
        });
        btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
        btnRemoveSanPham.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the chosen customer, then sets the text to a single space with the cursor
                // at its end. One character meets the threshold of 1 set when the autocomplete is
                // configured.
                autoKH.setText("");
                khId = "";
                autoKH.requestFocus();
                autoKH.setText(" ");
                autoKH.setSelection(autoKH.getText().length());

            }
        });
        Log.d("BaoCaoDoanhSOThang", " quy =" + quy);
        // Runs the first report load using the default quarter, the current year and the initial
        // filters.
        this.TaiThongTin(quy + "", "" + tunam, this.hoadonCheckBox.isChecked() ? "1" : "");
    }

    /** LAY THONG TIN */
    private void TaiThongTin(final String tuquy, final String tunam, final String hoadon)
    {
        // The loading dialog is closed by uiLsmhCallback, either directly or through TaoGiaoDien.
        this.showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
        // tao thread moi
        Thread postSearchThread = new Thread()
        {
            public void run()
            {
                getThongTin(tuquy, tunam, hoadon);
                // The handler was created on the UI thread, so this message moves the rendering
                // back there after the worker has filled list.
                uiLsmhCallback.sendEmptyMessage(0);
            }

        };
        postSearchThread.start();
    }

    private void getThongTin(String tuquy, String tunam, String hoadon)
    {
        // Online mode passes every filter plus the TDV flag; offline mode calls get_Offline, which
        // receives none of the quarter, year or filter values.
        if (info.runOnline)
            this.list = BaoCaoDoanhSo.getDSQuy(this.info, tuquy, tunam, nppId, khId, hoadon, cbLayTheoTDV.isChecked() ? "1" : "0");
        else
            // Get OFFLINE
            this.list = BaoCaoDoanhSo.get_Offline(this, info);
    }

    private Handler uiLsmhCallback = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // An empty result loads the BaoCaoRong.htm asset instead of the report template.
            if (list.size() > 0)
                TaoGiaoDien();
            else
            {
                closeDialog();
                try
                {
                    InputStream is = getAssets().open("BaoCaoRong.htm");
                    // Reads the whole asset in one call, using available() as the buffer size.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String htmlContent = new String(buffer);

                    // show bao cao rong
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                }
                catch (Exception er)
                {
                    Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + er.getMessage());
                }
            }
        }
    };

    /**
     * Fills the BaoCaoDoanhSoTrongThang.htm template with the customer rows and the grand total,
     * then loads it into the WebView.
     */
    public void TaoGiaoDien()
    {

        try
        {
            // tao man hinh moi
            String content = "";
            String tenkh = "";
            // A row is emitted only when khTen differs from the previous row's name, so rows for a
            // customer are expected to be consecutive. For names A, A, B the table gets two rows,
            // and each one shows the tongKH of that customer's first row.
            for (int i = 0; i < list.size(); i++)
            {

                String tenkhachhang = list.get(i).khTen;
                String sales = list.get(i).ngay;

                if (!tenkh.equals(tenkhachhang))
                {
                    content += "<tr style=\"font-weight:bolder;background:#FFFFCC;\"> <td  style = \"text-align:left; padding-left: 5px;\">" + TextUtils.htmlEncode(String.valueOf(list.get(i).khTen)) + "</td>" + " <td  style=\"color:blue;\">"
                                    + Model.dfInt.format(list.get(i).tongKH) + "</td></tr>";
                    tenkh = tenkhachhang;
                }

            }

            // The grand total is taken from the tongcong of the last row in list.
            String tongtien = "<tr> <td></td> <td style=\"font-weight:bold;\">" + Model.dfInt.format(list.get((list.size() - 1)).tongcong) + "&nbsp</td></tr>";

            InputStream is = this.getAssets().open("BaoCaoDoanhSoTrongThang.htm");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String htmlContent = new String(buffer);

            // quoteReplacement keeps "$" and "\" in the customer rows literal in the replacement;
            // the customer names were already HTML-escaped above.
            htmlContent = htmlContent.replaceAll("____CONTENT____", Matcher.quoteReplacement(content));
            htmlContent = htmlContent.replaceAll("____TONGTIEN____", tongtien);

            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSupportZoom(true);
            webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

        }
        catch (IOException e)
        {
            Log.d("DoanhSoTrongNgayActivity", "TaoGiaoDien: Exception Message = " + e.getMessage());
        }

        // Closes the dialog on both paths, including after an IOException.
        this.closeDialog();
    }

    /**
     * Builds one label per customer, in khList order, for the autocomplete box.
     */
    public void TaiThongTinKhachHang_TheoTuyen_autocomplete()
    {
        int count = khList.size();
        String[] listkh = new String[count];
        KhachHang kh;
        for (int i = 0; i < khList.size(); i++)
        {

            kh = khList.get(i);
            // Entry 0 is shown by name only. Every other entry is "name -- phone -- code", with "
            // (*)" before the name when davt is not "0", and a single space in place of an empty
            // phone.
            if (i > 0)
            {
                if (kh.davt.equals("0"))
                    listkh[i] = " " + kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();
                else
                    listkh[i] = " (*)" + kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();
            }
            else
                listkh[i] = kh.getTenKh();
        }

        // Replaces myListKH with the new labels so that its indexes match khList again for
        // onItemClick.
        myListKH = new ArrayList<String>();
        for (int i = 0; i < count; i++)
        {
            myListKH.add(listkh[i]);
        }

        FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(this, R.layout.option_dropdown, listkh);
        autoKH.setTextSize(16);
        autoKH.setAdapter(adapter);
        // A threshold of 1 starts suggestions after one typed character.
        autoKH.setThreshold(1);
        autoKH.setListSelection(0);
    }

    private void TaiThongTinKhachHang_TheoTuyen(final String TBHId)
    {
        this.showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");
        // tao thread moi
        Thread postSearchThread = new Thread()
        {
            public void run()
            {
                // A Looper is prepared so code on this worker thread can use one.
                // The looper is quit before Looper.loop(), so the thread ends after the customer
                // load finishes.
                Looper.prepare();
                load_kh_tbh(TBHId);
                // Posts to uiLocKhCallback, a handler created on the UI thread, so the
                // autocomplete is built there.
                uiLocKhCallback.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }

        };
        postSearchThread.start();
    }

    // UI Handler sau khi tai danh sach khach hang
    private Handler uiLocKhCallback = new Handler()
    {
        public void handleMessage(Message msg)
        {
            closeDialog();

            // A null or empty customer list shows an error notice, and the autocomplete adapter is
            // left unset.
            if (khList == null || khList.size() <= 0)
            {
                ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
            }
            else
            {
                TaiThongTinKhachHang_TheoTuyen_autocomplete();
            }
        }
    };

    /**
     * Gives the shared static khList to the online or offline loader; uiLocKhCallback then reads
     * that same list.
     */
    private void load_kh_tbh(String TBHId)
    {
        if (info.runOnline) // online
        {
            KhachHang.getKhList(info, TBHId, khList);
        }
        else
        // Offline
        {
            KhachHang.getKhList_Offline(this, this.info, TBHId, khList);
        }
    }
}
