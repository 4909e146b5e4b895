/*
 * Rule subclass for app-rate events that adds nothing to EventRule's behavior.
 */
package com.normezo.sdk;

final class AppRateRule extends EventRule {
}
