/*
 * Carries four strings through a Parcel. writeToParcel writes msisdn, token, email and pin in that
 * order, and the package-private Parcel constructor reads them back in the same order. Both must
 * change together, or the fields come back swapped.
 */
package com.ixvoza.setupwizard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The hashed credentials the Setup Wizard hands to a partner app's auto login service.
 */
public class Credentials implements Parcelable {

    public static final Parcelable.Creator<Credentials> CREATOR = new CredentialsCreator();

    private final String msisdn;
    private final String token;
    private final String email;
    private final String pin;

    public Credentials(String msisdn, String token, String email, String pin) {
        this.msisdn = msisdn;
        this.token = token;
        this.email = email;
        this.pin = pin;
    }

    Credentials(Parcel p) {
        // Java evaluates arguments left to right, so these four reads follow the write order.
        this(p.readString(), p.readString(), p.readString(), p.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msisdn);
        dest.writeString(token);
        dest.writeString(email);
        dest.writeString(pin);
    }
}
