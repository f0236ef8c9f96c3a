package nl.alvinor.socie.model.nested;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A reference to another object by its _id. Parcelable because image id lists travel in
 * Bundles as parcelable array lists.
 */
public class KeyId implements Serializable, Parcelable {
    public String _id;

    public KeyId() {
    }

    protected KeyId(Parcel in) {
        _id = in.readString();
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
    }

    public static final Creator<KeyId> CREATOR = new Creator<KeyId>() {
        @Override
        public KeyId createFromParcel(Parcel in) {
            return new KeyId(in);
        }

        @Override
        public KeyId[] newArray(int size) {
            return new KeyId[size];
        }
    };
}
