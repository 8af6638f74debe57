/*
 * Shows a customer's accumulation programs as a tappable list. onCreate reads the MainInfo passed
 * under "NhapDonHangActivity.INFO" and, only when it is present, calls loadChuongTrinhTL. That
 * method sends nppId, ddkdId and khId to the "Donhang_HienThiTBTL_New" routine through MyAsyncTask
 * and turns the returned JSON array into CTTL items. showdialog binds those items to the list.
 * Tapping an item opens ViewTichLuyChiTietActivity with the same info and that item's pk_seq.
 */
package geso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class ViewTichLuyActivity extends Activity {

    /**
     * Filled once from the intent extras; it supplies every id sent to the server and is forwarded
     * unchanged to the detail screen.
     */
    MainInfo info;
    ListView lv = null;
    TextView texttieude = null;
    Button btnThoat;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialogtl);

        Intent myIntent = getIntent();
        if (myIntent != null) {
            info = (MainInfo) myIntent.getSerializableExtra("NhapDonHangActivity.INFO");
        }
        lv = (ListView) findViewById(R.id.lv1);
        btnThoat = (Button) findViewById(R.id.buttonthoat);
        texttieude = (TextView) findViewById(R.id.texttieude);
        texttieude.setText("DANH SÁCH TÍCH LŨY CỦA KH");


        btnThoat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without info there are no ids to send, so no request is made and the list stays empty.
        if (info != null) {
            loadChuongTrinhTL();
        }

    }

    public void loadChuongTrinhTL() {
        // LinkedHashMap keeps insertion order, so the parameters reach MyAsyncTask in the order
        // nppId, ddkdId, khId.
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("nppId", info.nppId);
        param.put("ddkdId", info.ddkdId);
        param.put("khId", info.khId);
        Log.d("THAMSO", info.nppId + "-" + info.ddkdId + "-" + info.khId);
        MyAsyncTask cttlAysnTask = new MyAsyncTask(info, param, "Donhang_HienThiTBTL_New", true, ViewTichLuyActivity.this);
        // The listener is registered before execute() so that it is in place when the task
        // delivers its result.
        cttlAysnTask.setOnResultsListener(new GetResponse() {

            @Override
            public void getData(final String result, boolean error) {
                // Items are parsed only when the listener's flag is true and the text is
                // non-blank; both other cases show the same "no programs" notice.
                if (error) {
                    if (result.trim().length() > 0) {
                        try {
                            JSONArray array = new JSONArray(result);
                            ArrayList<CTTL> ctTLList = new ArrayList<CTTL>();
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Each element is parsed on its own: a missing key makes
                                    // getString throw, only that item is skipped, and the rest
                                    // still load.
                                    try {
                                        JSONObject jsonobject = array.getJSONObject(i);
                                        String id = jsonobject.getString("pk_seq");
                                        String title = jsonobject.getString("diengiai");
                                        String loai = jsonobject.getString("muc");
                                        String mucttu = jsonobject.getString("tumuc");
                                        String mucdden = jsonobject.getString("denmuc");
                                        String mucthuong = jsonobject.getString("thuongtien_ck");
                                        String doanhso = jsonobject.getString("doanhso");
                                        String dsThieu = jsonobject.getString("dsthieu");
                                        String tylethuongvnd = jsonobject.getString("tylevnd");
                                        String tylethuongsp = jsonobject.getString("tylesp");
                                        String doanhso2 = jsonobject.getString("doanhso2");
                                        ctTLList.add(new CTTL(id, title, loai, mucttu, mucdden, mucthuong, doanhso, dsThieu, tylethuongvnd, tylethuongsp, doanhso2));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Also reached with an empty array, which gives an empty list and no
                            // notice; a response that is not a JSON array is caught below and
                            // binds nothing.
                            showdialog(ctTLList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Model.ThongBao(ViewTichLuyActivity.this, "Thông báo", "Không có chương trình tích lũy nào.");
                    }

                } else {
                    Model.ThongBao(ViewTichLuyActivity.this, "Thông báo", "Không có chương trình tích lũy nào.");
                }
            }

        });
        cttlAysnTask.execute();
    }

    /**
     * Passes false as the adapter flag, where the detail screen passes true. The click handler
     * indexes the same list the adapter was built from, so list positions match adapter positions.
     */
    private void showdialog(final ArrayList<CTTL> list) {
        CustomListAdapterCTTL adapter = new CustomListAdapterCTTL(this, list, false);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    // The extras keys here must match the ones ViewTichLuyChiTietActivity.onCreate
                    // reads; the id becomes that screen's cttlId request parameter.
                    String cttlId = list.get(position).getId();
                    Intent myIntent = new Intent(ViewTichLuyActivity.this, ViewTichLuyChiTietActivity.class);
                    myIntent.putExtra("ViewTichLuyActivity.INFO", info);
                    myIntent.putExtra("ViewTichLuyActivity.CTTLID", cttlId);
                    startActivity(myIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
