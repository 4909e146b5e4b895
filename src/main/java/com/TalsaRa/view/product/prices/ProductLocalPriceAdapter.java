/*
 * Binds local store prices to list rows showing store name, first address line, phone and price.
 * getView inflates a row layout only when it is given no recycled view, stores that row's text
 * views in a ViewObjectsHolder set as the row's tag, and on every call rebinds the row from that
 * holder using the item at the position. Prices are formatted with the currency code given to the
 * constructor.
 */
package com.TalsaRa.view.product.prices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.TalsaRa.R;
import com.TalsaRa.classes.ProductLocalPrice;
import com.TalsaRa.view.holder.ViewHolder;
import com.TalsaRa.view.holder.ViewObjectsHolder;
import com.TalsaRa.view.widget.PRTextView;

import java.util.List;

public class ProductLocalPriceAdapter extends ArrayAdapter<ProductLocalPrice> {

	/**
	 * Currency display code passed to getPriceWithCurrencyCode for each row.
	 */
	private String consumerCurrrency;

	public ProductLocalPriceAdapter(Context context, int textViewResourceId,
			List<ProductLocalPrice> list, String consumerCurrrency) {
		// getView inflates its own fixed layout, so this resource id only reaches ArrayAdapter.
		super(context, textViewResourceId, list);
		this.consumerCurrrency = consumerCurrrency;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built once per new row; recycled rows reuse the tag set here.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(
					R.layout.product_compare_local_price_item_layout, parent, false);

			final ProductLocalPriceViewHolder viewHolder;

			viewHolder = new ProductLocalPriceViewHolder();
			viewHolder.vendorName = (PRTextView) convertView.findViewById(R.id.VendorName);
			viewHolder.address = (PRTextView) convertView.findViewById(R.id.AddressLine1);
			viewHolder.phone = (PRTextView) convertView.findViewById(R.id.Phone);
			viewHolder.productPrice = (PRTextView)convertView.findViewById(R.id.ProductPrice);

			ViewObjectsHolder<ProductLocalPriceViewHolder> objectsHolder = new ViewObjectsHolder<ProductLocalPriceViewHolder>();
			objectsHolder.setSubviews(viewHolder);
			
			convertView.setTag(objectsHolder);
		}

		ProductLocalPrice currPrice = getItem(position);

		@SuppressWarnings("unchecked")
		ViewObjectsHolder<ProductLocalPriceViewHolder> objectsHolder = (ViewObjectsHolder<ProductLocalPriceViewHolder>) convertView.getTag();

		// Records the item now shown in this row on its holder, replacing the one from the row's
		// earlier use.
		objectsHolder.setData(currPrice);

		ProductLocalPriceViewHolder viewHolder = objectsHolder.getSubviews();
		viewHolder.vendorName.setText(currPrice.getStoreName());
		viewHolder.phone.setText(currPrice.getPhone());
		
		// A price of exactly 0 hides the price view. The else branch makes it visible again, which
		// a recycled row needs if it last showed a zero price.
		if (currPrice.getPrice() == 0) {
			viewHolder.productPrice.setVisibility(View.GONE);
		}
		else {
			viewHolder.productPrice.setText(currPrice.getPriceWithCurrencyCode(consumerCurrrency));
			viewHolder.productPrice.setVisibility(View.VISIBLE);
		}
		
		viewHolder.address.setText(currPrice.getAddressLine1());
		return convertView;
	}

	/**
	 * Keeps the row's four text views so recycled rows skip findViewById.
	 */
	private static class ProductLocalPriceViewHolder implements ViewHolder {
		PRTextView vendorName;
		PRTextView address;
		PRTextView phone;
		PRTextView productPrice;
	}
}
