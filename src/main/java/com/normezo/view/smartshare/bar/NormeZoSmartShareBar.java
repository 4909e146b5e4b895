/*
 * Fills the bar with share-channel icons the first time it is measured with a nonzero width, then
 * turns icon taps into either the full share dialog or an intent for one channel. Each constructor
 * loads the icon size and asks NormeZo for a control state. onMeasure adds as many configured
 * channels as fit, minus one slot kept for a 'view all' icon that carries a null tag. onClick uses
 * that tag to tell the two icon kinds apart and reports outcomes to the shared state.
 */
package com.normezo.view.smartshare.bar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoConfiguration.NormeZoSmartShareItemConfiguration;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState;
import com.normezo.sdk.NormeZoLogger;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoSmartShareControlState;
import com.normezo.view.util.NormeZoUtils;

/**
 * Initiate and show Smart Share Bar. It has two actions:
 * 1. open smart share dialog (allow user to view the full options of smart share dialog) {@link com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity}. <br>
 * 2. pass the text message to be shared to the selected channel (e.g. send email with the selected text message)
 */
public class NormeZoSmartShareBar extends LinearLayout implements OnClickListener
{
	/**
	 * Returned by NormeZo at construction; when null, onClick ignores every tap.
	 */
	private NormeZoSmartShareControlState smartShareBarState;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Icon width as a float for dividing the measured width; layoutParams uses the same dimension
	 * rounded to whole pixels for a square icon.
	 */
	private float smartShareBarItemWidth;

	public NormeZoSmartShareBar(final Context context)
	{
		super(context);
		initDataMembers();
	}

	public NormeZoSmartShareBar(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		initDataMembers();
	}

	@TargetApi(11)
	public NormeZoSmartShareBar(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		initDataMembers();
	}

