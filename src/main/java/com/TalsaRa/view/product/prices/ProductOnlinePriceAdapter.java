/*
 * Binds online vendor prices to list rows with an image, vendor name, product name, formatted
 * price and a price-protection label; ComparePricesPage sets it on its prices list. getView
 * inflates a row only when no recycled view is given, keeps the row's views in a ViewObjectsHolder
 * stored as the tag, and rebinds every field from the item at the position on each call. Prices
 * use the currency display code passed to the constructor.
 */
package com.TalsaRa.view.product.prices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.TalsaRa.R;
import com.TalsaRa.classes.ProductOnlinePrice;
import com.TalsaRa.view.holder.ViewHolder;
import com.TalsaRa.view.holder.ViewObjectsHolder;
import com.TalsaRa.view.widget.PRTextView;
import com.TalsaRa.view.widget.PrNetworkImageView;

import java.util.List;

public class ProductOnlinePriceAdapter extends ArrayAdapter<ProductOnlinePrice>{
	/**
	 * Currency display code used to format each row's price.
	 */
	private String consumerCurrrency;
	
	public ProductOnlinePriceAdapter(Context context, int textViewResourceId, List<ProductOnlinePrice> list, String consumerCurrrency) {
		super(context, textViewResourceId, list);		
		this.consumerCurrrency = consumerCurrrency;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and have their views looked up; recycled rows take them from
		// the tag.
		if (convertView == null){
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.product_compare_price_item_layout, parent, false);
		
			final ProductOnlinePriceViewHolder viewHolder;
			
			viewHolder = new ProductOnlinePriceViewHolder();
			viewHolder.image = (PrNetworkImageView)convertView.findViewById(R.id.itemImage);			
			viewHolder.vendorName = (PRTextView)convertView.findViewById(R.id.VendorName);
			viewHolder.productName = (PRTextView)convertView.findViewById(R.id.ProductName);
			viewHolder.hasPriceMatchPolicy = (PRTextView)convertView.findViewById(R.id.PriceProtection);
			viewHolder.productPrice = (PRTextView)convertView.findViewById(R.id.ProductPrice);
			
			ViewObjectsHolder<ProductOnlinePriceViewHolder> objectsHolder = new ViewObjectsHolder<ProductOnlinePriceViewHolder>();
			objectsHolder.setSubviews(viewHolder);
			convertView.setTag(objectsHolder);
		}		
		
		ProductOnlinePrice currItem = getItem(position);
				
		@SuppressWarnings("unchecked")
		ViewObjectsHolder<ProductOnlinePriceViewHolder> objectsHolder = (ViewObjectsHolder<ProductOnlinePriceViewHolder>)convertView.getTag();
		
		// Stores the item currently bound to this row on its holder, overwriting the item from the
		// row's earlier use.
		objectsHolder.setData(currItem);
		
		ProductOnlinePriceViewHolder subviews = objectsHolder.getSubviews();
		
		subviews.vendorName.setText(currItem.getVendor());
		subviews.productName.setText(currItem.getProductName());
		
		// The image URL is set on every bind so a recycled row loads the image of its new item.
		subviews.image.setImageUrl(currItem.getImageUrl());
		subviews.productPrice.setText(currItem.getPriceWithCurrencyCode(consumerCurrrency));
		
		// Only a value of exactly 1 shows the label; 0, 2 or any other value hides it. Both
		// branches set visibility so a recycled row does not keep the previous item's state.
		if (currItem.getHasPriceProtection() == 1) {
			subviews.hasPriceMatchPolicy.setVisibility(View.VISIBLE);
		}
		else {
			subviews.hasPriceMatchPolicy.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the five views of a row so rebinding needs no lookups.
	 */
	private static class ProductOnlinePriceViewHolder implements ViewHolder {
		  PrNetworkImageView image;
		  PRTextView vendorName;
		  PRTextView productName;
		  PRTextView hasPriceMatchPolicy;
		  PRTextView productPrice;	
	  }
}
