/*
 * Shows a per-product sales report in a WebView, filtered by a date range, a partner spinner, a
 * customer autocomplete and an invoice checkbox. onCreate wires the widgets, starts a background
 * customer load and loads a first report for today's date. Each load runs on a worker thread that
 * fills a shared field (list or khList) and then posts an empty message to a Handler. The Handler
 * closes the progress dialog and renders on the UI thread. TaoGiaoDien turns list into HTML rows
 * and injects them into an asset template, while getThongTin reads the date, nppId and khId fields
 * that the UI listeners keep up to date.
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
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
import geso.model.Tuyenbanhang;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class BaoCaoDoanhSoSanPhamActivity extends RootActivity {
    Button backBtn;
    List<BaoCaoDoanhSo> list;
    ImageView up = null;
    LinearLayout searchLL = null;
    TextView textTitle = null;
    CheckBox hoadonCheckBox = null;
    Spinner spinnerTN = null;
    Spinner spinnerTT = null;
    Spinner spinnerTNam = null;
    Spinner spinnerDN = null;
    Spinner spinnerDT = null;
    Spinner spinnerDNam = null;
    Button btnSearch = null;
    int thang = 0;
    /**
     * tungay through dennam hold the chosen start and end day, month (1-12) and full year.
     * onCreate overwrites these placeholder 1s with today before any spinner is built, and both
     * the search button and the initial load format them with toNgay.
     */
    int tungay = 1;
    int denngay = 1;
    int tuthang = 1;
    int denthang = 1;
    int tunam = 1;
    int dennam = 1;
    WebView webview = null;
    AutoCompleteTextView autoKH = null;
    ImageButton btnRemoveSanPham = null;
    /**
     * khList and myListKH are parallel lists: entry i of myListKH is the display text for khList
     * entry i. The autocomplete click handler relies on this to map a picked string back to a
     * customer code.
     */
    public List<KhachHang> khList = new ArrayList<KhachHang>();
    public List<String> myListKH = new ArrayList<String>();
    /**
     * An empty khId means no customer filter. TaoGiaoDien also checks for an empty khId to decide
     * whether to emit per-customer header rows.
     */
    String khId = "";
    String nppId = "";
    public List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
    Spinner spinnerTbh = null;
    ImageButton btnUpDown = null;
    public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();

    /**
     * Rebuilds the start-day spinner with one entry per day. The number of entries is
     * Model.Songaytrongthang(year, month), so the caller must pass the month and year currently
     * chosen for the start date.
     */
    public void SetTuNgayData(int month, int year) {
        Integer[] tungay = new Integer[Model.Songaytrongthang(year, month)];
        for (int i = 0; i < tungay.length; i++) {
            tungay[i] = i + 1;
        }
        String[] myResArray = new String[tungay.length];
        for (int i = 0; i < tungay.length; i++) {
            myResArray[i] = "Từ Ngày " + tungay[i];
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, myResArray);
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTN.setAdapter(spinnerArrayAdapter);
        // Keeps the previously chosen day when it still exists in the new list and falls back to
        // the first entry otherwise. For example, a stored day of 31 applied to a list of 30
        // entries selects position 0.
        if (this.tungay <= tungay.length)
            spinnerTN.setSelection(this.tungay - 1);
        else
            spinnerTN.setSelection(0);
        // The listener is attached after each rebuild and stores position + 1, so after a fallback
        // tungay follows the spinner back to 1.
        spinnerTN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                BaoCaoDoanhSoSanPhamActivity.this.tungay = arg2 + 1;
            }
        });
    }

    /**
     * Mirror of SetTuNgayData for the end-day spinner and the denngay field; the same fallback to
     * the first entry applies.
     */
    public void SetDenNgayData(int month, int year) {
        Integer[] denngay = new Integer[Model.Songaytrongthang(year, month)];
        for (int i = 0; i < denngay.length; i++) {
            denngay[i] = i + 1;

        }

        String[] myResArray = new String[denngay.length];
        for (int i = 0; i < denngay.length; i++) {
            myResArray[i] = "Đến Ngày " + denngay[i];

        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, myResArray);
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDN.setAdapter(spinnerArrayAdapter);
        if (this.denngay <= denngay.length)
            spinnerDN.setSelection(this.denngay - 1);
        else
            spinnerDN.setSelection(0);
        spinnerDN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                BaoCaoDoanhSoSanPhamActivity.this.denngay = arg2 + 1;

            }
        });
    }

    // formats a date as yyyy-MM-dd
    public String toNgay(int date,int month,int year){
        String ngay="";

        // Day and month are zero-padded to two digits, while the year is used as given. For
        // example, toNgay(5, 3, Y) returns "Y-03-05".
        if(date>9)
            ngay+=date+"";
        else
            ngay="0"+date;

        String thang="";
        if(month>9)
            thang+=month+"";
        else
            thang="0"+month;

        String nam=year+"";

        return nam+"-"+thang+"-"+ngay;

    }

    /**
     * Widgets must be looked up before their setup methods run; for example, spinnerTN and
     * spinnerDN are found just before SetTuNgayData and SetDenNgayData use them. The method ends
     * by requesting the report for today with no partner or customer filter.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.doanhsosanpham);
        hoadonCheckBox = (CheckBox) findViewById(R.id.hoadon);
        up = (ImageView) findViewById(R.id.up);
        up.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                webview.scrollTo(0, 0);
            }
        });
        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the search panel and mirrors the arrow icon by flipping its vertical
                // scale. btnUpDown is assigned further down, which works because it is only read
                // when a click happens.
                if (searchLL.getVisibility() == View.GONE) {
                    searchLL.setVisibility(View.VISIBLE);
                    btnUpDown.setScaleY(1);
                } else {
                    searchLL.setVisibility(View.GONE);
                    btnUpDown.setScaleY(-1);
                }
            }
        });

        btnUpDown = (ImageButton) findViewById(R.id.btnUpDown);
        btnUpDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (searchLL.getVisibility() == View.GONE) {
                    searchLL.setVisibility(View.VISIBLE);
                    btnUpDown.setScaleY(1);
                } else {
                    searchLL.setVisibility(View.GONE);
                    btnUpDown.setScaleY(-1);
                }
            }
        });
        webview = (WebView) this.findViewById(R.id.webview);
        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // screenWidth and screenHeight are not declared in this class, so they belong to
        // RootActivity.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        khId = "";
        nppId = "";
        // java.util.Date getters are offset: getMonth is 0-based and getYear counts from 1900.
        // That is why 1 and 1900 are added to get a calendar month and a full year.
        Date date = new Date();
        tungay = date.getDate();
        denngay = date.getDate();
        tuthang = date.getMonth() + 1;
        denthang = date.getMonth() + 1;
        tunam = date.getYear() + 1900;
        dennam = date.getYear() + 1900;
        Log.d("Select tungay", tungay + "");
        Log.d("Select tuthang", tuthang + "");
        Log.d("Select tunam", tunam + "");
        spinnerTN = (Spinner) findViewById(R.id.spinnerTN);
        spinnerDN = (Spinner) findViewById(R.id.spinnerDN);
        SetTuNgayData(tuthang, tunam);
        SetDenNgayData(denthang, dennam);
        // Khoi tao cho spinner T
        String[] thang = new String[12];
        for (int i = 0; i < thang.length; i++)
            thang[i] = "Tháng " + (i + 1);
        spinnerTT = (Spinner) findViewById(R.id.spinnerTT);
        ArrayAdapter<String> thangspinnerArrayAdapterT = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, thang);
        thangspinnerArrayAdapterT
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTT.setAdapter(thangspinnerArrayAdapterT);
        // Spinner positions are 0-based, so month m is selected at position m - 1.
        spinnerTT.setSelection(tuthang - 1);
        spinnerTT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // Changing the start month rebuilds the day list, because the number of valid days
                // depends on the month.
                tuthang = arg2 + 1;
                SetTuNgayData(tuthang, tunam);

            }
        });

        // Thang cho D
        spinnerDT = (Spinner) findViewById(R.id.spinnerDT);
        ArrayAdapter<String> thangspinnerArrayAdapterD = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, thang);
        thangspinnerArrayAdapterD
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDT.setAdapter(thangspinnerArrayAdapterD);
        spinnerDT.setSelection(denthang - 1);
        spinnerDT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                denthang = arg2 + 1;
                SetDenNgayData(denthang, dennam);
            }
        });

        // fill nam
        String[] nam = new String[2];
        // Offers only two years: position 0 is last year and position 1 is the current year.
        for (int i = 0; i < nam.length; i++)
            nam[i] = "Năm " + ((date.getYear() + 1900) - 1 + i);

        // Nam cho T
        spinnerTNam = (Spinner) findViewById(R.id.spinnerTNam);
        ArrayAdapter<String> namspinnerArrayAdapterT = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, nam);
        namspinnerArrayAdapterT
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTNam.setAdapter(namspinnerArrayAdapterT);
        // Position 1 is the current year, which matches the tunam value set above.
        spinnerTNam.setSelection(1);
        spinnerTNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                Date d = new Date();
                // Converts the position back to a full year as position + 1900 + getYear() - 1.
                // With current year Y, position 0 gives Y - 1 and position 1 gives Y. The day list
                // is then rebuilt, because the number of days can change with the year.
                tunam = arg2 + 1900;
                tunam += d.getYear();
                tunam = tunam - 1;
                Log.d("Select Nam", tunam + "");
                SetTuNgayData(tuthang, tunam);

            }
        });

        // Nam cho D
        spinnerDNam = (Spinner) findViewById(R.id.spinnerDNam);
        ArrayAdapter<String> namspinnerArrayAdapterD = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, nam);
        namspinnerArrayAdapterD
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDNam.setAdapter(namspinnerArrayAdapterD);
        spinnerDNam.setSelection(1);

        spinnerDNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                Date d = new Date();
                // Same position-to-year mapping as the start year, applied to dennam; the end-day
                // list is then rebuilt.
                dennam = arg2 + 1900;
                dennam += d.getYear();
                dennam = dennam - 1;
                Log.d("Select Nam", dennam + "");
                SetDenNgayData(denthang, dennam);
            }
        });

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks the range step by step: year first, then month only when the years are
                // equal, then day only when year and month are equal. For example, day 15 to day
                // 10 of the same month and year is rejected by the third check. Only a range that
                // passes all three checks is formatted and sent to TaiThongTin.
                if (tunam > dennam) {
                    ThongBao("Thông báo", "Từ năm phải nhỏ hơn hoặc bằng đến năm");
                } else {
                    if (tunam == dennam && tuthang > denthang)
                        ThongBao("Thông báo",
                                "Từ tháng phải nhỏ hơn hoặc bằng đến tháng");
                    else {
                        if (tunam == dennam && tuthang == denthang
                                && tungay > denngay)
                            ThongBao("Thông báo",
                                    "Từ ngày phải nhỏ hơn hoặc bằng đến ngày");
                        else {
                            String fromdate = toNgay(tungay,tuthang,tunam);
                            String todate = toNgay(denngay,denthang,dennam);
                            Log.d("TaiThongTIn ", "tungay" + fromdate);
                            Log.d("TaiThongTIn ", "denngay" + todate);

                            // The invoice flag is sent as "1" when checked and as an empty string
                            // otherwise.
                            String hoadon = hoadonCheckBox.isChecked() ? "1"
                                    : "";
                            TaiThongTin(fromdate, todate, hoadon);
                        }
                    }
                }

            }
        });

        // spinner nha phan phoi

        nppList = new ArrayList<NhaPhanPhoi>();
        // Prepends an "all partners" entry whose id is never set here, so position 0 stands for no
        // partner filter. The remaining entries come from info.nppList in order.
        NhaPhanPhoi tatcanpp = new NhaPhanPhoi();
        tatcanpp.setTen("Tất cả đối tác/chi nhánh");
        nppList.add(tatcanpp);
        nppList.addAll(info.nppList);

        String[] arraySpinnerTbh = new String[nppList.size()];
        for (int i = 0; i < nppList.size(); i++) {
            arraySpinnerTbh[i] = (nppList.get(i).getTen());
        }

        spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
        ArrayAdapter<String> spadapterTbh = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arraySpinnerTbh);
        spadapterTbh
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTbh.setAdapter(spadapterTbh);
        spinnerTbh.setSelection(0);
        spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // The spinner position indexes nppList directly, because the spinner's labels were
                // built from nppList in the same order.
                nppId = (nppList.get(arg2).getId());

            }
        });

        autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
        // An empty tbh value is passed, so the customer list is requested without a route filter.
        TaiThongTinKhachHang_TheoTuyen("");

        autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Maps the chosen text back to its position in myListKH to read the customer code
                // from khList. When the text is not found, indexOf returns -1 and the code falls
                // back to entry 0.
                String selection = (String) parent.getItemAtPosition(position);
                int pos = myListKH.indexOf(selection);
                if (pos < 0)
                    pos = 0;
                khId = (khList.get(pos).getMaKh());
                Log.d("Mainactivity", "Position " + pos);
                Log.d("Mainactivity", "selection " + selection);

            }
        });
        btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
        btnRemoveSanPham.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the customer filter. The text is then set to a single space and the
                // cursor placed at its end: that length meets the threshold of 1, so the field
                // filters again and can reopen the suggestions.
                autoKH.setText("");
                khId = "";
                autoKH.requestFocus();
                autoKH.setText(" ");
                autoKH.setSelection(autoKH.getText().length());
            }
        });

        // Loads an initial report for today, with both ends of the range on the same day.
        String fromdate = toNgay(tungay,tuthang,tunam);
        String todate = toNgay(denngay,denthang,dennam);
        Log.d("TaiThongTIn ", "tungay" + fromdate);
        Log.d("TaiThongTIn ", "denngay" + todate);

        String hoadon = hoadonCheckBox.isChecked() ? "1" : "";
        TaiThongTin(fromdate, todate, hoadon);
    }

    /**
     * Created on the UI thread, so handleMessage runs there even though the message is posted from
     * the worker in TaiThongTin. list has already been assigned by getThongTin before the message
     * is sent.
     */
    private Handler uiLsmhCallback = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            closeDialog();
            // A non-empty result is rendered as a table. An empty result shows the static
            // BaoCaoRong.htm asset instead; any read failure is only logged.
            if (list.size() > 0) {
                TaoGiaoDien();
            } else {

                try {
                    InputStream is;
                    is = getAssets().open("BaoCaoRong.htm");

                    // The buffer is sized by available() and filled with a single read, then
                    // decoded with the platform default charset.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();

                    String tempt = new String(buffer);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);

                    webview.loadDataWithBaseURL(null, tempt, "text/html",
                            "utf-8", null);
                } catch (Exception e) {
                    Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = "
                            + e.getMessage());
                }
            }
        }
    };

    /**
     * Runs on the UI thread after the customer load. It fills the autocomplete only when khList
     * has entries; otherwise it shows an error notice.
     */
    private Handler uiLocKhCallback = new Handler() {
        public void handleMessage(Message msg) {
            closeDialog();
            if (khList != null && khList.size() > 0)
                TaiThongTinKhachHang_TheoTuyen_autocomplete();
            else {
                ThongBao("Thông Báo",
                        "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
            }
        }
    };

    /**
     * Shows a progress dialog, fetches on a background thread and hands rendering back to
     * uiLsmhCallback. The dialog is closed only by that handler.
     */
    private void TaiThongTin(final String tungay, final String denngay, final String hoadon) {
        showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
        Thread td = new Thread() {

            public void run() {
                getThongTin(tungay, denngay, hoadon);
                uiLsmhCallback.sendEmptyMessage(0);
            }
        };
        td.start();
    }

    private void getThongTin(String tungay, String denngay, String hoadon) {
        // Online mode queries with the date range, nppId, khId and the invoice flag. Offline mode
        // calls get_Offline with only the context and info, so none of the filters are passed to
        // it.
        if (info.runOnline){
            list = BaoCaoDoanhSo.getDStheoSanPham(this.info, tungay, denngay, this.nppId, this.khId, hoadon);
        }
        else {
            list = BaoCaoDoanhSo.get_Offline(this, this.info);
        }
    }

    /**
     * Builds the HTML body row by row and substitutes it into the BaoCaoDoanhSoSanPham.htm
     * template. It is only called when list has at least one entry, which the list.get(0) read for
     * the totals relies on.
     */
    public void TaoGiaoDien() {
        String farmat = "";
        String noidung = "";
        try {
            String kh = "";
            for (int i = 0; i < list.size(); i++) {
                // kh remembers the last customer that got a header row. A header is written
                // whenever khId changes between consecutive rows, so a customer whose rows are not
                // contiguous in list gets more than one header.
                String temp = list.get(i).khId;

                // group header row per customer, only when no single customer is filtered
                if (this.khId.equals("") && !kh.equals(temp)) {
                    farmat = "<tr style=\"font-weight:bolder;background:#FFFFCC;\"> "
                            + "<td >"
                            + TextUtils.htmlEncode(String.valueOf(list.get(i).khTen))
                            + "</td>"
                            + "<td></td> "
                            + "<td  style=\"color:blue;\">"
                            + Model.dfInt.format(list.get(i).slKH)
                            + "</td> "
                            + "<td  style=\"color:blue;\">"
                            + Model.dfInt.format(list.get(i).tongKH) + "</td>"
                            + "</tr>";

                    kh = temp;

                    noidung += farmat;
                }

                // Product rows always follow. Names are HTML-escaped, the unit price uses Model.df
                // and the quantity and sales amount use Model.dfInt.
                farmat = "<tr style=\"font-weight:bold;\"> " + "<td >"
                        + TextUtils.htmlEncode(String.valueOf(list.get(i).tensp)) + "</td>" + " <td >"
                        + Model.df.format(list.get(i).dongia) + "</td> "
                        + "<td >"
                        + Model.dfInt.format(list.get(i).soluong) + "</td>"
                        + " <td >"
                        + Model.dfInt.format(list.get(i).doanhso) + "</td>"
                        + "</tr>";

                noidung += farmat;
            }

            // The grand totals are read from the first element only, so slTong and tongcong are
            // expected to carry report-wide values.
            String tongdoanhso = "<tr> " + "<td colspan=\"2\" >"
                    + "</td>"
                    + " <td style=\"font-weight:bold;background: #FFFFFF;\">"
                    + Model.dfInt.format(list.get(0).slTong)
                    + "</td>"
                    + " <td style=\"font-weight:bold ;background: #FFFFFF;\">"
                    + Model.dfInt.format(list.get(0).tongcong) + "</td>"
                    + "</tr>";

            InputStream is;
            is = getAssets().open("BaoCaoDoanhSoSanPham.htm");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String tempt = new String(buffer);
            // quoteReplacement is needed because replaceAll treats $ and backslash in the
            // replacement as group references. Formatted amounts or names containing them would
            // otherwise break or throw.
            tempt = tempt.replaceAll("____CONTENT____", Matcher.quoteReplacement(noidung));
            tempt = tempt.replaceAll("____TONGTIEN____", Matcher.quoteReplacement(tongdoanhso));
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSupportZoom(true);
            webview.loadDataWithBaseURL(null, tempt, "text/html", "utf-8", null);
        } catch (IOException e) {
            Log.d("DoanhSoTrongNgayActivity",
                    "TaoGiaoDien: Exception Message = " + e.getMessage());
        }
    }

    /**
     * Builds the suggestion strings in the same order as khList, so the indexes in myListKH line
     * up with the customers.
     */
    public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {
        int j = 0;
        String[] khList2 = new String[khList.size()];

        String[] mang = new String[khList2.length];
        Log.d("vvvvvvv", "dddddddd");
        for (int i = 0; i < khList.size(); i++) {
            KhachHang kh = khList.get(i);
            j = i;
            if (j > 0) {

                // Every entry after the first reads as "name -- phone -- code". A blank phone
                // becomes a single space, and a " (*)" prefix is added when davt is not "0".
                if (!(kh.davt.equals("0"))) {

                    mang[j] = " (*)" + kh.getTenKh() + " -- "
                            + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();

                } else {
                    mang[j] = " " + kh.getTenKh() + " -- "
                            + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();

                }
            } else {
                // The first entry gets the bare name, with no phone or code.
                mang[j] = kh.getTenKh();

            }

        }

        myListKH = new ArrayList<String>();
        for (int i = 0; i < mang.length; i++) {
            myListKH.add(mang[i]);
        }

        FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(
                this, R.layout.option_dropdown, mang);
        autoKH.setTextSize(16);
        autoKH.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        autoKH.setAdapter(adapter);
        // The threshold is raised before the programmatic setText so that setting the first entry
        // does not trigger filtering or open the dropdown. It is then lowered to 1 so that typing
        // a single character shows suggestions.
        autoKH.setThreshold(1000);
        autoKH.setText(myListKH.get(0));
        autoKH.setThreshold(1);

    }

    /**
     * Shows a progress dialog and loads the customers on a worker thread. uiLocKhCallback then
     * closes the dialog and fills the autocomplete on the UI thread.
     */
    private void TaiThongTinKhachHang_TheoTuyen(final String tbh) {
        showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");

        Thread td = new Thread() {
            public void run() {
                // Looper.prepare gives the worker thread a Looper, which any Handler created on
                // this thread during load_kh_tbh would need.
                Looper.prepare();
                load_kh_tbh(tbh);
                uiLocKhCallback.sendEmptyMessage(0);

                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        td.start();
    }

    /**
     * Passes the shared khList to the online or offline loader, chosen by info.runOnline.
     * uiLocKhCallback then reads that list after this method returns.
     */
    private void load_kh_tbh(String tbhId) {
        if (info.runOnline == true)
            KhachHang.getKhList(this.info, tbhId, this.khList);
        else
            KhachHang.getKhList_Offline(this, this.info, tbhId, this.khList);
    }

}
