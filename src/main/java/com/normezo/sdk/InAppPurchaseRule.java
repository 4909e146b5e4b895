/*
 * Rule subclass for in-app purchase events that adds nothing to EventRule's behavior.
 */
package com.normezo.sdk;

class InAppPurchaseRule extends EventRule {
}
