/*
 * Binds a list of product categories to list rows, showing each category's image and name. Each
 * bound row also carries its ProductCategory as the view tag, which the browse activity's click
 * handler reads to decide where to navigate.
 */
package com.TalsaRa.view.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.widget.PrNetworkImageView;

import java.util.List;

public class ProductCategoryAdapter extends BaseAdapter {
    /*----------------------------- Members ---------------------------*/
    private List<ProductCategory> productCategories;



    /*------------------------------ Life Cycle -------------------------------*/
    public ProductCategoryAdapter(List<ProductCategory> categories) {
        this.productCategories = categories;
    }

    /*---------------------------- Overridden Methods  ------------------------*/
    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never asked for a position in that
        // case.
        return !GeneralUtils.isEmpty(productCategories) ? productCategories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new one is inflated only when none is offered, with attachToRoot
        // false because the ListView adds the row itself.
        if (convertView == null) {
            convertView = new View(parent.getContext());
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_category_item_layout, parent, false);
        }

        // Every field and the tag are set again below because a recycled row still holds the
        // previous category's image, name and tag.
        ProductCategory curCategory = productCategories.get(position);

        // Set category image
        PrNetworkImageView productCategoryImg = (PrNetworkImageView)convertView.findViewById(R.id.productCategoryItemImg);
        productCategoryImg.setImageUrl(curCategory.getCategoryImgUrl());

        // Set category name
        TextView productCategoryNameLbl = (TextView)convertView.findViewById(R.id.productCategoryNameLbl);
        productCategoryNameLbl.setText(curCategory.getName());

        // set category instance to the tag of this view
        convertView.setTag(curCategory);

        return convertView;
    }
}
