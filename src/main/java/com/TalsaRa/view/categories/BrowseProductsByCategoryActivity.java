/*
 * Lists the child categories of one parent category and lets the user drill down the tree, one
 * activity instance per level. onResume reads the parent id from the intent, switches to the
 * loading layout and requests that level's categories asynchronously. The success callback shows
 * either the list or the empty layout, and the failure callback shows the empty layout; both
 * dismiss the progress bar. A row click reads the ProductCategory that ProductCategoryAdapter
 * stored as the row's tag. It then opens another instance of this activity for a category with
 * children, or the search results page for a leaf.
 */
package com.TalsaRa.view.categories;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.TalsaRa.R;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.product.search.SearchResultsPage;
import com.normezo.sdk.NormeZo;

import java.util.List;

/**
 *
 * Class gives the ability to browse through the categories tree
 */
public class BrowseProductsByCategoryActivity extends PRActivity {
    /**
     * Intent extra key for the parent category id. The click handler writes it when opening a
     * child level, and onResume reads it with getLong.
     */
    private static final String PARENT_CATEGORY_ID_PARAM = "ParentId";


    /*------------------------------ Life Cycle -------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browse_product_categories_layout);

        // The listener is attached once here, while onResume installs a new adapter on every load,
        // so clicks keep working across reloads.
        ListView categoriesList = (ListView)findViewById(R.id.productCategoryList);
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
                // The tag is the only link from a row to its category, so
                // ProductCategoryAdapter.getView must keep setting it on every row it binds.
                ProductCategory curCat = (ProductCategory)view.getTag();
                // Both calls run before the branch below, so they happen for leaf and non-leaf
                // categories alike.
                ProductCategory.notifyObserversAboutShow(curCat.getId());
                NormeZo.subscribeToNotificationChannel(curCat.getName());
                // if the category has children we open another browse category activity,
                // otherwise we opens the search results
                if (curCat.isHasChildren()) {
                    // Each level is a separate back-stack entry; pressing Back resumes the parent
                    // level, whose onResume loads its categories again.
                    Intent browseCategoryIntent = new Intent(BrowseProductsByCategoryActivity.this, BrowseProductsByCategoryActivity.class);
                    browseCategoryIntent.putExtra(PARENT_CATEGORY_ID_PARAM, curCat.getId());
                    browseCategoryIntent.putExtra(HEADER_INIT_PARAM, curCat.getName());
                    startActivity(browseCategoryIntent);
                } else {
                    Intent searchResultsIntent = new Intent(BrowseProductsByCategoryActivity.this, SearchResultsPage.class);
                    // The whole category object travels as an extra, so it must be a type that
                    // putExtra accepts.
                    searchResultsIntent.putExtra(SearchResultsPage.CATEGORY_INIT_PARAM, curCat);
                    searchResultsIntent.putExtra(HEADER_INIT_PARAM, curCat.getName());
                    startActivity(searchResultsIntent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate refreshes the list every time the activity returns
        // to the foreground.
        super.onResume();

        // retrieve the father's category id (if not exists it means its root category)
        long parentCategoryId = 0;
        if (getIntent().hasExtra(PARENT_CATEGORY_ID_PARAM))
            parentCategoryId = getIntent().getExtras().getLong(PARENT_CATEGORY_ID_PARAM);

        // Hiding both views first keeps the previous content out of sight until the response
        // arrives.
        changeLayoutToLoadCategories();

        // load current product categories
        ProductCategory.getProductCategories(parentCategoryId,
                // on load product categories success
                new PrResponseListener<List<ProductCategory>>() {
                    @Override
                    public void onResponse(List<ProductCategory> productCategories) {
                        // An empty result and a failed request (below) end in the same empty
                        // layout.
                        if (GeneralUtils.isEmpty(productCategories)) {
                            changeLayoutOnNoCategories();
                        }
                        else { // display product categories
                            // change layout
                            changeLayoutOnCategories();

                            // set the adapter, wrapped by the list animation adapter
                            ProductCategoryAdapter productCategoryAdapter = new ProductCategoryAdapter(productCategories);
                            // A new adapter is built from each response rather than updating the
                            // previous one.
                            com.a.a.a.a.a swingBottomInAnimationAdapter = new com.a.a.a.a.a(productCategoryAdapter);
                            ListView productCategoriesList = (ListView)findViewById(R.id.productCategoryList);
                            swingBottomInAnimationAdapter.a(productCategoriesList);
                            productCategoriesList.setAdapter(swingBottomInAnimationAdapter);

                            // update data
                            productCategoryAdapter.notifyDataSetChanged();
                        }
                        // dismiss progress dialog
                        DismissProgressBar();
                    }
                },
                // on load product categories failure
                new PRErrorListener() {
                    @Override
                    public void onException(Exception e) {
                        // A failed load shows no separate error state; the user sees the same
                        // screen as for a category with no children.
                        changeLayoutOnNoCategories();
                        // The progress bar must be dismissed here as well as on success, or a
                        // failed request would leave it showing.
                        DismissProgressBar();
                    }
                },
                getActivityId()
        );

        // Set header text
        setHeaderLabel(getString(R.string.browse_categories_page_title));
    }

    /*----------------------------- Private Methods ---------------------------*/
    private void changeLayoutOnNoCategories() {
        // The three layout methods each set both views: loading hides both, the categories state
        // shows only the list, and the no-categories state shows only the empty layout.
        findViewById(R.id.productCategoryList).setVisibility(View.GONE);
        findViewById(R.id.noCategoriesFoundLayout).setVisibility(View.VISIBLE);
    }

    private void changeLayoutOnCategories() {
        findViewById(R.id.productCategoryList).setVisibility(View.VISIBLE);
        findViewById(R.id.noCategoriesFoundLayout).setVisibility(View.GONE);
    }

    private void changeLayoutToLoadCategories() {
        findViewById(R.id.productCategoryList).setVisibility(View.GONE);
        findViewById(R.id.noCategoriesFoundLayout).setVisibility(View.GONE);

        // Show progress dialog
        ShowProgressBar(true);
    }
}
