/*
 * Each test opens the "adulto" section through AppDriver and reaches the age screen. It sets a
 * birth date on that screen's date picker and confirms, then reads ParentalControl.Validation, the
 * stored expiry and the texts on screen. Every birth date is computed from today's clock, so the
 * day boundaries hold on any run date. openFromMenu reopens the section, which shows the age
 * screen again for the next date.
 */
package com.lanbelix.app.lib.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.ParentalControl;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Section "adulto" has m-parental-control (target "idade"); "idade" asks the birth date: age 18,
 * interval 24 h, under age goes to "artigos".
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlAgeTest {

    /** Spins the age screen's date picker to the birth date and confirms. */
    private static void confirmBirthDate(AppDriver d, Calendar born) {
        DatePicker picker = (DatePicker) d.find("dpDate");
        // The failure message carries the visible texts, so a failure shows which screen was open
        // instead of the age screen.
        assertNotNull("age screen: " + d.texts(), picker);
        // DatePicker months are zero-based, like Calendar.MONTH, so the Calendar fields pass
        // straight through with no offset.
        picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        d.tap("ib_valid_button");
        // Settles after the tap so the navigation that follows confirmation has happened before
        // the caller asserts.
        d.settle(1000);
    }

    /** What a menu row does (SlidingMainActivity.selectItem). */
    private static void openFromMenu(AppDriver d, String section) {
        // Passing true opens the section the same way a menu row does, so the age gate runs again.
        Utilities.openTarget(d.top(), section, true);
        d.settle(1000);
    }

    private static Calendar yearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        // Subtracting whole years keeps today's month and day, which puts the birthday exactly
        // today.
        c.add(Calendar.YEAR, -years);
        return c;
    }

    @Test
    public void anAdultOpensTheSectionAndThePassLastsItsInterval() {
        AppDriver d = new AppDriver().openSection("adulto");
        confirmBirthDate(d, yearsAgo(30));
        assertTrue(ParentalControl.Validation(d.app()));
        // Milliseconds left until the pass expires, measured from now and not from the
        // confirmation.
        long left = DataManager.GetLong(d.app(), "controlparental.nextime") - System.currentTimeMillis();
        // The range is 82,800,000 < left ≤ 86,400,000 ms, so the expiry must be about confirmation
        // time plus 24 h, with an hour of slack for the test's own run time.
        assertTrue("24 h pass, " + left + " ms left", left > 23 * 3600000L && left <= 24 * 3600000L);
        assertTrue(d.texts().toString(), d.shows("Conteúdo adulto") && d.find("dpDate") == null);
    }

    @Test
    public void theAgeCountsWholeYearsUpToTheBirthday() {
        AppDriver d = new AppDriver().openSection("adulto");
        Calendar tomorrow = yearsAgo(18);
        // Moving one day later puts the 18th birthday at tomorrow, so the person is still 17 and
        // the under-age target opens.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        confirmBirthDate(d, tomorrow);
        assertFalse(ParentalControl.Validation(d.app()));
        assertTrue(d.texts().toString(), d.shows("Pele luminosa"));

        openFromMenu(d, "adulto");
        // born on 1 February, 17 years old today
        Calendar february = yearsAgo(Calendar.getInstance().get(Calendar.MONTH) >= Calendar.FEBRUARY ? 17 : 18);
        february.set(Calendar.MONTH, Calendar.FEBRUARY);
        february.set(Calendar.DAY_OF_MONTH, 1);
        confirmBirthDate(d, february);
        assertFalse(ParentalControl.Validation(d.app()));

        openFromMenu(d, "adulto");
        // A birthday that falls today counts, so exactly 18 years validates.
        confirmBirthDate(d, yearsAgo(18));
        assertTrue(ParentalControl.Validation(d.app()));
    }
}
