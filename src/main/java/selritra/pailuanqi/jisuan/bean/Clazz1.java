package selritra.pailuanqi.jisuan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One period for the Excel export: month ("yyyy.MM"), period length, cycle length, period range
 * and fertile range ("MM-dd~MM-dd").
 */
public class Clazz1 implements Parcelable {
    public String date;
    public String d1;
    public String d2;
    public String d3;
    public String d4;

    public Clazz1() {
    }

    protected Clazz1(Parcel in) {
        date = in.readString();
        d1 = in.readString();
        d2 = in.readString();
        d3 = in.readString();
        d4 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(d1);
        dest.writeString(d2);
        dest.writeString(d3);
        dest.writeString(d4);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clazz1> CREATOR = new Creator<Clazz1>() {
        @Override
        public Clazz1 createFromParcel(Parcel in) {
            return new Clazz1(in);
        }

        @Override
        public Clazz1[] newArray(int size) {
            return new Clazz1[size];
        }
    };
}
