/*
 * Parcelable creator that rebuilds Credentials from a Parcel and allocates typed arrays, with each
 * interface method delegating to a public helper that does the construction.
 */
package com.ixvoza.setupwizard;

import android.os.Parcel;
import android.os.Parcelable;

final class CredentialsCreator implements Parcelable.Creator<Credentials> {
    @Override
    public Credentials createFromParcel(Parcel p) {
        return createCredentials(p);
    }

    public Credentials createCredentials(Parcel p) {
        return new Credentials(p);
    }

    @Override
    public Credentials[] newArray(int size) {
        return newCredentialsArray(size);
    }

    public Credentials[] newCredentialsArray(int size) {
        return new Credentials[size];
    }
}
