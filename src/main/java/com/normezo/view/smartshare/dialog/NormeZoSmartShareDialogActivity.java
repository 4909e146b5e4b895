/*
 * Lists every configured share channel in a grid. It works only when the launching intent holds a
 * parcelable control state under a fixed extra key; otherwise it logs an error and shows the bare
 * layout. configurePage picks colors and titles and shows either the channel grid or an inflated
 * 'no channels' stub. Grid taps reach onItemClick through the view holder the adapter tags on each
 * cell, build a channel intent the same way the bar does, and close the dialog. The exit button,
 * back key and watermark report their own states to the same control state.
 */
package com.normezo.view.smartshare.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoConfiguration.NormeZoSmartShareConfiguration;
import com.normezo.sdk.NormeZoConfiguration.NormeZoSmartShareItemConfiguration;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoSmartShareControlState;
import com.normezo.view.base.NormeZoBaseActivity;
import com.normezo.view.util.NormeZoUtils;
import com.normezo.view.util.widget.NormeZoExpandableHeghtGridView;

/**
 * The dialog which display a list of channels that the end user may share the text to be shared with. By clicking a channel the provided text message is shared.<br>
 * The dialog is launched by clicking the image 'view all channels' via Smart Share Bar {@link com.normezo.view.smartshare.bar.NormeZoSmartShareBar}<br>
 */
