/*
 * Renders recommendation reasons as list rows with a lettered, coloured icon, a title and an
 * optional description. The constructor copies the given reasons into the ArrayListAdapter base
 * with addAll. getView inflates a row only when it has no recycled view, keeps the row's three
 * text views in a ViewObjectsHolder stored as the tag, and picks the icon letter and colour from
 * the reason's type and numeric value.
 */
package com.TalsaRa.view.product.recommendation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalsaRa.R;
import com.TalsaRa.model.product.recommendation.ProductRecommendationReason;
import com.TalsaRa.model.product.recommendation.RecommendationTypeEnum;
import com.TalsaRa.view.holder.ViewHolder;
import com.TalsaRa.view.holder.ViewObjectsHolder;
import com.TalsaRa.view.widget.PRTextView;
import com.listview.adapters.ArrayListAdapter;

import java.util.List;

public class ProductRecommendationItemsAdapter extends ArrayListAdapter<ProductRecommendationReason>{
	/**
	 * Only the list is used; the context and resource id are ignored and the row layout is chosen
	 * in getView.
	 */
	public ProductRecommendationItemsAdapter(Context context,	int textViewResourceId, List<ProductRecommendationReason> list) {
		addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row; recycled rows read them back from the tag.
		if (convertView == null){
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.product_recommendation_item_layout, parent, false);
		
			final RecommendationReasonCellViewHolder viewHolder;
			
			viewHolder = new RecommendationReasonCellViewHolder();
			viewHolder.title = (PRTextView)convertView.findViewById(R.id.reasonName);
			viewHolder.desc = (PRTextView)convertView.findViewById(R.id.reasonDesc);
			viewHolder.icon = (PRTextView)convertView.findViewById(R.id.conRecommendationType);
			
			ViewObjectsHolder<RecommendationReasonCellViewHolder> objectsHolder = new ViewObjectsHolder<RecommendationReasonCellViewHolder>();
			objectsHolder.setSubviews(viewHolder);
			
			convertView.setTag(objectsHolder);
		}		
		
		ProductRecommendationReason recommendationReasonItem = (ProductRecommendationReason)getItem(position);		
		@SuppressWarnings("unchecked")
		ViewObjectsHolder<RecommendationReasonCellViewHolder> objectsHolder = (ViewObjectsHolder<RecommendationReasonCellViewHolder>)convertView.getTag();
		RecommendationReasonCellViewHolder subviews = objectsHolder.getSubviews();
		
		// Positive reasons grade by value: 3 or more gives "A" on dark green, exactly 2 gives "B"
		// on green, and anything lower gives "C" on orange. For example, a value of 5 shows "A"
		// and a value of 1 shows "C".
		if (recommendationReasonItem.GetRecommendationType() == RecommendationTypeEnum.Positive) {
			if (recommendationReasonItem.getValue() >= 3) {
				subviews.icon.setText("A");
				subviews.icon.setBackgroundColor(parent.getResources().getColor(R.color.dark_green));
			}
			else if (recommendationReasonItem.getValue() == 2) {
				subviews.icon.setText("B");
				subviews.icon.setBackgroundColor(parent.getResources().getColor(R.color.green));
			}
			else {
				subviews.icon.setText("C");
				subviews.icon.setBackgroundColor(parent.getResources().getColor(R.color.orange));
			}
		}
		else if (recommendationReasonItem.GetRecommendationType() == RecommendationTypeEnum.Negative) {
			if (recommendationReasonItem.getValue() < -1) {
				subviews.icon.setText("F");
				subviews.icon.setBackgroundColor(parent.getResources().getColor(R.color.pink));
			}
			else if (recommendationReasonItem.getValue() == -1) {
				subviews.icon.setText("D");
				subviews.icon.setBackgroundColor(parent.getResources().getColor(R.color.dark_orange));
			}
			else {
				subviews.icon.setText("C");
				subviews.icon.setBackgroundColor(parent.getResources().getColor(R.color.orange));
			}
		}
		else if (recommendationReasonItem.GetRecommendationType() == RecommendationTypeEnum.Info) {
			subviews.icon.setText("i");
			subviews.icon.setBackgroundColor(parent.getResources().getColor(R.color.blue));
		}
		else if (recommendationReasonItem.GetRecommendationType() == RecommendationTypeEnum.Question) {
			subviews.icon.setText("?");
			subviews.icon.setBackgroundColor(parent.getResources().getColor(R.color.purple));
		}
		
		subviews.title.setText(recommendationReasonItem.getReasonType());
		// The description is shown only when it is non-null and non-empty. Both branches set
		// visibility, because a recycled row may carry the previous reason's state.
		if (recommendationReasonItem.getReasonDesc() != null && recommendationReasonItem.getReasonDesc().length() > 0) {
			subviews.desc.setVisibility(View.VISIBLE);
			subviews.desc.setText(recommendationReasonItem.getReasonDesc());
		}
		else {
			subviews.desc.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the icon, title and description views of one row.
	 */
	private static class RecommendationReasonCellViewHolder implements ViewHolder {
		PRTextView icon;
	    PRTextView title;
	    PRTextView desc;	
	}
}
