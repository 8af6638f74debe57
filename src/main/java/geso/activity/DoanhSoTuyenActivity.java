/*
 * Shows sales by route for last month and this month in a table built from MainActivity's
 * dstbhList. In that list, type "1" entries are route totals and type "0" entries are customers
 * tied to a route by id. A spinner lists a prompt followed by the routes: choosing a route redraws
 * the table with that route's customers, and choosing the prompt redraws the route totals.
 * TaoGiaoDien builds the rows and FormatNumber formats the amounts.
 */
package geso.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.Tuyenbanhang;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DoanhSoTuyenActivity extends Activity{
	/**
	 * Static spinner position, reset to 0 on each onCreate.
	 */
	private static int pos=0;
	Button backBtn;
	ArrayAdapter<String> tbhList = null;
	Spinner tbh = null;
	TableLayout tbHeader = null;
	TableLayout tbContent = null;
	TextView hdTen =null;
	TextView hdTbThangTruoc = null;
	TextView hdTbThangNay = null;
	
	List<Tuyenbanhang> ListTBH = new ArrayList<Tuyenbanhang>();
	List<Tuyenbanhang> dstbhList = new ArrayList<Tuyenbanhang>();
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.doanhsotuyen);
	
		tbh = (Spinner)findViewById(R.id.dstbh);
		tbHeader = (TableLayout)findViewById(R.id.dstbhheader);
		tbContent = (TableLayout)findViewById(R.id.dstbhcontent);
		
		hdTen = (TextView)findViewById(R.id.dstColumTen);
		hdTbThangTruoc = (TextView)findViewById(R.id.dstColumTBThangTruoc);
		hdTbThangNay = (TextView)findViewById(R.id.dstColumTBThangNay);
		 pos=0;
		// The routes to choose from are the route total rows (type "1") of MainActivity's list.
		for(Tuyenbanhang t : MainActivity.dstbhList) if(t.getType().equals("1")) ListTBH.add(t);
		// Slot 0 holds the prompt, so spinner position p maps to ListTBH entry p - 1; e.g.
		// position 2 is ListTBH.get(1).
		String[] items = new String[ListTBH.size()+1];
		items[0]="Chọn tuyến";
		for(int i =0 ; i < ListTBH.size(); i++)
		{
			items[i+1] = ListTBH.get(i).getTen();
		}
		tbhList = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		tbhList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tbh.setAdapter(tbhList);
		
		// The same list object as MainActivity's, not a copy.
		this.dstbhList = MainActivity.dstbhList;
		TaoGiaoDien(dstbhList,"");
		tbh.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				 pos = position;
				if(pos>0)
				{
					hdTen.setText("Tên khách hàng");
					// A route and its customers share one id, so the route's id picks out the type
					// "0" rows that belong to it.
					TaoGiaoDien(dstbhList,ListTBH.get(pos-1).getId());
				}
				else
				{
					hdTen.setText("Tên tuyến");
					TaoGiaoDien(dstbhList,"");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				 pos = 0;
			}

		});

		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Clears the table and adds one disabled row of name, last month and this month for each
	 * matching entry. Entries match when they are type "0" with an id equal to tbhId and tbhId is
	 * not empty; when tbhId is empty, every type "1" entry matches. tbhId must not be null.
	 */
	public void TaoGiaoDien(List<Tuyenbanhang> dstuyen, String tbhId)
	{	
		tbContent.removeAllViews();
		for(int i=0;i<dstuyen.size();i++)
		{
			Tuyenbanhang tuyen =  dstuyen.get(i);
			
			String type = tuyen.getType();
			if(tbhId.length()>0)
			{
				if(type.equals("0") && tuyen.getId().equals(tbhId))
				{
					TableRow tbRow = new TableRow(this);
					
					EditText ten = new EditText(this);
					ten.setWidth(160);
					ten.setEnabled(false);
					ten.setTextSize(13);
					ten.setText(tuyen.getTen());
					ten.setTextColor(Color.BLACK);
					EditText tbThangTruoc = new EditText(this);
	             	tbThangTruoc.setWidth(120);
	             	tbThangTruoc.setEnabled(false);
	             	tbThangTruoc.setTextSize(13);
	             	String s1 = tuyen.getDstbThangTruoc();
	             	// The literal "0" is shown as is; any other value must parse as a double, or
	             	// NumberFormatException is thrown.
	             	if(!s1.equals("0")){ s1 = FormatNumber(Double.parseDouble(s1), 0);}
	             	tbThangTruoc.setText(s1);
	             	tbThangTruoc.setTextColor(Color.BLACK);
	             	
					EditText tbThangNay = new EditText(this);
					tbThangNay.setWidth(120);
					tbThangNay.setTextColor(Color.BLACK);
					tbThangNay.setEnabled(false);
					tbThangNay.setTextSize(13);
					String s2 = tuyen.getDstbThangNay();
					if(!s2.equals("0")){ s2 = FormatNumber(Double.parseDouble(s2), 0);}
					tbThangNay.setText(s2);
					
					tbRow.addView(ten);
					tbRow.addView(tbThangTruoc);
					tbRow.addView(tbThangNay);
					
					tbContent.addView(tbRow);
				}
			}
			else
			{
				if(type.equals("1"))
				{
					TableRow tbRow = new TableRow(this);
					
					EditText ten = new EditText(this);
					ten.setWidth(160);
					ten.setEnabled(false);
					ten.setTextSize(13);
					ten.setText(tuyen.getTen());
					ten.setTextColor(Color.BLACK);
					EditText tbThangTruoc = new EditText(this);
	             	tbThangTruoc.setWidth(120);
	             	tbThangTruoc.setEnabled(false);
	             	tbThangTruoc.setTextSize(13);
	             	
	             	String s1 = tuyen.getDstbThangTruoc();
	             	if(!s1.equals("0")){ s1 = FormatNumber(Double.parseDouble(s1), 0);}
	             	tbThangTruoc.setText(s1);
	             	tbThangTruoc.setTextColor(Color.BLACK);
	             	
					EditText tbThangNay = new EditText(this);
					tbThangNay.setWidth(120);
					tbThangNay.setTextColor(Color.BLACK);
					tbThangNay.setEnabled(false);
					tbThangNay.setTextSize(13);
					
					String s2 = tuyen.getDstbThangNay();
					if(!s2.equals("0")){ s2 = FormatNumber(Double.parseDouble(s2), 0);}
					tbThangNay.setText(s2);
					
					tbRow.addView(ten);
					tbRow.addView(tbThangTruoc);
					tbRow.addView(tbThangNay);
					
					tbContent.addView(tbRow);
				}
			}
			
		}
		tbContent.refreshDrawableState();
		
	}
	/**
	 * Formats with grouping by threes and codienthapphan decimals, then turns commas into dots;
	 * e.g. with a comma-grouping default locale, 1234567 becomes 1,234,567 and then 1.234.567.
	 */
	private String FormatNumber(double sodem, int codienthapphan) {
		String temp = "#,###,###";
		if (codienthapphan >= 1)
			temp += ".";
		for (int i = 0; i < codienthapphan; i++) {
			temp += "0";
		}
		DecimalFormat df = new DecimalFormat(temp);
		String str = df.format(sodem);
		if (sodem > 999)
		{
			str = str.replaceAll(",", ".");
			// Above 999 with decimals, the last dot becomes the decimal comma: 1234.5 with 2
			// decimals goes from 1,234.50 to 1.234.50 to 1.234,50.
			if(codienthapphan>0) str = str.substring(0, str.length()- (codienthapphan + 1)) + "," + str.substring(str.length()- codienthapphan);
		}
		else
			str = str.replaceAll(",", ".");
		
		// Pads a leading zero when the text is no longer than the decimals plus their separator,
		// as happens when the all-# pattern drops the integer part: 0.5 with 2 decimals formats as
		// .50 and becomes 0.50.
		if(str.length() <= codienthapphan+1)
			str = 0 + str;
		return str;
	}
}
