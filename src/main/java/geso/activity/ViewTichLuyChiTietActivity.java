/*
 * Shows the breakdown of one accumulation program for a customer. onCreate takes the MainInfo and
 * the program id from the extras written by ViewTichLuyActivity. When both are present it calls
 * getcttl_chitiet, which sends the three ids plus cttlId to "Donhang_HienThiTBTL_ChiTiet" through
 * MyAsyncTask. Each JSON row becomes a CTTL item with a generated title, and showdialogchitiettl
 * binds the items to the list with the adapter flag set to true.
 */
package geso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.json.JSONArray;
import geso.json.JSONException;
import geso.json.JSONObject;
import geso.model.CTTL;
import geso.model.CustomListAdapterCTTL;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ViewTichLuyChiTietActivity extends Activity {

    MainInfo info;
    ListView lv = null;
    TextView texttieude = null;
    Button btnThoat;
    /**
     * Stays null when the intent carries no such extra; a null or blank value means no request is
     * made.
     */
    String cttlId = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialogtlct);

        Intent myIntent = getIntent();
        if (myIntent != null) {
            info = (MainInfo) myIntent.getSerializableExtra("ViewTichLuyActivity.INFO");
            cttlId = myIntent.getStringExtra("ViewTichLuyActivity.CTTLID");
        }
        lv = (ListView) findViewById(R.id.lv1);
        btnThoat = (Button) findViewById(R.id.buttonthoat);

        btnThoat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        texttieude = (TextView) findViewById(R.id.texttieude);
        texttieude.setText("DANH SÁCH TL CHI TIẾT CỦA KH");
        if (info != null) {
            // Both the ids in info and a non-blank program id are required; otherwise the screen
            // shows only its title and close button.
            if (cttlId != null && cttlId.trim().length() > 0) {
                getcttl_chitiet(cttlId);
            }
        }


    }

    public void getcttl_chitiet(String cttlid) {
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("nppId", info.nppId);
        param.put("ddkdId", info.ddkdId);
        param.put("khId", info.khId);
        param.put("cttlId", cttlid);
        // The listener is set before execute() so that the callback exists when the task finishes.
        MyAsyncTask cttlAysnTask = new MyAsyncTask(info, param, "Donhang_HienThiTBTL_ChiTiet", true, ViewTichLuyChiTietActivity.this);
        cttlAysnTask.setOnResultsListener(new GetResponse() {

            @Override
            public void getData(final String result, boolean error) {
                // The same gate as the list screen: rows are parsed only when the flag is true and
                // the text is non-blank; otherwise a "no programs" notice appears.
                if (error) {
                    if (result.trim().length() > 0) {
                        try {
                            JSONArray array = new JSONArray(result);
                            ArrayList<CTTL> ctTLList = new ArrayList<CTTL>();
                            if (array.length() > 0) {
                                // Counts only the non-total rows so that bonus titles are numbered
                                // from 1 in response order, whatever position the total row holds.
                                int j = 1;
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject jsonobject = array.getJSONObject(i);
                                        String loai = jsonobject.getString("loai");
                                        String id = jsonobject.getString("pk_seq");
                                        String title;
                                        // loai "0" marks the total row. For example, loai values
                                        // 0, 1, 1 produce the titles "Tổng", "Thưởng thêm 1" and
                                        // "Thưởng thêm 2".
                                        if (loai.equals("0")) {
                                            title = "Tổng";
                                        } else {
                                            title = "Thưởng thêm " + j;
                                            // j is advanced before the remaining fields are read,
                                            // so a bonus row that fails on a later getString is
                                            // dropped but still uses up a number.
                                            j++;
                                        }
                                        String mucttu = jsonobject.getString("muc");
                                        String mucdden = jsonobject.getString("tumuc");
                                        String loaiapdung = jsonobject.getString("denmuc");
                                        String mucthuong = jsonobject.getString("thuongtien_ck");
                                        String doanhso = jsonobject.getString("doanhso");
                                        String dsthieu = jsonobject.getString("dsthieu");

                                        // The last three constructor slots get empty strings
                                        // because this response is not read for those values.
                                        ctTLList.add(new CTTL(id, title, mucttu, mucdden, loaiapdung, mucthuong, doanhso, dsthieu, "", "", ""));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            // An empty array still binds an empty adapter, with no notice shown.
                            showdialogchitiettl(ctTLList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Model.ThongBao(ViewTichLuyChiTietActivity.this, "Thông báo", "Không có chương trình tích lũy nào.");
                    }

                } else {
                    Model.ThongBao(ViewTichLuyChiTietActivity.this, "Thông báo", "Không có chương trình tích lũy nào.");
                }
            }

        });
        cttlAysnTask.execute();
    }

    private void showdialogchitiettl(final ArrayList<CTTL> list) {
        // Any exception while building or binding the adapter is only logged, which leaves the
        // list without an adapter.
        try {
            CustomListAdapterCTTL adapter = new CustomListAdapterCTTL(this, list, true);
            lv.setAdapter(adapter);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
