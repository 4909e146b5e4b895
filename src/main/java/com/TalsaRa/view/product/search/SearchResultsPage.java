/*
 * Activity that shows product search results for a keyword, a scanned barcode or a category passed
 * in its intent, plus a slide-down panel for filtering by brand and category. onCreate reads the
 * mode and the initial term or category from the intent extras, wires the search box and the
 * filter panel, then removes the extras. onResume runs performSearch, which sends the term, main
 * category and chosen brand ids to Product.searchProductsByKeyword and fills the list and the
 * filter option lists from the response. Filter state lives in fields: sets of chosen brand and
 * category ids, and sorted sets of options gathered from results, which the filter adapters can
 * query through isSelected. Checking or unchecking categories can switch the mode between CATEGORY
 * and KEYWORD, and a barcode search becomes a keyword search after its first response.
 */
package com.TalsaRa.view.product.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaRa.ImageDisplayer;
import com.TalsaRa.Pages.BelriTraScanner;
import com.TalsaRa.R;
import com.TalsaRa.animations.AnimHeightChange;
import com.TalsaRa.animations.AnimSlideRight;
import com.TalsaRa.bl.api.client.api.ApiClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.classes.FlipImageView.OnFlipListener;
import com.TalsaRa.classes.SearchHistoryDataAdapter;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.search.ProductSearchResult;
import com.TalsaRa.model.product.search.brand.ProductBrand;
import com.TalsaRa.model.product.search.brand.ProductBrandComparator;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.TalsaRa.model.product.search.category.ProductCategoryComparator;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.autosuggest.AutoCompleteAdapter;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.holder.ViewHolder;
import com.TalsaRa.view.holder.ViewObjectsHolder;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.product.search.filter.ProductBrandSearchFilterAdapter;
import com.TalsaRa.view.product.search.filter.ProductCategorySearchFilterAdapter;
import com.TalsaRa.view.product.search.filter.SearchFilterDataSource;
import com.TalsaRa.view.product.search.filter.SearchFilterTypeEnum;
import com.TalsaRa.view.util.DensityUtil;
import com.TalsaRa.view.widget.PrNetworkImageView;
import com.google.zxing.client.android.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The Search results page class.
 *
 */
public class SearchResultsPage extends PRActivity implements SearchFilterDataSource{

	
	/**
	 * Intent extra keys that select the mode; setMode tests the barcode key first, so a barcode
	 * extra wins when several keys are present.
	 */
	private static final String BARCODE_PARAM_INIT = "Barcode";
	public static final String KEYWORD_INIT_PARAM = "SearchResultsKeyword";
	public static final String CATEGORY_INIT_PARAM = "CategoryInitParam";

	/**
	 * KEYWORD is the default when no mode extra is present; BARCODE lasts only until the first
	 * search response, and CATEGORY can be entered or left by toggling the main category in the
	 * filter panel.
	 */
	private enum SearchResultsPageMode {
		KEYWORD, BARCODE, CATEGORY
	};

	/**
	 * Response of the last successful search; populateSearchFilterAdapters reads its brands and
	 * categories, so it must be set before that call.
	 */
	private ProductSearchResult productSearchResult;
	
	/**
	 * Replaced by a new adapter over the returned product list each time a search returns
	 * products.
	 */
	private SearchResultsItemAdapter adapter;
	
	/**
	 * Null until set from the intent or the search button; set to "" when the page opens with no
	 * term or the user submits a blank box.
	 */
	private String searchTerm = null;
	private SearchResultsPageMode mode;

	// holds the relevant info relate to the search before
	// search was refined with filter
	private ProductCategory mainSearchCategory;
	/**
	 * Chosen category ids, created lazily; in CATEGORY mode it also holds the main category id,
	 * which clearAllSearchFilters puts back after a reset.
	 */
	private Set<Long> categoriesToFilter = null;
	/**
	 * Chosen brand ids, created on the first brand toggle and passed to every search call; null or
	 * empty means no brand filter.
	 */
	private Set<Long> brandsToFilter = null;
	
	/**
	 * Options offered in the filter panel, gathered from every response since the last reset;
	 * populateSearchFilterAdapters creates them as TreeSets ordered by the brand and category
	 * comparators.
	 */
	private Set<ProductBrand> availableProductsBrandsToFilter;
	private Set<ProductCategory> availableProductsCategoryToFilter;

	/**
	 * Header text from the intent, shown again when the user submits a blank search box; stays
	 * null when the extra is absent.
	 */
	private String header;

	/**
	 * Panel height with both option lists collapsed: the button bar plus one row per non-empty
	 * filter type, recomputed by showFilterLayout.
	 */
	private float searchFilterClosedHeight;
	/**
	 * Panel height with an option list open; 0 means not yet computed, and
	 * calculateSearchFilterOpenedSize computes it only once.
	 */
	private float searchFilterOpenedHeight;

	

	/**
	 * A 'holder object' that stores references to the sub view objects
	 * that are included within each cell (the image, the name and the shadow).
	 * This object has to implement ViewHolder so it could be passed as parameter into the
	 * 'ViewObjectsHolder'
	 */
	private static class SearchResultCellViewHolder implements ViewHolder {
		PrNetworkImageView image;
		TextView productName;
		View shadow;
	}

	

	/**
	 * Binds each Product to a result row; it keeps its own reference to the product list so
	 * getView can index into it.
	 */
	private class SearchResultsItemAdapter extends ArrayAdapter<Product> {

		private List<Product> items;


		public SearchResultsItemAdapter(Context context,
				int resourceId, List<Product> items) {
			super(context, resourceId, items);
			this.items = items;
		
		}

