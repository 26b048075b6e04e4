/*
 * A RecyclerView adapter that lists country names with their dialing codes and marks one row as
 * selected. Selection is kept in a boolean list parallel to the country list. A row is also marked
 * when its position equals the int that SPStaticUtils returns for CommonVar.MOBILE_CODE_COUNTRY. A
 * tap clears every flag, sets the tapped row's flag, redraws the list, stores the position under
 * that key and reports the name and code to the listener. Taps change nothing until
 * setOnItemClickListener has been called.
 */
package com.meltatec.red.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.red.MyApplication;
import com.meltatec.red.R;
import com.meltatec.red.model.CountryCodeSelectModel;
import com.meltatec.red.utlis.CommonVar;
import com.meltatec.red.utlis.SPStaticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 国家适配器
 */
public class CountryCodeAdater extends RecyclerView.Adapter<CountryCodeAdater.ViewHolder> {
    /**
     * Rows are matched to isClicks by index. isClicks is sized from this list once, in the
     * constructor.
     */
    private List<CountryCodeSelectModel> mCountrycodeList;
    /**
     * One check-mark drawable, loaded from the application context, is shared by every row.
     * requireNonNull throws if that context is null.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    Drawable drawable = Objects.requireNonNull(MyApplication.Companion.getAppContext()).getResources().
            getDrawable(R.drawable.ic_selected);

    /**
     * One selection flag per row, at the same index as mCountrycodeList.
     */
    private List<Boolean> isClicks;


    /**
     * Caches the views of one country_code_list row. code_bg is made visible only for a selected
     * row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView country;
        TextView code;
        View countrycodeView;
        View code_bg;

        public ViewHolder(View view) {
            super(view);
            countrycodeView = view;
            country = view.findViewById(R.id.country_name);
            code = view.findViewById(R.id.country_code);
            code_bg = view.findViewById(R.id.code_bg);
        }
    }

    /**
     * Every row starts unselected. The list must not be null, since its size is read here.
     */
    public CountryCodeAdater(List<CountryCodeSelectModel> countrycodeList) {
        mCountrycodeList = countrycodeList;
        isClicks = new ArrayList<>();
        for (int i = 0; i < mCountrycodeList.size(); i++) {
            isClicks.add(false);
        }
    }


    // 自定义的条目点击事件接口
    public interface OnItemClickListener {
        void onItemClick(int position, String name, String code);
    }

    protected CountryCodeAdater.OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(CountryCodeAdater.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public CountryCodeAdater.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_code_list, parent, false);
        CountryCodeAdater.ViewHolder holder = new CountryCodeAdater.ViewHolder(view);
        // countrycodeView is the row's itemView, so onBindViewHolder replaces this logging
        // listener each time the row is bound.
        holder.countrycodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("", "");
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CountryCodeAdater.ViewHolder holder, int position) {
        //添加边界
        //setBounds(int left, int top, int right, int bottom)
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        if (mCountrycodeList.size() != 0) {
            final CountryCodeSelectModel countrycode = mCountrycodeList.get(position);
            holder.country.setText(countrycode.getCountryName());
            holder.code.setText(countrycode.getCountryCode());


            // If the stored value is 3, row 3 is flagged every time it is bound, so it shows as
            // selected before any tap.
            if (position == SPStaticUtils.getInt(CommonVar.MOBILE_CODE_COUNTRY)) {
                isClicks.set(position, true);
            }

            // Both branches set the icon and background, because recycled holders keep whatever
            // the previous row left.
            if (isClicks.get(position)) {
                holder.code.setCompoundDrawables(null, null, drawable, null);
                holder.code_bg.setVisibility(View.VISIBLE);
            } else {
                holder.code.setCompoundDrawables(null, null, null, null);
                holder.code_bg.setVisibility(View.INVISIBLE);
            }
        }
        //设置点击事件,用于平时点击具体子条目用
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap neither moves the selection nor stores it.
                if (mItemClickListener != null) {
                    for (int i = 0; i < isClicks.size(); i++) {
                        isClicks.set(i, false);
                    }
                    // position is the value captured when this row was bound.
                    isClicks.set(position, true);
                    // Rebinds every row so the previously selected row loses its check mark.
                    notifyDataSetChanged();

                    // Storing the position lets a later bind, including one from a new adapter,
                    // mark this row again.
                    SPStaticUtils.put(CommonVar.MOBILE_CODE_COUNTRY, position);
                    mItemClickListener.onItemClick(position, mCountrycodeList.get(position).getCountryName(), mCountrycodeList.get(position).getCountryCode());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mCountrycodeList == null ? 0 : mCountrycodeList.size();
    }
}
