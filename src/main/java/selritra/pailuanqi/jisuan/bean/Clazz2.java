package selritra.pailuanqi.jisuan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day for the symptom export: date ("yyyy.MM.dd"), phase label and the day's records.
 */
public class Clazz2 implements Parcelable {
    public String date;
    public String d1;
    public String d2;

    public Clazz2() {
    }

    protected Clazz2(Parcel in) {
        date = in.readString();
        d1 = in.readString();
        d2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(d1);
        dest.writeString(d2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clazz2> CREATOR = new Creator<Clazz2>() {
        @Override
        public Clazz2 createFromParcel(Parcel in) {
            return new Clazz2(in);
        }

        @Override
        public Clazz2[] newArray(int size) {
            return new Clazz2[size];
        }
    };
}
