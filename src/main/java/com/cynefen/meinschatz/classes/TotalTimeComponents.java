/*
 * Turns the span between two instants, or a Joda Period, into totals in several units at once, so
 * one span can be shown as hours, days, weeks, months or years. Both constructors fill every field
 * eagerly, so the getters only return stored values, and the Abs variants drop the sign of a span
 * whose end lies before its start. The two static helpers measure against the current clock: one
 * gives the share of the time since a birthday that has passed since another date, the other gives
 * the normalized period elapsed since a timestamp.
 */
package com.cynefen.meinschatz.classes;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/*
 * 
 * This class is able to calculate the total duration of an date interval or period.
 */
public class TotalTimeComponents {
	/**
	 * Whole units. From dates they count the full span truncated toward zero; from a Period they
	 * hold only that Period's own field.
	 */
	private long _millis;
	private long _seconds;
	private long _minutes;
	private long _hours;

	/**
	 * Fractional totals, each made from the whole fields of a Joda period plus the smaller fields
	 * scaled down.
	 */
	private double _days;
	private double _weeks;
	private double _months;
	private double _years;

	public TotalTimeComponents(Date startDate, Date endDate) {
		CalculateComponents(startDate, endDate);
	}

	public TotalTimeComponents(Period period) {
		CalculateComponents(period);
	}

	/**
	 * Each fractional total is built from its own Period with its own field set, not converted
	 * from another total; DateTime uses the default time zone.
	 */
	private void CalculateComponents(Date startDate, Date endDate) {		
		_millis = endDate.getTime() - startDate.getTime();
		// TimeUnit truncates, so 90,500 ms gives 90 seconds and 1 minute.
		_seconds = TimeUnit.MILLISECONDS.toSeconds(_millis);
		_minutes = TimeUnit.MILLISECONDS.toMinutes(_millis);
		_hours = TimeUnit.MILLISECONDS.toHours(_millis);

		_days = calculateDays(startDate, endDate);
		_weeks = calculateWeeks(startDate, endDate);
		_months = calculateMonths(startDate, endDate);
		_years = calculateYears(startDate, endDate);
	}

	/**
	 * Copies single fields only, so a Period of 1 hour 30 minutes gives _hours 1 and _minutes 30,
	 * not 90.
	 */
	private void CalculateComponents(Period period) {
		_millis = period.getMillis();
		_seconds = period.getSeconds();
		_minutes = period.getMinutes();
		_hours = period.getHours();
		
		_days = period.getDays();
		// Example: 2 weeks and 14 days give _weeks 4, and with 0 months _months is 1. With 0
		// years, _years is 1/12 ≈ 0.083; the weeks are already counted in _months.
		_weeks = period.getWeeks() + _days / 7.0;
		_months = period.getMonths() + _weeks / 4.0;
		_years = period.getYears() + _months / 12.0;
	}

	private double calculateYears(Date startDate, Date endDate) {
		DateTime from = new DateTime(startDate.getTime());
		DateTime to = new DateTime(endDate.getTime());
		
		PeriodType periodType = PeriodType.standard();
		Period period = new Period(from, to, periodType).normalizedStandard(PeriodType.standard());

		// Example: 1 year, 6 months and 2 weeks give 1 + 0.5 + 2/52 ≈ 1.54; days and smaller
		// fields are not added.
		double year = period.getYears() + (double) (period.getMonths() / 12.0f) + period.getWeeks() / 52.0f;
		 
		return year;
	}

	private double calculateMonths(Date startDate, Date endDate) {
		DateTime from = new DateTime(startDate.getTime());
		DateTime to = new DateTime(endDate.getTime());
		
		// With no years field, whole years are counted as months, so 1 year, 2 months, 1 week and
		// 3 days give 14 + 0.25 + 0.1 = 14.35.
		PeriodType periodType = PeriodType.forFields(new DurationFieldType[] { DurationFieldType.months(), DurationFieldType.weeks(), DurationFieldType.days() });
		Period period = new Period(from, to, periodType);

		double month = period.getMonths() + (double) (period.getWeeks() / 4.0f) + period.getDays() / 30.0f;
		 
		return month;
	}

	private double calculateWeeks(Date startDate, Date endDate) {
		DateTime from = new DateTime(startDate.getTime());
		DateTime to = new DateTime(endDate.getTime());
		
		// With no months field, 10 days become 1 week and 3 days, giving 1 + 3/7 ≈ 1.43.
		PeriodType periodType = PeriodType.forFields(new DurationFieldType[] { DurationFieldType.weeks(), DurationFieldType.days() });
		Period period = new Period(from, to, periodType);

		double weeks = (double) period.getWeeks() + period.getDays() / 7.0f;
		 
		return weeks;
	}

	private double calculateDays(Date startDate, Date endDate) {
		DateTime from = new DateTime(startDate.getTime());
		DateTime to = new DateTime(endDate.getTime());
		
		// 36 hours become 1 day and 12 hours, giving 1.5; minutes are dropped.
		PeriodType periodType = PeriodType.forFields(new DurationFieldType[] { DurationFieldType.days(), DurationFieldType.hours() });
		Period period = new Period(from, to, periodType);

		double days = (double) period.getDays() + period.getHours() / 24.0f;
		 
		return days;
	}

	public long getMillis() {
		return _millis;
	}

	public long getSeconds() {
		return _seconds;
	}

	public long getMinutes() {
		return _minutes;
	}

	public long getHours() {
		return _hours;
	}

	public double getDays() {
		return _days;
	}

	public double getWeeks() {
		return _weeks;
	}

	public double getMonths() {
		return _months;
	}

	public double getYears() {
		return _years;
	}

	public long getAbsMillis() {
		return Math.abs(_millis);
	}

	public long getAbsSeconds() {
		return Math.abs(_seconds);
	}

	public long getAbsMinutes() {
		return Math.abs(_minutes);
	}

	public long getAbsHours() {
		return Math.abs(_hours);
	}

	public double getAbsDays() {
		return Math.abs(_days);
	}

	public double getAbsWeeks() {
		return Math.abs(_weeks);
	}

	public double getAbsMonths() {
		return Math.abs(_months);
	}

	public double getAbsYears() {
		return Math.abs(_years);
	}

	/**
	 * returns the share of the time since the birthday that has passed since the given date
	 * 
	 * @param relationshipDate
	 * @param birthdayDate
	 * @return
	 */
	public static float getProgress(Date relationshipDate, Date birthdayDate) {
		long relationship = relationshipDate.getTime();
		long birthday = birthdayDate.getTime();
		long now = new Date().getTime();

		// Example: a relationship 10 years ago and a birthday 40 years ago give 0.25. This is
		// float division, so a birthday equal to now yields Infinity or NaN rather than an
		// exception.
		float progress = ((now - relationship) * 1f) / ((now - birthday) * 1f);

		return progress;
	}
	
	/**
	 * Returns the normalized period between the given timestamp and now
	 * @param initialTimestamp
	 */
	public static Period getTimePassedSince(Date initialTimestamp) {
		DateTime dateTime = new DateTime(initialTimestamp.getTime());
		return getTimePassedSince(dateTime);
	}
	
	public static Period getTimePassedSince(DateTime initialTimestamp) {
		DateTime now = new DateTime();
		
		PeriodType periodType = PeriodType.standard();
		// A timestamp later than now gives a Period whose fields are negative.
		Period period = new Period(initialTimestamp, now, periodType).normalizedStandard(PeriodType.standard());

		return period;
	}
}