		/**
		 * New rows are inflated, tagged with a ViewObjectsHolder that keeps their sub views, and
		 * animated; recycled rows reuse the holder in their tag. The click listener is replaced on
		 * every call so the captured position always matches the row's current position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResultCellViewHolder  holder;
			View v = convertView;
			// Only rows inflated in this call slide in; recycled rows appear without animation
			// while the list scrolls.
			boolean animate = false;
            if (convertView == null) {
            	animate = true;
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.search_result_item_layout, parent,false);
                // initialization of the holder's fields
                holder = new SearchResultCellViewHolder();
                holder.image = (PrNetworkImageView) v.findViewById(R.id.itemImage);
                holder.productName = (TextView) v.findViewById(R.id.resultName);
                holder.shadow  = v.findViewById(R.id.vShadow);

                // setting the 'holder object' that associated to this cell
                ViewObjectsHolder vah = new ViewObjectsHolder<SearchResultCellViewHolder>();
                vah.setSubviews(holder);
                v.setTag(vah);                
            } 
            
            //on item clicked
            final int clickedPosition = position;
            v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					@SuppressWarnings("unchecked")
					ViewObjectsHolder<SearchResultCellViewHolder> vah = (ViewObjectsHolder<SearchResultCellViewHolder>)v.getTag();
					Product product = (Product) vah.getData();
					final HashMap<String, String> eventParams = new HashMap<String, String>();
					
					// In CATEGORY mode neither the keyword nor the barcode value is added to the
					// event.
					if (SearchResultsPageMode.BARCODE.equals(mode)) {
						eventParams.put("PRODUCT_SEARCH_PRODUCT_BY_KEYWORD_VALUE", "");
						eventParams.put("SEARCH_PRODUCT_BY_BARCODE_VALUE", getSearchTerm());
					} else if (SearchResultsPageMode.KEYWORD.equals(mode)) {	
						eventParams.put("PRODUCT_SEARCH_PRODUCT_BY_KEYWORD_VALUE", getSearchTerm());						
						eventParams.put("SEARCH_PRODUCT_BY_BARCODE_VALUE", "");						
					} 
					
					selectedIndex = clickedPosition;
					// Logged index is one-based: a click on the first row (position 0) sends "1".
					eventParams.put("PRODUCT_SEARCH_PRODUCT_CLICKED_IDX", String.valueOf(selectedIndex + 1));   																											
					product.logAction(AnalyticsEvents.PRODUCT_SEARCH_PRODUCT_CLICKED, eventParams);
					
					Intent intent = new Intent(SearchResultsPage.this, ProductPage.class);
					intent.putExtra("Product", (Product)product);
					startActivity(intent);	
					// Closes the filter panel if it was open, so it is shut when the user returns
					// from the product page.
					hideFilterLayout();
				}
			});
            
            Product product = items.get(position);
            // A null item leaves the row with whatever product and content it showed before.
            if (product != null) {
                @SuppressWarnings("unchecked")
				ViewObjectsHolder<SearchResultCellViewHolder> vah = (ViewObjectsHolder<SearchResultCellViewHolder>)v.getTag();
                vah.setData(product);
             	holder = (SearchResultCellViewHolder)vah.getSubviews();	
             
             	holder.image.setImageUrl(product.getImageURL());            	
                // Names longer than 80 characters are cut by GeneralUtils.TruncateString before
                // display.
                holder.productName.setText(GeneralUtils.TruncateString(product.getName(), 80));                
                v.setTag(vah);
                if (animate) {
	        		// Slides the name and the shadow over 1000 ms; the offsets come from
	        		// converToDPI(72) and converToDPI(10).
	        		AnimSlideRight anim  = new AnimSlideRight(holder.productName, holder.shadow, converToDPI(72), false, converToDPI(10));	     		
	        		anim.setDuration(1000);
	        		holder.productName.setAnimation(anim);
                    anim.start();
                    holder.productName.startAnimation(anim);  
                }
                
            }
            return v;
		}
	}
	

		/**
		 * The order of the init calls matters: setMode must run before initWithSearchedItem, which
		 * switches on the mode, and initSearchLayout must run before it too, because
		 * initWithSearchedItem takes the AutoCompleteAdapter that initSearchLayout attaches.
		 * clearIntent comes last so every extra has been read first.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	
			setContentView(R.layout.search_results_page_layout);
			setHeaderLabel(getString(R.string.search_results_title));				
			setMode();
			initSearchLayout();
			initWithSearchedItem();	
			initSearchFilterLayout();
			// The header extra is not removed by clearIntent, unlike the mode extras.
			if (getIntent().hasExtra(HEADER_INIT_PARAM)) {
				header = getIntent().getExtras().getString(HEADER_INIT_PARAM);
			}
			clearIntent();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Searching on every resume also reruns the current term and filters when the user
			// comes back from a product page.
			performSearch();
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			// Hides the SEARCH menu item from the base activity, since the page has its own search
			// box.
			menu.findItem(SEARCH).setVisible(false);
			return true;
		}
		
		/**
		 * Once removed, the mode extras can no longer be read through getIntent().
		 */
		private void clearIntent () {
			getIntent().removeExtra(BARCODE_PARAM_INIT);
			getIntent().removeExtra(KEYWORD_INIT_PARAM);
			getIntent().removeExtra(CATEGORY_INIT_PARAM);
		}
		
		/**
		 * Returning false refuses the system search request, so the page's own search box is the
		 * only way to search.
		 */
		@Override
		public boolean onSearchRequested() {	
			//disable default search
			return false;
		}
		
		/**
		 * determine the search mode according to the passed intent params
		 */
		private void setMode  () {
			mode = SearchResultsPageMode.KEYWORD;
			if (getIntent().hasExtra(BARCODE_PARAM_INIT)) {
				mode = SearchResultsPageMode.BARCODE;				
			} else if (getIntent().hasExtra(KEYWORD_INIT_PARAM)) {				
				mode = SearchResultsPageMode.KEYWORD;				
			} else if (getIntent().hasExtra(CATEGORY_INIT_PARAM)) {				
				mode = SearchResultsPageMode.CATEGORY;				
			}
		}
		
