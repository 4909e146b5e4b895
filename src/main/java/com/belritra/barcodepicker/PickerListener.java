package com.belritra.barcodepicker;

/**
 * The picker's own scan-session listener, registered by the scan controller.
 */
public interface PickerListener extends ScanSessionListener {
}
