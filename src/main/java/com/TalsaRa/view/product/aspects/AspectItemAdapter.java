/*
 * Binds each Aspect to a list row that shows a like or dislike icon on a green or pink background,
 * next to the aspect's content text. Each row's subviews are looked up once when it is inflated
 * and kept in a ViewObjectsHolder stored as the view's tag. Every later call, whether the row is
 * new or recycled, reads them back from that tag.
 */
package com.TalsaRa.view.product.aspects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TalsaRa.R;
import com.TalsaRa.classes.Aspect;
import com.TalsaRa.view.holder.ViewHolder;
import com.TalsaRa.view.holder.ViewObjectsHolder;
import com.TalsaRa.view.widget.PRTextView;
import com.animated.adapters.ItemListAdapter;

import java.util.List;

public class AspectItemAdapter extends ItemListAdapter<Aspect> {


    public AspectItemAdapter(Context context, int textViewResourceId, List<Aspect> aspects) {

        // Items come from the given list through addAll, and getView reads them back with getItem.
        this.addAll(aspects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Inflation and findViewById happen only for rows that are not recycled.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.product_procons_item_layout, parent, false);
            AspectItemViewHolder itemHolder = new AspectItemViewHolder();
            itemHolder.content = (PRTextView) v.findViewById(R.id.proconContent);
            itemHolder.icon = (ImageView) v.findViewById(R.id.conTypeImage);

            ViewObjectsHolder<AspectItemViewHolder> holder = new ViewObjectsHolder<>();
            holder.setSubviews(itemHolder);
            v.setTag(holder);
        }

        // This unchecked cast holds because every row this adapter builds carries this holder type
        // as its tag.
        ViewObjectsHolder<AspectItemViewHolder> holder = (ViewObjectsHolder<AspectItemViewHolder>) v.getTag();
        AspectItemViewHolder viewHolder = holder.getSubviews();

        Aspect aspect = getItem(position);

        // A null or false value counts as a con and gets the dislike icon on pink.
        if (Boolean.TRUE.equals(aspect.getIsPositive())) {
            viewHolder.icon.setImageResource(R.drawable.like);
            viewHolder.icon.setBackgroundColor(parent.getResources().getColor(R.color.green));
        } else {
            viewHolder.icon.setImageResource(R.drawable.dislike);
            viewHolder.icon.setBackgroundColor(parent.getResources().getColor(R.color.pink));
        }

        viewHolder.content.setText(aspect.getContent());

        return v;
    }

    private static class AspectItemViewHolder implements ViewHolder {
        ImageView icon;
        PRTextView content;
    }

}
