/*
 * Builds one category filter row per category, with a name label and a FlipImageView check mark.
 * The check mark's flipped state comes from the SearchFilterDataSource, which is queried with
 * CATEGORY and the category id. Each check mark carries its category as a tag, so the flip
 * listener set through setOnFlipListener can tell which category changed. The category list is
 * supplied by setProductCategories and read again on every getCount and getView.
 */
package com.TalsaRa.view.product.search.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.TalsaRa.util.GeneralUtils;

import java.util.List;

public class ProductCategorySearchFilterAdapter extends BaseAdapter {
	private List<ProductCategory> productCategories;
	private SearchFilterDataSource dataSource;
	private FlipImageView.OnFlipListener onFlipListener;

	public ProductCategorySearchFilterAdapter(SearchFilterDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so getView never indexes a missing list.
		return !GeneralUtils.isEmpty(productCategories) ? productCategories.size() : 0;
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
					R.layout.search_filter_product_category_item_layout,
					parent, false);
		}
		// getCount bounds position, so this lookup is within range.
		ProductCategory pc = productCategories.get(position);
		TextView productCategoryNameLbl = (TextView) view.findViewById(R.id.productCategoryNameLbl);
		productCategoryNameLbl.setText(pc.getName());
		FlipImageView chbCategory = (FlipImageView) view.findViewById(R.id.chbCategory);
		chbCategory.setTag(pc);
		// The selection is read again on every bind, so a recycled row shows the current
		// category's state, not the previous one's.
		chbCategory.setFlipped(dataSource.isSelected(SearchFilterTypeEnum.CATEGORY, pc.getId()));
		chbCategory.setOnFlipListener(onFlipListener);
		return view;
	}

	/**
	 * Stores the reference without notifying; the caller must refresh the list view to redraw
	 * rows.
	 */
	public void setProductCategories(List<ProductCategory> productCategories) {
		this.productCategories = productCategories;
	}

	public void setOnFlipListener(FlipImageView.OnFlipListener onFlipListener) {
		this.onFlipListener = onFlipListener;
	}
}