		/**
		 * In KEYWORD or BARCODE mode the term is copied into the header and the search box, or the
		 * prompt message is shown when the term is blank. In CATEGORY mode the parcelable category
		 * becomes the main search category and its id is added to the chosen category ids.
		 */
		private void initWithSearchedItem (){
			final AutoCompleteTextView autoCompView = (AutoCompleteTextView) findViewById(R.id.txtSearch);	
			switch (mode) {
			case KEYWORD:
			case BARCODE:
				setMainSearchCategory(null);
				// The mode check and the extra check together pick the extra that matches the mode
				// chosen by setMode.
				if (SearchResultsPageMode.KEYWORD.equals(mode) && getIntent().hasExtra(KEYWORD_INIT_PARAM)) {
					Bundle extras = getIntent().getExtras();
					setSearchTerm(extras.getString(KEYWORD_INIT_PARAM));
				} else if (SearchResultsPageMode.BARCODE.equals(mode) && getIntent().hasExtra(BARCODE_PARAM_INIT)) {
					Bundle extras = getIntent().getExtras();
					setSearchTerm(extras.getString(BARCODE_PARAM_INIT));
				}
				if ((getSearchTerm() != null) && (getSearchTerm().trim().length() > 0)) {
					setFixedHeaderLabel(getSearchTerm());
					AutoCompleteAdapter adapter = (AutoCompleteAdapter) autoCompView.getAdapter();						
					// The adapter is detached while setText runs so that setting the preset text
					// does not start a suggestion lookup, then it is attached again.
					autoCompView.setAdapter(null); 
					autoCompView.setText(getSearchTerm());						
					autoCompView.setAdapter(adapter);						
					removeAutoSuggestions();
				} else {
					// A blank or missing term becomes "", and the no-results area shows the
					// enter-a-phrase prompt instead of a list.
					setSearchTerm("");				
					View noResultView  = findViewById (R.id.NoSearchResults);
					noResultView.setVisibility(View.VISIBLE);
					TextView text = (TextView)findViewById(R.id.noSearchResultTxt);
					text.setText(R.string.search_phrase);
				}
				break;
			case CATEGORY:
				Bundle extras = getIntent().getExtras();							
				setMainSearchCategory((ProductCategory)extras.getParcelable(CATEGORY_INIT_PARAM));									
				if (getCategoriesToFilter() == null) {
					//Because categoriesToFilter should have an initial value
					//therefore this must set here
					setCategoriesToFilter(new HashSet<Long>());
				}
				
				getCategoriesToFilter().add(getMainSearchCategory().getId());									
				break;
			default:
				break;
			}
		}
		/**
		 * Zero-based position of the last clicked result row.
		 */
		private int selectedIndex;
		/**
		 * Does nothing unless shouldPerformSearch allows it. Otherwise it hides the panel, list
		 * and no-results view, shows the progress bar and sends an asynchronous request. On a
		 * response it logs, shows either the list or the no-results message, and then always
		 * updates the filter button. On an error it only shows the no-results message.
		 */
		private void performSearch() {
	
			if (shouldPerformSearch()) {
				hideFilterLayout();
				
				ShowProgressBar(true);						
				
				// clear the latest result from the view
				ListView searchResultList = (ListView) findViewById(R.id.ResultProductList);
				searchResultList.setVisibility(View.GONE);
				findViewById(R.id.NoSearchResults).setVisibility(View.GONE);
				
				removeAutoSuggestions();
				
				//search
				Product.searchProductsByKeyword(getSearchTerm(), getMainSearchCategory(), getBrandsToFilter(), new PrResponseListener<ProductSearchResult>() {					
					@Override
					public void onResponse(ProductSearchResult res) {
						setProductSearchResult(res);										
						// Logging runs before the BARCODE-to-KEYWORD switch below, so the first
						// barcode response is logged with the barcode events.
						logSearchResult (getProductSearchResult());						
						if (SearchResultsPageMode.BARCODE.equals(mode)) {
							//after the first search the page continues as a keyword search
							mode = SearchResultsPageMode.KEYWORD;
						}	
												
						// if no result were found show nice message
						if ((getProductSearchResult() == null)|| (!getProductSearchResult().hasProducts())) {
							onNoSearchResults();
							DismissProgressBar();
						} else {
							findViewById(R.id.NoSearchResults).setVisibility(View.GONE);
												
							// add result list adapter(handling results list show/hide options also)
							ListView searchResultList = (ListView) findViewById(R.id.ResultProductList);		
							searchResultList.setVisibility(View.VISIBLE);
							searchResultList.findFocus();
							if (adapter != null) {
								adapter = null; 
							}
							adapter = new SearchResultsItemAdapter(SearchResultsPage.this, R.layout.search_result_item_layout, getProductSearchResult().getProducts()) ;
							searchResultList.setAdapter(adapter);							
							// Runs only when there are products, so getProductSearchResult() is
							// non-null inside populateSearchFilterAdapters.
							populateSearchFilterAdapters();							
							DismissProgressBar();
						}						
						// The filter button updates even on an empty response, which hides it when
						// no filter options were gathered.
						showFilterLayoutBtn();
					}
				},new PRErrorListener() {
					@Override
					public void onException(Exception exception) {
						onNoSearchResults();
						DismissProgressBar();						
					}
				},getActivityId());				
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first event of a held back key is handled here; repeats go straight to the
			// default handling.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
				if (findViewById(R.id.filterSearchResultLayout).getVisibility() == View.VISIBLE) {					
					//if search filter is opened 
					//only filter menu should be closed
					logOnBackKeyPressed();
					hideFilterLayout();
					// Returning without calling super means this back press only closes the panel
					// and leaves the page open.
					return false;
				} else {			
					// After OnBackPressed the event still goes to super.onKeyDown, so the default
					// back handling runs as well; in CATEGORY mode that is the only effect.
					OnBackPressed();
				}
			}
			return super.onKeyDown(keyCode, event);			
		}
		
