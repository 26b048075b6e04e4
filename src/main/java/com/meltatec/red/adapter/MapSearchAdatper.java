/*
 * A RecyclerView adapter for AMap PoiItem search results. It starts with no list, so it shows zero
 * rows until setNewData supplies one and triggers a full redraw. Each row shows the POI title and
 * an address built from its parts. A tap hands the whole PoiItem to the registered listener.
 */
package com.meltatec.red.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.meltatec.red.R;

import java.util.List;

public class MapSearchAdatper extends RecyclerView.Adapter<MapSearchAdatper.MapSearchViewHolder> {
    private List<PoiItem> list;
    private Context context;

    public MapSearchAdatper(Context context) {
        this.context = context;
    }

    // 自定义的条目点击事件接口
    public interface OnItemClickListener {
        void onItemClick(PoiItem model);
    }

    protected OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public MapSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        return new MapSearchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_map_search, parent, false));
    }

    @Override
    public void onBindViewHolder(final MapSearchViewHolder holder, final int position) {
        if (list.size() != 0) {
            PoiItem model = list.get(position);
            holder.name.setText(model.getTitle());
            // The parts are joined with no separators, so "A", "B", "C" and "D" become "ABCD". A
            // null part appears as the text "null".
            holder.address.setText(model.getProvinceName() + model.getCityName() + model.getAdName() + model.getSnippet());
        }
        //设置点击事件,用于平时点击具体子条目用
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Uses the position captured at bind time to fetch the PoiItem.
                    mItemClickListener.onItemClick(list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * The list is kept by reference, and every row is rebound.
     */
    public void setNewData(List<PoiItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class MapSearchViewHolder extends RecyclerView.ViewHolder {
        TextView name, address;

        public MapSearchViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            address = view.findViewById(R.id.address);
        }
    }

}
