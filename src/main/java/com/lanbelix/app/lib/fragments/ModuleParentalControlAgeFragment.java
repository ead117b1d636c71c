/*
 * Asks for a birth date on a date picker and, when the button image is tapped, works out the age
 * in whole years and compares it with the module's validation age. A pass stores an expiry time
 * and an "ok" status through DataManager and picks the application's sectionValidation. A fail
 * picks the module's validationTarget. The picked section id is sent as a local broadcast that
 * asks for that section to be loaded. onCreateView must run first, because it sets rootView and
 * module and, through setCurrentDateOnView, dpdate, all of which valid_Date reads.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleParentalControlAge;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ModuleParentalControlAgeFragment extends Fragment {

    private View rootView;
    private ModuleParentalControlAge module;
    private DatePicker dpdate;

    /**
     * The module is stored under "module", the key onCreateView reads back, so the fragment
     * expects to be built through this method.
     */
    public static Fragment newInstance(Module mod) {
        ModuleParentalControlAgeFragment fragment = new ModuleParentalControlAgeFragment();

        Bundle args = new Bundle();
        args.putParcelable("module", mod);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.patental_control_age, container, false);

        Module item = getArguments().getParcelable("module");
        module = (ModuleParentalControlAge) item.item;

        ImageView img_button = (ImageView) rootView.findViewById(R.id.ib_valid_button);

        // The remote image is fetched only for a non-empty URI; otherwise the button keeps the
        // image from the layout. The preview URL asks for a PNG scaled to the configured width.
        if (Utilities.hasValue(module.buttonImage) && Utilities.isURI(module.buttonImage)) {
            String url = "http://img.preview.example/framework2/ImgPreview.aspx?f=png&w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(module.buttonImage);
            ImageLoader.download(getActivity(), img_button, url, module.buttonImage);
        }

        img_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valid_Date();
            }
        });

        // Runs after module is set, because hiding the spinners reads module.dateFormat.
        setCurrentDateOnView();

        return rootView;
    }

    /**
     * Both dates go through the same deprecated Date constructor from plain year, month and day
     * fields, so the age depends only on those fields and time of day plays no part.
     */
    @SuppressWarnings("deprecation")
    private void valid_Date() {
        int day = dpdate.getDayOfMonth();
        int month = dpdate.getMonth();
        int year = dpdate.getYear();

        @SuppressWarnings("deprecation")
        Date fecha_selec = new Date(year, month, day);

        Calendar calendarAux = Calendar.getInstance();
        int year_hoy = calendarAux.get(Calendar.YEAR);
        int month_hoy = calendarAux.get(Calendar.MONTH);
        int day_hoy = calendarAux.get(Calendar.DAY_OF_MONTH);

        Date fecha_hoy = new Date(year_hoy, month_hoy, day_hoy);

        // edad
        int ageYears = getYearsBetweenDates(fecha_selec, fecha_hoy);
        // Stays empty when no section applies, and then no broadcast is sent.
        String sectionId = "";

        if (ageYears >= module.validationAge) {
            // validationInterval is in hours and is converted to milliseconds: 24 gives 24 ×
            // 3,600,000 = 86,400,000 ms after now.
            long numTime = System.currentTimeMillis() + module.validationInterval * 60L * 60L * 1000L;

            DataManager.Save(getActivity(), "controlparental.nextime", numTime);
            DataManager.Save(getActivity(), "controlparental.status", "ok");

            if (((TerraLApplication) getActivity().getApplication()).sectionValidation != null) {
                sectionId = ((TerraLApplication) getActivity().getApplication()).sectionValidation.id;
            }
        } else {
            if (Utilities.hasValue(module.validationTarget)) sectionId = module.validationTarget;
        }

        // Evento de parental control
        if (Utilities.hasValue(sectionId)) {
            // Recargar la seccion Original
            Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
            Bundle b = new Bundle();
            b.putBoolean("HISTORY", false);
            b.putString("TAG", sectionId);
            intent.putExtras(b);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Whole years from bornDate to currentDate, counted by moving the current date back by the
     * born month and day (less one) and then subtracting years. Example: born 10 April 2000,
     * current 9 April 2018; going back 3 months and 9 days lands in 2017, so the result is 17.
     */
    public int getYearsBetweenDates(Date bornDate, Date currentDate) {
        Calendar bornCalendar = GregorianCalendar.getInstance();
        Calendar currentCalendar = GregorianCalendar.getInstance();

        bornCalendar.setTime(bornDate);
        currentCalendar.setTime(currentDate);

        // Worked case: born 10 April 2000 (month index 3), current 10 April 2018; minus 3 months
        // gives 10 January 2018, then minus 9 days gives 1 January 2018, so the result is 2018 −
        // 2000 = 18 on the birthday itself.
        currentCalendar.add(Calendar.MONTH, -bornCalendar.get(Calendar.MONTH));
        currentCalendar.add(Calendar.DAY_OF_MONTH, 1 - bornCalendar.get(Calendar.DAY_OF_MONTH));

        return (currentCalendar.get(Calendar.YEAR) - bornCalendar.get(Calendar.YEAR));
    }

    public void setCurrentDateOnView() {
        dpdate = (DatePicker) rootView.findViewById(R.id.dpDate);

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The picker starts at today, so submitting without changing it gives an age of 0; no
        // change listener is set because the date is read only when the button is tapped.
        dpdate.init(year, month, day, null);

//      Quitar los Spinner Day Mont segun las necesidades

        if (!module.dateFormat.contains("dd")) {
            // Two field names are tried for each column; whichever one DatePicker does not declare
            // throws inside findAndHideField and is only logged.
            findAndHideField(dpdate, "mDayPicker");
            findAndHideField(dpdate, "mDaySpinner");
        }

        if (!module.dateFormat.contains("mm")) {
            findAndHideField(dpdate, "mMonthPicker");
            findAndHideField(dpdate, "mMonthSpinner");
        }
    }

    /**
     * Reads a private field of DatePicker by reflection and hides the view it holds.
     * getDeclaredField looks only at DatePicker itself, and any failure, such as a missing field
     * or a null or non-View value, is printed and ignored.
     */
    private void findAndHideField(DatePicker datePicker, String strField) {
        try {
            Field f = DatePicker.class.getDeclaredField(strField);
            f.setAccessible(true);
            View v = (View) f.get(datePicker);
            v.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same reflective lookup, but the field must hold an EditText, which then gets
     * module.dateStyle; failures are printed and ignored.
     */
    private void setStyleField(DatePicker datePicker, String strField) {
        try {
            Field f = DatePicker.class.getDeclaredField(strField);
            f.setAccessible(true);
            EditText v = (EditText) f.get(datePicker);

            Utilities.setStyle(getActivity(), v, module.dateStyle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
