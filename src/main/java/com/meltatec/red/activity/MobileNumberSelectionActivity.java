/*
 * Lists the country dialling codes passed in by the caller and saves the one picked. initView
 * fills the rows from the intent extras through init_data_list before it creates the adapter, so
 * the list is complete when it is attached. Tapping a row stores the country name and the row
 * position through SPStaticUtils and closes the screen. The close icon finishes without saving
 * anything.
 */
package com.meltatec.red.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.red.R;
import com.meltatec.red.adapter.CountryCodeAdater;
import com.meltatec.red.base.BaseActivity;
import com.meltatec.red.model.CountryCodeSelectModel;
import com.meltatec.red.utlis.CommonVar;
import com.meltatec.red.utlis.SPStaticUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileNumberSelectionActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recycleView;
    private CountryCodeAdater countryCodeAdater;
    private List<CountryCodeSelectModel> countryCodeSelectModelsList = new ArrayList<>();
    Drawable drawable;
    Button china, malaysia;

    @Override
    public int setLayoutId() {
        return R.layout.activity_mobile_number_selection;
    }

    @Override
    public void initView() {
        init_data_list();
        recycleView = findViewById(R.id.recycleView_CountryCode);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);

        countryCodeAdater = new CountryCodeAdater(countryCodeSelectModelsList);
        recycleView.setAdapter(countryCodeAdater);
        countryCodeAdater.setOnItemClickListener(new CountryCodeAdater.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String countryCode, String countryName) {
                //将国家码和国家名称存入本地
                SPStaticUtils.put(CommonVar.MOBILE_NUMBER_SELECTION, countryName);
                // The row position is saved rather than the code text, so it only identifies the
                // same country while callers pass the lists in the same order.
                SPStaticUtils.put(CommonVar.MOBILE_CODE_COUNTRY, position);
                finish();
            }
        });
        findViewById(R.id.iv_finish).setOnClickListener(this);
    }

    public void init_data_list() {
        // Expects two serializable lists in the extras, countryCodeSum and countryNameSum, where
        // the code at index i pairs with the name at index i. Rows are built only for the indexes
        // of the code list.
        Bundle bundle = this.getIntent().getExtras();
        //接受数组
        ArrayList<?> countryCodeSum = (ArrayList<?>) bundle.getSerializable("countryCodeSum");
        ArrayList<?> countryNameSum = (ArrayList<?>) bundle.getSerializable("countryNameSum");
        if (countryCodeSum.size() > 0) {
            for (int i = 0; i < countryCodeSum.size(); i++) {
                String countryCodeOne = countryCodeSum.get(i).toString();
                String countryNameOne = countryNameSum.get(i).toString();
                // Each code gets a leading plus sign, so 60 becomes +60.
                CountryCodeSelectModel countryCodeSelectModel = new CountryCodeSelectModel("+" + countryCodeOne, countryNameOne);
                countryCodeSelectModelsList.add(countryCodeSelectModel);
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
        }
    }

}
