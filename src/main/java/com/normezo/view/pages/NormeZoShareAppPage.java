/*
 * Shows a page that invites the user to share content through one chosen messaging or social app,
 * and then runs that share. parseBundle reads the target package and app type from the params
 * bundle, and the rest of the page depends on those two fields. configurePage then routes by page
 * mode. The first phase builds a styled button dialog. The second phase replaces the activity
 * content with a ViewPager of rule-action cards. Tapping a card resolves a launch intent for the
 * package, reports the result and starts the share activity for a result that onActivityResult
 * reports back.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.R;
import com.normezo.SupportLibrary.support.v4.view.ViewPager;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;
import com.normezo.sdk.NormeZoLogger;
import com.normezo.sdk.NormeZoRuleActionConfiguration;
import com.normezo.sdk.NormeZoSecondPhaseDialogConfiguration;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.secondphase.NormeZoSecondPhaseAdapter;
import com.normezo.view.secondphase.NormeZoSecondPhaseRuleActionStylePageLayout;
import com.normezo.view.util.NormeZoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rule page for share-app events, with two phases: a first-phase prompt, then a second-phase
 * carousel of configured share actions.
 */
final class NormeZoShareAppPage extends NormeZoRulePageBase {

	/**
	 * Ties the share activity started in onShareAppClick to the result handled in
	 * onActivityResult.
	 */
	private static final int SHARE_APP_REQUEST_CODE = 0x01;
	
	/**
	 * Package of the app to share through, resolved to a launch intent in onShareAppClick.
	 */
	private String appPackageToUse;
	/**
	 * Drives the default icon, header color and body background color of the first-phase page;
	 * getDefaultBackgroundColor switches on it directly.
	 */
	private NormeZoAppType appType;
	
	/**
	 * Passes the two-buttons style 1 template id to the base class along with the caller's params,
	 * event type and starting mode.
	 */
	public NormeZoShareAppPage(Bundle params,NormeZoEventTypes eventType,NormeZoPageMode mode) {
		super(params,eventType,NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1,mode);
	}

	/**
	 * Returns true only when the bundle is non-empty, a non-empty package name is present and the
	 * type id maps to a known app type. With a valid type but no package, appType is still stored
	 * but the result is false.
	 */
	@Override
	public boolean parseBundle() {
		boolean result = false;
		boolean packageValid = true;
		
		Bundle params = getParams();
		
		if (params != null && !params.isEmpty()) {
			if (params.containsKey("TR_INTENT_APP_PACKAGE_NAME_PARAM")) {
				appPackageToUse = params.getString("TR_INTENT_APP_PACKAGE_NAME_PARAM");
			}
			// TextUtils.isEmpty also covers the key being absent, where the field stays null.
			if (TextUtils.isEmpty(appPackageToUse)) {
				Log.e("NormeZo", "ShareAppEvent - no app package was provided");
				packageValid = false;
			}
			// The page is valid only when a known app type is provided
			if (params.containsKey("TR_INTENT_APP_TYPE_PARAM")) {
				appType = NormeZoAppType.getById(params.getInt("TR_INTENT_APP_TYPE_PARAM"));
				if (appType == null) {
					Log.e("NormeZo", "ShareAppEvent - Unknown app type with id - " + params.getInt("TR_INTENT_APP_TYPE_PARAM"));
				}
				else {
					// A known type alone does not validate the page; it inherits the package check
					// made above.
					result = packageValid;
				}
			}
		}
		else {
			Log.e("NormeZo", "ShareAppEvent - Please make sure that params bundle exists in the intent");
		}
		
		return result;
	}

	// ==================
	// Configure
	// ==================
	@SuppressLint({ "ResourceAsColor", "CutPasteId" }) @Override
	protected void configurePage(NormeZoActivity activity) {
		// The mode starts as the constructor argument and becomes SECOND_PHASE once
		// configureSecondPhasePage has run.
		switch (getPageMode()) {
		case FIRST_PHASE:
			configureFirstPhasePage(activity);
			break;
		case SECOND_PHASE:
			configureSecondPhasePage(activity);
			break;
		default:
			NormeZoLogger.innerErrorLog(getEventType().name() + " - Invalid page mode " + getPageMode());
			break;
		}
	}
	
