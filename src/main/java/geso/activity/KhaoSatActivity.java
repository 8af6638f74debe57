/*
 * Runs a survey screen for the survey held in the static khaosat field. It shows that survey's
 * header, loads its questions on a background thread and lets the user step through them one at a
 * time before sending all answers to a server. Each question has a type from getLoai(): "0" is
 * answered in the text box, "1" in the spinner and "2" in five checkboxes. thuchienList holds one
 * answer record per question in the same order as cauhoiList, and current is the index on screen.
 * Each Previous or Next step first copies the on-screen answer into record current through
 * luuCauTraLoi, then loads the target question through chonCauHoi. The background threads only set
 * cauhoiList or luuResult and then signal a Handler, which does all the widget work.
 */
package geso.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.KhaoSat;
import geso.model.KhaoSatCauHoi;
import geso.model.KhaoSatDapAn;
import geso.model.KhaoSatKhachHang;
import geso.model.KhaoSatThucHien;

import java.util.ArrayList;
import java.util.List;

public class KhaoSatActivity extends RootActivity {
    /**
     * Read in onCreate, so it must be set before this screen starts; when it is null the header is
     * not filled and no questions are loaded.
     */
    public static KhaoSat khaosat;
    TextView textTieuDe, textDienGiai, textBoPhan, textSoCauHoi, textCauHoiSo, textNoiDungCauHoi, textHuongDanTraLoi;
    Button backBtn, btnLuu;
    ImageButton btnPrevious, btnNext;
    LinearLayout layoutTraLoi;
    EditText txtTraLoi;
    Spinner spLuaChon;
    CheckBox chkLuaChon1, chkLuaChon2, chkLuaChon3, chkLuaChon4, chkLuaChon5;
    /**
     * Index of the question on screen, shared by cauhoiList and thuchienList; the Previous and
     * Next handlers keep it between 0 and size - 1.
     */
    int current;
    List<KhaoSatCauHoi> cauhoiList;
    /**
     * Element i is the answer record for cauhoiList element i; it is rebuilt whenever a question
     * list arrives or a save succeeds.
     */
    List<KhaoSatThucHien> thuchienList;
    /**
     * Holds the same list object as thuchienList, so answers stored through luuCauTraLoi are what
     * SaveToServer sends.
     */
    KhaoSatKhachHang khaoSatKhachHang;
    String errMsg = "";
    /**
     * Comma-separated, 1-based numbers of unanswered questions, built by daTraLoiHet; for example
     * "2,5".
     */
    String cacCauChuaTraLoi = "";
    /**
     * Written by the save thread and read by uiLuuServerCallback: "1" means success, "-1" means an
     * error, and any other value means failure.
     */
    String luuResult = "";
    /**
     * Copied from the survey in HienThiThongTinKhaoSat.
     */
    String loaict = "";
    /**
     * Only one progress dialog is kept; both loaders dismiss the old one before showing a new one.
     */
    ProgressDialog progDialog = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.khaosattaomoi);

        textTieuDe = (TextView) findViewById(R.id.textTieuDe);
        textDienGiai = (TextView) findViewById(R.id.textDienGiai);
        textBoPhan = (TextView) findViewById(R.id.textBoPhan);
        textSoCauHoi = (TextView) findViewById(R.id.textSoCauHoi);

        btnLuu = (Button) findViewById(R.id.btnLuu);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnNext = (ImageButton) findViewById(R.id.btnNext);

        layoutTraLoi = (LinearLayout) findViewById(R.id.layoutTraLoi);
        textCauHoiSo = (TextView) findViewById(R.id.textCauHoiSo);
        textNoiDungCauHoi = (TextView) findViewById(R.id.textNoiDungCauHoi);
        textHuongDanTraLoi = (TextView) findViewById(R.id.textHuongDanTraLoi);
        txtTraLoi = (EditText) findViewById(R.id.txtTraLoi);
        spLuaChon = (Spinner) findViewById(R.id.spLuaChon);
        chkLuaChon1 = (CheckBox) findViewById(R.id.chkLuaChon1);
        chkLuaChon2 = (CheckBox) findViewById(R.id.chkLuaChon2);
        chkLuaChon3 = (CheckBox) findViewById(R.id.chkLuaChon3);
        chkLuaChon4 = (CheckBox) findViewById(R.id.chkLuaChon4);
        chkLuaChon5 = (CheckBox) findViewById(R.id.chkLuaChon5);

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cauhoiList != null) {
                    if (current > 0) {
                        // chonCauHoi is called before current changes because it stores the
                        // on-screen answer into record current; changing current first would store
                        // that answer under the wrong question.
                        chonCauHoi(current - 1, true);
                        current--;
                        if (current == 0) {
                            btnPrevious.setEnabled(false);
                        }
                        btnNext.setEnabled(true);
                    }
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cauhoiList != null) {
                    // With 3 questions, Next works from indexes 0 and 1, and on reaching index 2
                    // it disables itself.
                    if (current < cauhoiList.size() - 1) {
                        chonCauHoi(current + 1, true);
                        current++;
                        if (current == cauhoiList.size() - 1) {
                            btnNext.setEnabled(false);
                        }
                        btnPrevious.setEnabled(true);
                    }
                }
            }
        });
        btnLuu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validates, then sends all answers on a background thread.
                LuuServer();
            }
        });

        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KhaoSatActivity.this.finish();
            }
        });

        // The header is filled first. hideInfoUI does nothing here because cauhoiList is still
        // null, and the question list loads asynchronously, with its Handler showing the first
        // question.
        HienThiThongTinKhaoSat();
        hideInfoUI();
        TaiDanhSachCauHoi();
    }

    /**
     * Its Bundle parameter makes this an overload, not the lifecycle onStart(), so the framework
     * does not call it.
     */
    public void onStart(Bundle savedInstanceState) {

    }

    /**
     * Clears the question list as well as the answers, then blanks the header and answer widgets.
     */
    public void reset() {
        resetData();
        resetUI();
    }

    /**
     * Keeps the loaded questions but starts a new, empty set of answers; used after a successful
     * save. The first assignments leave empty state in place even when there are no questions.
     */
    public void resetChoKhachHangMoi() {
        current = 0;
        thuchienList = new ArrayList<KhaoSatThucHien>();
        khaoSatKhachHang = new KhaoSatKhachHang();
        khaoSatKhachHang.thuchienList = thuchienList;

        resetTraLoiUI();
        if (cauhoiList != null && cauhoiList.size() > 0) {
            thuchienList = new ArrayList<KhaoSatThucHien>();
            for (int i = 0; i < cauhoiList.size(); i++) {
                KhaoSatCauHoi cauhoi = cauhoiList.get(i);
                KhaoSatThucHien thuchien = new KhaoSatThucHien();
                thuchien.setKsch(cauhoi);
                thuchienList.add(thuchien);
            }
            khaoSatKhachHang = new KhaoSatKhachHang();
            khaoSatKhachHang.thuchienList = thuchienList;

            current = 0;
            // false, because the widgets still show the previous customer's answer, and storing it
            // would seed the new records.
            chonCauHoi(0, false);
            showInfoUI();
        }
    }

    public void resetData() {
        current = 0;

        // With an empty list, hideInfoUI and chonCauHoi do nothing until questions are loaded
        // again.
        cauhoiList = new ArrayList<KhaoSatCauHoi>();
        thuchienList = new ArrayList<KhaoSatThucHien>();
        khaoSatKhachHang = new KhaoSatKhachHang();
        khaoSatKhachHang.thuchienList = thuchienList;
    }

    public void resetUI() {
        resetKhaoSatUI();
        resetTraLoiUI();
        showInfoUI();
    }

    public void resetKhaoSatUI() {
        btnLuu.setEnabled(false);
        textTieuDe.setText("");
        textDienGiai.setText("");
        textBoPhan.setText("");
        textSoCauHoi.setText("");
    }

    /**
     * Clears every answer widget; the spinner gets an empty adapter so no earlier options stay
     * selectable.
     */
    public void resetTraLoiUI() {
        txtTraLoi.setText("");

        chkLuaChon1.setChecked(false);
        chkLuaChon2.setChecked(false);
        chkLuaChon3.setChecked(false);
        chkLuaChon4.setChecked(false);
        chkLuaChon5.setChecked(false);

        chkLuaChon1.setEnabled(true);
        chkLuaChon2.setEnabled(true);
        chkLuaChon3.setEnabled(true);
        chkLuaChon4.setEnabled(true);
        chkLuaChon5.setEnabled(true);

        List<String> spinnerArray = new ArrayList<String>();

        MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLuaChon.setAdapter(adapter);
    }

    public void showInfoUI() {
        // Enables both navigation buttons no matter what the position is, unlike hideInfoUI, which
        // sets them by position.
        layoutTraLoi.setVisibility(LinearLayout.VISIBLE);

        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
    }

    /**
     * Shows the answer area and sets the buttons by position; with a single question both buttons
     * end up disabled. Does nothing when no questions are loaded.
     */
    public void hideInfoUI() {
        if (cauhoiList != null && cauhoiList.size() > 0) {
            layoutTraLoi.setVisibility(LinearLayout.VISIBLE);

            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            if (current == 0) {
                btnPrevious.setEnabled(false);
            }
            if (current == cauhoiList.size() - 1) {
                btnNext.setEnabled(false);
            }
        }
    }

    public void toogleInfoUI() {
        hideInfoUI();
    }


    /**
     * When isLuu is true, it first stores the widgets into record current, so callers must change
     * current only after this call. It then fills the widgets from question pos and record pos
     * according to the type. Any exception, such as a negative pos, is logged and swallowed, which
     * can leave the widgets partly updated.
     */
    public void chonCauHoi(int pos, boolean isLuu) {
        try {
            if (isLuu) {
                if (current >= 0) {
                    luuCauTraLoi(current);
                }
            }

            if (cauhoiList != null) {
                if (pos < cauhoiList.size()) {
                    KhaoSatCauHoi ch = cauhoiList.get(pos);
                    KhaoSatDapAn dapan = ch.getDapan();
                    KhaoSatThucHien khaoSatThucHien = thuchienList.get(pos);
                    if (ch != null) {
                        textCauHoiSo.setText("CÂU HỎI SỐ " + (pos + 1));
                        textNoiDungCauHoi.setText(ch.getCauhoi());
                        textHuongDanTraLoi.setText(ch.getHuongdantraloi());

                        // Free-text type: only the text box stays visible.
                        if (ch.getLoai().equals("0")) { //Câu hỏi tự luận
                            txtTraLoi.setText(khaoSatThucHien.getTraloi());
                            txtTraLoi.setVisibility(EditText.VISIBLE);
                            spLuaChon.setVisibility(Spinner.GONE);
                            chkLuaChon1.setVisibility(CheckBox.GONE);
                            chkLuaChon2.setVisibility(CheckBox.GONE);
                            chkLuaChon3.setVisibility(CheckBox.GONE);
                            chkLuaChon4.setVisibility(CheckBox.GONE);
                            chkLuaChon5.setVisibility(CheckBox.GONE);
                        } else if (ch.getLoai().equals("1")) { //Câu hỏi dạng spinner single-choice
                            List<String> spinnerArray = new ArrayList<String>();

                            // Slot 0 is a placeholder, so spinner position k stands for option k
                            // (1 to 5); luuCauTraLoi reads the selection back with the same
                            // mapping.
                            spinnerArray.add("Chọn đáp án");
                            spinnerArray.add(dapan.getLuaChon1());
                            spinnerArray.add(dapan.getLuaChon2());
                            spinnerArray.add(dapan.getLuaChon3());
                            spinnerArray.add(dapan.getLuaChon4());
                            spinnerArray.add(dapan.getLuaChon5());

                            MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_spinner_item, spinnerArray);

                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spLuaChon.setAdapter(adapter);

                            // The first option flagged "1" wins; when none is flagged, the
                            // placeholder is selected.
                            if (khaoSatThucHien.getLuaChon1().equals("1")) {
                                spLuaChon.setSelection(1);
                            } else if (khaoSatThucHien.getLuaChon2().equals("1")) {
                                spLuaChon.setSelection(2);
                            } else if (khaoSatThucHien.getLuaChon3().equals("1")) {
                                spLuaChon.setSelection(3);
                            } else if (khaoSatThucHien.getLuaChon4().equals("1")) {
                                spLuaChon.setSelection(4);
                            } else if (khaoSatThucHien.getLuaChon5().equals("1")) {
                                spLuaChon.setSelection(5);
                            } else {
                                spLuaChon.setSelection(0);
                            }

                            txtTraLoi.setVisibility(EditText.GONE);
                            spLuaChon.setVisibility(Spinner.VISIBLE);
                            chkLuaChon1.setVisibility(CheckBox.GONE);
                            chkLuaChon2.setVisibility(CheckBox.GONE);
                            chkLuaChon3.setVisibility(CheckBox.GONE);
                            chkLuaChon4.setVisibility(CheckBox.GONE);
                            chkLuaChon5.setVisibility(CheckBox.GONE);
                        } else if (ch.getLoai().equals("2")) { //Câu hỏi dạng multi-choice
                            // Each box's checked state comes from the stored flag, and its label
                            // from the matching answer option.
                            chkLuaChon1.setChecked(khaoSatThucHien.getLuaChon1().equals("1"));
                            chkLuaChon1.setText(dapan.getLuaChon1());
                            chkLuaChon2.setChecked(khaoSatThucHien.getLuaChon2().equals("1"));
                            chkLuaChon2.setText(dapan.getLuaChon2());
                            chkLuaChon3.setChecked(khaoSatThucHien.getLuaChon3().equals("1"));
                            chkLuaChon3.setText(dapan.getLuaChon3());
                            chkLuaChon4.setChecked(khaoSatThucHien.getLuaChon4().equals("1"));
                            chkLuaChon4.setText(dapan.getLuaChon4());
                            chkLuaChon5.setChecked(khaoSatThucHien.getLuaChon5().equals("1"));
                            chkLuaChon5.setText(dapan.getLuaChon5());

                            txtTraLoi.setVisibility(EditText.GONE);
                            spLuaChon.setVisibility(Spinner.GONE);
                            chkLuaChon1.setVisibility(CheckBox.VISIBLE);
                            chkLuaChon2.setVisibility(CheckBox.VISIBLE);
                            chkLuaChon3.setVisibility(CheckBox.VISIBLE);
                            chkLuaChon4.setVisibility(CheckBox.VISIBLE);
                            chkLuaChon5.setVisibility(CheckBox.VISIBLE);

                            // An option whose text is "NA" is unused, so its box is disabled; the
                            // spinner hides such options in MyAdapter.getDropDownView instead.
                            if (dapan.getLuaChon1().equals("NA")) {
                                chkLuaChon1.setEnabled(false);
                            } else {
                                chkLuaChon1.setEnabled(true);
                            }

                            if (dapan.getLuaChon2().equals("NA")) {
                                chkLuaChon2.setEnabled(false);
                            } else {
                                chkLuaChon2.setEnabled(true);
                            }

                            if (dapan.getLuaChon3().equals("NA")) {
                                chkLuaChon3.setEnabled(false);
                            } else {
                                chkLuaChon3.setEnabled(true);
                            }

                            if (dapan.getLuaChon4().equals("NA")) {
                                chkLuaChon4.setEnabled(false);
                            } else {
                                chkLuaChon4.setEnabled(true);
                            }

                            if (dapan.getLuaChon5().equals("NA")) {
                                chkLuaChon5.setEnabled(false);
                            } else {
                                chkLuaChon5.setEnabled(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("KhaoSatActivity", "chonCauHoi: Exception Message = " + ex.getMessage());
        }
    }

    /**
     * Reads the widgets, so it must run while they still show question pos. It clears the record,
     * writes only the field for the question's type, and sets daTraLoi only when something was
     * answered. It returns false only on an exception; a null list or an out-of-range pos still
     * returns true without changing anything.
     */
    public boolean luuCauTraLoi(int pos) {
        try {
            if (cauhoiList != null) {
                if (pos < cauhoiList.size()) {
                    KhaoSatCauHoi ch = cauhoiList.get(pos);
                    KhaoSatThucHien khaoSatThucHien = thuchienList.get(pos);
                    khaoSatThucHien.resetTraLoi();

                    if (ch.getLoai().equals("0")) { // Câu hỏi dạng tự luận
                        // The answer is trimmed, so an answer of only spaces does not set
                        // daTraLoi.
                        String noiDungTraLoi = txtTraLoi.getText().toString().trim();
                        khaoSatThucHien.setTraloi(noiDungTraLoi);
                        if (noiDungTraLoi.length() > 0) {
                            khaoSatThucHien.daTraLoi = true;
                        }
                    } else if (ch.getLoai().equals("1")) { //Câu hỏi dạng spinner single-choice
                        // Position 0 is the placeholder and matches no case, so no option flag is
                        // set.
                        switch (spLuaChon.getSelectedItemPosition()) {
                            case 1:
                                khaoSatThucHien.setLuaChon1("1");
                                break;
                            case 2:
                                khaoSatThucHien.setLuaChon2("1");
                                break;
                            case 3:
                                khaoSatThucHien.setLuaChon3("1");
                                break;
                            case 4:
                                khaoSatThucHien.setLuaChon4("1");
                                break;
                            case 5:
                                khaoSatThucHien.setLuaChon5("1");
                                break;
                        }
                        if (spLuaChon.getSelectedItemPosition() > 0) {
                            khaoSatThucHien.daTraLoi = true;
                        }
                    } else if (ch.getLoai().equals("2")) { //Câu hỏi dạng multi-choice
                        // dem counts the checked boxes. For example, with boxes 2 and 4 checked,
                        // LuaChon2 and LuaChon4 become "1", dem is 2 and the question counts as
                        // answered.
                        int dem = 0;
                        if (chkLuaChon1.isChecked()) {
                            khaoSatThucHien.setLuaChon1("1");
                            dem++;
                        }
                        if (chkLuaChon2.isChecked()) {
                            khaoSatThucHien.setLuaChon2("1");
                            dem++;
                        }
                        if (chkLuaChon3.isChecked()) {
                            khaoSatThucHien.setLuaChon3("1");
                            dem++;
                        }
                        if (chkLuaChon4.isChecked()) {
                            khaoSatThucHien.setLuaChon4("1");
                            dem++;
                        }
                        if (chkLuaChon5.isChecked()) {
                            khaoSatThucHien.setLuaChon5("1");
                            dem++;
                        }

                        if (dem > 0) {
                            khaoSatThucHien.daTraLoi = true;
                        }
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Log.d("KhaoSatActivity", "luuCauHoi: Exception Message = " + ex.getMessage());
            return false;
        }
    }

    /**
     * Fills the header labels from khaosat; does nothing when it is null.
     */
    private void HienThiThongTinKhaoSat() {
        if (khaosat != null) {
            textTieuDe.setText("Tiêu đề: " + khaosat.getTieude());
            textDienGiai.setText("Diễn giải: " + khaosat.getDiengiai());
            textBoPhan.setText("Bộ phận: " + khaosat.getBophan());
            textSoCauHoi.setText("Số câu hỏi: " + khaosat.getSocauhoi());

            loaict = khaosat.getLoaict();
        }
    }

    private void TaiDanhSachCauHoi() {
        if (khaosat != null) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            // The dialog is indeterminate and cancelable. Cancelling it does not stop the thread,
            // so the Handler still runs when the load ends.
            progDialog = ProgressDialog.show(
                    this
                    , "Xử lý..."
                    , "Đang tải thông tin câu hỏi, vui lòng đợi..."
                    , true
                    , true
            );

            Thread thread = new Thread() {
                public void run() {
                    KhaoSatCauHoi csList = new KhaoSatCauHoi();
                    // Only assigns the field and signals the Handler; all widget work happens in
                    // handleMessage.
                    cauhoiList = csList.getList(info, khaosat);
                    uiTaiDanhSachCauHoiCallback.sendEmptyMessage(0);
                }
            };
            thread.start();
        }
    }

    /**
     * When the list is not empty, it builds one blank answer record per question, enables saving
     * and shows question 0. Otherwise it disables saving and offers a retry that calls
     * TaiDanhSachCauHoi again.
     */
    private Handler uiTaiDanhSachCauHoiCallback = new Handler() {

        public void handleMessage(Message msg) {
            if (progDialog != null)
                progDialog.dismiss();

            if (cauhoiList != null && cauhoiList.size() > 0) {
                thuchienList = new ArrayList<KhaoSatThucHien>();
                for (int i = 0; i < cauhoiList.size(); i++) {
                    KhaoSatCauHoi cauhoi = cauhoiList.get(i);
                    KhaoSatThucHien thuchien = new KhaoSatThucHien();
                    thuchien.setKsch(cauhoi);
                    thuchienList.add(thuchien);
                }

                khaoSatKhachHang = new KhaoSatKhachHang();
                khaoSatKhachHang.thuchienList = thuchienList;

                current = 0;
                btnLuu.setEnabled(true);

                // false, because no earlier answer exists to store.
                chonCauHoi(0, false);
                showInfoUI();
            } else {
                btnLuu.setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(KhaoSatActivity.this);
                builder.setTitle("Thông báo");
                builder.setMessage("Không thể tải thông tin câu hỏi, bạn có muốn thử lại lần nữa không?");
                builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        TaiDanhSachCauHoi();
                    }
                })
                        .setNegativeButton("Không", new DialogInterface.OnClickListener() {

                            public void onClick(final DialogInterface dialog, final int id) {
                                // Dismisses the question only; saving stays disabled and no retry
                                // runs.
                                dialog.cancel();
                            }
                        });
                // A screen the user has left has no window to show the question in.
                if (!isFinishing())
                    builder.show();
            }
        }
    };

    /**
     * Always returns true, so the errMsg check in LuuServer passes every time.
     */
    private boolean daDienDuThongTin() {
        return true;
    }

    /**
     * Rebuilds cacCauChuaTraLoi from scratch on each call. It returns true only when the list is
     * not empty and every record has daTraLoi set. For example, with 5 questions where 2 and 5 are
     * unanswered, it builds "2,5" and returns false. A null or empty list returns false and leaves
     * the string empty.
     */
    private boolean daTraLoiHet() {
        cacCauChuaTraLoi = "";
        if (thuchienList != null && thuchienList.size() > 0) {
            for (int i = 0; i < thuchienList.size(); i++) {
                KhaoSatThucHien thuchien = thuchienList.get(i);
                if (!thuchien.daTraLoi) {
                    if (cacCauChuaTraLoi.length() == 0) {
                        cacCauChuaTraLoi += (i + 1);
                    } else {
                        cacCauChuaTraLoi += "," + (i + 1);
                    }
                }
            }
            return cacCauChuaTraLoi.length() == 0;
        }
        return false;
    }

    private void LuuServer() {
        if (current >= 0) {
            // Answers are otherwise stored only when leaving a question, so this step stores the
            // one on screen; without it, the last question's answer would be lost.
            luuCauTraLoi(current);
        }

        // The checks run in order: there must be questions, then the extra information check, then
        // every question must be answered. Each failure shows a dialog and stops.
        if (thuchienList == null || thuchienList.size() == 0) {
            ThongBao("Không thể lưu", "Khảo sát không có câu hỏi nào!");
            return;
        }

        if (!daDienDuThongTin()) {
            ThongBao("Không thể lưu", errMsg);
            return;
        }

        if (!daTraLoiHet()) {
            ThongBao("Không thể lưu", "Bạn chưa trả lời câu hỏi số " + cacCauChuaTraLoi);
            return;
        }

        if (progDialog != null) {
            progDialog.dismiss();
        }
        progDialog = ProgressDialog.show(
                this
                , "Xử lý..."
                , "Đang lưu thông tin, vui lòng đợi..."
                , true
                , true
        );

        Thread thread = new Thread() {
            public void run() {
                // Sends the whole survey and keeps the result string for the Handler to read.
                luuResult = khaoSatKhachHang.SaveToServer(info);
                uiLuuServerCallback.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    private Handler uiLuuServerCallback = new Handler() {

        // Turns luuResult into a message; only "1" clears the answers for the next customer, while
        // errors keep them so the user can save again.
        public void handleMessage(Message msg) {
            if (progDialog != null)
                progDialog.dismiss();

            if (luuResult.equals("-1")) {
                ThongBao("Thông Báo", "Xảy ra lỗi trong quá trình lưu thông tin, vui lòng thử lại sau!");
            } else if (luuResult.equals("1")) {
                ThongBao("Thông Báo", "Lưu thông tin thành công!");
                resetChoKhachHangMoi();
            } else {
                ThongBao("Thông Báo", "Lưu thông tin thất bại!");
            }
        }
    };

    /**
     * Shows a simple dialog with a title, a message and an OK button that just closes it.
     */
    @Override
    public void ThongBao(String title, String message) {
        new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle(title)
                .setPositiveButton("OK", null)
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * An adapter that keeps its own copy of the item strings and changes how dropdown rows look:
     * alternating backgrounds, with rows whose text is "NA" hidden.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        private ArrayList<String> objects;

        public MyAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            // A separate copy of the items, used for the indexOf lookup in getDropDownView.
            this.objects = new ArrayList<String>();
            this.objects.addAll(objects);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View ret = super.getDropDownView(position, convertView, parent);
            if (ret != null) {
                if (ret instanceof CheckedTextView) {
                    CheckedTextView ctv = (CheckedTextView) ret;
                    int id = objects.indexOf(ctv.getText().toString());
                    //alternate row colors for the dropdown list
                    if (position % 2 == 0) {
                        // For example, position 0 is white and position 1 is light grey.
                        ctv.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else {
                        ctv.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    }

                    //ẩn lựa chọn có nội dung "NA"
                    if (ctv.getText().toString().equals("NA")) {
                        // INVISIBLE keeps the row's space in the list, so a hidden option leaves a
                        // blank row.
                        ret.setVisibility(CheckedTextView.INVISIBLE);
                    } else {
                        ret.setVisibility(CheckedTextView.VISIBLE);
                    }
                }
            }
            return ret;
        }

        /**
         * Notifies the base adapter, then replaces the private copy; the items the base adapter
         * shows are not changed by this method.
         */
        public void notifyDataSetChanged(List<String> objects) {
            super.notifyDataSetChanged();
            this.objects = new ArrayList<String>();
            this.objects.addAll(objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the base row view unchanged.
            View ret = super.getView(position, convertView, parent);
            if (ret != null) {
                if (ret instanceof TextView) {
                    TextView tv = (TextView) ret;
                }
            }
            return ret;
        }
    }
}
