package com.TalsaRa.view.holder;

/**
 * Basic interface created to verify and be able to do stuff across all view holders.
 */
public interface ViewHolder {
}
