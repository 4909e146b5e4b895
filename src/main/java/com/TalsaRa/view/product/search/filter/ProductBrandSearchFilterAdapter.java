/*
 * Builds one brand filter row per brand, with a name label and a FlipImageView check mark. Each
 * row asks the SearchFilterDataSource whether its brand id is selected under BRAND. Each check
 * mark carries its brand as a tag, so the shared flip listener can tell which brand was flipped.
 * The brand list and the listener come through setters and are read on every getView call.
 */
package com.TalsaRa.view.product.search.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.model.product.search.brand.ProductBrand;
import com.TalsaRa.util.GeneralUtils;

import java.util.List;

public class ProductBrandSearchFilterAdapter extends BaseAdapter {
	private List<ProductBrand> productBrands;
	private SearchFilterDataSource dataSource;
	private FlipImageView.OnFlipListener onFlipListener;

	public ProductBrandSearchFilterAdapter(SearchFilterDataSource dataSource) {
		this.dataSource = dataSource;		
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so no getView call reaches the list.
		return !GeneralUtils.isEmpty(productBrands) ? productBrands.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = new View(parent.getContext());
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(
					R.layout.search_filter_product_brand_item_layout, parent,
					false);
		}
		// getCount bounds position, so this index is within the list.
		ProductBrand pb = productBrands.get(position);
		TextView productBrandNameLbl = (TextView) view.findViewById(R.id.productBrandNameLbl);
		productBrandNameLbl.setText(pb.getName());
		FlipImageView chbBrand = (FlipImageView) view.findViewById(R.id.chbBrand);
		chbBrand.setTag(pb);
		// The flipped state is reapplied on every bind, so a recycled row never keeps another
		// brand's check.
		chbBrand.setFlipped(dataSource.isSelected(SearchFilterTypeEnum.BRAND, pb.getId()));
		chbBrand.setOnFlipListener(onFlipListener);
		return view;
	}

	/**
	 * Only replaces the reference; the caller must refresh the list view for new data to show.
	 */
	public void setProductBrands(List<ProductBrand> productBrands) {
		this.productBrands = productBrands;
	}

	public void setOnFlipListener(FlipImageView.OnFlipListener onFlipListener) {
		this.onFlipListener = onFlipListener;
	}
}
