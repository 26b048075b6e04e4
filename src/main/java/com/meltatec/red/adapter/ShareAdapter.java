/*
 * A BaseAdapter that shows RightItemModel entries, each as a label with its image drawn above it.
 * Views are recycled: a new row stores a ShareViewHolder in its tag, and a reused row reads it
 * back instead of looking up its views again.
 */
package com.meltatec.red.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltatec.red.R;
import com.meltatec.red.model.RightItemModel;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

    private List<RightItemModel> itemList;
    private LayoutInflater layoutInflater;

    public ShareAdapter(Context context, List<RightItemModel> list) {
        this.itemList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, since its size is read directly.
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ShareViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the layout's root layout parameters are not applied from
            // a parent.
            view = layoutInflater.inflate(R.layout.gridview_item, null);
            holder = new ShareViewHolder();
            holder.text = view.findViewById(R.id.text_view);
            view.setTag(holder);
        } else {
            // get holder back...
            holder = (ShareViewHolder) view.getTag();
        }
        RightItemModel item = itemList.get(position);
        // A null entry leaves the recycled view showing whatever it held before.
        if (item != null) {
            holder.text.setText(item.getName());
            // setCompoundDrawables uses the drawable's existing bounds, so the image needs bounds
            // set to appear.
            holder.text.setCompoundDrawables(null, item.getImage(), null, null);
        }
        return view;
    }

    class ShareViewHolder {
        TextView text;
        Drawable image;
    }
}
