/*
 * Holds one entry's GUID, title, start, end and birthday dates, entity type and overview flag, and
 * carries it between components as a Parcelable. writeToParcel writes, in order, the type's
 * ordinal, a three-long date array, a one-boolean array and a three-string array. CREATOR reads
 * the same order back. Any change to one side has to be mirrored on the other.
 */
package com.cynefen.meinschatz.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

public class OverviewEntityData implements Parcelable {

    public static final Creator<OverviewEntityData> CREATOR = new Creator<OverviewEntityData>() {
        public OverviewEntityData createFromParcel(Parcel source) {
            // POJO reconstruct object from parcel
            ENTITY_TYPE entityType = ENTITY_TYPE.values()[source.readInt()];

            // Array lengths must match those written by writeToParcel, because the read fills
            // fixed-size arrays.
            long[] longData = new long[3];
            source.readLongArray(longData);
            boolean[] booleanData = new boolean[1];
            source.readBooleanArray(booleanData);
            String[] stringData = new String[3];
            source.readStringArray(stringData);

            OverviewEntityData data = new OverviewEntityData(entityType);
            data.setTitle(stringData[0]);
            // Overwrites the random GUID made by the constructor, so the rebuilt object keeps the
            // sender's identity.
            data._guid = stringData[1];
            // The type is restored a second time from its name, which replaces the ordinal-based
            // type set by the constructor call above.
            data.SetEntityType(ENTITY_TYPE.valueOf(stringData[2]));

            // -1 stands for a null date, so a Date whose time value is exactly -1 ms also comes
            // back as null.
            Date dateStart = (longData[0] == -1) ? null : new Date(longData[0]);
            Date dateEnd = (longData[1] == -1) ? null : new Date(longData[1]);
            Date dateBirthday = (longData[2] == -1) ? null : new Date(longData[2]);
            boolean showInOverview = booleanData[0];

            data.SetShowInOverview(showInOverview);
            data.SetStartDate(dateStart);
            data.SetEndDate(dateEnd);
            data.SetBirthday(dateBirthday);

            return data;
        }

        @Override
        public OverviewEntityData[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * The ordinal is written to the parcel first, so the order of these constants decides how that
     * first read maps back.
     */
    public enum ENTITY_TYPE {
        RELATIONSHIP,
        ENGAGEMENT,
        MARRIAGED,
        MEMORY,

        NO_PAGE_FOUND
    }

    private String _guid;
    private String _title;
    private Date _dateBirthday;
    private Date _dateStart;
    private Date _dateEnd;
    private ENTITY_TYPE _entityType;
    private boolean _showInOverview;

    /**
     * Each constructor generates a new random GUID. This one leaves the title and birthday null,
     * and the overview flag defaults to false.
     */
    public OverviewEntityData(ENTITY_TYPE entityType)
    {
        this._guid = UUID.randomUUID().toString();
        this._entityType = entityType;
        _dateStart = null; _dateEnd = null;
    }

    public OverviewEntityData(ENTITY_TYPE entityType, String title, Date dateStart) {
        this._guid = UUID.randomUUID().toString();
        this._entityType = entityType;
        this._title = title;
        this._dateStart = dateStart;
        _dateEnd = null;
    }

    public OverviewEntityData(ENTITY_TYPE entityType, String title, Date dateStart, Date dateBirthday) {
        this._guid = UUID.randomUUID().toString();
        this._entityType = entityType;
        this._title = title;
        this._dateStart = dateStart;
        this._dateBirthday = dateBirthday;
        _dateEnd = null;
    }

    public String GetGUID(){ return _guid; }

    public ENTITY_TYPE getEntityType() {
        return _entityType;
    }
    public void SetEntityType(ENTITY_TYPE entityType) {
        this._entityType = entityType;
    }

    public boolean getShowInOverview() {
        return _showInOverview;
    }
    public void SetShowInOverview(boolean showInOverview) {
        this._showInOverview = showInOverview;
    }

    public String getTitle() {
        return _title;
    }
    public void setTitle(String title) { this._title = title; }

    public Date getStartDate() {
        return _dateStart;
    }
    public void SetStartDate(Date dateStart) {
        this._dateStart = dateStart;
    }

    public Date getEndDate() {
        return _dateEnd;
    }
    public void SetEndDate(Date dateEnd) {
        this._dateEnd = dateEnd;
    }

    public Date getBirthday() {
        return _dateBirthday;
    }
    public void SetBirthday(Date birthday) { this._dateBirthday = birthday; }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._entityType.ordinal());

        // encode date as long for parcel
        long lDateStart = (this._dateStart != null) ? this._dateStart.getTime() : -1;
        long lDateEnd = (this._dateEnd != null) ? this._dateEnd.getTime() : -1;
        long lDateBirthday = (this._dateBirthday != null) ? this._dateBirthday.getTime() : -1;

        dest.writeLongArray(new long[] { lDateStart, lDateEnd, lDateBirthday });

        dest.writeBooleanArray(new boolean[] { this._showInOverview });

        // The order of title, GUID and type name has to match the indexes 0, 1 and 2 used in
        // createFromParcel.
        dest.writeStringArray(new String[] { this._title, this._guid, this._entityType.toString() });
    }

}