	private void initDataMembers()
	{
		smartShareBarItemWidth = getResources().getDimension(R.dimen.tap_reason_smart_share_bar_item_img_width);
		layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.tap_reason_smart_share_bar_item_img_width),
				getResources().getDimensionPixelSize(R.dimen.tap_reason_smart_share_bar_item_img_width));
		smartShareBarState = NormeZo.showSmartShareBarShow(this, getContext());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int childs = getChildCount();
		try
		{
			// The bar fills only once: later measure passes see children and skip this block. A
			// zero width, as before layout, puts the fill off to a later pass.
			if (childs == 0 && w > 0)
			{
				NormeZoSmartShareItemConfiguration[] items = NormeZo.getConf().getSmartShareConfiguration().getItems();
				if (items != null && items.length != 0)
				{					
					int maxChannelsToShow = items.length;
					byte confMaxNumberOfItemsToDisplay = NormeZo.getConf().getSmartShareConfiguration().getMaxNumOfItemsInShareBar();
					// A configured maximum of zero or less means no cap beyond the number of
					// items.
					if (confMaxNumberOfItemsToDisplay > 0)
					{
						maxChannelsToShow = Math.min(items.length, confMaxNumberOfItemsToDisplay);
					}
					// Example: w=500 and an item width of 120 give floor(4.17)=4 slots.
					int numberOfImagesToDisplay = calculateNumOfItemsBasedOnWidth(w);
					if (numberOfImagesToDisplay == 0)
					{
						// No icon fits, so nothing is added; the child count stays zero and a
						// later measure pass tries again.
						NormeZoLogger.innerErrorLog("[w]=" + w + " [biw]=" + smartShareBarItemWidth);
					}
					else
					{
						// One slot is kept for 'view all': 4 slots and 6 items give 3 channel
						// icons plus 'view all'. A single slot gives only 'view all'.
						int numOfItemsToShow = Math.min(numberOfImagesToDisplay - 1, maxChannelsToShow);
						for (int i = 0; i < numOfItemsToShow; i++)
						{
							addView(createItemView(items[i]), layoutParams);
						}

						//Add 'View All Channels' image:
						NormeZoNetworkImageView niv = createItemView(NormeZo.getConf().getSmartShareConfiguration()
								.getShareAllItemImgUrl(), R.drawable.tap_reason_smart_share_all_channels, null);
						addView(niv, layoutParams);
					}
					// Measures again so the new children count toward the measured size.
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure is logged and swallowed, which can leave the bar empty.
			NormeZoLogger.innerErrorLog(e);
		}
	}

	private NormeZoNetworkImageView createItemView(NormeZoSmartShareItemConfiguration item)
	{
		// The fallback icon is found by the resource name tied to the channel's app type. The item
		// becomes the view's tag so onClick can recover it.
		return createItemView(item.getImgUrl(),
				NormeZoUtils.getDrawableResourceId(getContext(), new String(item.getChannelType().getAppType().getSmartShareDefaultIconName())), item);
	}

	private NormeZoNetworkImageView createItemView(final String url, final int defaultDraweble, Object state)
	{
		NormeZoNetworkImageView niv = new NormeZoNetworkImageView(getContext());
		niv.setClickable(true);		
		niv.setScaleType(ScaleType.CENTER_INSIDE);		
		// With a null or empty URL only the local drawable is set; otherwise the URL is loaded and
		// the drawable is passed along with it.
		if (TextUtils.isEmpty(url))
		{
			niv.setDefaultImageResId(defaultDraweble);
		}
		else
		{
			niv.loadUrl(url, defaultDraweble);	
		}
		
		niv.setTag(state);
		niv.setOnClickListener(this);
		return niv;
	}

	private int calculateNumOfItemsBasedOnWidth(int w)
	{
		// Stays 1 only if the division throws.
		int numOfItems = 1;
		try
		{
			numOfItems = (int) Math.floor(w / smartShareBarItemWidth);
		}
		catch (Throwable e)
		{
			NormeZoLogger.innerErrorLog(e);
		}
		return numOfItems;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			if(smartShareBarState!=null)
			{
				// A null tag marks the 'view all' icon.
				if(v.getTag()==null)
				{
					//User clicked on 'view all channels' image:
					String channelId = String.format("%s-[DIALOG]", smartShareBarState.getUserGeneratedId());
					String message = NormeZo.showSmartShareDialog(channelId, getContext());
					smartShareBarState.onViewAllShareChannelsSelected(message);
				}
				else
				{
					//Validate that the user have the relevant app on the device:
					NormeZoSmartShareItemConfiguration state = (NormeZoSmartShareItemConfiguration) v.getTag();
					if(state!=null)
					{
						// The state returns the message text to share.
						String message = smartShareBarState.onChannelSelected(state);
						Intent intentToLaunch;
						// Google Play uses NormeZo's intent, and email gets the app name and
						// message. Any other channel uses its package's launch intent with the
						// message as EXTRA_TEXT and the share-image extras.
						if(NormeZoAppType.GOOGLE_PLAY.equals(state.getChannelType().getAppType()))
						{
							intentToLaunch = NormeZo.generateGooglePlayIntent();							
						}
						else if(NormeZoAppType.EMAIL.equals(state.getChannelType().getAppType()))
						{
							intentToLaunch=NormeZoUtils.generateEmailIntent(getContext().getPackageManager(),state.getPackageToActivate(),NormeZo.getConf().getAppName(),null,message);
						}
						else
						{
							intentToLaunch = NormeZoUtils.findIntentForPackage(getContext().getPackageManager(), state.getPackageToActivate());
							if(intentToLaunch!=null)
							{
								intentToLaunch.putExtra(Intent.EXTRA_TEXT, message);
								NormeZoUtils.addShareImageIntentParams(intentToLaunch,state.getImgToShareLocalFilePath(),getContext());
							}
						}
						// With no intent, such as a package not installed, the error state is
						// reported instead of launching.
						if(intentToLaunch==null)
						{
							smartShareBarState.changeState(NormeZoSmartShareState.ERROR_PACKAGE_DOESNT_EXIST);
						}
						else
						{
							getContext().startActivity(intentToLaunch);
						}
					}
				}
			}
			
		}
		catch (Throwable e)
		{
			NormeZoLogger.innerErrorLog(e);
		}
	}
}
