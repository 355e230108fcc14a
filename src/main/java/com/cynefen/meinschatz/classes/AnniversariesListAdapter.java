/*
 * Binds a flat list of AnniversaryTableWrapper rows to a list view with three row layouts:
 * placeholder, section header and anniversary. getItemViewType and getView pick the layout by the
 * same checks, so a recycled view always carries a ViewHolder matching its row kind. Anniversary
 * rows show the name and the time to or since the date, split into years, months, weeks and days.
 * Colors come from Settings once, at construction.
 */
package com.cynefen.meinschatz.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynefen.meinschatz.R;

import java.util.ArrayList;

import org.joda.time.Period;

public class AnniversariesListAdapter extends BaseAdapter {

    private LayoutInflater _layoutInflater;
    private ArrayList<AnniversaryTableWrapper> _anniversariesData;
    /**
     * Colors are read once here, so later changes to the settings are not picked up by this
     * adapter.
     */
    private int _clrTxt01;
    private int _clrTxt02;
    private int _clrTxt03;
    private int _clrElements02;
    private Context _context;

    public AnniversariesListAdapter(Context context, ArrayList<AnniversaryTableWrapper> anniversariesData) {

        _context = context;
        _anniversariesData = anniversariesData;
        _layoutInflater = LayoutInflater.from(context);

        _clrTxt01 = Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT01);
        _clrTxt02 = Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT02);
        _clrTxt03 = Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT03);
        _clrElements02 = Settings.LoadColor(Settings.SETTING_KEY.COLOR_ELEMENTS02);

    }

    @Override
    public int getCount() {
        return _anniversariesData.size();
    }

    @Override
    public Object getItem(int position) {
        return _anniversariesData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID.
        return position;
    }

    /**
     * NoMarriageDateSet is checked first because the no-argument wrapper leaves IsTableHeader
     * null, and unboxing it would throw; the three results match getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        //determine the layout by position
        return _anniversariesData.get(position).NoMarriageDateSet() ? 2 : _anniversariesData.get(position).IsTableHeader() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            //determine the layout by position

            if (_anniversariesData.get(position).NoMarriageDateSet()) {
                // The placeholder layout binds nothing, so its holder stays empty.
                convertView = _layoutInflater.inflate(R.layout.anniversary_row_no_marriage_date, null);
                holder = new ViewHolder();

                convertView.setTag(holder);

            } else if (_anniversariesData.get(position).IsTableHeader()) {
                convertView = _layoutInflater.inflate(R.layout.anniversary_row_header, null);
                holder = new ViewHolder();

                holder.titleText = (TextView) convertView.findViewById(R.id.anniversaryRowHeader);

                convertView.setTag(holder);

            } else {
                convertView = _layoutInflater.inflate(R.layout.anniversary_row, null);
                holder = new ViewHolder();

                holder.titleText = (TextView) convertView.findViewById(R.id.txtAnniversaryRow1);
                holder.dateText = (TextView) convertView.findViewById(R.id.txtAnniversaryRow2);

                convertView.setTag(holder);

            }

        } else {
            // Safe to reuse because getItemViewType guarantees the recycled view was inflated for
            // the same row kind.
            holder = (ViewHolder) convertView.getTag();
        }

        // Placeholder rows get no data bound.
        if (!_anniversariesData.get(position).NoMarriageDateSet()) {

            if (_anniversariesData.get(position).IsTableHeader()) {

                holder.titleText.setText(_anniversariesData.get(position).getTableHeaderTitle());
                holder.titleText.setTextColor(_clrTxt02);
                holder.titleText.setBackgroundColor(_clrElements02);

            } else {

                holder.titleText.setText(_anniversariesData.get(position).getAnniversary().getName());

                // With no anniversary date, the date text and colors are left as they were.
                if (_anniversariesData.get(position).getAnniversary().getAnniversaryDate() != null) {
                    Period p = TotalTimeComponents.getTimePassedSince(_anniversariesData.get(position).getAnniversary().getAnniversaryDate());

                    // Future dates give negative period parts, so each is made positive and the
                    // direction is carried by preTxt; for example, -2 years becomes 2.
                    int years = p.getYears() > 0 ? p.getYears() : p.getYears() * -1;
                    int months = p.getMonths() > 0 ? p.getMonths() : p.getMonths() * -1;
                    int weeks = p.getWeeks() > 0 ? p.getWeeks() : p.getWeeks() * -1;
                    int days = p.getDays() > 0 ? p.getDays() : p.getDays() * -1;

                    // Past anniversaries get the "before" prefix and upcoming ones the "in"
                    // prefix.
                    String preTxt = _anniversariesData.get(position).getAnniversary().isPast() ? _context.getResources().getString(R.string.strBefore) : _context.getResources().getString(R.string.strIn);

                    // For example, 1 year, 0 months, 2 weeks and 3 days produce prefix + " 1 " +
                    // strYear + ", 0 " + strMonths + ", 2 " + strWeeks + ", 3 " + strDays; only
                    // exactly 1 takes the singular.
                    String anniversaryDateString =
                            preTxt +
                                    " " +
                                    years + " " +
                                    (years == 1 ? _context.getResources().getString(R.string.strYear) : _context.getResources().getString(R.string.strYears)) + ", " +
                                    months + " " +
                                    (months == 1 ? _context.getResources().getString(R.string.strMonth) : _context.getResources().getString(R.string.strMonths)) + ", " +
                                    weeks + " " +
                                    (weeks == 1 ? _context.getResources().getString(R.string.strWeek) : _context.getResources().getString(R.string.strWeeks)) + ", " +
                                    days + " " +
                                    (days == 1 ? _context.getResources().getString(R.string.strDay) : _context.getResources().getString(R.string.strDays));
                    holder.dateText.setText(anniversaryDateString);

                    holder.titleText.setTextColor(_clrTxt01);
                    holder.dateText.setTextColor(_clrTxt03);
                }
            }
        }

        return convertView;

    }

    /**
     * Caches the looked-up text views per row; header rows only fill titleText, and placeholder
     * rows fill neither.
     */
    static class ViewHolder {
        TextView titleText;
        TextView dateText;
    }
}
