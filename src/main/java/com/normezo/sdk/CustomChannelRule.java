/*
 * Rule subclass for custom-channel events that adds nothing to EventRule's behavior.
 */
package com.normezo.sdk;

class CustomChannelRule extends EventRule {
}
