package us.renbenix.baby360.contacts;

import android.net.Uri;

/**
 * One phone number of a contact: the contact's name, its sort key (never empty, "#" when the
 * contact has none), the contact's uri and the number. Two entries are the same when they are the
 * same contact's same number, so a reload updates entries in place.
 */
public class ContactsInfo implements PinYinInterface {

    private String mName;
    private String mSortKey;
    private Uri mUri;
    private String mPhoneNumber;
    private boolean mRecommended;

    public ContactsInfo(String name, String sortKey, Uri uri, String phoneNumber) {
        mName = name;
        mSortKey = sortKey;
        mUri = uri;
        mPhoneNumber = phoneNumber;
    }

    public String getName() {
        return mName;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public boolean isRecommended() {
        return mRecommended;
    }

    public void setRecommended(boolean recommended) {
        mRecommended = recommended;
    }

    /** Takes the name and sort key of a newer read of the same entry. */
    public void update(ContactsInfo info) {
        mName = info.mName;
        mSortKey = info.mSortKey;
    }

    @Override
    public String getPinYin() {
        return mSortKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactsInfo)) {
            return false;
        }
        ContactsInfo other = (ContactsInfo) o;
        return (mUri == null ? other.mUri == null : mUri.equals(other.mUri))
                && (mPhoneNumber == null ? other.mPhoneNumber == null : mPhoneNumber.equals(other.mPhoneNumber));
    }

    @Override
    public int hashCode() {
        return (mUri == null ? 0 : mUri.hashCode()) * 31 + (mPhoneNumber == null ? 0 : mPhoneNumber.hashCode());
    }
}