public final class NormeZoSmartShareDialogActivity extends NormeZoBaseActivity implements OnClickListener, OnItemClickListener
{
	/**
	 * Read from the launching intent. When it is null, the page is never configured and every
	 * handler skips its state report.
	 */
	private NormeZoSmartShareControlState smartShareControlState;

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tap_reason_smart_share_dialog);
		if (getIntent().hasExtra("TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM"))
		{
			smartShareControlState = (NormeZoSmartShareControlState) getIntent().getParcelableExtra("TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM");
		}
		if (smartShareControlState == null)
		{
			Log.e("NormeZo", "Can't open " + getClass().getName()
					+ ", the bundle parameters are incomplete. Missing the normezo smart share state in bundle parameter");
		}
		else
		{
			configurePage();
			// DISPLAYED is reported only after the page is fully configured.
			smartShareControlState.changeState(NormeZoSmartShareState.DISPLAYED);
		}
	}

	private void configurePage()
	{
		NormeZoSmartShareConfiguration conf = NormeZo.getConf().getSmartShareConfiguration();
		//Generate items in grid view:
		boolean showChannelsItems = false;
		// Channels show only with a non-null configuration holding at least one item. Otherwise
		// ERROR_NO_SOCIAL_CHANNELS is reported and the empty layout is built.
		if (conf != null && conf.getItems() != null && conf.getItems().length > 0)
		{
			showChannelsItems = true;
		}
		else if (smartShareControlState != null)
		{
			smartShareControlState.changeState(NormeZoSmartShareState.ERROR_NO_SOCIAL_CHANNELS);
		}
		int borderColor;
		// A color value of 0 counts as unset and falls back to a resource color. The title color,
		// background color and item font color follow the same rule.
		if (conf != null && conf.getBorderColor() != 0)
		{
			borderColor = conf.getBorderColor();
		}
		else
		{
			borderColor = getResources().getColor(R.color.tap_reason_smart_share_dialog_default_border_color);
		}
		NormeZoExpandableHeghtGridView channelsGridView = (NormeZoExpandableHeghtGridView) findViewById(R.id.normeZoSmartShareDialogChannelsGrid);

		if (showChannelsItems)
		{
			channelsGridView.setVisibility(View.VISIBLE);
			channelsGridView.setExpanded(true);
			NormeZoSmartShareDialogItemsAdapter adapter = new NormeZoSmartShareDialogItemsAdapter(conf.getItems(), conf.getFontColor(), this);
			channelsGridView.setAdapter(adapter);
			channelsGridView.setOnItemClickListener(this);
		}
		else
		{
			channelsGridView.setVisibility(View.GONE);
			// The no-channels image and label exist only after this inflate, which is why the
			// label below is looked up only when no channels show.
			ViewStub stub = (ViewStub) findViewById(R.id.normeZoSmartShareDialogNoChannelsStub);
			stub.inflate();
			ImageView img = (ImageView) findViewById(R.id.normeZoSmartShareDialogNoChannelsImg);
			// Tints the no-channels image with the border color.
			NormeZoUtils.changeDrawableColor(img.getDrawable(), borderColor);
		}

		//Main header text:
		TextView mainHeaderTxt = (TextView) findViewById(R.id.normeZoSmartShareDialogMainHeaderTxt);
		if (showChannelsItems)
		{
			if (conf != null && !TextUtils.isEmpty(conf.getMainTitle()))
			{
				mainHeaderTxt.setText(conf.getMainTitle());
			}
			else
			{
				mainHeaderTxt.setText(R.string.tap_reason_smart_share_dialog_main_title_text);
			}
		}
		else
		{
			mainHeaderTxt.setText(R.string.tap_reason_smart_share_dialog_main_title_no_channels_text);
		}
		TextView mainNoSharingChannelsTxt = showChannelsItems ? null : (TextView) findViewById(R.id.normeZoSmartShareDialogNoChannelsLabel);
		// Only the header color depends on the configured title color. The no-channels label gets
		// the border color in both branches.
		if (conf != null && conf.getMaintTitleColor() != 0)
		{
			mainHeaderTxt.setTextColor(conf.getMaintTitleColor());
			if (mainNoSharingChannelsTxt != null)
			{
				mainNoSharingChannelsTxt.setTextColor(borderColor);
			}
		}
		else
		{			
			mainHeaderTxt.setTextColor(borderColor);
			if (mainNoSharingChannelsTxt != null)
			{
				mainNoSharingChannelsTxt.setTextColor(borderColor);
			}
		}
		
		//Back Color:
		View container = findViewById(R.id.normeZoSmartShareDialogContainer);		
		int defaultBackColor = getResources().getColor(R.color.tap_reason_smart_share_dialog_default_bg_color);
		// Draws the container with rounded corners of radius 10 and a border in the border color.
		// The configured background is used unless it is 0.
		NormeZoUtils.createBorderWithRoundedCorners(container, (conf != null && conf.getBgColor() != 0) ? conf.getBgColor() : defaultBackColor, borderColor, 10);

		//Config root 'x' image:
		ImageView exitBtn = (ImageView) findViewById(R.id.normeZoSmartShareDialogExitBtnImg);
		NormeZoUtils.changeDrawableColor(exitBtn.getDrawable(), borderColor);
		exitBtn.setOnClickListener(this);

		// The watermark tap is routed to onClick, which hands it to onWatermarkClick.
		findViewById(R.id.normeZoPoweredByWatermarkImg).setOnClickListener(this);
	}
	
	/**
	 * getItem and getItemId return null and 0, so taps can't use position lookups; onItemClick
	 * reads the holder tag instead.
	 */
	private static class NormeZoSmartShareDialogItemsAdapter extends BaseAdapter
	{		
		private NormeZoSmartShareItemConfiguration[] items;
		private int textColor;		
		
		NormeZoSmartShareDialogItemsAdapter(NormeZoSmartShareItemConfiguration[] items,int textColor,Context c)
		{			
			this.items = items;			
			// A text color of 0 uses the default item text color resource.
			this.textColor = (textColor == 0) ? c.getResources().getColor(R.color.tap_reason_smart_share_dialog_default_item_text_color) : textColor;			
		}		

		@Override
		public int getCount()
		{
			return (items == null) ? 0 : items.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final SmartShareItemViewHolder viewHolder;
			final NormeZoSmartShareItemConfiguration item = items[position];			
			Context c = parent.getContext();
			// A new cell is inflated, its holder created and its text color set once. Recycled
			// cells reuse the tagged holder and refresh only the label, image and item.
			if (convertView == null)
			{
				viewHolder = new SmartShareItemViewHolder();
				LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.tap_reason_smart_share_dialog_grid_item, parent, false);
				viewHolder.labelTextView = (TextView) convertView.findViewById(R.id.smartShareDialogItemLabel);
				viewHolder.networkImageView = (NormeZoNetworkImageView) convertView.findViewById(R.id.smartShareDialogItemImage);
				
				viewHolder.labelTextView.setTextColor(textColor);
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (SmartShareItemViewHolder) convertView.getTag();
			}
			viewHolder.labelTextView.setText(item.getLabel());		
			viewHolder.networkImageView.loadUrl(item.getImgUrl(),
					NormeZoUtils.getDrawableResourceId(c, new String(item.getChannelType().getAppType().getSmartShareDefaultIconName())));
			// Storing the item on the holder lets onItemClick find the tapped channel.
			viewHolder.item = item;
			return convertView;
		}
	}	
	
	/**
	 * Tagged on each grid cell; links the cell's views to the channel it currently shows.
	 */
	private static class SmartShareItemViewHolder
	{
		TextView labelTextView;		
		NormeZoNetworkImageView networkImageView;
		NormeZoSmartShareItemConfiguration item;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (smartShareControlState != null)
		{
			// The tag is the holder set in getView, not the item itself.
			SmartShareItemViewHolder clickedItem = (SmartShareItemViewHolder) view.getTag();
			if (clickedItem != null)
			{
				NormeZoSmartShareItemConfiguration state = clickedItem.item;
				if (state != null)
				{
					// The state returns the message text to share.
					String message = smartShareControlState.onChannelSelected(state);
					Intent intentToLaunch;
					// Same three ways to build the intent as the share bar: Google Play, email
					// with the app name and message, or the package launch intent with the message
					// and image extras.
					if (NormeZoAppType.GOOGLE_PLAY.equals(state.getChannelType().getAppType()))
					{
						intentToLaunch = NormeZo.generateGooglePlayIntent();						
					}
					else if (NormeZoAppType.EMAIL.equals(state.getChannelType().getAppType()))
					{
						intentToLaunch = NormeZoUtils.generateEmailIntent(view.getContext().getPackageManager(), state.getPackageToActivate(), NormeZo
								.getConf().getAppName(), null, message);
					}
					else
					{
						intentToLaunch = NormeZoUtils.findIntentForPackage(view.getContext().getPackageManager(), state.getPackageToActivate());
						if (intentToLaunch != null)
						{
							intentToLaunch.putExtra(Intent.EXTRA_TEXT, message);
							NormeZoUtils.addShareImageIntentParams(intentToLaunch, state.getImgToShareLocalFilePath(), view.getContext());
						}
					}
					// A missing intent is reported as ERROR_PACKAGE_DOESNT_EXIST instead of
					// launching.
					if(intentToLaunch==null)
					{
						smartShareControlState.changeState(NormeZoSmartShareState.ERROR_PACKAGE_DOESNT_EXIST);
					}
					else
					{
						view.getContext().startActivity(intentToLaunch);
					}					
					// The dialog closes after any tap on a known channel, whether or not an intent
					// was launched.
					finish();
				}
			}
		}		
	}
	
	@Override
	public final void onClick(View v)
	{		
		// The exit image reports X_PRESSED and closes. The watermark hands control to the base
		// class's handler.
		if (v.getId() == R.id.normeZoSmartShareDialogExitBtnImg)
		{
			if(smartShareControlState!=null)
			{
				smartShareControlState.changeState(NormeZoSmartShareState.X_PRESSED);
			}
			finish();
		}
		else if(v.getId() == R.id.normeZoPoweredByWatermarkImg)
		{
			onWatermarkClick();
		}
	}

	@Override
	protected final String generateUrlForClickOnPoweredByWaterMark()
	{
		// Builds the address for the base class's watermark handling: "smart_share_dialog" as
		// medium and campaign, and the URI-encoded app name as content.
		return String.format("https://www.sdk-vendor.example/?utm_source=sdk&utm_medium=%s&utm_campaign=%s&utm_content=%s","smart_share_dialog","smart_share_dialog",Uri.encode(NormeZo.getConf().getAppName()));
		
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key reports BACK_BUTTON before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(smartShareControlState!=null)
			{
				smartShareControlState.changeState(NormeZoSmartShareState.BACK_BUTTON);
			}
		}
		return super.onKeyDown(keyCode,event);
	}
}
