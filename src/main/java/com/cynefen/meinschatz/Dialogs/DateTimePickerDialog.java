package com.cynefen.meinschatz.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cynefen.meinschatz.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog that picks a date and a time of day. The setters must be called before the dialog is
 * shown, because onCreateDialog reads them only once. The tag it is shown with comes back to the
 * listener as callerTag.
 */
public class DateTimePickerDialog extends DialogFragment {

	private Date _date;
	private boolean _timeToZero = false;
	private boolean _showResetButton = true;
	private boolean _is24HourFormat = false;
	private ICustomDateTimeListener _dateTimeListener;

	@SuppressWarnings("deprecation")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The pickers start on the set date; without one on today, at 00:00 when the time is to
		// start at zero, else at the current time.
		Calendar startCalendar = Calendar.getInstance();
		if (_date != null) {
			startCalendar.setTime(_date);
		} else if (_timeToZero) {
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
		}

		int padding = (int)(16 * getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, 0);

		TextView lblDate = new TextView(getActivity());
		lblDate.setText(R.string.strDTPickerDate);
		layout.addView(lblDate);

		final DatePicker datePicker = new DatePicker(getActivity());
		datePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
		layout.addView(datePicker);

		TextView lblTime = new TextView(getActivity());
		lblTime.setText(R.string.strDTPickerTime);
		layout.addView(lblTime);

		final TimePicker timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(_is24HourFormat);
		timePicker.setCurrentHour(startCalendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(startCalendar.get(Calendar.MINUTE));
		layout.addView(timePicker);

		// Both pickers together are taller than many screens.
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(layout);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(scrollView)
               .setPositiveButton(R.string.strDTPickerSet, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   Calendar calendar = Calendar.getInstance();
                	   calendar.clear();
                	   calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                			   timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                	   ReportDateTime(calendar);
                   }
               })
               .setNegativeButton(R.string.strDTPickerCancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   _dateTimeListener.onCancelDateTimePicker();
                   }
               });
        if (_showResetButton) {
        	builder.setNeutralButton(R.string.strDTPickerReset, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			_dateTimeListener.onResetDateTimePicker(getTag());
        		}
        	});
        }
        return builder.create();
    }

	/**
	 * Hands every part of the chosen date and time to the listener. monthNumber is the month as
	 * Calendar counts it (0 = January); names are those of the default locale.
	 */
	private void ReportDateTime(Calendar calendar) {
		Locale locale = Locale.getDefault();
		int hour12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
		String amPm = DateFormatSymbols.getInstance(locale).getAmPmStrings()[calendar.get(Calendar.AM_PM)];

		_dateTimeListener.onSetDateTimePicker(getDialog(), calendar, calendar.getTime(),
				calendar.get(Calendar.YEAR),
				calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale),
				calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale),
				calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale),
				calendar.get(Calendar.HOUR_OF_DAY), hour12,
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
				amPm, getTag());
	}

	public void setDate(Date date) {
		_date = date;
	}

	/**
	 * With no date set, the time part starts at 00:00 instead of the current time.
	 */
	public void SetTimeToZero(boolean timeToZero) {
		_timeToZero = timeToZero;
	}

	/**
	 * The reset button is shown unless this is set to false.
	 */
	public void SetShowResetButton(boolean showResetButton) {
		_showResetButton = showResetButton;
	}

	public void set24HourFormat(boolean is24HourFormat) {
		_is24HourFormat = is24HourFormat;
	}

	public void setDateTimeListener(ICustomDateTimeListener listener) {
		_dateTimeListener = listener;
	}

	public interface ICustomDateTimeListener {
		public void onSetDateTimePicker(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
				String monthFullName, String monthShortName, int monthNumber, int date,
				String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min,
				int sec, String AM_PM, String callerTag);
		public void onResetDateTimePicker(String callerTag);
		public void onCancelDateTimePicker();
	}
}
