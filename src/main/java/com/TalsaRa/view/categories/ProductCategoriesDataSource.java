/*
 * Background data-source task typed to a list of product categories. The constructor hands the
 * data source to the base task and keeps the parent category id whose children the task is for.
 */
package com.TalsaRa.view.categories;

import com.TalsaRa.bl.data.DataSource;
import com.TalsaRa.bl.data.DataSourceAsyncTask;
import com.TalsaRa.model.product.search.category.ProductCategory;

import java.util.List;

/**
 *
 * Data source task for product categories of a parent category
 */
public class ProductCategoriesDataSource extends DataSourceAsyncTask<List<ProductCategory>> {
    /*----------------------------- Members ---------------------------*/
    private long parentId;



    /*------------------------------ Life Cycle -------------------------------*/
    public ProductCategoriesDataSource(DataSource<List<ProductCategory>> dataSource, long parentId) {
        super(dataSource);

        this.parentId = parentId;
    }


    /*---------------------------- Overridden Methods  ------------------------*/
    @Override
    protected List<ProductCategory> doInBackground(Void... params) {
        return null;
    }
}
