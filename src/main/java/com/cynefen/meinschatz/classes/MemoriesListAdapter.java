/*
 * Fills each row of a list with one OverviewEntityData item: its title, its start date formatted
 * for the locale, a relative-time text, a circular thumbnail or a placeholder, a marker shown when
 * the item is flagged for the overview, and a sorter arrow that is visible only in edit mode. The
 * constructor keeps the caller's list by reference, so changes the caller makes to that list show
 * up the next time rows are drawn. Text colours are loaded once in the constructor and applied on
 * every getView call. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.cynefen.meinschatz.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.meinschatz.R;
import com.cynefen.meinschatz.helper.ImageHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.Period;

public class MemoriesListAdapter extends BaseAdapter {

    private LayoutInflater _layoutInflater;
    private ArrayList<OverviewEntityData> _lstMemoryData;
    private Context _context;

    /**
     * Colour values from Settings: the first is used for both text rows, the third for the date
     * row.
     */
    private int _clrTxt01, _clrTxt03;
    /**
     * Fixed at construction, so sorter visibility only needs to be set when a row is first
     * inflated.
     */
    private boolean _isEditMode;

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView memoryTextRow1;
        TextView memoryTextRow2;
        TextView memoryTextDate;
        ImageView memoryImageIcon;
        ImageView showInOverviewIcon;
        ImageView sorterIcon;
    }

    public MemoriesListAdapter(Context context, ArrayList<OverviewEntityData> listData){
        this(context, listData, false);
    }

    public MemoriesListAdapter(Context context, ArrayList<OverviewEntityData> listData, boolean isEditMode) {
        this._context = context;
        this._lstMemoryData = listData;
        this._layoutInflater = LayoutInflater.from(context);
        this._isEditMode = isEditMode;

        this._clrTxt01 = Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT01);
        this._clrTxt03 = Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT03);
    }

    public int getCount() {
        return _lstMemoryData.size();
    }

    public OverviewEntityData getItem(int position) {
        return _lstMemoryData.get(position);
    }

    /**
     * The position is used as the id, so ids change whenever items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns an empty string when there is no start date. Otherwise it returns the prefix
     * followed by six magnitudes, with the period components made positive, so only the prefix
     * says whether the date is past or future.
     */
    private String getDateDiffString(OverviewEntityData memoryData)
    {
        if(memoryData.getStartDate() == null)
        {
            return "";
        }
        else
        {
            Period periodSpan = TotalTimeComponents.getTimePassedSince(memoryData.getStartDate());
            int years =  Math.abs(periodSpan.getYears());
            int months = Math.abs(periodSpan.getMonths());
            int weeks = Math.abs(periodSpan.getWeeks());
            int days = Math.abs(periodSpan.getDays());
            int hours = Math.abs(periodSpan.getHours());
            int minutes = Math.abs(periodSpan.getMinutes());

            String strPrefix;
            // A start date earlier than now gets the "before" prefix; any other date, including
            // the current instant, gets "in".
            if(memoryData.getStartDate().before(new Date()))
                strPrefix = _context.getString(R.string.strBefore); //bereits
            else
                strPrefix = _context.getString(R.string.strIn); //in

            // Each unit takes the singular string only when its count is exactly 1, so 0 takes the
            // plural form; for example, 1 year and 0 months gives "1 <year>, 0 <months>". The
            // newline after weeks splits the text over two lines.
            return strPrefix + " " +
                    String.valueOf(years) + " " + (years == 1 ? _context.getString(R.string.strYear) : _context.getString(R.string.strYears)) + ", " +
                    String.valueOf(months) + " " + (months == 1 ? _context.getString(R.string.strMonth) : _context.getString(R.string.strMonths)) + ", " +
                    String.valueOf(weeks) + " " + (weeks == 1 ? _context.getString(R.string.strWeek) : _context.getString(R.string.strWeeks)) + ",\n" +
                    String.valueOf(days) + " " + (days == 1 ? _context.getString(R.string.strDay) : _context.getString(R.string.strDays)) + ", " +
                    String.valueOf(hours) + " " + (hours == 1 ? _context.getString(R.string.strHour) : _context.getString(R.string.strHours)) + ", " +
                    String.valueOf(minutes) + " " + (minutes == 1 ? _context.getString(R.string.strMinute) : _context.getString(R.string.strMinutes)) + " ";

        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = _layoutInflater.inflate(R.layout.memory_row, null);

            holder = new ViewHolder();
            holder.memoryTextRow1 = (TextView) convertView.findViewById(R.id.txtMemoryRow1);
            holder.memoryTextRow2 = (TextView) convertView.findViewById(R.id.txtMemoryRow2);
            holder.memoryTextDate = (TextView) convertView.findViewById(R.id.txtMemoryRowDate);
            holder.memoryImageIcon = (ImageView) convertView.findViewById(R.id.imgMemoryIcon);
            holder.showInOverviewIcon = (ImageView) convertView.findViewById(R.id.imgShowInOverview);
            holder.sorterIcon = (ImageView) convertView.findViewById(R.id.imageViewSorter);

            // Only runs for freshly inflated rows; recycled rows keep the visibility chosen here.
            if(!this._isEditMode)
                holder.sorterIcon.setVisibility(View.GONE);
            else
                holder.sorterIcon.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OverviewEntityData memoryData = _lstMemoryData.get(position);
        if (memoryData != null) {
            holder.memoryTextRow1.setText(memoryData.getTitle());
            Date startDate = memoryData.getStartDate();
            holder.memoryTextDate.setText(startDate != null ? DateFormat.getDateTimeInstance().format(startDate) : "");
            holder.memoryTextRow2.setText(getDateDiffString(memoryData));

            // Both branches set the image, so a recycled row never keeps the previous item's
            // picture.
            Bitmap bmpMemory = ImageHelper.GetImage(memoryData.GetGUID(), ImageHelper.ImageType.THUMBNAIL_IMAGE, this._context);
            if(bmpMemory != null)
            {
                bmpMemory = ImageHelper.GetCircledBitmap(bmpMemory);
                holder.memoryImageIcon.setImageBitmap(bmpMemory);
            }
            else
            {
                holder.memoryImageIcon.setImageResource(R.drawable.ic_no_image);
            }

            if(memoryData.getShowInOverview())
                holder.showInOverviewIcon.setVisibility(View.VISIBLE);
            else
                holder.showInOverviewIcon.setVisibility(View.GONE);

            // icon behavior
            if(position == 0)
                holder.sorterIcon.setImageResource(R.drawable.ic_sort_down);
            else if(_lstMemoryData != null && position+1 == _lstMemoryData.size())
                holder.sorterIcon.setImageResource(R.drawable.ic_sort_up);
            else
                holder.sorterIcon.setImageResource(R.drawable.ic_sort_up_down);
        }

        // Runs for recycled rows too, so a row always shows the colours loaded by this adapter.
        SetColors(holder);
        return convertView;
    }

    private void SetColors(ViewHolder holder)
    {
        holder.memoryTextRow1.setTextColor(this._clrTxt01);
        holder.memoryTextRow2.setTextColor(this._clrTxt01);
        holder.memoryTextDate.setTextColor(this._clrTxt03);
    }
}
