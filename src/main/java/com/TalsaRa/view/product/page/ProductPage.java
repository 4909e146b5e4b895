/*
 * Shows one product that arrives in the launching intent as a parcelable "Product" extra, and goes
 * back to the main menu when there is none. onCreate resolves the user's currency and fills the
 * header: a wishlist favourite toggle, image, title, prices, price change and recommendation bar.
 * It also wires buttons that open other pages, each handed the product or its id. Five smile
 * buttons keep a single selection in productSocialFeedback and write it locally on each tap. They
 * raise socialFeedbackChanged, which onResume clears and onPause reads to pass the final choice to
 * the product. The options menu adds three product actions after the base activity's items.
 */
package com.TalsaRa.view.product.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaRa.Pages.AddNote;
import com.TalsaRa.Pages.ChecklistPage;
import com.TalsaRa.Pages.DescriptionPage;
import com.TalsaRa.Pages.PriceAlertPage;
import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.classes.ProductOnlinePrice;
import com.TalsaRa.classes.ProductSocialFeedbackDataAdapter;
import com.TalsaRa.classes.TACampaign;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.SocialFeedbackEnum;
import com.TalsaRa.model.product.recommendation.ProductRecommendationType;
import com.TalsaRa.model.settings.currency.Currency;
import com.TalsaRa.model.user.User;
import com.TalsaRa.model.wishlist.WishlistDataAdapter;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.feedback.FeedbackMainActivity;
import com.TalsaRa.view.product.aspects.ProsConsPage;
import com.TalsaRa.view.product.prices.ComparePricesPage;
import com.TalsaRa.view.product.recommendation.RecommendationPage;
import com.TalsaRa.view.product.reviews.ViewReviews;
import com.TalsaRa.view.widget.PrNetworkImageView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductPage extends PRActivity
{
	// --------------- Members ---------------
	private Product currProduct;
	// options menu items of this page, after PRActivity's
	private static final int CHECKLIST = 10;
	/**
	 * onOptionsItemSelected tells the three items apart only by these ids, so they must stay
	 * distinct from each other and from any id the base class handles.
	 */
	private static final int PRICE_ALERT = 11;
	private static final int NOTE = 12;
	/**
	 * Resolved in onCreate from the current user's currency id; its display code prefixes every
	 * price shown. It must be set before the general details layout is built.
	 */
	private Currency userCurrency;
	/**
	 * The smile currently selected. Each smile button compares against it to choose between
	 * selecting and clearing, so it must change together with SelectSmile.
	 */
	private SocialFeedbackEnum productSocialFeedback;
	/**
	 * Set by the update and delete helpers, cleared in onResume and read in onPause. It limits the
	 * hand-off to the product to periods in which the user actually tapped a smile.
	 */
	private boolean socialFeedbackChanged;
	
	public enum OptionTypeEnum
	{
		PriceCompare,
		Reviews,
		ProCons,
		SuggestFriends;
	}
	
	// --------------- Initialise Methods ---------------
	@Override
	protected void onPause()
	{
		// The hand-off passes the id of the last selection, including None after a clear. For
		// example, tapping Have twice selects Have and then deletes it. This leaves
		// productSocialFeedback as None, so None's id is what gets passed here.
		super.onPause();
		
		if(socialFeedbackChanged)
			this.currProduct.addProductSocialFeedback(productSocialFeedback.getId());
	}
	
	/**
	 * The order matters: product extra, then layout, then currency, then the init methods. The
	 * init methods call findViewById and format prices with userCurrency.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    // The presence check comes first because getExtras returns null when the intent carries no
	    // extras at all.
	    if(this.getIntent().hasExtra("Product"))
	        this.currProduct = getIntent().getExtras().getParcelable("Product");
	    
	    // Without a product no layout is set and no listener is registered. No later handler in
	    // this class can therefore run against a null product.
	    if(this.currProduct == null)
	    {
			this.redirectToMainMenu();
	    }
	    else
	    {
			// Every findViewById in the init methods below depends on this layout being set first.
			setContentView(R.layout.product_page_layout);
			this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_SHOW, null);
		    // The currency must be known before initProductGeneralDetailsLayout builds the price
		    // text from its display code.
		    this.userCurrency = Currency.GetCurrencyByID(User.currentUser().getCurrencyID(), this);
		    // init fav menu button events
		    FlipImageView fiv = (FlipImageView)findViewById(R.id.HeaderFavButton);
			// Flipping the header button adds the product to the wishlist or removes it, through
			// chbFavCheckedChanged.
			fiv.setOnFlipListener(this.chbFavCheckedChanged);
			
			// init general details
			this.initProductGeneralDetailsLayout();
			
			// init menu items bar + cons layouts
			this.initProductMenuItemsLayout();
			
			// init social feedback
			this.InitSocialFeedbackEvents();
	    }
	}
	
	/**
	 * Builds the visible product summary in order: saved feedback and smiles, favourite state,
	 * image, title, recommendation bar, average price and price change. The image, title and price
	 * views only log an analytics event when tapped.
	 */
	@SuppressWarnings("deprecation")
	private void initProductGeneralDetailsLayout()
	{
		// init smiles
		this.productSocialFeedback = this.currProduct.getSocialFeedback(this);
		this.CheckedIfMarked(this.currProduct);
		this.SelectSmile(this.productSocialFeedback);
		
		// init product image 
		PrNetworkImageView imgProduct = (PrNetworkImageView) findViewById(R.id.ProductImage);
		imgProduct.setImageUrl(this.currProduct.getImageURL());
		imgProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_LAYOUT_CLICK_ON_IMAGE, null);
			}
		});
		
		// init product title
		TextView lblProductDescription  = (TextView) findViewById(R.id.ProductDescription);				
		lblProductDescription.setText(this.currProduct.getName());
		lblProductDescription.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_LAYOUT_CLICK_ON_DESC, null);
			}
		});
		
		// init recommendation bar
		initRecommendationLayout();
		// init average price
		TextView txtPrices = (TextView) findViewById(R.id.txtPrices);				

		if (this.currProduct != null &&
			this.currProduct.getAvgPrice() > 0)
		{
			// There is no space between currency code and amount. With display code "$" and an
			// average of 12.5, the text reads as the estimated-price label followed by "$12.5". A
			// zero or negative average leaves the text empty.
			txtPrices.setText(String.format("%s %s%s", getString(R.string.estimated_price), this.userCurrency.getDisplayCode(), this.currProduct.getAvgPrice()));
		}
		else
		{
			txtPrices.setText("");
		}
		txtPrices.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_LAYOUT_CLICK_ON_PRICE, null);
			}
		});
		
		
