/*
 * Carries one export day between components as a Parcelable. The three strings are written and
 * read in the same fixed order: date, phase, records.
 */
package selritra.pailuanqi.jisuan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day for the symptom export: date ("yyyy.MM.dd"), phase label and the day's records.
 */
public class ExportDay implements Parcelable {
    public String date;
    public String phase;
    public String records;

    public ExportDay() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a swap would put values into the wrong
     * fields without any error.
     */
    protected ExportDay(Parcel in) {
        date = in.readString();
        phase = in.readString();
        records = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(phase);
        dest.writeString(records);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExportDay> CREATOR = new Creator<ExportDay>() {
        @Override
        public ExportDay createFromParcel(Parcel in) {
            return new ExportDay(in);
        }

        @Override
        public ExportDay[] newArray(int size) {
            return new ExportDay[size];
        }
    };
}
