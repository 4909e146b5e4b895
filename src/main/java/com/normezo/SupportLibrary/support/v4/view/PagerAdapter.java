package com.normezo.SupportLibrary.support.v4.view;

/**
 * The SDK's pager adapter: support-v4's PagerAdapter under the SDK's own package.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