	/**
	 * Applies the settings shared by all templates first, then lets the template switch override
	 * some of them. Any call in the switch replaces the earlier value, so the order matters. For
	 * example, three-buttons style 2 resets the header color to transparent.
	 */
	private void configureFirstPhasePage(NormeZoActivity activity) {
		
		// Common pages
		// Get the configuration according to the event type
		NormeZoPageConf conf = NormeZo.getConf().getUiConfByEventType(getEventType());
		
		// Styled pages
		NormeZoStyledPageConfiguration styledConf = new NormeZoStyledPageConfiguration();
		// Top icon
		styledConf.setTopIconDrawable(conf, NormeZoUtils.getDefaultTopIconByAppType(appType),activity);
		// Dialog selection BG color
		styledConf.setSelectionBGColor(conf, R.color.tap_reason_default_selected_color, activity);
		// TOP TITLE
		styledConf.setMainTitle(conf, getDefaultMainTitle(), activity,true);
		// Top title subText
		styledConf.setSecondaryTitle(conf, activity, getDefaultSecondaryTitle());
		// Option 1 Button
		styledConf.setOption1BtnText(conf, activity, R.string.tap_reason_share_app_option_btn);
		styledConf.setOption1BtnTextIsBold(conf.isOption1BtnTextIsBold());
		// Defaults the first button's icon to the app type's icon; two-buttons style 1 later
		// replaces it with its own drawable.
		styledConf.setOption1BtnDrawable(conf, NormeZoUtils.getDefaultTopIconByAppType(appType), activity);
		styledConf.setOption1BtnTextShowIcon(conf.isOption1BtnTextShowIcon());
		// Header BG color
		styledConf.setHeaderBGColor(conf, NormeZoUtils.getDefaultHeaderColorResource(appType), activity);
		// Body BG color
		styledConf.setBodyBGColor(conf, getDefaultBackgroundColor(), activity);
		
		// Specific customizations
		switch (getStyleTypeId()) {
		
		// Three-button templates add a leave-feedback button and a remind-later button; onClick
		// maps them by button id.
		case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
			// TOP TITLE
			styledConf.setMainTitle(conf, getDefaultMainTitle(), activity,false);
			// Top icon
			styledConf.setShowTopIcon(conf.isShowTopIcon());
			// Top Title text color
			styledConf.setMainTitleTextColor(conf, R.color.tap_reason_white, activity);
			// Top title subText color
			styledConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_white, activity);
			
			// Option 1 Button
			styledConf.setOption1BtnBGColor(conf, R.color.tap_reason_white, activity);
			styledConf.setOption1BtnTextColor(conf, R.color.tap_reason_black, activity);
			
			// Option 2 Button
			styledConf.setOption2BtnBGColor(conf, R.color.tap_reason_white, activity);
			styledConf.setOption2BtnTextColor(conf, R.color.tap_reason_black, activity);
			styledConf.setOption2BtnText(conf, activity, R.string.tap_reason_share_app_leave_feedback);
			styledConf.setOption2BtnTextIsBold(conf.isOption2BtnTextIsBold());
			styledConf.setShowOption2Btn(conf.isShowOption2Btn());
			
			// Option 3 Button
			styledConf.setOption3BtnBGColor(conf, R.color.tap_reason_white, activity);
			styledConf.setOption3BtnTextColor(conf, R.color.tap_reason_black, activity);
			styledConf.setOption3BtnText(conf, activity, R.string.tap_reason_share_app_remind_later_option_btn);
			styledConf.setOption3BtnTextIsBold(conf.isOption3BtnTextIsBold());
			styledConf.setShowOption3Btn(conf.isShowOption3Btn());
			
			break;
		
		// Two-button templates are handled in onClick by layout id, not button id.
		case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
			// Top icon
			styledConf.setShowTopIcon(conf.isShowTopIcon());
			// Top Title text color
			styledConf.setMainTitleTextColor(conf, R.color.tap_reason_white, activity);
			// Top title subText color
			styledConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_black, activity);
			