		/**
		 * Send the user back to the barcode scanner after a barcode search,
		 * or to the main menu unless the search was opened from a category
		 */
		@SuppressLint("NewApi")
		public void OnBackPressed() {
			ImageDisplayer.ClearCache(false);
			if (SearchResultsPageMode.BARCODE.equals(mode)) {
				
				// Free space on the data partition in whole megabytes: for example 4096-byte
				// blocks times 2000 free blocks gives 8,192,000 bytes, and dividing by 1,048,576
				// gives 7 (integer division drops 0.8).
				StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
				long bytesAvailable = (long)stats.getBlockSize() *(long)stats.getAvailableBlocks();
				long megAvailable = bytesAvailable / 1048576;
				
				// The BelriTraScanner is used only on FROYO (API 8) or later with more than 5 MB;
				// otherwise the page falls back to the ZXing CaptureActivity.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && megAvailable > 5){
					Intent intent = new Intent(SearchResultsPage.this, BelriTraScanner.class);
					// CLEAR_TOP closes any activities above an existing scanner instance in the
					// task instead of stacking a new one on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
				
					Intent intent = new Intent(SearchResultsPage.this, CaptureActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				// The page is finished after starting the scanner, so back does not return to
				// these results.
				finish();
			} else if (!SearchResultsPageMode.CATEGORY.equals(mode)) {
				redirectToMainMenu();
			} 
		}

		
		/**
		 * Sends one analytics event per search response with the mode as a string. KEYWORD and
		 * CATEGORY log the term, the chosen brand and category ids joined with commas, and the row
		 * count. BARCODE logs a found or not-found event with the barcode value.
		 */
		private void logSearchResult(ProductSearchResult searchProductsResult) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();    	
	    	eventParams.put(AnalyticsEvents.PRODUCT_SEARCH_MODE.name(), String.valueOf(mode));
			
			switch (mode) {
			case KEYWORD:
			case CATEGORY:
				if (getSearchTerm() != null) {
					eventParams.put("PRODUCT_SEARCH_PRODUCT_BY_KEYWORD_VALUE", getSearchTerm());
				}
				if (!GeneralUtils.isEmpty(getBrandsToFilter())) {
					eventParams.put(AnalyticsEvents.PRODUCT_FILTER_BRAND_VALUES.name(), GeneralUtils.concat(getBrandsToFilter(), ","));	
				}
				if (!GeneralUtils.isEmpty(getCategoriesToFilter())) {
					eventParams.put(AnalyticsEvents.PRODUCT_FILTER_CATEGORY_VALUES.name(), GeneralUtils.concat(getCategoriesToFilter(), ","));	
				}
				
				AnalyticsEvents logEventName;
				// Stays "0" for a null or empty result; a result with 12 products sends "12" with
				// the has-rows event.
				String resultLength = "0";
				if (searchProductsResult != null && searchProductsResult.hasProducts()) {
					logEventName = AnalyticsEvents.PRODUCT_SEARCH_RESULT_HAS_ROWS;
					resultLength = String.valueOf(searchProductsResult.getProducts().size());
				} else {
					logEventName = AnalyticsEvents.PRODUCT_SEARCH_RESULT_EMPTY;
				}
				
				eventParams.put("PRODUCT_SEARCH_RESULT_NUMBER_OF_ROWS", resultLength);
				LogManager.logEvent(logEventName, eventParams);
				break;
			case BARCODE:
				eventParams.put("SEARCH_PRODUCT_BY_BARCODE_VALUE", getSearchTerm());
				
				if (searchProductsResult != null && searchProductsResult.hasProducts()) {
					//found
					LogManager.logEvent("SEARCH_PRODUCT_BY_BARCODE", eventParams);
				} else {
					//not found
					LogManager.logEvent("SEARCH_PRODUCT_BY_BARCODE_NOT_FOUND", eventParams);
				}
				break;

			default:
				break;
			}
				
		}
		
		/**
		 * Merges the brands and categories of the current result into the accumulated option sets
		 * and hands sorted copies to the two filter list adapters. Options from earlier searches
		 * stay until clearAllAvailableSearchFilters resets the sets to null.
		 */
		private void populateSearchFilterAdapters (){			
			//populate brand
			//Get all available brands
			if (getAvailableProductsBrandsToFilter() == null) {
				setAvailableProductsBrandsToFilter(new TreeSet<ProductBrand>(new ProductBrandComparator()));
			}
			if (!GeneralUtils.isEmpty(getProductSearchResult().getBrands())) {
				// Entries that the comparator ranks equal to an existing one are not added again,
				// so repeated searches do not duplicate options.
				getAvailableProductsBrandsToFilter().addAll(getProductSearchResult().getBrands());				
			}
			ListView brandFilterOptions = (ListView) findViewById(R.id.filterSearchByBrandOptionsList);
			((ProductBrandSearchFilterAdapter)brandFilterOptions.getAdapter()).setProductBrands(new ArrayList<ProductBrand>(getAvailableProductsBrandsToFilter()));
			((ProductBrandSearchFilterAdapter)brandFilterOptions.getAdapter()).notifyDataSetChanged();
			
			/*
			 * Category
			 */
					
			//Get all available categories
			if (getAvailableProductsCategoryToFilter() == null) {
				setAvailableProductsCategoryToFilter(new TreeSet<ProductCategory>(new ProductCategoryComparator()));
			}
						
			if (!GeneralUtils.isEmpty(getProductSearchResult().getCategories())) {
				getAvailableProductsCategoryToFilter().addAll(getProductSearchResult().getCategories());
			}
						
			ListView categoryFilterOptions = (ListView) findViewById(R.id.filterSearchByCategoryOptionsList);
			((ProductCategorySearchFilterAdapter)categoryFilterOptions.getAdapter()).setProductCategories(new ArrayList<ProductCategory>(getAvailableProductsCategoryToFilter()));
			((ProductCategorySearchFilterAdapter)categoryFilterOptions.getAdapter()).notifyDataSetChanged();
		}
			
