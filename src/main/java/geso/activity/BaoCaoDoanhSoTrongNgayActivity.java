/*
 * Lets the user pick a start and end date with day, month and year spinners, plus a distributor, a
 * customer and two flags, then fetches a sales report and shows it as HTML in a WebView. onCreate
 * first sets the six date fields to today, then builds the spinners from them; spinner listeners
 * keep those fields, nppId and khId in step with what is chosen. Report and customer loads each
 * run on a new worker thread that fills a shared list (list or khList) and then posts to a
 * Handler, which reads that list on the UI thread. A report for today is requested as soon as the
 * screen is built, and the customer list is loaded once for the autocomplete field.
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
import android.view.ViewGroup;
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
import geso.model.Tuyenbanhang;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class BaoCaoDoanhSoTrongNgayActivity extends RootActivity {

    /**
     * Replaced on each fetch by the worker thread in getThongTin, then read by uiLsmhCallback and
     * TaoGiaoDien on the UI thread after the worker posts its message.
     */
    List<BaoCaoDoanhSo> list;
    ImageView up = null;
    LinearLayout searchLL = null;
    TextView textTitle = null;
    CheckBox hoadonCheckBox = null;

    Spinner spinnerTN = null, spinnerTT = null, spinnerTNam = null, spinnerDN = null, spinnerDT = null, spinnerDNam = null;
    Button btnSearch = null;
    Button backBtn;

    int thang = 0;
    /**
     * Days and months are 1-based and years are full years; the spinner listeners update them and
     * the search button reads them to build the date range.
     */
    int tungay = 1, denngay = 1;
    int tuthang = 1, denthang = 1;
    int tunam = 1, dennam = 1;
    WebView webview = null;
    AutoCompleteTextView autoKH = null;
    ImageButton btnRemoveSanPham = null;

    /**
     * Filled in place by KhachHang.getKhList or its offline variant on a worker thread. myListKH
     * holds one display string per entry at the same index, so a chosen suggestion can be mapped
     * back to a KhachHang.
     */
    public List<KhachHang> khList = new ArrayList<>();
    public List<String> myListKH = new ArrayList<>();
    /**
     * An empty khId means no customer filter; TaoGiaoDien also uses the empty value to decide
     * whether to add per-customer rows.
     */
    String khId = "";
    String nppId = "";
    public List<NhaPhanPhoi> nppList = new ArrayList<>();
    Spinner spinnerTbh = null;
    ImageButton btnUpDown = null;

    CheckedTextView cbLayTheoTDV = null;

    public static List<Tuyenbanhang> tbhList = new ArrayList<>();

    /**
     * Refills the start-day spinner with one entry per day of the given month, using the count
     * from Model.Songaytrongthang. The old day is kept if it still exists: with tungay 31 and a
     * month that returns 30, selection falls back to position 0.
     */
    public void SetTuNgayData(int thang, int nam) {

        int songay = 0;
        songay = Model.Songaytrongthang(nam, thang);
        String[] lists = new String[songay];

        for (int i = 0; i < songay; i++) {
            lists[i] = "Từ Ngày " + (i + 1);
        }

        ArrayAdapter<String> ngaytaoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lists);
        ngaytaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTN.setAdapter(ngaytaoAdapter);
        if (tungay <= songay)
            spinnerTN.setSelection(tungay - 1);
        else
            spinnerTN.setSelection(0);
        // A new listener is attached on every rebuild; positions are 0-based, so position 4
        // becomes day 5.
        spinnerTN.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                int pos = position + 1;
                tungay = pos;

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Same as SetTuNgayData, but for the end-day spinner and denngay.
     */
    public void SetDenNgayData(int thang, int nam) {
        int songay = 0;
        songay = Model.Songaytrongthang(nam, thang);
        String[] lists = new String[songay];

        for (int i = 0; i < songay; i++) {
            lists[i] = "Đến Ngày " + (i + 1);
        }

        ArrayAdapter<String> ngaytaoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lists);
        ngaytaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDN.setAdapter(ngaytaoAdapter);
        if (denngay <= songay)
            spinnerDN.setSelection(denngay - 1);
        else
            spinnerDN.setSelection(0);
        this.spinnerDN.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                int pos = position + 1;
                denngay = pos;

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Builds "year-month-day" from day a, month b and year c, padding day and month to two digits.
     * Day 5, month 3 and year Y give "Y-03-05".
     */
    public String toNgay(int a, int b, int c) {
        String d = "", e = "", f = "";
        if (a > 9)
            d = a + "";
        else
            d = "0" + a + "";

        if (b > 9)
            e = b + "";
        else
            e = "0" + b + "";

        // Only the year is left unpadded, so it prints exactly as the int holds it.
        f = c + "";
        return f + "-" + e + "-" + d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doanhsotrongngay);

        cbLayTheoTDV = (CheckedTextView) findViewById(R.id.cbLaytheotdv);
        // Clicking a CheckedTextView does not change its checked state by itself, so this listener
        // flips it. getThongTin sends the state as "1" or "0".
        cbLayTheoTDV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView ctv = (CheckedTextView) v;
                if (ctv.isChecked()) {
                    ctv.setChecked(false);
                } else {
                    ctv.setChecked(true);
                }

            }
        });

        hoadonCheckBox = (CheckBox) findViewById(R.id.hoadon);

        up = (ImageView) findViewById(R.id.up);
        // Jumps the report view back to its top-left corner.
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.scrollTo(0, 0);

            }
        });


        btnUpDown = (ImageButton) findViewById(R.id.btnUpDown);
        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        textTitle = (TextView) findViewById(R.id.textTitle);
        // Shows or hides the search panel. A vertical scale of -1 flips the arrow icon while the
        // panel is hidden, and 1 restores it.
        btnUpDown.setOnClickListener(new OnClickListener() {

            @Override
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

        // Tapping the title does the same toggle as the arrow button.
        textTitle.setOnClickListener(new OnClickListener() {

            @Override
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

        this.webview = (WebView) findViewById(R.id.webview);
        backBtn = (Button) findViewById(R.id.btnBack);
        this.backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        // The display size goes into screenWidth and screenHeight, which are inherited from
        // RootActivity.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();


        // sotien stays empty, so the first report is requested without the invoice flag unless the
        // checkbox is already checked.
        String sotien = "";
        this.khId = "";
        this.nppId = "";

        // java.util.Date months are 0-based and its years count from 1900, hence the +1 and +1900
        // below.
        java.util.Date d = new java.util.Date();

        tungay = d.getDate();
        denngay = d.getDate();
        tuthang = d.getMonth() + 1;
        denthang = d.getMonth() + 1;
        tunam = d.getYear() + 1900;
        dennam = d.getYear() + 1900;
        Log.d("Select tungay", tungay + "");
        Log.d("Select tuthang", tuthang + "");
        Log.d("Select tunam", tunam + "");


        // Both day spinners must be found before SetTuNgayData and SetDenNgayData, which set
        // adapters on them.
        this.spinnerTN = (Spinner) findViewById(R.id.spinnerTN);
        this.spinnerDN = (Spinner) findViewById(R.id.spinnerDN);
        this.SetTuNgayData(tuthang, tunam);
        this.SetDenNgayData(denthang, dennam);

        //  Bắt sự kiện cho Tháng
        String[] lists = new String[12];
        for (int i = 0; i < 12; i++) {
            lists[i] = "Tháng " + (i + 1);
        }
        spinnerTT = (Spinner) findViewById(R.id.spinnerTT);
        ArrayAdapter<String> ngaytaoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lists);
        ngaytaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTT.setAdapter(ngaytaoAdapter);
        // Starts at the current month; subtracting 1 turns the 1-based month into a spinner
        // position.
        spinnerTT.setSelection(tuthang - 1);
        // The number of days depends on the month, so a month change rebuilds the matching day
        // spinner.
        spinnerTT.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                tuthang = position + 1;
                SetTuNgayData(tuthang, tunam);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerDT = (Spinner) findViewById(R.id.spinnerDT);
        ArrayAdapter<String> doAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lists);
        doAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDT.setAdapter(doAdapter);
        spinnerDT.setSelection(denthang - 1);
        spinnerDT.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                denthang = position + 1;
                SetDenNgayData(denthang, dennam);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //  Bắt sự kiện cho Năm (năm trước và năm nay)

        String[] lists_Nam = new String[2];

        // Two entries: position 0 is last year and position 1 is this year. If the current year is
        // Y, the labels read Y-1 and Y.
        for (int i = 0; i < 2; i++) {
            lists_Nam[i] = "Năm " + (d.getYear() + 1900 - 1 + i);
        }
        ;
        spinnerTNam = (Spinner) findViewById(R.id.spinnerTNam);
        ArrayAdapter<String> namtaoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lists_Nam);
        namtaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTNam.setAdapter(namtaoAdapter);
        // Position 1 is the current year, which matches tunam as set from today above.
        spinnerTNam.setSelection(1);
        spinnerTNam.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                Date d = new Date();
                // Turns the position back into a year: position 0 gives the current year minus 1,
                // position 1 the current year. The day list is rebuilt because the day count can
                // depend on the year, as for February.
                tunam = position + 1900 + d.getYear() - 1;
                Log.d("Select Nam", tunam + "");

                SetTuNgayData(tuthang, tunam);

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        spinnerDNam = (Spinner) findViewById(R.id.spinnerDNam);
        ArrayAdapter<String> namAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lists_Nam);
        namAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDNam.setAdapter(namAdapter);
        spinnerDNam.setSelection(1);
        spinnerDNam.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                Date d = new Date();
                dennam = position + 1900 + d.getYear() - 1;
                Log.d("Select Nam", dennam + "");

                SetDenNgayData(denthang, dennam);

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String tungayStr, denngayStr;

                // Checks year, then month, then day, and stops at the first level where the start
                // is later than the end. For example, equal years with tuthang 3 and denthang 2
                // show the month message and no fetch starts.
                if (tunam > dennam) {
                    ThongBao("Thông báo", "Từ năm phải nhỏ hơn hoặc bằng đến năm");
                } else if ((tunam == dennam) && (tuthang > denthang)) {
                    ThongBao("Thông báo", "Từ tháng phải nhỏ hơn hoặc bằng đến tháng");
                } else if (tunam == dennam && tuthang == denthang && tungay > denngay) {
                    ThongBao("Thông báo", "Từ ngày phải nhỏ hơn hoặc bằng đến ngày");
                } else {

                    tungayStr = toNgay(tungay, tuthang, tunam);
                    denngayStr = toNgay(denngay, denthang, dennam);
                    Log.d("TaiThongTIn ", "tungay" + tungayStr);
                    Log.d("TaiThongTIn ", "denngay" + denngayStr);
                    // The invoice flag is "1" when the checkbox is checked and an empty string
                    // otherwise.
                    TaiThongTin(tungayStr, denngayStr, hoadonCheckBox.isChecked() ? "1" : "");
                }
            }
        });

        // Entry 0 is an extra entry with only a name set, labelled as all partners/branches,
        // followed by info.nppList. Spinner positions equal nppList indexes, which the selection
        // listener relies on.
        nppList = new ArrayList<>();
        NhaPhanPhoi npp = new NhaPhanPhoi();
        npp.setTen("Tất cả đối tác/chi nhánh");
        nppList.add(npp);
        nppList.addAll(info.nppList);
        String[] arrNpp = new String[nppList.size()];
        for (int i = 0; i < nppList.size(); i++) {
            arrNpp[i] = nppList.get(i).getTen();
        }

        this.spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrNpp);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTbh.setAdapter(adapter1);
        spinnerTbh.setSelection(0);

        spinnerTbh.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // The chosen entry's id is sent as the distributor filter on the next fetch.
                NhaPhanPhoi npp = nppList.get(position);
                nppId = npp.getId();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        this.autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
        // Starts loading customers for an empty route id; the result arrives through
        // uiLocKhCallback, which fills the autocomplete.
        TaiThongTinKhachHang_TheoTuyen("");

        autoKH.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the index of the chosen text in myListKH, which lines up with khList. If
                // the text is not found, the index falls back to 0, so khId takes the first
                // entry's code.
                String selection = (String) parent.getItemAtPosition(position);
                int pos = myListKH.indexOf(selection);
                if (pos < 0) {
                    pos = 0;
                }
                khId = khList.get(pos).getMaKh();
                Log.d("Mainactivity", "Position " + pos);
                Log.d("Mainactivity", "selection " + selection);

            }
        });

        // Clears the customer filter. The field is then set to a single space with the cursor
        // after it, so it holds one character, which meets the threshold of 1 set in the
        // autocomplete setup.
        btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
        btnRemoveSanPham.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoKH.setText("");
                khId = "";
                autoKH.requestFocus();
                autoKH.setText(" ");
                autoKH.setSelection(autoKH.getText().length());
            }
        });

        // First report on opening uses today's date as both the start and the end of the range.
        String tungayAll = toNgay(this.tungay, this.tuthang, this.tunam);
        String denngayAll = toNgay(this.denngay, this.denthang, this.dennam);
        Log.d("TaiThongTIn ", "tungay" + tungayAll);
        Log.d("TaiThongTIn ", "denngay" + denngayAll);
        this.TaiThongTin(tungayAll, denngayAll, hoadonCheckBox.isChecked() ? "1" : sotien);
    }

    /**
     * Shows a progress dialog and starts a new thread for each call. After getThongTin returns,
     * the thread signals uiLsmhCallback, which closes the dialog and renders the result.
     */
    private void TaiThongTin(final String tungay, final String denngay, final String hoadon) {

        showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
        new Thread() {
            public void run() {
                getThongTin(tungay, denngay, hoadon);
                uiLsmhCallback.sendEmptyMessage(0);
            }
        }.start();
    }

    private void getThongTin(String tungay, String denngay, String hoadon) {
        // Runs on the worker thread and reads nppId, khId and the checked state as they are at
        // that moment. The last argument is "1" or "0", taken from cbLayTheoTDV.
        list = BaoCaoDoanhSo.get(this.info, tungay, denngay, this.nppId, this.khId, hoadon, cbLayTheoTDV.isChecked() ? "1" : "0");
    }

    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that builds
     * the activity; handleMessage runs there and may touch the views. An empty list shows the
     * BaoCaoRong.htm asset instead of a report.
     */
    private Handler uiLsmhCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeDialog();
            if (list.size() > 0)
                TaoGiaoDien();
            else {
                // Nếu ko có báo cáo

                try {
                    // Reads the whole asset into one buffer and loads it as HTML. Any exception is
                    // only logged, and the WebView keeps its old content.
                    InputStream is = getAssets().open("BaoCaoRong.htm");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String text = new String(buffer);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setSupportZoom(true);
                    webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                } catch (Exception e) {
                    Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
                }
            }
        }
    };


    /**
     * Builds the table rows from list: a date row each time ngay differs from the previous item,
     * so items with the same date must be next to each other or a date gets more than one row.
     * With no customer filter, it also adds a customer row when khTen changes or right after a new
     * date row. For items (D1,A), (D1,A), (D1,B), (D2,A) this gives D1, A, B, D2, A.
     */
    public void TaoGiaoDien() {

        String ngay = "", thongtin = "", khtenvua = "";

        try {

            // Mỗi ngày một dòng tổng, rồi các dòng tổng theo khách hàng
            Boolean vuastore = false;
            for (int i = 0; i < list.size(); i++) {
                String khtenNgay = list.get(i).khTen;
                String ngay1 = list.get(i).ngay;

                if (!ngay.equals(ngay1)) {

                    // Dates and customer names go through TextUtils.htmlEncode before they are
                    // inserted into the markup.
                    thongtin += "<tr style=\"font-weight:bolder;background:#99CCFF;\"> <td style = \"text-align:left; padding-left: 5px;\">" + TextUtils.htmlEncode(ngay1) + "</td> <td  style=\"font-weight:bolder; color:red;\">" + Model.dfInt.format(list.get(i).tongNgay) + "</td></tr>";
                    ngay = ngay1;
                    vuastore = true;
                }
                // With a customer selected, only the per-day total rows are written.
                if (khId.equals("")) {
                    if (vuastore == true || !khtenvua.equals(khtenNgay)) {
                        thongtin += "<tr style=\"font-weight:bolder;background:#FFFFCC;\"> <td style = \"text-align:left; padding-left: 5px;\">" + TextUtils.htmlEncode(list.get(i).khTen) + "</td> <td  style=\"color:blue;\">" + Model.dfInt.format(list.get(i).tongKH) + "</td></tr>";
                        khtenvua = khtenNgay;
                        vuastore = false;
                    }
                }
            }
            // The grand total comes from the first item. Index 0 exists because TaoGiaoDien is
            // only called when list is not empty.
            String tongTien = "<tr> <td></td> <td style=\"font-weight:bold;background: #FFFFFF;\">" + Model.dfInt.format(list.get(0).tongcong) + "</td></tr>";

            InputStream is = getAssets().open("BaoCaoDoanhSoTrongNgay.htm");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            // thongtin can contain '$' or '\', which replaceAll would treat as group references or
            // escapes, so the text is quoted first.
            text = text.replaceAll("____CONTENT____", Matcher.quoteReplacement(thongtin));
            text = text.replaceAll("____TONGTIEN____", tongTien);

            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSupportZoom(true);
            webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        } catch (IOException e) {
            Log.d("DoanhSoTrongNgayActivity", "TaoGiaoDien: Exception Message = " + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread after the customer load. A non-empty khList fills the autocomplete; a
     * null or empty list shows an error message.
     */
    private Handler uiLocKhCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeDialog();

            if (khList != null && khList.size() > 0)
                TaiThongTinKhachHang_TheoTuyen_autocomplete();
            else {
                ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
            }

        }
    };

    /**
     * Builds one display string per customer. Entry 0 shows only its name. The others read " name
     * -- phone -- code", with "(*)" after the leading space when davt is not "0", and a single
     * space in place of an empty phone. myListKH copies arr, so its indexes line up with khList.
     */
    public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {

        int numCustomer = this.khList.size();
        KhachHang kh;
        String[] arr = new String[numCustomer];
        Log.d("vvvvvvv", "dddddddd");
        for (int i = 0; i < this.khList.size(); i++) {
            kh = this.khList.get(i);
            if (i > 0) {
                if (kh.davt.equals("0")) {
                    arr[i] = " " + kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();
                } else {
                    arr[i] = " (*)" + kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();
                }
            } else {
                arr[i] = kh.getTenKh();
            }
        }
        this.myListKH = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            this.myListKH.add(arr[i]);
        }

        FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(this, R.layout.option_dropdown, arr);

        autoKH.setTextSize(16);
        autoKH.setDropDownWidth((int) ViewGroup.LayoutParams.WRAP_CONTENT);
        autoKH.setAdapter(adapter);
        // Ngưỡng lớn tạm thời để setText không bật danh sách gợi ý
        autoKH.setThreshold(1000);
        autoKH.setText(this.myListKH.get(0));
        // The threshold goes back to 1, so typing one character brings up suggestions again.
        autoKH.setThreshold(1);
    }


    /**
     * The worker thread gets its own Looper, so code that needs one on this thread can run. The
     * looper is quit before loop(), so loop() returns and the thread ends.
     */
    private void TaiThongTinKhachHang_TheoTuyen(final String tbhId) {

        showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");

        new Thread() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                load_kh_tbh(tbhId);
                uiLocKhCallback.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop(); //Loop in the message queue
            }
        }.start();
    }

    /**
     * info.runOnline selects the online or offline customer source; both fill the shared khList
     * passed in.
     */
    private void load_kh_tbh(String tbhId) {
        if (this.info.runOnline) {
            KhachHang.getKhList(this.info, tbhId, khList);
        }
        else{
            KhachHang.getKhList_Offline(this, this.info, tbhId, khList);
        }
    }

}
