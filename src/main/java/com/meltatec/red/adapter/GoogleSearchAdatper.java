/*
 * A RecyclerView adapter that shows GoogleSearchModel results, with the name as the title and the
 * vicinity as the snippet. setNewData swaps in a whole new list and redraws every row. A tap
 * passes the row's position, vicinity and name, in that order, to the listener set with
 * setOnItemClickListener. When no listener is set, taps do nothing.
 */
package com.meltatec.red.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.red.R;
import com.meltatec.red.model.GoogleSearchModel;

import java.util.List;

public class GoogleSearchAdatper extends RecyclerView.Adapter<GoogleSearchAdatper.ViewHolder> {

    /**
     * The list reference passed in or set by setNewData is kept as is. A null list means no rows.
     */
    private List<GoogleSearchModel> mGoogleList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View googlesearch;
        TextView title;
        TextView snippet;

        public ViewHolder(View view) {
            super(view);
            googlesearch = view;
            title = view.findViewById(R.id.title);
            snippet = view.findViewById(R.id.snippet);
        }
    }

    // 自定义的条目点击事件接口
    public interface OnItemClickListener {
        void onItemClick(int position, String vicinity, String name);
    }

    protected OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(GoogleSearchAdatper.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public GoogleSearchAdatper(List<GoogleSearchModel> googleList) {
        mGoogleList = googleList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.google_search, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // googlesearch is the itemView, so the listener set in onBindViewHolder replaces this one,
        // which only reads the item.
        holder.googlesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                GoogleSearchModel book = mGoogleList.get(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Binding is skipped when the list is empty. The click listener is still attached.
        if (mGoogleList.size() != 0) {
            final GoogleSearchModel model = mGoogleList.get(position);
            holder.title.setText(model.getName());
            holder.snippet.setText(model.getVicinity());
        }
        //设置点击事件,用于平时点击具体子条目用
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The vicinity comes before the name, matching the interface's parameter
                    // order.
                    mItemClickListener.onItemClick(position, mGoogleList.get(position).getVicinity(), mGoogleList.get(position).getName());
                }
            }
        });
    }

    /**
     * Replaces the list reference and rebinds every visible row. A null list empties the view
     * through getItemCount.
     */
    public void setNewData(List<GoogleSearchModel> googleList) {
        mGoogleList = googleList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mGoogleList == null ? 0 : mGoogleList.size();
    }
}
