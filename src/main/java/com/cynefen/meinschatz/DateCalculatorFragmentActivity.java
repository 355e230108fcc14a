/*
 * Adds an amount of a chosen time unit to a date passed in the launching intent, and shows the
 * resulting date with wording that depends on the entity type. onCreate applies the colours, wires
 * the listeners, fills the static header from the intent and computes a first result. After that,
 * every spinner selection and every edit of the value field runs Update again. The intent must
 * carry "OverviewEntityDataType" as an Integer ordinal of ENTITY_TYPE, "OverviewEntityDataDate" as
 * a Long millisecond timestamp, and, for memories, "OverviewEntityDataTitle" as a String. The
 * share button sends a screenshot of the window's decor view.
 */
package com.cynefen.meinschatz;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynefen.meinschatz.classes.OverviewEntityData;
import com.cynefen.meinschatz.classes.OverviewEntityData.ENTITY_TYPE;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.classes.Settings.SETTING_KEY;
import com.cynefen.meinschatz.helper.DateTimeHelper;
import com.cynefen.meinschatz.helper.ImageHelper;
import com.cynefen.meinschatz.helper.ShareHelper;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public class DateCalculatorFragmentActivity extends FragmentActivity {

    private static final String LOG_TAG = "DateCalculatorFragmentActivity";

    /**
     * The decor view covers the whole window, so shared screenshots include everything on screen,
     * not just the content layout.
     */
    private View _rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.date_calculator);

        // Get view for screenshot
        _rootView = getWindow().getDecorView();

        // SetColors and InitView only touch views, and Update needs the layout set above; calling
        // Update last gives the screen a result before the user has typed anything.
        SetColors();
        SetEvents();
        InitView();
        Update();
    }

    private void SetColors(){

        int clrBackground = Settings.LoadColor(SETTING_KEY.COLOR_BACKGROUND);
        int clrSeparator = Settings.LoadColor(SETTING_KEY.COLOR_SEPARATOR);
        int clrTxt01 = Settings.LoadColor(SETTING_KEY.COLOR_TEXT01);
        int clrTxt03 = Settings.LoadColor(SETTING_KEY.COLOR_TEXT03);

        RelativeLayout relLy = (RelativeLayout) findViewById(R.id.DateCalculatorRelativeLayout);
        relLy.setBackgroundColor(clrBackground);

        View separator01 = findViewById(R.id.dateCalculatorSeparator01);
        separator01.setBackgroundColor(clrSeparator);

        View separator02 = findViewById(R.id.dateCalculatorSeparator02);
        separator02.setBackgroundColor(clrSeparator);

        ((TextView) findViewById(R.id.txtDateCalculatorCaption)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorLabel1)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorTarget1)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorTarget2)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorTarget3)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorTarget3Unit)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorTarget4)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorTargetDate)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorValue)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.txtDateCalculatorAmountLabel)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.lblDateCalculatorOn)).setTextColor(clrTxt01);
        ((TextView) findViewById(R.id.lblDateCalulatorDescription)).setTextColor(clrTxt03);

        ((Button) findViewById(R.id.cmdDateCalculatorClose)).setTextColor(clrTxt01);

        // A transparent colour clears the gradient so a non-default background colour shows
        // through.
        if(clrBackground != Settings.GetDefaultColorForKey(SETTING_KEY.COLOR_BACKGROUND)){

            ((LinearLayout) findViewById(R.id.linearLayoutDateCalculatorGradientContainer)).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void SetEvents(){

        Button btnClose = (Button) findViewById(R.id.cmdDateCalculatorClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DateCalculatorFragmentActivity.this.finish();
            }
        });

        Spinner spinnerIntervalType = (Spinner) findViewById(R.id.dateCalculatorSpinner);
        spinnerIntervalType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                try{

                    // Child 0 is the view that shows the selected item. It can be missing before
                    // layout, so the resulting exception is only logged and the recalculation
                    // still runs.
                    TextView selectedText = (TextView) (parentView.getChildAt(0));
                    selectedText.setTextColor(Settings.LoadColor(SETTING_KEY.COLOR_TEXT01));
                }
                catch (Exception e){

                    Log.e(LOG_TAG, "An error occured while trying to change the color of the spinner-text: " + e.getMessage());
                }

                Update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });

        TextView txtValue = (TextView) findViewById(R.id.txtDateCalculatorValue);
        // Update runs after every edit, including one that leaves the field empty; the failed
        // parse then clears the result lines.
        txtValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Update();
            }
        });

        // Keeps a named reference so the anonymous listener can pass the activity to ShareHelper.
        final DateCalculatorFragmentActivity activity = this;
        Button btnDateCalculatorShare = (Button) findViewById(R.id.cmdDateCalculatorShare);
        btnDateCalculatorShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // The screenshot is taken at click time, so it shows whatever result is currently
                // on screen.
                ShareHelper.ShareBitmap(activity, ImageHelper.GetScreenshot(_rootView));
            }
        });
    }

    /**
     * The type extra is used as an index into ENTITY_TYPE.values(), so it must match the enum's
     * declaration order; an out-of-range or missing value throws here.
     */
    private void InitView(){

        // Get the values from the intent an update the view
        ENTITY_TYPE type = OverviewEntityData.ENTITY_TYPE.values()[(Integer)getIntent().getSerializableExtra("OverviewEntityDataType")];
        String title = (String)getIntent().getSerializableExtra("OverviewEntityDataTitle");

        switch(type){

            case RELATIONSHIP:

                ((TextView) findViewById(R.id.txtDateCalculatorLabel1)).setText(getText(R.string.strRelationshipSince));
                break;

            case ENGAGEMENT:

                ((TextView) findViewById(R.id.txtDateCalculatorLabel1)).setText(getText(R.string.strEngagedSince));
                break;

            case MARRIAGED:

                ((TextView) findViewById(R.id.txtDateCalculatorLabel1)).setText(getText(R.string.strMarriedSince));
                break;

            // Only memories use the title extra, quoted between two string resources, e.g. a title
            // Paris gives the memory label, then 'Paris', then the from label.
            case MEMORY:

                ((TextView) findViewById(R.id.txtDateCalculatorLabel1)).setText(getText(R.string.strMemory) + " '" + title + "' " + getText(R.string.strFrom));
                break;

            case NO_PAGE_FOUND:

                ((TextView) findViewById(R.id.txtDateCalculatorLabel1)).setText("SEVERE ERROR!!!");
                break;
        }

        // Reads the same millisecond extra that Update later turns into a Joda DateTime, so the
        // header date and the computation base always match.
        Date date = new Date((Long)getIntent().getSerializableExtra("OverviewEntityDataDate"));
        ((TextView) findViewById(R.id.txtDateCalculatorTargetDate)).setText(DateTimeHelper.GetFormattedDateTime(date));
    }

    /**
     * Recomputes every output line from the current value, unit and intent date. A value field
     * that holds no decimal long, or a result outside the date range, clears the result lines.
     */
    private void Update(){

        Spinner spinner = (Spinner) findViewById(R.id.dateCalculatorSpinner);

        long val;
        DateTime targetDateTime;
        try{

            // Long.parseLong rejects empty text, spaces and decimals with NumberFormatException,
            // which is an IllegalArgumentException and so lands in the catch below, as do the
            // exceptions Joda-Time raises for out-of-range results.
            val = Long.parseLong(((TextView) findViewById(R.id.txtDateCalculatorValue)).getText().toString());

            DateTime sourceDateTime = new DateTime((Long)getIntent().getSerializableExtra("OverviewEntityDataDate"));
            targetDateTime = addToDateTime(spinner.getSelectedItemPosition(), sourceDateTime, val);
        }
        catch (IllegalArgumentException | ArithmeticException e){

            // Only Target1 and Target3 are blanked; Target2, the unit label and Target4 keep the
            // text from the last successful update.
            Log.e(LOG_TAG, "No date for this value: " + e.getMessage());
            ((TextView) findViewById(R.id.txtDateCalculatorTarget1)).setText("");
            ((TextView) findViewById(R.id.txtDateCalculatorTarget3)).setText("");
            return;
        }

        ((TextView) findViewById(R.id.txtDateCalculatorTarget1)).setText(DateFormat.getDateTimeInstance().format(targetDateTime.toDate()));

        // Read from the intent again on each update rather than cached; it is the same ordinal
        // lookup as in InitView.
        ENTITY_TYPE type = OverviewEntityData.ENTITY_TYPE.values()[(Integer)getIntent().getSerializableExtra("OverviewEntityDataType")];

        if(type == OverviewEntityData.ENTITY_TYPE.MEMORY){

            // Compared with the current time at each update; an instant equal to now counts as
            // past because isAfter is strict.
            if(targetDateTime.isAfter(new DateTime())){

                ((TextView) findViewById(R.id.txtDateCalculatorTarget2)).setText(getText(R.string.strDateCalculatorTargetTextLabelMemoryFuture));
            }
            else{

                ((TextView) findViewById(R.id.txtDateCalculatorTarget2)).setText(getText(R.string.strDateCalculatorTargetTextLabelMemoryPast));
            }
        }
        else{

            if(targetDateTime.isAfter(new DateTime())){

                ((TextView) findViewById(R.id.txtDateCalculatorTarget2)).setText(getText(R.string.strDateCalculatorTargetTextLabelFuture));
            }
            else{

                ((TextView) findViewById(R.id.txtDateCalculatorTarget2)).setText(getText(R.string.strDateCalculatorTargetTextLabelPast));
            }
        }

        ((TextView) findViewById(R.id.txtDateCalculatorTarget3)).setText(String.format("%,d", val));
        ((TextView) findViewById(R.id.txtDateCalculatorTarget3Unit)).setText(spinner.getSelectedItem().toString());

        // Target3 above shows the value with locale grouping, e.g. 1234567 as 1,234,567 in an
        // English locale, followed by the spinner's own unit text; this switch adds the closing
        // phrase for the entity type.
        switch(type){

            case RELATIONSHIP:

                ((TextView)findViewById(R.id.txtDateCalculatorTarget4)).setText(getText(R.string.strDateCalculatorTargetTextLabelEntityTextRelationship));
                break;

            case ENGAGEMENT:

                ((TextView)findViewById(R.id.txtDateCalculatorTarget4)).setText(getText(R.string.strDateCalculatorTargetTextLabelEntityTextEngagement));
                break;

            case MARRIAGED:

                ((TextView)findViewById(R.id.txtDateCalculatorTarget4)).setText(getText(R.string.strDateCalculatorTargetTextLabelEntityTextMarriage));
                break;

            case MEMORY:

                ((TextView)findViewById(R.id.txtDateCalculatorTarget4)).setText(getText(R.string.strDateCalculatorTargetTextLabelEntityTextMemory));
                break;

            case NO_PAGE_FOUND:

                ((TextView)findViewById(R.id.txtDateCalculatorTarget4)).setText("SEVERE ERROR!!!");
                break;
        }
    }

    /**
     * Joda's plus methods take an int, so the long value is applied in chunks of Integer.MAX_VALUE
     * and then the remainder is added. intervalType is the spinner position: 0 to 6 map to
     * seconds, minutes, hours, days, weeks, months and years, so the spinner entries must keep
     * that order. Any other position returns the source unchanged.
     */
    private DateTime addToDateTime(int intervalType, DateTime sourceDateTime, long value){

        DateTime targetDateTime = sourceDateTime;

        // Add all the full integers first
        int fullIterations = (int)(value / Integer.MAX_VALUE);

        for(int i = 0; i < fullIterations; i++){

            switch(intervalType){

                case 0:

                    // Each chunk returns a new immutable DateTime, so the result has to be
                    // reassigned.
                    targetDateTime = targetDateTime.plusSeconds(Integer.MAX_VALUE);
                    break;

                case 1:

                    targetDateTime = targetDateTime.plusMinutes(Integer.MAX_VALUE);
                    break;

                case 2:

                    targetDateTime = targetDateTime.plusHours(Integer.MAX_VALUE);
                    break;

                case 3:

                    targetDateTime = targetDateTime.plusDays(Integer.MAX_VALUE);
                    break;

                case 4:

                    targetDateTime = targetDateTime.plusWeeks(Integer.MAX_VALUE);
                    break;

                case 5:

                    targetDateTime = targetDateTime.plusMonths(Integer.MAX_VALUE);
                    break;

                case 6:

                    targetDateTime = targetDateTime.plusYears(Integer.MAX_VALUE);
                    break;
            }
        }

        // Now add the leftover long value
        switch(intervalType){

            case 0:

                // value % Integer.MAX_VALUE keeps the sign of value and is smaller than
                // Integer.MAX_VALUE in magnitude, so the int cast loses nothing; e.g. -5 stays -5.
                targetDateTime = targetDateTime.plusSeconds((int)(value % Integer.MAX_VALUE));
                break;

            case 1:

                targetDateTime = targetDateTime.plusMinutes((int)(value % Integer.MAX_VALUE));
                break;

            case 2:

                targetDateTime = targetDateTime.plusHours((int)(value % Integer.MAX_VALUE));
                break;

            case 3:

                targetDateTime = targetDateTime.plusDays((int)(value % Integer.MAX_VALUE));
                break;

            case 4:

                targetDateTime = targetDateTime.plusWeeks((int)(value % Integer.MAX_VALUE));
                break;

            case 5:

                targetDateTime = targetDateTime.plusMonths((int)(value % Integer.MAX_VALUE));
                break;

            case 6:

                targetDateTime = targetDateTime.plusYears((int)(value % Integer.MAX_VALUE));
                break;
        }

        return targetDateTime;
    }
}
