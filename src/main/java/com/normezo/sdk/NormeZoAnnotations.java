package com.normezo.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface NormeZoAnnotations {


    /**
     * Client may choose to mark any specific NormeZoAdvancedListener which he
     * wants to opt out from receiving events from normezo. <br>
     * If this annotation is applied to the class implementing the event listener, its events callback (onNormeZoEvent) will not be invoked
     * <br><b>Note: </b>If annotation is applied to the super of a class implementing the event listener, its events callback (onNormeZoEvent) will not be invoked
     * @see NormeZoAdvancedListener
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @Inherited
    public @interface NormeZoDontInvokeEventsForListener {
    }


    /**
     * Analytics are sent for supported events by default.<br>
     * If users wishes not to send analytics for specific listener implementation, this annotation should be used on the implemented class.
     * <br><br><b>Note:</b>If annotation is applied to the super of a class implementing the event listener, no analytics will be reported for the event as well
     *
     * @see NormeZoAdvancedListener
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @Inherited
    public @interface NormeZoDontCollectAnalyticsOnListener {
    }
}
