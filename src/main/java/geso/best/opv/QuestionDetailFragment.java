/*
 * Shows one survey question, picked by the item-id argument, and collects its answer in one of
 * three forms chosen by the question's loai: free text for "0", a single-choice spinner for "1",
 * and check boxes otherwise. onCreateView fills the views from the question's options and from the
 * previous answer stored in its thuchien. onDestroy builds a new KhaoSatThucHien from the views
 * and stores it back into the question. The list activity's save button also calls onDestroy
 * directly, to store the open pane's answer before checking that every question is answered, so
 * onDestroy can run more than once on the same fragment.
 */
package geso.best.opv;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.dummy.DummyContent;
import geso.model.KhaoSatDapAn;
import geso.model.KhaoSatThucHien;

import java.util.ArrayList;

/**
 * A fragment representing a single Question detail screen. This fragment is
 * either contained in a {@link QuestionListActivity} in two-pane mode or a
 * {@link QuestionDetailActivity}.
 */
public class QuestionDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment.
     */
    public QuestionDetailFragment() {
    }

    /**
     * View references set in onCreateView and read again in onDestroy, so for a non-null item they
     * must be assigned before onDestroy runs.
     */
    private TextView textNoiDungCauHoi;
    private TextView textHuongDanTraLoi;
    private EditText txtTraLoi;
    private Spinner spLuaChon;
    private CheckBox chkLuaChon1;
    private CheckBox chkLuaChon2;
    private CheckBox chkLuaChon3;
    private CheckBox chkLuaChon4;
    private CheckBox chkLuaChon5;
    /**
     * Option number chosen in the spinner, "1" to "5", or "" when the prompt row or nothing is
     * selected; only used for loai "1".
     */
    private String chon = "";


    /**
     * Maps each spinner position to its option number; position 0 is the prompt and maps to "".
     */
    ArrayList<String> daList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the id key is absent, mItem stays null, so the fragment shows the bare layout and
        // onDestroy saves nothing.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment
            // arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question_detail, container, false);

        textNoiDungCauHoi = (TextView) rootView.findViewById(R.id.textNoiDungCauHoi);
        textHuongDanTraLoi = (TextView) rootView.findViewById(R.id.textHuongDanTraLoi);
        txtTraLoi = (EditText) rootView.findViewById(R.id.txtTraLoi);
        spLuaChon = (Spinner) rootView.findViewById(R.id.spLuaChon);
        chkLuaChon1 = (CheckBox) rootView.findViewById(R.id.chkLuaChon1);
        chkLuaChon2 = (CheckBox) rootView.findViewById(R.id.chkLuaChon2);
        chkLuaChon3 = (CheckBox) rootView.findViewById(R.id.chkLuaChon3);
        chkLuaChon4 = (CheckBox) rootView.findViewById(R.id.chkLuaChon4);
        chkLuaChon5 = (CheckBox) rootView.findViewById(R.id.chkLuaChon5);
        if (mItem != null) {
            textNoiDungCauHoi.setText(mItem.cauhoi.getCauhoi());
            textHuongDanTraLoi.setText(mItem.cauhoi.getHuongdantraloi());
            KhaoSatDapAn dapan = mItem.cauhoi.getDapan();
            // A loai of "0" means a free-text answer, so every choice control is hidden.
            if (mItem.cauhoi.getLoai().equals("0")) {
                spLuaChon.setVisibility(View.GONE);
                chkLuaChon1.setVisibility(View.GONE);
                chkLuaChon2.setVisibility(View.GONE);
                chkLuaChon3.setVisibility(View.GONE);
                chkLuaChon4.setVisibility(View.GONE);
                chkLuaChon5.setVisibility(View.GONE);

                //get previous answer
                txtTraLoi.setText(mItem.cauhoi.getThuchien().getTraloi());
            } else if (mItem.cauhoi.getLoai().equals("1")) {
                txtTraLoi.setVisibility(View.GONE);
                chkLuaChon1.setVisibility(View.GONE);
                chkLuaChon2.setVisibility(View.GONE);
                chkLuaChon3.setVisibility(View.GONE);
                chkLuaChon4.setVisibility(View.GONE);
                chkLuaChon5.setVisibility(View.GONE);

                // Options whose text is "NA" are left out, and list and daList grow together so
                // that spinner positions stay aligned with option numbers. Example: with options 1
                // and 3 set and options 2, 4 and 5 "NA", list is [prompt, option 1, option 3] and
                // daList is ["", "1", "3"], so position 2 means option 3.
                ArrayList list = new ArrayList();
                list.add("Chọn đáp án");
                daList.add("");
                if (!dapan.getLuaChon1().equals("NA")) {
                    list.add(dapan.getLuaChon1());
                    daList.add("1");
                }
                if (!dapan.getLuaChon2().equals("NA")) {
                    list.add(dapan.getLuaChon2());
                    daList.add("2");
                }
                if (!dapan.getLuaChon3().equals("NA")) {
                    list.add(dapan.getLuaChon3());
                    daList.add("3");
                }
                if (!dapan.getLuaChon4().equals("NA")) {
                    list.add(dapan.getLuaChon4());
                    daList.add("4");
                }
                if (!dapan.getLuaChon5().equals("NA")) {
                    list.add(dapan.getLuaChon5());
                    daList.add("5");
                }
                ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spLuaChon.setAdapter(dataAdapter);
                // Selecting position 0 sets chon to "", which onDestroy treats as unanswered.
                spLuaChon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        chon = daList.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        chon = "";
                    }
                });

                //get previous answer
                if (mItem.cauhoi.getThuchien().getLuaChon1().equals("1")) {
                    spLuaChon.setSelection(daList.indexOf("1"));
                }

                if (mItem.cauhoi.getThuchien().getLuaChon2().equals("1")) {
                    spLuaChon.setSelection(daList.indexOf("2"));
                }

                if (mItem.cauhoi.getThuchien().getLuaChon3().equals("1")) {
                    spLuaChon.setSelection(daList.indexOf("3"));
                }

                if (mItem.cauhoi.getThuchien().getLuaChon4().equals("1")) {
                    spLuaChon.setSelection(daList.indexOf("4"));
                }

                if (mItem.cauhoi.getThuchien().getLuaChon5().equals("1")) {
                    spLuaChon.setSelection(daList.indexOf("5"));
                }

            } else {
                //loai = 2
                txtTraLoi.setVisibility(View.GONE);
                spLuaChon.setVisibility(View.GONE);
                if (!dapan.getLuaChon1().equals("NA")) {
                    chkLuaChon1.setText(dapan.getLuaChon1());
                } else {
                    chkLuaChon1.setVisibility(View.GONE);
                }
                if (!dapan.getLuaChon2().equals("NA")) {
                    chkLuaChon2.setText(dapan.getLuaChon2());
                } else {
                    chkLuaChon2.setVisibility(View.GONE);
                }
                if (!dapan.getLuaChon3().equals("NA")) {
                    chkLuaChon3.setText(dapan.getLuaChon3());
                } else {
                    chkLuaChon3.setVisibility(View.GONE);
                }
                if (!dapan.getLuaChon4().equals("NA")) {
                    chkLuaChon4.setText(dapan.getLuaChon4());
                } else {
                    chkLuaChon4.setVisibility(View.GONE);
                }
                if (!dapan.getLuaChon5().equals("NA")) {
                    chkLuaChon5.setText(dapan.getLuaChon5());
                } else {
                    chkLuaChon5.setVisibility(View.GONE);
                }

                // get previous answer
                if (mItem.cauhoi.getThuchien().getLuaChon1().equals("1")) {
                    chkLuaChon1.setChecked(true);
                }
                if (mItem.cauhoi.getThuchien().getLuaChon2().equals("1")) {
                    chkLuaChon2.setChecked(true);
                }
                if (mItem.cauhoi.getThuchien().getLuaChon3().equals("1")) {
                    chkLuaChon3.setChecked(true);
                }
                if (mItem.cauhoi.getThuchien().getLuaChon4().equals("1")) {
                    chkLuaChon4.setChecked(true);
                }
                if (mItem.cauhoi.getThuchien().getLuaChon5().equals("1")) {
                    chkLuaChon5.setChecked(true);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d("Save", "saving..............");
        // Without an item there is no question to write the answer into.
        if (mItem == null) {
            super.onDestroy();
            return;
        }
        // A new KhaoSatThucHien replaces the earlier one at the end, so fields not set below are
        // not carried over from the previous answer.
        KhaoSatThucHien thuchien = new KhaoSatThucHien();
        thuchien.setKsch(mItem.cauhoi);

        if (mItem.cauhoi.getLoai().equals("0")) {
            // Whitespace-only text counts as no answer, and the stored answer is trimmed.
            if (txtTraLoi.getText().toString().trim().length() > 0) {
                thuchien.daTraLoi = true;
                thuchien.setTraloi(txtTraLoi.getText().toString().trim());
            } else {
                thuchien.daTraLoi = false;
            }
        } else if (mItem.cauhoi.getLoai().equals("1")) {
            if (chon.length() > 0) {
                thuchien.daTraLoi = true;
                // chon is either "" or a value taken from daList, so parseInt here only receives
                // "1" to "5". That option is set to "1" and the other four to "0".
                int ch = Integer.parseInt(chon);

                if (ch == 1) {
                    thuchien.setLuaChon1("1");
                } else {
                    thuchien.setLuaChon1("0");
                }
                if (ch == 2) {
                    thuchien.setLuaChon2("1");
                } else {
                    thuchien.setLuaChon2("0");
                }
                if (ch == 3) {
                    thuchien.setLuaChon3("1");
                } else {
                    thuchien.setLuaChon3("0");
                }
                if (ch == 4) {
                    thuchien.setLuaChon4("1");
                } else {
                    thuchien.setLuaChon4("0");
                }
                if (ch == 5) {
                    thuchien.setLuaChon5("1");
                } else {
                    thuchien.setLuaChon5("0");
                }
            } else {
                thuchien.daTraLoi = false;
            }
        } else if (mItem.cauhoi.getLoai().equals("2")) {
            // Only ticked boxes are written as "1". count records whether at least one box was
            // ticked, and only then is the question marked answered.
            int count = 0;
            if (chkLuaChon1.isChecked()) {
                thuchien.setLuaChon1("1");
                count++;
            }
            if (chkLuaChon2.isChecked()) {
                thuchien.setLuaChon2("1");
                count++;
            }
            if (chkLuaChon3.isChecked()) {
                thuchien.setLuaChon3("1");
                count++;
            }
            if (chkLuaChon4.isChecked()) {
                thuchien.setLuaChon4("1");
                count++;
            }
            if (chkLuaChon5.isChecked()) {
                thuchien.setLuaChon5("1");
                count++;
            }
            if (count > 0) {
                thuchien.daTraLoi = true;
            }
        }
        // Stores the answer in the shared question object, which the list activity later reads for
        // its completeness check and for the data it saves.
        mItem.cauhoi.setThuchien(thuchien);

        super.onDestroy();
    }

}
