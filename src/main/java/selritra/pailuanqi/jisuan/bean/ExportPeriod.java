/*
 * Parcelable holder for one exported period row, made of five public strings written and read in
 * one fixed order.
 */
package selritra.pailuanqi.jisuan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One period for the Excel export: month ("yyyy.MM"), period length, cycle length, period range
 * and fertile range ("MM-dd~MM-dd").
 */
public class ExportPeriod implements Parcelable {
    public String date;
    public String periodLength;
    public String cycleLength;
    public String periodRange;
    public String fertileRange;

    public ExportPeriod() {
    }

    /**
     * The order must match writeToParcel: date, periodLength, cycleLength, periodRange,
     * fertileRange. Because all five are strings, a mismatch silently shifts values between
     * fields.
     */
    protected ExportPeriod(Parcel in) {
        date = in.readString();
        periodLength = in.readString();
        cycleLength = in.readString();
        periodRange = in.readString();
        fertileRange = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(periodLength);
        dest.writeString(cycleLength);
        dest.writeString(periodRange);
        dest.writeString(fertileRange);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances from a parcel and allocates typed arrays when parcelled lists are read
     * back.
     */
    public static final Creator<ExportPeriod> CREATOR = new Creator<ExportPeriod>() {
        @Override
        public ExportPeriod createFromParcel(Parcel in) {
            return new ExportPeriod(in);
        }

        @Override
        public ExportPeriod[] newArray(int size) {
            return new ExportPeriod[size];
        }
    };
}
