/*
 * Holds a member's love intention as eleven fields. The fields are read only through the getters
 * and are filled only by unparcelling. The Parcel constructor and writeToParcel handle the same
 * fields in the same order, so an instance can travel between screens in a Bundle and come back
 * unchanged. Children is the only boxed field, and it is written as a value so that a missing
 * answer stays null.
 */
package com.garrator.sugermarry.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's love intention on the homepage (ResponseUserHomeData.mlLoveIntention), passed to the love
 * standard page: the partner's age, height (cm), weight (kg), education, monthly income, where they
 * live, marital status, what they own, and children (1 none, 2 some, 3 either). Java, because the
 * screens read it both as properties and through its getters.
 */
public class MlLoveIntention implements Parcelable {

    private String age;
    private String high;
    private String weight;
    private String educational;
    private String annualIncome;
    private String workProvince;
    private String workCity;
    private String workDetails;
    private String maritalStatus;
    private String purchaseSituation;
    /**
     * Boxed so it can be null when the member gave no answer about children; writeValue and
     * readValue keep that null distinct from any number.
     */
    private Integer children;

    public MlLoveIntention() {
    }

    /**
     * Reads exactly in writeToParcel's order. A field added or moved in only one of the two
     * methods shifts every later field, so the wrong values land in the wrong fields.
     */
    protected MlLoveIntention(Parcel in) {
        age = in.readString();
        high = in.readString();
        weight = in.readString();
        educational = in.readString();
        annualIncome = in.readString();
        workProvince = in.readString();
        workCity = in.readString();
        workDetails = in.readString();
        maritalStatus = in.readString();
        purchaseSituation = in.readString();
        // readValue returns whatever writeValue stored, either a boxed Integer or null, so the
        // cast never meets another type here.
        children = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public String getAge() {
        return age;
    }

    public String getHigh() {
        return high;
    }

    public String getWeight() {
        return weight;
    }

    public String getEducational() {
        return educational;
    }

    public String getAnnualIncome() {
        return annualIncome;
    }

    public String getWorkProvince() {
        return workProvince;
    }

    public String getWorkCity() {
        return workCity;
    }

    public String getWorkDetails() {
        return workDetails;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getPurchaseSituation() {
        return purchaseSituation;
    }

    public Integer getChildren() {
        return children;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(age);
        dest.writeString(high);
        dest.writeString(weight);
        dest.writeString(educational);
        dest.writeString(annualIncome);
        dest.writeString(workProvince);
        dest.writeString(workCity);
        dest.writeString(workDetails);
        dest.writeString(maritalStatus);
        dest.writeString(purchaseSituation);
        dest.writeValue(children);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings and an Integer, with no file descriptors.
        return 0;
    }

    /**
     * Android unparcels through this field, so it must stay public, static and named CREATOR;
     * createFromParcel delegates to the ordered constructor above.
     */
    public static final Creator<MlLoveIntention> CREATOR = new Creator<MlLoveIntention>() {
        @Override
        public MlLoveIntention createFromParcel(Parcel in) {
            return new MlLoveIntention(in);
        }

        @Override
        public MlLoveIntention[] newArray(int size) {
            return new MlLoveIntention[size];
        }
    };
}
