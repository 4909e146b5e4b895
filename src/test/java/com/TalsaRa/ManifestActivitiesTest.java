/*
 * Lists every activity declared in the app's manifest through the package manager and starts each
 * one under Robolectric. Each gets one intent carrying every extra any page might read: a product
 * with id 7, a product id, blank URLs and a vendor name. A page passes when its content view has
 * at least one child after setup. Names starting with com.normezo are skipped, and the final check
 * ensures the loop did not pass vacuously.
 */
package com.TalsaRa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.TalsaRa.model.product.Product;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyAppActivityInTheManifestOpensFromAnIntent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the scanner page is offered only on devices with a camera
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Product product = new Product();
        product.setId(7);
        product.setName("Camera");
        List<String> opened = new ArrayList<>();
        // GET_ACTIVITIES is needed, or the activities array of the package info is not filled.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.startsWith("com.normezo")) {
                continue; // the SDK's pages are opened by its own rules
            }
            // ProductID is put as the long 7L, so a page reading it with getLongExtra gets 7
            // rather than its default value.
            Intent intent = new Intent().setClassName(app, info.name).putExtra("Product", product).putExtra("ProductID", 7L)
                    .putExtra("url", "about:blank").putExtra("VendorName", "Shop").putExtra("ProductURL", "about:blank");
            // asSubclass makes the test fail with ClassCastException if a declared name is not an
            // Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity name is the assertion message, so a failure names the page that showed
            // nothing.
            assertTrue(info.name, content.getChildCount() > 0);
            opened.add(info.name);
        }
        // Without this check, an empty manifest list or skipping every entry would let the test
        // pass having opened nothing.
        assertFalse(opened.isEmpty());
    }
}
