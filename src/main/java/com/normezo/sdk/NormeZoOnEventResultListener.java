package com.normezo.sdk;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

/**
 * This public abstract interface enable developers to get future notifications on the result of sharing actions.
 */
public interface NormeZoOnEventResultListener {

	
	/**
	 * This abstract method is called before the execution of the result of the sharing action 
	 * designated by the eventType, eventResult and eventSubResult parameters. 
	 * This can be used to avoid the default NormeZo implementation.
	 *
	 * @param eventType
	 *            the sharing action
	 * @param eventResult
	 *            the result of the chosen social channel after the intent was dispatched to the system
	 * @param eventSubResult
	 *            the sub result of the pushed event result, contains addition error data from the result
	 * @return true in order to avoid the default NormeZo implementation, false otherwise
	 */
	public abstract boolean shouldOverrideEventResultAction(NormeZoEventTypes eventType, NormeZoEventResult eventResult, NormeZoEventSubResult eventSubResult);

	/**
	 * When the sharing action of type eventType
	 * is complete, the public abstract method is called and passes eventType and eventState as parameters.
	 *
	 * @param eventType
	 *            the sharing action
	 * @param eventResult
	 *            the result of the chose social channel after the intent was dispatched to the system
	 * @param eventSubResult
	 *            the sub result of the pushed event result, contains addition error data from the result
	 */
	public abstract void onNormeZoEventResult(NormeZoEventTypes eventType, NormeZoEventResult eventResult, NormeZoEventSubResult eventSubResult);

}