			// Option 1 Button
			styledConf.setOption1BtnBGColor(conf, NormeZoUtils.getDefaultHeaderColorResource(appType), activity);
			styledConf.setOption1BtnTextColor(conf, R.color.tap_reason_white, activity);
			styledConf.setOption1BtnText(conf, activity, getDefaultOption1Text());
			styledConf.setOption1BtnDrawable(conf, R.drawable.tap_reason_23, activity);
			
			// Option 2 Button
			styledConf.setOption2BtnBGColor(conf, android.R.color.transparent, activity);
			styledConf.setOption2BtnTextColor(conf, R.color.tap_reason_black, activity);
			styledConf.setOption2BtnText(conf, activity, getDefaultOption2Text());
			styledConf.setOption2BtnTextIsBold(conf.isOption2BtnTextIsBold());
			styledConf.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, activity);
			
			// Options separator
			styledConf.setOptionsSeparatorText(conf, activity, R.string.tap_reason_options_separator_text);
			break;
			
		case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
			
			// Header BG color and top icon
			styledConf.setHeaderBGColor(conf, android.R.color.transparent, activity);
			// Shows the top icon whatever the configuration says.
			styledConf.setShowTopIcon(true);
			// Top Title text color
			styledConf.setMainTitleTextColor(conf, R.color.tap_reason_pomegranate_red, activity);
			// Top title subText color
			styledConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_concrete_grey, activity);
			
			// Option 1 Button
			styledConf.setOption1BtnBGColor(conf, R.color.tap_reason_nephritis_green, activity);
			styledConf.setOption1BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, activity);
			
			// Option 2 Button
			styledConf.setOption2BtnBGColor(conf, R.color.tap_reason_orange_orange, activity);
			styledConf.setOption2BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, activity);
			styledConf.setOption2BtnText(conf, activity, R.string.tap_reason_share_app_leave_feedback);
			styledConf.setOption2BtnTextIsBold(conf.isOption2BtnTextIsBold());
			styledConf.setShowOption2Btn(conf.isShowOption2Btn());
			
			// Option 3 Button
			styledConf.setOption3BtnTextIsBold(conf.isOption3BtnTextIsBold());
			styledConf.setOption3BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, activity);
			styledConf.setOption3BtnText(conf, activity, R.string.tap_reason_share_app_remind_later_option_btn);
			styledConf.setOption3BtnBGColor(conf, R.color.tap_reason_midnight_blue_grey, activity);
			styledConf.setShowOption3Btn(conf.isShowOption3Btn());
			
			break;
			
		case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
			
			// Top icon
			styledConf.setTopIconDrawable(conf, R.drawable.tap_reason_pink_heart,activity);
			// TOP TITLE
			styledConf.setMainTitle(conf, getDefaultMainTitle(), activity,false);
			// Top Title text color
			styledConf.setMainTitleTextColor(conf, R.color.tap_reason_black, activity);
			// Top title subText color
			styledConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_black, activity);

			// Header BG color
			styledConf.setHeaderBGColor(conf, android.R.color.transparent, activity);
			// Body BG color
			styledConf.setBodyBGColor(conf, R.color.tap_reason_white, activity);
			
			// Option 1 Button
			styledConf.setOption1BtnTextColor(conf, R.color.tap_reason_midnight_blue_grey, activity);
			
			// Option 2 Button
			styledConf.setOption2BtnTextColor(conf, R.color.tap_reason_midnight_blue_grey, activity);
			styledConf.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, activity);			
			styledConf.setOption2BtnText(conf, activity, R.string.tap_reason_rate_dialog_remind_later_option);
			
			break;
		default:
			break;
		};
		
		// Hands the finished styled configuration to the base class overload, which builds the
		// views.
		configurePage(activity,styledConf);
	}
	
	/**
	 * Maps each listed app type to its brand background color resource; any other type falls back
	 * to white, e.g. WHATSAPP gives tap_reason_whatsapp_bg.
	 */
	final private int getDefaultBackgroundColor() {
		int color = R.color.tap_reason_white;
		switch (appType) {
		case TWITTER:
			color = R.color.tap_reason_twitter_bg;
			break;
		case FACEBOOK:
			color = R.color.tap_reason_facebook_bg;
			break;
		case WHATSAPP:
			color = R.color.tap_reason_whatsapp_bg;
			break;
		case KAKAO:
			color = R.color.tap_reason_kakao_bg;
			break;
		case VK:
			color = R.color.tap_reason_vk_bg;
			break;
		case WECHAT:
			color = R.color.tap_reason_wechat_bg;
			break;
		case KIK:
			color = R.color.tap_reason_kik_bg;
			break;
		case LINE:
			color = R.color.tap_reason_line_bg;
			break;
		case VIBER:
			color = R.color.tap_reason_viber_bg;
			break;
		case SMS:
			color = R.color.tap_reason_sms_bg;
			break;
		case HANGOUTS:
			color = R.color.tap_reason_google_hangouts_bg;
			break;
		case SKYPE:
			color = R.color.tap_reason_skype_bg;
			break;
		case SLACK:
			color = R.color.tap_reason_slack_bg;
			break;
		case ODNOKLASSNIKI:
			color = R.color.tap_reason_odnoklassniki_bg;
			break;
		case SNAPCHAT:
			color = R.color.tap_reason_snapchat_bg;
			break;
		case INSTAGRAM:
			color = R.color.tap_reason_instagram_bg;
			break;
		case PINTEREST:
			color = R.color.tap_reason_pinterest_bg;
			break;
		case LINKEDIN:
			color = R.color.tap_reason_linkedin_bg;
			break;
		case TUMBLER:
			color = R.color.tap_reason_tumbler_bg;
			break;
		case GROUPME:
			color = R.color.tap_reason_groupme_bg;
			break;
		case TANGO:
			color = R.color.tap_reason_tango_bg;
			break;
		case IMO:
			color = R.color.tap_reason_imo_bg;
			break;
		case TELEGRAM:
			color = R.color.tap_reason_telegram_bg;
			break;
		case GOOGLE_MESSENGER:
			color = R.color.tap_reason_google_messenger_bg;
			break;
		default:
			break;
		}
		return color;
	}
	
	final private int getDefaultMainTitle() {
		return R.string.tap_reason_share_app_main_title_text;
	}
	
	final private int getDefaultSecondaryTitle() {
		return R.string.tap_reason_share_app_secondary_title_text;
	}
	
	final private int getDefaultOption1Text() {
		return R.string.tap_reason_share_app_option_btn;
	}
	
	final private int getDefaultOption2Text() {
		return R.string.tap_reason_share_app_remind_later_option_btn;
	}

	/**
	 * Routes a tap by template. Option 1 never finishes the activity, because it swaps in the
	 * second-phase content instead. In three-button templates, option 2 leaves feedback and option
	 * 3 postpones. In other templates, option 2 postpones. Each of those closes the activity
	 * afterwards.
	 */
	@Override
	public void onClick(NormeZoActivity activity,View v) {
		try
		{
			int id = v.getId();
			// The ids checked differ by template because three-button layouts report the button
			// view while the others report its enclosing layout.
			switch (getStyleTypeId()) {
			case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
			case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
				if (id == R.id.normeZoOption1Btn) {
					configureSecondPhasePage(activity);
				}
				if (id == R.id.normeZoOption2Btn) {
					onLeaveFeedbackClick(activity);
					activity.finish();
				}
				else if (id == R.id.normeZoOption3Btn) {
					onRemindMeLaterClick(activity);
					activity.finish();
				}
				break;
			default:
				if (id == R.id.normeZoOption1BtnLayout) {
					configureSecondPhasePage(activity);
				}
				else if (id == R.id.normeZoOption2BtnLayout) {
					onRemindMeLaterClick(activity);
					activity.finish();
				}
				break;
			}
		}
		catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	/**
	 * Called when a rule action card is tapped; ruleActionConf supplies the message and image to
	 * share.
	 */
	private void onShareAppClick(NormeZoActivity activity,NormeZoRuleActionConfiguration ruleActionConf) {
		Intent sendIntent = NormeZoUtils.findIntentForPackage(activity.getPackageManager(),appPackageToUse);
		// A null intent means no launchable intent was found for the package; the error is
		// reported and the page closes without sharing.
		if (sendIntent == null) {
			NormeZo.reportEventResult(getEventType(),NormeZoEventResult.ERROR,NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
			activity.finish();
		}
		else {
			NormeZoEventResult res = NormeZoEventResult.POSITIVE;
			NormeZoEventSubResult subResult = NormeZoEventSubResult.POSITIVE;
			// The positive result is reported both to the SDK and to the page's listener before
			// the share starts, so it counts even if the user later cancels the share.
			NormeZo.reportSecondPhaseRuleEventResult(getEventType(),res,subResult,ruleActionConf);
			notifyEventResult(getEventType(),res,subResult);
			
			// A registered result listener can take over the action: when it asks to override, the
			// page closes and no share intent is started.
			if (NormeZo.getConf().getOnEventResultListener() != null && NormeZo.getConf().getOnEventResultListener().shouldOverrideEventResultAction(getEventType(), res, subResult)) {
				activity.finish();
			}
			else {
				// The text goes in the standard EXTRA_TEXT extra; the image parameters are added
				// afterwards through NormeZoUtils from the configured file path.
				sendIntent.putExtra(Intent.EXTRA_TEXT, ruleActionConf.getFinalMsgToShare());
				NormeZoUtils.addShareImageIntentParams(sendIntent, ruleActionConf.getImgFilePath(), activity);
				activity.startActivityForResult(sendIntent,SHARE_APP_REQUEST_CODE);
			}
		}
	}
	
	/**
	 * Builds the second phase from the event's second-phase configuration and uses only the first
	 * map entry the iterator returns. Its key styles the adapter and its list gives one card per
	 * rule action. An empty map or an empty action list reports NO_TWO_PHASE_CONFIGURATION and
	 * closes the activity before any view is replaced.
	 */
	public void configureSecondPhasePage(final NormeZoActivity activity) {
		// Inflate the screen from a layout
	    View view = activity.getLayoutInflater().inflate(R.layout.tap_reason_second_phase_root_view_pager_layout, null);

	    // Get the configuration 
	    Map<NormeZoSecondPhaseDialogConfiguration,List<NormeZoRuleActionConfiguration>> config = NormeZo.getConf().getSecondPhaseDialogConfiguration(getEventType());
	    
	    if (config == null || config.isEmpty()) {
	    	NormeZo.reportEventResult(getEventType(),NormeZoEventResult.ERROR,NormeZoEventSubResult.NO_TWO_PHASE_CONFIGURATION);
	    	activity.finish();
	    	return;
	    }
	    Map.Entry<NormeZoSecondPhaseDialogConfiguration,List<NormeZoRuleActionConfiguration>> el = config.entrySet().iterator().next();
	    if (el.getValue() == null || el.getValue().isEmpty()) {
	    	NormeZo.reportEventResult(getEventType(),NormeZoEventResult.ERROR,NormeZoEventSubResult.NO_TWO_PHASE_CONFIGURATION);
	    	activity.finish();
	    	return;
	    }
	    // Reaching this point counts as a positive answer to the first-phase prompt, reported
	    // before the cards are built.
	    NormeZo.reportEventResult(getEventType(),NormeZoEventResult.POSITIVE);
	    notifyEventResult(getEventType(),NormeZoEventResult.POSITIVE);
	    
	    List<NormeZoSecondPhaseRuleActionStylePageLayout> listItems = new ArrayList<NormeZoSecondPhaseRuleActionStylePageLayout>();
	    for(NormeZoRuleActionConfiguration data : el.getValue()){
	        listItems.add(new NormeZoSecondPhaseRuleActionStylePageLayout(activity, data));
	    }
	    
	    // The adapter reports taps on a card's action, its dismiss control or the watermark; each
	    // routes back into this page or the activity.
	    NormeZoSecondPhaseAdapter adapter = new NormeZoSecondPhaseAdapter(el.getKey(),listItems,new NormeZoSecondPhaseAdapter.OnClickListener(){
			@Override
			public void ruleActionTapped(NormeZoRuleActionConfiguration ruleActionConf) {
				onShareAppClick(activity,ruleActionConf);
			}
			@Override
			public void dismissTapped(NormeZoRuleActionConfiguration ruleActionConf) {
				// Dismissing closes the activity first and then reports POSTPONED for the tapped
				// rule action.
				activity.finish();
				NormeZoEventResult res = NormeZoEventResult.POSTPONED;
				NormeZoEventSubResult subResult = NormeZoEventSubResult.NONE;
				NormeZo.reportSecondPhaseRuleEventResult(getEventType(),res,subResult,ruleActionConf);
				notifyEventResult(getEventType(),res,subResult);
			}
			@Override
			public void waterMarkTapped() {
				activity.onWatermarkClick();
			}
		});
	    
	    ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
	    viewPager.setAdapter(adapter);
	    // Setting the limit to the card count keeps every card's view alive off screen, so swiping
	    // never rebuilds a card.
	    viewPager.setOffscreenPageLimit(listItems.size());
	    
	    viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The scale and rotation setters exist only from API 11, so older devices get
                // plain paging.
                if(Build.VERSION.SDK_INT >= 11) {
                    // Position 0 is the centered card, giving 1, so scale 1.0 and no rotation. A
                    // neighbor at position 1 gives 0, so scale 0.5 and rotationY -10 degrees. At
                    // position 0.5 the scale is 0.75.
                    float absolutePosition = Math.abs(Math.abs(position) - 1);
                    page.setScaleX(absolutePosition/2 + 0.5f);
                    page.setScaleY(absolutePosition/2 + 0.5f);
                    page.setRotationY(position * -10);
                }
            }
        });
	    
	    // Update the current displayed view
	    DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
	    // The new content is laid out at the full display size in pixels taken from the resources'
	    // display metrics.
	    float height = displaymetrics.heightPixels;
	    float width = displaymetrics.widthPixels;

	    // The android.R.id.content frame survives setContentView, so hiding it now and showing it
	    // again later covers the content swap in one step.
	    final View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
	    // Perform the "Jump cut" means to hide the rootView, so the switch between the views activities / fragments will be nice
	    rootView.setVisibility(View.INVISIBLE);
	    	    
	    // Replaces the first-phase dialog views inside the same activity rather than starting a
	    // new one.
	    activity.setContentView(view, new ViewGroup.LayoutParams((int) width, (int) height));
	    // So will know the next configuration call will be the end of the page
	    setPageMode(NormeZoPageMode.SECOND_PHASE);
	   
	    // Perform the "Jump cut" means to show the rootView, so the switch between the views activities / fragments will be nice
	    final Handler handler = new Handler();
	    // The Handler binds to the calling thread's looper, and the content frame reappears 500 ms
	    // after the swap.
	    handler.postDelayed(new Runnable() {
	      @Override
	      public void run() {
	    	rootView.setVisibility(View.VISIBLE);
	      }
	    }, 500);
	}
	
	/**
	 * Only the share request code is handled. RESULT_OK reports TRIGGERED_ACTION_RESULT_OK, and
	 * any other result code reports nothing more, because the positive result was already sent
	 * when the share started.
	 */
	@Override
	public void onActivityResult(NormeZoActivity activity,int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SHARE_APP_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				NormeZo.reportEventResult(getEventType(), NormeZoEventResult.POSITIVE, NormeZoEventSubResult.TRIGGERED_ACTION_RESULT_OK);
			}
			break;
		default:
			break;
		}
	}
	
}
