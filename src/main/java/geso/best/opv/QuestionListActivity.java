package geso.best.opv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import geso.activity.MainActivity;
import geso.best.opv.dummy.DummyContent;
import geso.info.MainInfo;
import geso.model.KhaoSat;
import geso.model.KhaoSatCauHoi;
import geso.model.KhaoSatKhachHang;

import java.util.List;

/**
 * An activity representing a list of Questions. In two-pane mode the list of
 * items and the item details are shown side-by-side; otherwise touching an
 * item leads to a {@link QuestionDetailActivity} representing item details.
 * <p>
 * The list of items is a {@link QuestionListFragment} and the item details
 * (if present) is a {@link QuestionDetailFragment}.
 * <p>
 * This activity also implements the required {@link QuestionListFragment.Callbacks}
 * interface to listen for item selections.
 */
public class QuestionListActivity extends Activity implements QuestionListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;

    KhaoSat _ks;
    List<KhaoSatCauHoi> cauhoiList;
    QuestionDetailFragment fragment;
    Button btnSave;
    Button btnBack;

    //progress dialog
    ProgressDialog progDialog = null;

    private MainInfo info;
    String data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_twopane);
        btnSave = (Button) findViewById(R.id.btnSaveCauhoi);
        btnBack = (Button) findViewById(R.id.btnExitCauhoi);

        // All setup, including the button handlers, happens only when the two-pane detail
        // container is present.
        if (findViewById(R.id.question_detail_container) != null) {
            // The detail container is present, so the activity is in
            // two-pane mode.
            mTwoPane = true;
            try {
                info = ((MainInfo) getIntent().getExtras().getSerializable("info"));
            } catch (Exception ex) {
                Log.d("CapNhatKhachHangActivityActivity.onCreate", "Exception Message = " + ex.getMessage());
            }
            // Without info the save cannot go through; the message is left on MainActivity for it
            // to show.
            if (info == null) {
                MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
                finish();
                return;
            }

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((QuestionListFragment) getFragmentManager().findFragmentById(R.id.question_list)).setActivateOnItemClick(true);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Store the answer currently shown in the detail pane
                    if (fragment != null)
                        fragment.onDestroy();
                    List<DummyContent.DummyItem> list = DummyContent.ITEMS;


                    //check completeness
                    boolean flag = true;
                    // Every question must be answered before anything is sent.
                    for (int i = 0; i < list.size(); i++) {
                        DummyContent.DummyItem item = list.get(i);
                        if (!item.cauhoi.getThuchien().daTraLoi) {
                            flag = false;
                        }
                    }

                    if (!flag) {
                        ThongBao("Thông báo", "Vui lòng trả lời hết các câu hỏi");
                        return;
                    }


                    // Answers are joined in list order with ";" between them and none at the end,
                    // e.g. three answers give "a;b;c".
                    String data = "";
                    for (int i = 0; i < list.size(); i++) {
                        data += list.get(i).cauhoi.getThuchien().toData();
                        if (i < list.size() - 1) {
                            data += ";";
                        }
                    }

                    QuestionListActivity.this.data = data;


                    if (progDialog != null) progDialog.dismiss();
                    progDialog = ProgressDialog.show(
                            QuestionListActivity.this, "Xử lý...", "Đang lưu thông tin, vui lòng đợi...",
                            true, true);
                    // The save runs off the UI thread; its result goes back through the Handler,
                    // which shows the dialogs on the main thread.
                    Thread thread = new Thread() {
                        public void run() {
                            luuResult = KhaoSatKhachHang.SaveCauhoiDaungay(info, QuestionListActivity.this.data);
                            uiLuuServerCallback.sendEmptyMessage(0);
                        }
                    };
                    thread.start();
                }
            });
        }
    }

    private Handler uiLuuServerCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (progDialog != null) progDialog.dismiss();

            // "-1" means an error, "1" success, and any other value a failed save.
            if (luuResult.equals("-1")) {
                ThongBao("Thông Báo",
                        "Xảy ra lỗi trong quá trình lưu thông tin, vui lòng thử lại sau!");
            } else if (luuResult.equals("1")) {
                MainInfo.DATRALOICAUHOI = true;
                ThongBao("Thông Báo", "Lưu thông tin thành công!");
            } else {
                ThongBao("Thông Báo", "Lưu thông tin thất bại!");
            }
        }
    };

    protected String luuResult;

    /**
     * Callback method from {@link QuestionListFragment.Callbacks} indicating
     * that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString(QuestionDetailFragment.ARG_ITEM_ID, id);
            fragment = new QuestionDetailFragment();
            fragment.setArguments(arguments);
            // Replacing the fragment destroys the old one, and its onDestroy stores that
            // question's answer.
            getFragmentManager().beginTransaction()
                    .replace(R.id.question_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, QuestionDetailActivity.class);
            detailIntent.putExtra(QuestionDetailFragment.ARG_ITEM_ID, id);
            startActivity(detailIntent);
        }
    }

    public void ThongBao(String tieu_de, String noi_dung) {
        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setIcon(0).setTitle(tieu_de).setPositiveButton("OK", null).setMessage(noi_dung).create().show();
    }
}