///////////// insert the price change value ///////////
		final TextView txtPriceChange = (TextView) findViewById(R.id.txtPriceChange);

		// The sign picks the style. A change of 5 shows "(5% Up)" in pink, while -3 shows "(-3%
		// Down)" in green, keeping the minus sign. Zero makes the view INVISIBLE, so it still
		// holds its layout space.
		if(this.currProduct != null && this.currProduct.getPriceChange() > 0)
		{		
			txtPriceChange.setVisibility(View.VISIBLE);
			txtPriceChange.setText("(" + this.currProduct.getPriceChange() + "% Up" + ")");								
			txtPriceChange.setTextColor(this.getResources().getColor(R.color.pink));
		}
		else if(this.currProduct != null && this.currProduct.getPriceChange() < 0)
		{		
			txtPriceChange.setVisibility(View.VISIBLE);
			txtPriceChange.setText("(" + this.currProduct.getPriceChange() + "% Down" + ")");								
			txtPriceChange.setTextColor(this.getResources().getColor(R.color.green));
		}
		else{
			txtPriceChange.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starting each resumed period clean means onPause only hands off a feeling changed since
		// the activity last came to the front.
		this.socialFeedbackChanged = false;
	}
	
	/**
	 * The DefaultLocale suppression covers the toUpperCase call below, which uses the device's
	 * default locale.
	 */
	@SuppressLint("DefaultLocale")
	private void initRecommendationLayout()
	{
		View recommendationBar = findViewById(R.id.recommendationBar);
		if (this.currProduct.hasRecommendation())
		{						
			recommendationBar.setVisibility(View.VISIBLE);
			TextView txtInfo = (TextView) findViewById(R.id.txtRecommendation);
			ProductRecommendationType recommendation = currProduct.getBottomLineRecommendation();
			// The message text comes from a string resource chosen by the recommendation type,
			// shown in upper case.
			txtInfo.setText(getString(recommendation.getMessageResourceId()).toUpperCase());
			
			ImageView imgRecommendationType = (ImageView) findViewById(R.id.imgRecommendationType);
			
			// Only RECOMMENDED and NOT_RECOMMENDED set an icon and background. Any other type
			// keeps whatever the layout defines.
			if (ProductRecommendationType.RECOMMENDED.equals(recommendation))
			{
				imgRecommendationType.setImageResource(R.drawable.expert);
				recommendationBar.setBackgroundResource(R.color.green);
			}
			else if (ProductRecommendationType.NOT_RECOMMENDED.equals(recommendation))
			{
				imgRecommendationType.setImageResource(R.drawable.fire);
				recommendationBar.setBackgroundResource(R.color.pink);
			}
		}
		else
		{
			// GONE, unlike INVISIBLE, frees the bar's space when the product has no
			// recommendation.
			recommendationBar.setVisibility(View.GONE);
		}
	}
	
	// --------------- Async Tasks ---------------
	private class PrefetchProductDetailsAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// All work happens in prefetchProductDetails. The task yields no result, so nothing
			// reaches onPostExecute.
			prefetchProductDetails();
			return null;
		}
	}
	
	/**
	 * Issues up to three product requests. The online prices request updates the price text
	 * through its listener. The reviews and recommendation requests pass null listeners and this
	 * activity's id, and the recommendation request is made only when the product has one.
	 */
	private void prefetchProductDetails()
	{
		// load avg prices to market bar
		this.currProduct.getOnlinePrices(new PrResponseListener<List<ProductOnlinePrice>>()
		{
			@Override
			public void onResponse(List<ProductOnlinePrice> productOnlinePrices)
			{
				TextView txtPrices = (TextView) findViewById(R.id.txtPrices);
				// An empty price list hides the price text entirely, including any average price
				// set during layout init.
				if (GeneralUtils.isEmpty(productOnlinePrices))
				{
					txtPrices.setVisibility(View.GONE);
				}
				else
				{
					// The first entry of the list supplies the price, formatted with the user's
					// currency code and shown after the estimated-price label.
					txtPrices.setText(String.format("%s %s",
						getString(R.string.estimated_price),
						productOnlinePrices.get(0).getPriceWithCurrencyCode(userCurrency.getDisplayCode())
						));
					txtPrices.setVisibility(View.VISIBLE);
				}
			}
		}, null, null);
		
		// prefetch reviews
		this.currProduct.getReviews(null, null, this.getActivityId());
		
		// prefetch recommendation
		if (this.currProduct.hasRecommendation())
			this.currProduct.getProductRecommendation(null, null, this.getActivityId());

	}
	
	private void initTargetableActions()
	{
		// Asks the product for a campaign. A null campaign leaves the campaign button as the
		// layout defines it.
		this.currProduct.getTargetableAction(new PrResponseListener<TACampaign>()
		{
			@Override
			public void onResponse(final TACampaign campaign)
			{
				if(campaign != null){
					// A campaign being shown is logged before the button is made visible and
					// filled with its description and image.
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_VIEW_TARGETABLE_ACTION, null);
					View btnTACampaign = findViewById(R.id.btnTACampagin);;
					btnTACampaign.setVisibility(View.VISIBLE);
					TextView txtTA = (TextView) findViewById(R.id.txtTA);
					txtTA.setText(campaign.getDescription());
					ImageView imgTA = (ImageView) findViewById(R.id.imgTA);
					imgTA.setImageResource(campaign.GetCampaignImage());
					
					btnTACampaign.setOnClickListener(
						new View.OnClickListener()
						{
							public void onClick(View v)
							{
								if(campaign != null){
									ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_CLICK_ON_TARGETABLE_ACTION, null);
									// The campaign URL is built from the product id and the
									// current user's consumer id.
									String targetableActionURL = campaign.GetCampaignURL(ProductPage.this.currProduct.getId(), User.currentUser().getConsumerID());
									// ACTION_VIEW with the parsed URI lets whichever installed app
									// handles that URI open it.
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetableActionURL));
									startActivity(i);
								}
							}
						}
					);
				}
			}
		}, null);
	}
	
	//Smiles Select
	private void SelectSmile(SocialFeedbackEnum socialFeebackEnum)
	{
		// get images
		ImageView imgHave = (ImageView) findViewById(R.id.imgSmileHave);
		ImageView imgWant = (ImageView) findViewById(R.id.imgSmileWant);
		ImageView imgLike = (ImageView) findViewById(R.id.imgSmileLike);
		ImageView imgLame = (ImageView) findViewById(R.id.imgSmileLame);
		ImageView imgDontCare = (ImageView) findViewById(R.id.imgSmileDontCare);
		
		// Each branch sets all five images, giving exactly one selected drawable for the five
		// known values. Any earlier selection is therefore always cleared. Any other value, such
		// as null, shows no smile as selected.
		if (socialFeebackEnum == SocialFeedbackEnum.Have)
		{
			imgHave.setImageResource(R.drawable.have_selected);
			imgWant.setImageResource(R.drawable.heart);
			imgLike.setImageResource(R.drawable.like);
			imgLame.setImageResource(R.drawable.trash);
			imgDontCare.setImageResource(R.drawable.view);
		}
		else if (socialFeebackEnum == SocialFeedbackEnum.Want)
		{
			imgHave.setImageResource(R.drawable.have);
			imgWant.setImageResource(R.drawable.heart_selected);
			imgLike.setImageResource(R.drawable.like);
			imgLame.setImageResource(R.drawable.trash);
			imgDontCare.setImageResource(R.drawable.view);
		}
		else if (socialFeebackEnum == SocialFeedbackEnum.Like)
		{
			imgHave.setImageResource(R.drawable.have);
			imgWant.setImageResource(R.drawable.heart);
			imgLike.setImageResource(R.drawable.like_selected);
			imgLame.setImageResource(R.drawable.trash);
			imgDontCare.setImageResource(R.drawable.view);
		}
		else if (socialFeebackEnum == SocialFeedbackEnum.Lame)
		{
			imgHave.setImageResource(R.drawable.have);
			imgWant.setImageResource(R.drawable.heart);
			imgLike.setImageResource(R.drawable.like);
			imgLame.setImageResource(R.drawable.trash_selected);
			imgDontCare.setImageResource(R.drawable.view);
		}
		else if (socialFeebackEnum == SocialFeedbackEnum.None)
		{
			imgHave.setImageResource(R.drawable.have);
			imgWant.setImageResource(R.drawable.heart);
			imgLike.setImageResource(R.drawable.like);
			imgLame.setImageResource(R.drawable.trash);
			imgDontCare.setImageResource(R.drawable.view_selected);
		}
		else
		{
			imgHave.setImageResource(R.drawable.have);
			imgWant.setImageResource(R.drawable.heart);
			imgLike.setImageResource(R.drawable.like);
			imgLame.setImageResource(R.drawable.trash);
			imgDontCare.setImageResource(R.drawable.view);
		}
	}

	@Override
	protected boolean removeNetworkCallsOnPause()
	{
		return true;
	}
	
	// --------------- Click Events ---------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Opened from a "FromPN" intent, the first back key goes to the main menu.
		// The extra is removed so that later keys behave normally. The event is still passed to
		// the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && this.getIntent().hasExtra("FromPN"))
		{
			this.getIntent().removeExtra("FromPN");
			this.redirectToMainMenu();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reacts to the header favourite flip. A new adapter is opened for each click and closed in
	 * the finally block, so it is released even if the insert or delete throws.
	 */
	private FlipImageView.OnFlipListener chbFavCheckedChanged = new FlipImageView.OnFlipListener()
	{
        @Override
        public void onFlipStart() { }

        @Override
        public void onFlipEnd() { }
        
        @Override
        public void onClick(View view, boolean newState)
        {
    		// The activity is passed through a WeakReference, so the adapter does not keep the
    		// activity alive by itself.
    		WishlistDataAdapter WishlistDAL = new WishlistDataAdapter(new WeakReference<>(ProductPage.this));        	               
    		try
    		{
    	        WishlistDAL.open();
    			
    			// Flipping on inserts the product only if it is not already marked. This prevents
    			// duplicate rows and duplicate add events. Flipping off deletes the product and
    			// logs the removal without checking that it was marked.
    			if(newState == true)
    			{
    				// click plus button
    				if(WishlistDAL.isProductMarked(ProductPage.this.currProduct.getId()) == false)
    				{
    					// Stores a snapshot of the product's current name, image, description,
    					// barcode, average price and the listed ratings alongside its id.
    					WishlistDAL.InsertProduct(ProductPage.this.currProduct.getId(), ProductPage.this.currProduct.getName(), ProductPage.this.currProduct.getImageURL(), ProductPage.this.currProduct.getDescription(), ProductPage.this.currProduct.getBarcode(), ProductPage.this.currProduct.getAvgPrice(), ProductPage.this.currProduct.getReviewRanking()
    							,ProductPage.this.currProduct.getExpertReviewRating(), ProductPage.this.currProduct.getExternalReviewsRating(), ProductPage.this.currProduct.getInternatlReviewsRating(), ProductPage.this.currProduct.getInternalAspectsRating(), ProductPage.this.currProduct.getHealthGradeRating()
    							,ProductPage.this.currProduct.getPopularityGradeRating(), ProductPage.this.currProduct.getRecommendationRating());
    					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_ADD_TO_WHISHLIST, null);
    				}
    			}
    		    else
    		    {
    		    	// click minus button
    		      	WishlistDAL.DeleteProduct(ProductPage.this.currProduct.getId());
    		      	ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_REMOVE_FROM_WHISHLIST, null);
    		    }
    		}
    		finally
    		{
    			WishlistDAL.close();
    		}                    
    	}
	};
	
	/**
	 * Sets the header favourite state to match whether the product's id is marked in the wishlist
	 * store. The adapter is closed in finally whatever the result.
	 */
	private void CheckedIfMarked(Product product)
	{
		WishlistDataAdapter dal = new WishlistDataAdapter(new WeakReference<>(this));
		
		try
		{
			dal.open();
			FlipImageView chbFav = (FlipImageView)findViewById(R.id.HeaderFavButton);
			if(dal.isProductMarked(product.getId()) == true)
			{
				chbFav.setFlipped(true);
	        }
			else
			{
				chbFav.setFlipped(false);
			}
		}
		finally
		{
			dal.close();	
		}
	}
	
	private void DeleteProductSocialFeedback(Product product)
	{
		// The flag and the None selection are set before the adapter opens, so both hold even if
		// open or DeleteFeedback throws.
		this.socialFeedbackChanged = true;

		// The caller must still call SelectSmile with None, because this method changes state and
		// storage but not the images.
		ProductSocialFeedbackDataAdapter social = new ProductSocialFeedbackDataAdapter(new WeakReference<>(this));
		
		try
		{
			this.productSocialFeedback = SocialFeedbackEnum.None;
			social.open();
			social.DeleteFeedback(product.getId());
		}
		finally
		{
			social.close();	
		}
	}
	
	private void UpdateProductSocialFeedback(SocialFeedbackEnum feedback)
	{
		// Storing the feeling is delegated to the product. The field is updated afterwards, so the
		// next tap compares against the new choice.
		this.socialFeedbackChanged = true;
		this.currProduct.updateSocialFeedback(feedback, this);
		this.productSocialFeedback = feedback;
	}
	
	// Define social feedback events
	private void InitSocialFeedbackEvents()
	{					
		// Each handler logs the tap with the feeling name before acting, so repeated taps on the
		// same smile are logged too. Have, Want, Like and Lame toggle: a different smile selects
		// and stores the new feeling, and the same smile deletes the stored one and shows None.
		findViewById(R.id.btnHave).setOnClickListener(
			new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					HashMap<String, String> logData = new HashMap<String, String>();
					logData.put(AnalyticsEvents.PRODUCT_FEELING_TYPE_PARAM.name(), "Have");
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_PRODUCT_FEELING_CHANGE, logData);
					// The comparison uses the field, not the images, so the field must keep
					// matching what SelectSmile last showed.
					if (productSocialFeedback != SocialFeedbackEnum.Have)
					{
						SelectSmile((SocialFeedbackEnum.Have));
						UpdateProductSocialFeedback(SocialFeedbackEnum.Have);
					}
					else
					{
						DeleteProductSocialFeedback(currProduct); 
						SelectSmile(SocialFeedbackEnum.None);
					}
				}
			}
		);
		
		findViewById(R.id.btnWant).setOnClickListener(
			new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					HashMap<String, String> logData = new HashMap<String, String>();
					logData.put(AnalyticsEvents.PRODUCT_FEELING_TYPE_PARAM.name(), "Want");
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_PRODUCT_FEELING_CHANGE, logData);
					if (productSocialFeedback != SocialFeedbackEnum.Want)
					{
						SelectSmile((SocialFeedbackEnum.Want));
						UpdateProductSocialFeedback(SocialFeedbackEnum.Want);
					}
					else
					{
						DeleteProductSocialFeedback(currProduct); 
						SelectSmile(SocialFeedbackEnum.None);
					}
				}
			}
		);
		
		findViewById(R.id.btnLike).setOnClickListener(
			new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					HashMap<String, String> logData = new HashMap<String, String>();
					logData.put(AnalyticsEvents.PRODUCT_FEELING_TYPE_PARAM.name(), "Like");
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_PRODUCT_FEELING_CHANGE, logData);
					if (productSocialFeedback != SocialFeedbackEnum.Like)
					{
						SelectSmile((SocialFeedbackEnum.Like));
						UpdateProductSocialFeedback(SocialFeedbackEnum.Like);
					}
					else
					{
						DeleteProductSocialFeedback(currProduct); 
						SelectSmile(SocialFeedbackEnum.None);
					}
				}
			}
		);
		
		
		findViewById(R.id.btnLame).setOnClickListener(
			new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					HashMap<String, String> logData = new HashMap<String, String>();
					logData.put(AnalyticsEvents.PRODUCT_FEELING_TYPE_PARAM.name(), "Lame");
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_PRODUCT_FEELING_CHANGE, logData);
					if (productSocialFeedback != SocialFeedbackEnum.Lame)
					{
						SelectSmile((SocialFeedbackEnum.Lame));
						UpdateProductSocialFeedback(SocialFeedbackEnum.Lame);
					}
					else
					{
						DeleteProductSocialFeedback(currProduct); 
						SelectSmile(SocialFeedbackEnum.None);
					}
				}
			}
		);
		
		findViewById(R.id.btnDontCare).setOnClickListener(
			new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					HashMap<String, String> logData = new HashMap<String, String>();
					logData.put(AnalyticsEvents.PRODUCT_FEELING_TYPE_PARAM.name(), "None");
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_PRODUCT_FEELING_CHANGE, logData);
					// The don't-care button only selects. Tapping it while None is already
					// selected logs the event but changes nothing and deletes nothing.
					if (productSocialFeedback != SocialFeedbackEnum.None)
					{
						SelectSmile((SocialFeedbackEnum.None));
						UpdateProductSocialFeedback(SocialFeedbackEnum.None);
					}
				}
			}
		);
	}
	
	private void initProductMenuItemsLayout()
	{
		// init price compare menuItem
		findViewById(R.id.btnEstimatedPrices).setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_COMPARE_PRICES, null);
					Intent intent = new Intent(ProductPage.this, ComparePricesPage.class);
					// Pages opened from here receive the whole product under the same "Product"
					// key that onCreate reads.
					intent.putExtra("Product", ProductPage.this.currProduct);
					startActivity(intent);
				}
			}
		);
		
		// init product description menuItem
		findViewById(R.id.btnDescription).setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View v) 
				{
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_PRODUCT_INFO, null);
					Intent intent = new Intent(ProductPage.this, DescriptionPage.class);
					intent.putExtra("Product", ProductPage.this.currProduct);
					startActivity(intent);	
				}
			}
		);
		
		// init reviews menuItem
		View reviewsButton = findViewById(R.id.btnReview);
		// TextUtils.isEmpty treats null as empty, so a product without a reviews URL has no
		// reviews button.
		if(TextUtils.isEmpty(this.currProduct.getReviewsUrl()))
		{
			reviewsButton.setVisibility(View.GONE);
		}
		else
		{
			reviewsButton.setVisibility(View.VISIBLE);
		}
		reviewsButton.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View v) 
				{
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_REVIEWS, null);
					Intent intent = new Intent(ProductPage.this, ViewReviews.class);
					// The reviews page gets only the URL and product name, not the product itself.
					intent.putExtra("url", ProductPage.this.currProduct.getReviewsUrl());
	  				intent.putExtra("ProductName", ProductPage.this.currProduct.getName());
					startActivity(intent);	
				}
			}
		);
		
		// init recommendation menuitem
		View recommendationBar = findViewById(R.id.recommendationBar);
		// The bar's click listener is attached whatever the recommendation state. When the bar is
		// GONE it cannot be tapped.
		recommendationBar.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View v) 
				{
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_RECOMMENDATIONS, null);
					Intent intent = new Intent(ProductPage.this, RecommendationPage.class);
					intent.putExtra("Product", ProductPage.this.currProduct);
					startActivity(intent);	
				}
			}
		);
		
		// init compare cons menuItem
		View proConsButton = findViewById(R.id.btnProCons);
		// The button is hidden here whatever the product, although its click listener is still
		// attached.
		proConsButton.setVisibility(View.GONE);
		proConsButton.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					ProductPage.this.currProduct.logAction(AnalyticsEvents.PRODUCT_PAGE_PROS_VS_CONS, null);
					Intent intent = new Intent(ProductPage.this, ProsConsPage.class);
					intent.putExtra("Product", ProductPage.this.currProduct);
					startActivity(intent);
				}
			}
		);
		
		findViewById(R.id.btnFeedback).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Log
				LogManager.logEvent(AnalyticsEvents.PRODUCT_PAGE_FEEDBACK_CLICK, null);
				Intent intent = new Intent(ProductPage.this, FeedbackMainActivity.class);
				Map<String, String> eventData = new HashMap<String, String>();
				eventData.put("Product", String.valueOf(ProductPage.this.currProduct.getId()));
				// The cast is needed because the declared type Map is not Serializable. It makes
				// the compiler pick the Serializable overload of putExtra, which the HashMap
				// instance satisfies.
				intent.putExtra("FEEDBACK_ADDITIONAL_PARAMS_MAP", (Serializable)eventData);
				ProductPage.this.startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base items are added first; returning true lets the menu be shown.
		super.onCreateOptionsMenu(menu);
		menu.add(0, CHECKLIST, 0, R.string.checklist_title).setIcon(
				android.R.drawable.ic_menu_agenda);
		menu.add(0, PRICE_ALERT, 0, R.string.price_alert_title).setIcon(
				android.R.drawable.ic_popup_reminder);
		menu.add(0, NOTE, 0, R.string.personal_note_title).setIcon(
				android.R.drawable.ic_menu_edit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Checklist and price alert receive the whole product through openProductPage, and the
		// note page gets only the id.
		switch (item.getItemId()) {
		case CHECKLIST:
			openProductPage(ChecklistPage.class);
			return true;
		case PRICE_ALERT:
			openProductPage(PriceAlertPage.class);
			return true;
		case NOTE:
			// the note page reads the product id alone
			Intent intent = new Intent(ProductPage.this, AddNote.class);
			intent.putExtra("ProductID", ProductPage.this.currProduct.getId());
			startActivity(intent);
			return true;
		}
		// Ids not handled here, such as the base activity's own items, fall back to PRActivity.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the given page with the product under the "Product" key, matching what the menu
	 * buttons above pass.
	 */
	private void openProductPage(Class<?> page) {
		Intent intent = new Intent(ProductPage.this, page);
		intent.putExtra("Product", ProductPage.this.currProduct);
		startActivity(intent);
	}
}
