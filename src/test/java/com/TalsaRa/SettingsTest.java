/*
 * Checks that the settings page saves what the user picks and shows it again on a new instance:
 * the nickname, avatar, country and its currency, and the beep and notification switches. The
 * country spinner's adapter is only set after more main-looper work has run. For that reason every
 * page is opened through open, which idles the looper until the adapter exists.
 */
package com.TalsaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.model.settings.country.Country;
import com.TalsaRa.view.settings.SettingPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sets up the page and waits for the country adapter up to idleUntil's limit. Past that limit
     * it returns anyway, and later lookups on the spinner may fail.
     */
    private static SettingPage open(ActivityController<SettingPage> controller) {
        SettingPage page = controller.setup().get();
        AppSteps.idleUntil(() -> ((Spinner) page.findViewById(R.id.ddlCountry)).getAdapter() != null);
        return page;
    }

    @Test
    public void savesNicknameAvatarCountryCurrencyBeepAndNotificationsAndShowsThemAgain() {
        ActivityController<SettingPage> first = Robolectric.buildActivity(SettingPage.class);
        SettingPage page = open(first);
        EditText name = page.findViewById(R.id.txtEditedUsername);
        name.setText("Dana");
        // IME_ACTION_DONE is the step that commits the nickname; setText alone is not relied on.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((Gallery) page.findViewById(R.id.glAvatars)).performItemClick(null, 5, 5);
        Spinner countries = page.findViewById(R.id.ddlCountry);
        // The spinner position is the named country's index in the full country list, so the
        // spinner must list countries in that same order.
        countries.setSelection(Country.GetAllCountries(page).indexOf(Country.GetCountryByName("Germany", page)));
        // Choosing Germany must make the currency show Euro. The wait keeps the next clicks from
        // running before that update.
        AppSteps.idleUntil(() -> "Euro".equals(((TextView) page.findViewById(R.id.txtCurrency)).getText().toString()));
        // One click on each switch must leave it unflipped when the page is opened again.
        page.findViewById(R.id.btnBeep).performClick();
        page.findViewById(R.id.btnNotifications).performClick();
        // The first page's lifecycle is ended before the second opens, so the values checked below
        // must come from storage.
        first.pause().stop().destroy();

        SettingPage again = open(Robolectric.buildActivity(SettingPage.class));
        assertEquals("Dana", ((TextView) again.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals(R.drawable.user5, shadowOf(((ImageView) again.findViewById(R.id.imgSelectedAvater)).getDrawable()).getCreatedFromResId());
        assertEquals("Germany", ((TextView) again.findViewById(R.id.txtLocation)).getText().toString());
        assertEquals("Euro", ((TextView) again.findViewById(R.id.txtCurrency)).getText().toString());
        assertFalse(((FlipImageView) again.findViewById(R.id.chkBeep)).isFlipped());
        assertFalse(((FlipImageView) again.findViewById(R.id.chkNotifications)).isFlipped());
        ((Spinner) again.findViewById(R.id.ddlCountry)).setSelection(Country.GetAllCountries(again).indexOf(Country.GetCountryByName("France", again)));
        AppSteps.idleUntil(() -> "France".equals(((TextView) again.findViewById(R.id.txtLocation)).getText().toString()));
        assertEquals("Euro", ((TextView) again.findViewById(R.id.txtCurrency)).getText().toString());
    }
}