		/**
		 * Wires the search box: any of five keyboard actions and any suggestion tap both go
		 * through the search button's click handler, which validates, resets the filters on a new
		 * term, stores the term and calls performSearch.
		 */
		private void initSearchLayout () {
			DismissProgressBar();
			
			//remove from parent component of autocomplete any focus
			//to avoid blinking cursor on page presentation	
			removeAutoSuggestions();		
			
			//listening on pressing search btn from the edit text keyboard
			final AutoCompleteTextView autoCompView = (AutoCompleteTextView) findViewById(R.id.txtSearch);
			autoCompView.setOnEditorActionListener(new TextView.OnEditorActionListener() {				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// All five keyboard actions count as a search, and the listener returns true
					// for every action, so the box never gets default editor-action handling.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_SEND)||
						(actionId == EditorInfo.IME_ACTION_DONE)|| (actionId == EditorInfo.IME_ACTION_GO) ||
						(actionId == EditorInfo.IME_ACTION_NEXT)) {
						((ImageView)findViewById(R.id.btnSearch)).performClick();
						removeAutoSuggestions();
					}
					return true;
				}
			});
			autoCompView.setOnItemClickListener(new OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {					
					// The suggestion text is used only for the analytics event and the history
					// entry; the search button reads the box's own text.
					String searchTerm = ((TextView)view.findViewById(R.id.autoSuggestTxt)).getText().toString();
					
					final Map<String, String> eventParams = new HashMap<String, String>();
					eventParams.put(AnalyticsEvents.PRODUCT_AUTO_SUGGEST_TEXT.name(), searchTerm);
															
					LogManager.logEvent(AnalyticsEvents.PRODUCT_AUTO_SUGGEST, eventParams);
					
					((ImageView)findViewById(R.id.btnSearch)).performClick();
					removeAutoSuggestions();			
					
					// add search to history db
					SearchHistoryDataAdapter searchHistoryDataAdapter = new SearchHistoryDataAdapter(new WeakReference<>(SearchResultsPage.this));
					searchHistoryDataAdapter.InsertSearch(searchTerm);
					
				}
			});
			
			ImageView searchButton = (ImageView) findViewById(R.id.btnSearch);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					// Cancels in-flight suggestion requests tagged "autoCompleteRequestTag" before
					// searching.
					ApiClient.getClient().cancelRequestsWithTag("autoCompleteRequestTag");
					// In CATEGORY mode this passes whenever a main category is set, even if the
					// box is empty.
					if (!shouldPerformSearch()) {
						Toast.makeText(SearchResultsPage.this, R.string.search_results_enter_keyword, Toast.LENGTH_SHORT).show();
					} else {
						AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.txtSearch);
						// A non-empty term that differs from the current one clears both chosen
						// and available filters. In CATEGORY mode the main category is then put
						// back into the available categories, and clearAllSearchFilters has
						// already put its id back among the chosen ids.
						if (editText.getText().toString().length()>0 && !editText.getText().toString().equals(getSearchTerm())) {
							clearAllSearchFilters();
							clearAllAvailableSearchFilters();
							if (SearchResultsPageMode.CATEGORY.equals(mode) && (getMainSearchCategory()!=null)) {
								if (getAvailableProductsCategoryToFilter()==null) {
									setAvailableProductsCategoryToFilter(new HashSet<ProductCategory>());
								}
								//the new search is performed without the category which the original search was
								//based on. this category should be included in the available category- else it
								//wont be shown in the category menu list								
								getAvailableProductsCategoryToFilter().add(getMainSearchCategory());
							}
						}
						// For example, in CATEGORY mode with "  " in the box, the check above
						// clears the filters because "  " differs from the term, and this check
						// then stores "" and restores the intent header, since the trimmed text is
						// empty.
						if (editText.getText().toString().trim().length() > 0) {	
							hideFilterLayout();
							setSearchTerm(editText.getText().toString());
							setFixedHeaderLabel(getSearchTerm());
							// add search to history db
							SearchHistoryDataAdapter searchHistoryDataAdapter = new SearchHistoryDataAdapter(new WeakReference<>(SearchResultsPage.this));
							searchHistoryDataAdapter.InsertSearch(editText.getText().toString());	
						} else {
							setSearchTerm("");
							setFixedHeaderLabel(header);
						}
						// The search runs before the keyboard is hidden; hiding uses the box's
						// window token.
						performSearch();						
						InputMethodManager imm = (InputMethodManager) SearchResultsPage.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
																		
				}
			});
			
			// Attached last; initWithSearchedItem later takes this adapter while it presets the
			// box text.
			autoCompView.setAdapter(new AutoCompleteAdapter(SearchResultsPage.this));
			
		}
		
		/**
		 * KEYWORD and BARCODE depend on the current box text, not on the stored term; CATEGORY
		 * depends only on a main category being set.
		 */
		private boolean shouldPerformSearch () {
			switch (mode) {
			case KEYWORD:
			case BARCODE:
				AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.txtSearch);
				if (editText.getText().toString().trim().length() > 0) {				
					return true;	
				}  
				break;
			case CATEGORY:
				if (getMainSearchCategory() != null) {
					return true;
				}  
				break;				
			default:
				break;
			}
			return false;
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The page calls ImageDisplayer.ClearCache with true here and with false on back.
			ImageDisplayer.ClearCache(true);
		}
				
		private String getSearchTerm() {
			return searchTerm;
		}
		private void setSearchTerm(String searchTerm) {
			this.searchTerm = searchTerm;
		}			
		/**
		 * Shared by empty responses and request errors: it shows the no-results text and hides the
		 * list.
		 */
		private void onNoSearchResults() {
			View noResultView  = findViewById (R.id.NoSearchResults);
			noResultView.setVisibility(View.VISIBLE);
			noResultView.findFocus();
			TextView text = (TextView)findViewById(R.id.noSearchResultTxt);
			text.setText(R.string.no_results_found);
			ListView searchResultList = (ListView) findViewById(R.id.ResultProductList);
			searchResultList.setVisibility(View.GONE);
		}
		
		/**
		 * Clears focus and closes the suggestion dropdown; it is called after searches and
		 * suggestion taps so no suggestions stay on screen.
		 */
		private void removeAutoSuggestions () {
			AutoCompleteTextView autoCompView = (AutoCompleteTextView) findViewById(R.id.txtSearch);
			autoCompView.clearFocus();
			autoCompView.dismissDropDown();
		}
		
		/**
		 * hides the submenu of each item
		 */
		private void collapseInternalFilters (){
			((ListView)findViewById(R.id.filterSearchByBrandOptionsList)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.filterSearchByBrandArrowImg)).setImageResource(R.drawable.down_arrow);			
			((ListView)findViewById(R.id.filterSearchByCategoryOptionsList)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.filterSearchByCategoryArrowImg)).setImageResource(R.drawable.down_arrow);	
		}
				
		/**
		 * Called after every search response: with no filter options the button is hidden,
		 * otherwise its icon is refreshed, it is shown and the panel is closed.
		 */
		private void showFilterLayoutBtn () {				
			//when search filter is empty that filter button should not be displayed
			//When the user refine/reset a search into an empty filter menu the button
			//should be hidden
			if (!shouldFilterSearchResultsBeShown()) {
				hideFilterBtn();				
			} else {
				changeSearchFilterIconAccordingToFilter();
				findViewById(R.id.filterSearchBtn).setVisibility(View.VISIBLE);
				hideFilterLayout();
			}			
		}
		
		private void hideFilterBtn () {
			//when it is already 'hidden' nothing should happen.
			View searchFilterBtn = (findViewById(R.id.filterSearchBtn));
			if (searchFilterBtn.getVisibility() == View.VISIBLE) {
				searchFilterBtn.setVisibility(View.GONE);
				hideFilterLayout();			
			}			
		}
		
		/**
		 * Acts only while the panel is visible: it animates the height to 0, collapses both option
		 * lists and refreshes the button icon.
		 */
		private void hideFilterLayout () {
			//hide only when the layout is showed
			if (findViewById(R.id.filterSearchResultLayout).getVisibility() == View.VISIBLE) {			
				expandSearchFilterLayoutToHeight(0, true);
				collapseInternalFilters();
				changeSearchFilterIconAccordingToFilter();
			}			
		}
		
		/**
		 * Shows only the filter rows that have options and sizes the panel to them. For example,
		 * with a 48 px button bar and 40 px rows, having both brands and categories gives 48 + 40
		 * + 40 = 128 px, which is also stored as the closed height.
		 */
		private void showFilterLayout () {
			if (shouldFilterSearchResultsBeShown()) {
				//set correct view
				float topHeight = getResources().getDimension(R.dimen.btn_height);					
					
					View searchFilterByBrandLayout = findViewById(R.id.filterSearchByBrandLayout);
					if (GeneralUtils.isEmpty(getAvailableProductsBrandsToFilter())) {
						searchFilterByBrandLayout.setVisibility(View.GONE);
					} else {
						//get the size of the top bar + size of each filter option
						topHeight +=  getResources().getDimension(R.dimen.search_filter_main_item_height);
						searchFilterByBrandLayout.setVisibility(View.VISIBLE);
					}				
					View searchFilterByCategoryLayout = findViewById(R.id.filterSearchByCategoryLayout);
					if (GeneralUtils.isEmpty(getAvailableProductsCategoryToFilter())) {
						searchFilterByCategoryLayout.setVisibility(View.GONE);
					} else {
						//get the size of the top bar + size of each filter option
						topHeight +=  getResources().getDimension(R.dimen.search_filter_main_item_height);
						searchFilterByCategoryLayout.setVisibility(View.VISIBLE);
					}
					searchFilterClosedHeight = topHeight;
					
				View searchFilterLayout = (findViewById(R.id.filterSearchResultLayout));						
				// Brought to the front so the panel draws over the result list.
				searchFilterLayout.bringToFront();
				searchFilterLayout.setVisibility(View.VISIBLE);
				expandSearchFilterLayoutToHeight(topHeight,false);
			}
							
		}
		
		/**
		 * True when either option set has entries: brands empty and categories non-empty gives
		 * true, and both empty gives false.
		 */
		private boolean shouldFilterSearchResultsBeShown () {
			boolean filter = !GeneralUtils.isEmpty(getAvailableProductsBrandsToFilter());										
			return 	GeneralUtils.isEmpty(getAvailableProductsCategoryToFilter()) ? filter : true;
		}
		
		private void setProductSearchResult(ProductSearchResult productSearchResult) {
			this.productSearchResult = productSearchResult;
		}
		
		private ProductSearchResult getProductSearchResult() {
			return this.productSearchResult;
		}	
		
	
		/**
		 * Wires the filter panel: the button toggles it, refine and reset rerun the search, each
		 * header row toggles its option list, and both lists pass checkbox changes to
		 * updateSearchFilterState. Taps on the checkbox go through the adapters' flip listeners;
		 * taps elsewhere on a row flip the checkbox by hand and take the same path.
		 */
		private void initSearchFilterLayout () {			
			findViewById(R.id.filterSearchBtn).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {										
					if (findViewById(R.id.filterSearchResultLayout).getVisibility()==View.VISIBLE) {
						hideFilterLayout();
						LogManager.logEvent(AnalyticsEvents.SEARCH_FILTER_CLOSE, null);
					} else {
						showFilterLayout();
						LogManager.logEvent(AnalyticsEvents.SEARCH_FILTER_OPEN, null);
					}
				}
			});
			
			// Refine reruns the search with the current filter sets; without a term or main
			// category it only shows the toast.
			findViewById(R.id.filterSearchRefineBtn).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (!shouldPerformSearch()) {
						Toast.makeText(SearchResultsPage.this, R.string.search_results_enter_keyword, Toast.LENGTH_SHORT).show();
					} else {
						LogManager.logEvent(AnalyticsEvents.SEARCH_FILTER_REFINE_SEARCH, null);	
						performSearch();						
					}
				}
			});
			
			ListView searchFilterByCategoryList = (ListView) findViewById(R.id.filterSearchByCategoryOptionsList);
			ProductCategorySearchFilterAdapter pcsfa = new ProductCategorySearchFilterAdapter(this);
			pcsfa.setOnFlipListener(new OnFlipListener() {				
				@Override
				public void onFlipStart() {
				}				
				@Override
				public void onFlipEnd() {
				}				
				@Override
				public void onClick(View v, boolean checked) {
					ProductCategory productCategory = (ProductCategory) v.getTag();
					updateSearchFilterState(SearchFilterTypeEnum.CATEGORY, productCategory.getId(), checked);					
				}
			});
			
			searchFilterByCategoryList.setAdapter(pcsfa);
			
			searchFilterByCategoryList.setOnItemClickListener(new OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					FlipImageView cb = (FlipImageView)view.findViewById(R.id.chbCategory);
					// The new state is the opposite of the checkbox's current flip state, and the
					// checkbox is flipped to match before the filter set is updated.
					boolean checked = !cb.isFlipped();
					cb.setFlipped(checked);
					
					// The checkbox's tag holds the ProductCategory of the row.
					ProductCategory productCategory = (ProductCategory) cb.getTag();
					updateSearchFilterState(SearchFilterTypeEnum.CATEGORY, productCategory.getId(), checked);					
				}
			});
			
			// Opening a list first collapses both lists, so at most one is open, and grows the
			// panel to the opened height; closing shrinks it back to the closed height from
			// showFilterLayout.
			findViewById(R.id.filterSearchByCategoryLayout).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ImageView arrowImg = (ImageView) findViewById(R.id.filterSearchByCategoryArrowImg);
					ListView searchFilterByCategoryList = (ListView) findViewById(R.id.filterSearchByCategoryOptionsList);
					if (searchFilterByCategoryList.getVisibility() == View.VISIBLE) {
						searchFilterByCategoryList.setVisibility(View.GONE);
						expandSearchFilterLayoutToHeight(searchFilterClosedHeight, true);
						arrowImg.setImageResource(R.drawable.down_arrow);
					} else {
						collapseInternalFilters();
						searchFilterByCategoryList.setVisibility(View.VISIBLE);	
						//because there could be  few product that returned for search
						//that will cause the options to spread over more then one page
						//the correct size of the option list view depend on number of options
						//should be used.
						//for doing so we need to calculate the layout each window pixel
						//and the searchFilterClosedHeight
						calculateSearchFilterOpenedSize();
						expandSearchFilterLayoutToHeight(searchFilterOpenedHeight,false);
						arrowImg.setImageResource(R.drawable.up_arrow);						
					}
				}
			});			
			
			ListView searchFilterByBrandList = (ListView) findViewById(R.id.filterSearchByBrandOptionsList);
			searchFilterByBrandList.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					FlipImageView cb = (FlipImageView)view.findViewById(R.id.chbBrand);
					boolean checked = !cb.isFlipped();
					cb.setFlipped(checked);
					
					ProductBrand productBrand = (ProductBrand) cb.getTag();
					updateSearchFilterState(SearchFilterTypeEnum.BRAND, productBrand.getId(), checked);
				}
			});
			// Built the same way as the category adapter, but the brand list's item click listener
			// is set before its adapter, unlike the category list.
			ProductBrandSearchFilterAdapter productBrandSearchFilterAdapter = new ProductBrandSearchFilterAdapter(this);
			productBrandSearchFilterAdapter.setOnFlipListener(new OnFlipListener() {
				@Override
				public void onFlipStart() {
				}				
				@Override
				public void onFlipEnd() {
				}				
				@Override
				public void onClick(View v, boolean checked) {
					ProductBrand productBrand = (ProductBrand) v.getTag();
					updateSearchFilterState(SearchFilterTypeEnum.BRAND, productBrand.getId(), checked);										
				}
			});
			searchFilterByBrandList.setAdapter(productBrandSearchFilterAdapter);
			findViewById(R.id.filterSearchByBrandLayout).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ListView searchFilterByBrandList = (ListView) findViewById(R.id.filterSearchByBrandOptionsList);
					ImageView arrowImg = (ImageView) findViewById(R.id.filterSearchByBrandArrowImg);
					if (searchFilterByBrandList.getVisibility() == View.VISIBLE) {
						searchFilterByBrandList.setVisibility(View.GONE);
						expandSearchFilterLayoutToHeight(searchFilterClosedHeight, true);
						arrowImg.setImageResource(R.drawable.down_arrow);
					} else {
						collapseInternalFilters();
						searchFilterByBrandList.setVisibility(View.VISIBLE);
						//because there could be  few product that returned for search
						//that will cause the options to spread over more then one page
						//the correct size of the option list view depend on number of options
						//should be used.
						//for doing so we need to calculate the layout each window pixel
						//and the searchFilterClosedHeight
						calculateSearchFilterOpenedSize();
						expandSearchFilterLayoutToHeight(searchFilterOpenedHeight,false);
						arrowImg.setImageResource(R.drawable.up_arrow);						
					}
				}
			});
			
			
			// Reset clears the chosen filters (in CATEGORY mode the main category id is kept),
			// searches again, then closes the panel and refreshes the icon.
			findViewById(R.id.filterSearchResetBtn).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (!shouldPerformSearch()) {
						Toast.makeText(SearchResultsPage.this, R.string.search_results_enter_keyword, Toast.LENGTH_SHORT).show();
					} else {
						LogManager.logEvent(AnalyticsEvents.SEARCH_FILTER_RESET, null);	
						clearAllSearchFilters();						
						performSearch();	
						hideFilterLayout ();
						changeSearchFilterIconAccordingToFilter();
					}
				}
			});				
		}
		
		/**
		 * Empties both chosen-id sets in place rather than nulling them; in CATEGORY mode it then
		 * adds the main category id back so a reset keeps the original category.
		 */
		private void clearAllSearchFilters() {			
			clearSearchFilterState(SearchFilterTypeEnum.BRAND);
			clearSearchFilterState(SearchFilterTypeEnum.CATEGORY);
			
			if (SearchResultsPageMode.CATEGORY.equals(mode)) {	
				//If the search was performed  in context of category
				//which the search was performed from() the resetting of filters 
				//should keep this category as in the original search 
				if (getCategoriesToFilter() == null) {
					//Because categoriesToFilter should have an initial value
					//therefore this must set here
					setCategoriesToFilter(new HashSet<Long>());
				}				
				getCategoriesToFilter().add(getMainSearchCategory().getId());				
			}
		}
		
		private void clearAllAvailableSearchFilters() {
			// Nulled so that the next populateSearchFilterAdapters builds fresh sorted sets from
			// the new response only.
			setAvailableProductsBrandsToFilter(null);
			setAvailableProductsCategoryToFilter(null);
		}
		
		
		/**
		 * Sets that were never created stay null.
		 */
		private void clearSearchFilterState (SearchFilterTypeEnum searchFilterType) {
			switch (searchFilterType) {
			case BRAND:
				if (getBrandsToFilter() != null) {
					getBrandsToFilter().clear();
				}
				break;
			case CATEGORY:
				if (getCategoriesToFilter() != null) {
					getCategoriesToFilter().clear();
				}
				break;		
			default:
				break;
			}			
		}
		
		/**
		 * Records a checkbox change for the next search; nothing is sent until refine or another
		 * search runs. Checking a category while no main category is set makes the matching
		 * available category the main one and switches to CATEGORY mode. Unchecking the main
		 * category in CATEGORY mode clears it and switches to KEYWORD. For example, with main id
		 * 7, unchecking 7 gives KEYWORD, and checking 7 again restores it if 7 is still offered.
		 */
		private void updateSearchFilterState(SearchFilterTypeEnum searchFilterType, Long filterId, boolean isCheck) {
			switch (searchFilterType) {
			case BRAND:
				if (brandsToFilter==null) {
					//Because brandsToFilter should have an initial value
					//therefore this must set here
					setBrandsToFilter(new HashSet<Long>());				
				}
				
				if (isCheck) {
					getBrandsToFilter().add(filterId);
				} else {
					getBrandsToFilter().remove(filterId);			
				}
				break;
			case CATEGORY:
				if (categoriesToFilter==null) {
					//Because categoriesToFilter should have an initial value
					//therefore this must set here
					setCategoriesToFilter(new HashSet<Long>());
				}
				
				if (isCheck) {
					getCategoriesToFilter().add(filterId);
					//checking a category again searches within it, as unchecking it widened the search
					if ((getMainSearchCategory() == null) && (getAvailableProductsCategoryToFilter() != null)) {
						// The loop does not stop at the first match, so when several available
						// categories share the id, the last one becomes the main category.
						for (ProductCategory category : getAvailableProductsCategoryToFilter()) {
							// filterId is unboxed so the ids are compared as primitive longs.
							if (category.getId() == filterId.longValue()) {
								setMainSearchCategory(category);
								mode = SearchResultsPageMode.CATEGORY;
							}
						}
					}
				} else {
					getCategoriesToFilter().remove(filterId);
					//unchecking the main category turns the page into a keyword search
					if (SearchResultsPageMode.CATEGORY.equals(mode) && (getMainSearchCategory() != null) && 
							(getMainSearchCategory().getId() == filterId.longValue())) {
						setMainSearchCategory(null);
						mode = SearchResultsPageMode.KEYWORD;
					}
				}
				break;
			
			default:
				break;
			}
		}
	
		private Set<Long> getCategoriesToFilter () {
			return categoriesToFilter;
		}
		
		private void setCategoriesToFilter (Set<Long> ids) {
			this.categoriesToFilter = ids;
		}	
			
		private Set<Long> getBrandsToFilter () {
			return brandsToFilter;
		}
		
		private void setBrandsToFilter (Set<Long> ids) {
			this.brandsToFilter = ids;
		}
		
		/**
		 * The height is cut to an int (127.6 becomes 127) and animated over 500 ms;
		 * AnimHeightChange gets the negation of isAnimReverese.
		 */
		private void expandSearchFilterLayoutToHeight (float viewHeight, boolean isAnimReverese) {		
			View view  = findViewById(R.id.filterSearchResultLayout);
			
			final int targetHeight = (int)viewHeight;
	
			AnimHeightChange animation = new AnimHeightChange(view, targetHeight, !isAnimReverese);
	        animation.setDuration(500L);
	        view.startAnimation(animation);			
		} 
		
		/**
		 * Part of SearchFilterDataSource; answers whether an option id is among the chosen brand
		 * or category ids, and returns false when the matching set is empty.
		 */
		@Override
		public boolean isSelected(SearchFilterTypeEnum searchFilterType, long filterId) {
			switch (searchFilterType) {
			case BRAND:
				if (!GeneralUtils.isEmpty(getBrandsToFilter())) {
					return getBrandsToFilter().contains(Long.valueOf(filterId));
				} 
				break;
			case CATEGORY:
				if (!GeneralUtils.isEmpty(getCategoriesToFilter())) {
					return getCategoriesToFilter().contains(Long.valueOf(filterId));
				} 
				break;
		
			default:
				break;
			}

			return false;
		}
		
		/**
		 * In CATEGORY mode the main category id is always in the chosen set after init or reset,
		 * so this is true there even before the user picks any filter.
		 */
		private boolean hasSearchFilter () {
			return ((!GeneralUtils.isEmpty(getBrandsToFilter())) || (!GeneralUtils.isEmpty(getCategoriesToFilter())));
		}
		
		/**
		 * The button's icon reflects hasSearchFilter, so it changes whenever any brand or category
		 * id is chosen.
		 */
		private void changeSearchFilterIconAccordingToFilter () {
			ImageView searchFilterBtn = (ImageView)findViewById(R.id.filterSearchBtn);
			
			if (hasSearchFilter ()) {
				searchFilterBtn.setImageResource(R.drawable.search_filter_has_filter);
			} else {
				searchFilterBtn.setImageResource(R.drawable.search_filter_no_filter);
			}
		}


		private Set<ProductBrand> getAvailableProductsBrandsToFilter() {
			return availableProductsBrandsToFilter;
		}


		private void setAvailableProductsBrandsToFilter(
				Set<ProductBrand> availableProductsBrandsToFilter) {
			this.availableProductsBrandsToFilter = availableProductsBrandsToFilter;
		}


		private Set<ProductCategory> getAvailableProductsCategoryToFilter() {
			return availableProductsCategoryToFilter;
		}


		private void setAvailableProductsCategoryToFilter(
				Set<ProductCategory> availableProductsCategoryToFilter) {
			this.availableProductsCategoryToFilter = availableProductsCategoryToFilter;
		}

		private ProductCategory getMainSearchCategory() {
			return mainSearchCategory;
		}

		private void setMainSearchCategory(ProductCategory mainSearchCategory) {
			this.mainSearchCategory = mainSearchCategory;
		}
		
		/**
		 * Computed only on the first opening and then kept, since no shown code resets the field.
		 * It is converToDPI of the screen pixel height minus the panel's top offset: if
		 * converToDPI gave 1200 and getTop() gave 150, the opened height would be 1050.
		 */
		private void calculateSearchFilterOpenedSize () {
			if (searchFilterOpenedHeight == 0) {
				//should last from top of the filter layout until bottom of the screen
				
				//get size of the screen
				float screenHeightInDP = converToDPI (DensityUtil.getScreenPixelHeight(getWindowManager()));
				
				// the top point where the filter should 'start'				
				int topPoint = findViewById(R.id.filterSearchResultLayout).getTop();								
				
				searchFilterOpenedHeight = (screenHeightInDP  - topPoint);
			}				
		}
		
		
		
}
