/*
 * Displays a proposal's revenue split using only the "chuoiDS" string from the intent, with no
 * server call. onCreate loads MainInfo and that string, sizes the column layout parameters from
 * the screen, and then calls Khoitao. Khoitao parses the string into two tables. The first table
 * gets three rows, each pairing a group label from createEditBtnDoanhso with a disabled amount
 * field from createEditTongTien and its share of the total. The second table gets two rows from
 * createEditDeNghi. setDangXuLy hides the content while the tables are rebuilt, and ThongBao
 * reports a string that does not have the expected shape.
 */
package geso.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.CustomKeyboard;
import geso.model.Model;
import geso.model.SanPhamTra;

import java.util.ArrayList;
import java.util.List;

public class XemChiTietDeNghiActivity extends RootActivity
{

    /**
     * These static fields are shared by every instance of the activity and outlive it; onCreate
     * overwrites runOnline and chuoiDS each time it gets valid extras.
     */
    public static String sodontrahang = "";
    public static boolean needToReload = false;
    public static boolean runOnline = false;
    public static int screenWidth;
    public static int screenHeight;
    public static List<SanPhamTra> dh_spList;
    CustomKeyboard mCustomKeyboard;
    public static String action = "0";
    /**
     * The expected shape is "a - b - c;d - e": three revenue amounts, a semicolon, then two
     * proposal amounts.
     */
    public static String chuoiDS = "";
    public String ngaynhap = "";
    String khId = "";
    public String dhId = "";
    public String message = "";
    public String result = "";
    public LinearLayout loadingLayout;
    public LinearLayout wrapLayout;
    boolean dangXuLy = false;
    Button backBtn;

    /**
     * Depends on wrapLayout, so it must only be called after onCreate has looked it up. Passing
     * true sets the wrapper to GONE, which also frees its space; passing false shows it again.
     */
    public void setDangXuLy(boolean val)
    {
        dangXuLy = val;
        wrapLayout.setVisibility(dangXuLy ? View.GONE : View.VISIBLE);
    }

    // for dynamic generating layout
	TextView ngayNhap = null;
    TableLayout tbContent = null;
    TableLayout tbTongDoanhSo = null;
    TableLayout tbDenghi = null;

    LinearLayout line1 = null;
    LinearLayout line2 = null;
    LinearLayout line3 = null;
    LinearLayout line4 = null;
    LinearLayout line5 = null;
    MainInfo info;
    boolean minimized = false;
    boolean saveF = false;

    ProgressDialog checkTkDialog = null;
    ProgressDialog apKmDialog = null;
    ProgressDialog saveDialog = null;
    ProgressDialog updateDialog = null;

    boolean _flag = false;
    CountDownTimer timer;

    /**
     * Built in onCreate from the screen size; every cell that Khoitao creates reuses these shared
     * objects, so they must exist before Khoitao runs.
     */
    TableRow.LayoutParams paramRow;
    TableRow.LayoutParams paramDoanhso;
    TableRow.LayoutParams paramTien;
    TableRow.LayoutParams paramDenghi;
    
    TextView headerDS = null;
    TextView headerTT = null;
    TextView headerDenghi = null;
    RelativeLayout topLayout;
    
    int NORMAL_ROW_BG_COLOR = Color.parseColor("#EEEEEE");
    int KM_ROW_BG_COLOR = Color.parseColor("#F7F7F7");
    
    int NORMAL_ROW_TEXT_COLOR = Color.parseColor("#000000");
    int KM_ROW_TEXT_COLOR = Color.parseColor("#FF0000");
    
    int ROW_TEXT_SIZE = 16;
    
    HorizontalScrollView layoutSPList = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chitietdenghi);

        try
        {
            // If the extras bundle is missing, the resulting exception is caught and info stays
            // null, so the null check below ends the activity.
            Bundle bundle = getIntent().getExtras();
            info = (MainInfo) bundle.getSerializable("info");
            runOnline = info.runOnline;
            chuoiDS = bundle.getString("chuoiDS");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d("TraHangTheoSanPhamActivity.onCreate",
                    "Exception Message = " + ex.getMessage());
        }

        // finish() does not stop onCreate, so it returns itself when info is null.
        if (info == null)
        {
            ThongBao("Lỗi...", "Xảy ra lỗi ứng dụng (info = null)!");
            finish();
            return;
        }
        
        wrapLayout = (LinearLayout) findViewById(R.id.wrapLayout);

        tbTongDoanhSo = (TableLayout) findViewById(R.id.tbTongDoanhSo);
        tbDenghi = (TableLayout) findViewById(R.id.tbDenghi);

        // stretch screen
        Display disp = getWindowManager().getDefaultDisplay();
        screenWidth = disp.getWidth();
        screenHeight = disp.getHeight();
        Log.d("TraHangTheoSanPhamActivity.onCreate",
                "screenSize = " + screenWidth + "x" + screenHeight);

        // Multiplication comes before integer division. For example, on a 1080x1920 screen, rows
        // are 192 px tall, the label column is 432 px wide and the amount column is 648 px wide.
        int rowHeight = screenHeight / 10;
        int doanhsoW = screenWidth * 4 / 10;
        int tienW = screenWidth * 6 / 10;

        paramRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        paramRow.setMargins(1, 2, 1, 0);

        paramDoanhso = new TableRow.LayoutParams(doanhsoW , rowHeight);
        paramDoanhso.setMargins(0, 1, 1, 0);
        paramTien = new TableRow.LayoutParams(tienW, rowHeight);
        paramTien.setMargins(0, 1, 1, 0);
        
        // Each proposal row spans the full screen width because it holds a single cell.
        paramDenghi = new TableRow.LayoutParams(screenWidth , rowHeight);
        paramDenghi.setMargins(0, 1, 1, 0);
        
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);

        headerDS = (TextView) findViewById(R.id.headerDS);
        // The header widths are set to the same values as the cell widths so that the headers line
        // up with the column cells below them.
        headerDS.setWidth(doanhsoW);
        
        headerTT = (TextView) findViewById(R.id.headerTT);
        headerTT.setWidth(tienW);
        headerDenghi = (TextView) findViewById(R.id.headerDenghi);
        headerDenghi.setWidth(screenWidth);
        
        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
        
           @Override
           public void onClick(View v) {
               finish();
           }
        });
        // Called last because it relies on wrapLayout, both tables and the layout parameters set
        // up above.
        Khoitao();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void Khoitao()
    {
    	// The content stays hidden while the tables are cleared and rebuilt, and every branch
    	// below turns it visible again.
    	setDangXuLy(true);
    	Log.d("khoitaocapnhap","capnhatkhoitao");
    	tbTongDoanhSo.removeAllViews();
    	tbDenghi.removeAllViews();
    	// Anything other than exactly one ';' is rejected. Java's split drops trailing empty
    	// parts, so "a - b - c;" also yields a single part and is rejected.
    	String [] x = chuoiDS.split(";");
    	if(x.length!=2){
    		setDangXuLy(false);
    		ThongBao("Thong Báo","Không tải được thông tin");
    	}else {
    		
    		String [] th = x[0].split(" - ");
    		String [] th2 = x[1].split(" - ");
    		// The separator is " - " with spaces around it, so "1-2-3" counts as one part and the
    		// check fails.
    		if(th.length==3&&th2.length==2){
    			List<Double> ls = new ArrayList<Double>();
    			Double total = 0.0;
    			// A part that does not parse as a number adds 0 to the total instead of aborting
    			// the sum.
    			for(int i = 0;i<th.length;i++){
    				String str = th[i];
    				double temp= 0.0;
    				try{
    					temp = Double.parseDouble(str);
    				}catch(Exception ex){

    				}
    				total+=temp;
    			}
    			
    			// For example, "200 - 300 - 500" gives a total of 1000, so the rows show 20%, 30%
    			// and then 100 - 20 - 30 = 50%.
    			for(int j=0;j< th.length;j++){
    				String str = th[j];
    				TableRow r = new TableRow(this);
    				r.setBaselineAligned(false);
    				r.setLayoutParams(paramRow);
    				Double per = 0.0;
    				// Only the exact strings "0" and "0.0" take this branch; they show 0% and are
    				// not added to ls, so they do not reduce the last group's remainder.
    				if(str.equals("0")||str.equals("0.0")){
    					per =0.0;
    				}else {
    					// Taking the remainder for the last group makes the three percentages add
    					// up to exactly 100 before they are formatted.
    					if(j<th.length-1){
    						Double temp= 0.0;
        					try{
        						temp = Double.parseDouble(str);
        					}catch(Exception ex){

        					}
        					per = temp*100/total;
        					ls.add(per);
    					}else {
    						// the last group takes the remainder up to 100%
    						per = 100.0;
    						for(int t = 0;t<ls.size();t++){
    							per-=ls.get(t);
    						}
    					}
    					
    				}
    			
    				// The row index chooses the group label; the amount field shows the formatted
    				// value with its percentage appended.
    				TextView ds = createEditBtnDoanhso(j, true);
                    EditText t = createEditTongTien(th[j]);
                    Log.d("Xemchitietdenghiactivity","phantram D= "+per);
                    t.setText(t.getText().toString()+" ( "+Model.df.format(per)+"% ) ");
                    r.addView(ds);

                    r.addView(t);
                    tbTongDoanhSo.addView(r);
    				
    			}
    			tbTongDoanhSo.refreshDrawableState();
    			
    			for(int k=0;k< th2.length;k++){
    				String str = th2[k];
    				TableRow r = new TableRow(this);
    				r.setBaselineAligned(false);
    				r.setLayoutParams(paramRow);
    				
    				// The index picks the label: position 0 reads "Nhóm Xanh" and position 1 reads
    				// "Nhóm Boga".
    				EditText t = createEditDeNghi(th2[k], k);
                    
                    r.addView(t);
                    tbDenghi.addView(r);
    				
    			}
    			
    			tbDenghi.refreshDrawableState();
    			setDangXuLy(false);
    			
    		}else {
    			setDangXuLy(false);
    			ThongBao("Thong Báo","Không tải được thông tin");
    		}
    		
    	}
    	
    	
    }
    
    /**
     * The mapping is 0 to "Nhóm Xanh", 1 to "Nhóm Boga" and 2 to "Nhóm khác"; any other index also
     * falls through to "Nhóm Xanh".
     */
    protected TextView createEditBtnDoanhso(int j,boolean enable){
		String btnlabel = "";
		
		if(j==2)
		{
			btnlabel="Nhóm khác";
		}    	
		else if (j==1)
		{
			btnlabel="Nhóm Boga";
		}
		else
		{
			btnlabel="Nhóm Xanh";
		}
    	TextView t = new TextView(this);
		t.setLayoutParams(paramDoanhso);
		t.setGravity(Gravity.CENTER);
		t.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		t.setEnabled(enable);
		t.setTextSize(ROW_TEXT_SIZE);
		t.setText(btnlabel);
		t.setTextColor(NORMAL_ROW_TEXT_COLOR);
		return t;
	}
    /**
     * Formats a parseable amount with Model.dfInt and otherwise shows the raw text. The field is
     * disabled, so although it is an EditText it is display-only.
     */
    protected EditText createEditTongTien(String inputStr)
	{
		String soTien = inputStr;
		try {
			double tmp = Double.parseDouble(inputStr);
			soTien = Model.dfInt.format(tmp);
		} catch (Exception e) {
			Log.d("XemChiTietDeNghi.Tien ", "exception: "+e.getMessage());
		}
		EditText t = new EditText(this);
		t.setLayoutParams(paramTien);
		t.setTextSize(ROW_TEXT_SIZE);
		t.setGravity(Gravity.CENTER);
		t.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		t.setInputType(InputType.TYPE_CLASS_NUMBER);
		t.setEnabled(false);
		t.setTextColor(NORMAL_ROW_TEXT_COLOR);
		t.setText(soTien);
		return t;
	}
    /**
     * Formats the amount the same way as createEditTongTien, then adds a group label and a tab; j
     * equal to 1 gives Boga and any other value gives Xanh.
     */
    protected EditText createEditDeNghi(String inputStr , int j)
	{
		String soTien = inputStr;
		try {
			double tmp = Double.parseDouble(inputStr);
			soTien = Model.dfInt.format(tmp);
		} catch (Exception e) {
			Log.d("XemChiTietDeNghi.Tien ", "exception: "+e.getMessage());
		}
		if(j==1){
			soTien="Nhóm Boga:\t"+soTien;
		}else {
			soTien="Nhóm Xanh:\t"+soTien;
		}
		EditText t = new EditText(this);
		t.setLayoutParams(paramDenghi);
		t.setTextSize(ROW_TEXT_SIZE);
		t.setGravity(Gravity.CENTER);
		t.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		t.setInputType(InputType.TYPE_CLASS_NUMBER);
		t.setEnabled(false);
		t.setTextColor(NORMAL_ROW_TEXT_COLOR);
		t.setText(soTien);
		return t;
	}

    

    /**
     * Shows a simple dialog whose OK button only dismisses it; any failure while building or
     * showing the dialog is only logged.
     */
    @Override
    public void ThongBao(String title, String message)
    {
        try
        {
            new AlertDialog.Builder(this)
                    .setIcon(0)
                    .setTitle(title)
                    .setPositiveButton("OK", null)
                    .setMessage(message)
                    .create()
                    .show();
        }
        catch (Exception ex)
        {
            Log.d("XemChitietDeNghi", ex.getMessage());
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given field, so that field must
     * already be attached to a window.
     */
    public void tatBanPhimTai(EditText ed)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
    }


}
