/*
 * Loads the contacts that have a phone number, in localized sort-key order, and merges one
 * ContactsInfo per number into the list it was given. For each contact a second query reads its
 * phone rows. Entries already present (by equals) are updated in place, recommended ones are
 * inserted into the sorted head block, and the rest are appended. Progress goes through
 * ContactsCache.onLoadMore after every tenth counted contact, and once more with finish true at
 * the end.
 */
package us.renbenix.baby360.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.List;

class GetContactsInfoRunnable implements Runnable {

    private Context mContext;
    private ContactsCache.OnContactsChangeListener onContactsChangeListener;
    private List<ContactsInfo> contactsList;
    private ContactsCache mContactsCache;

    public GetContactsInfoRunnable(Context context, ContactsCache contactsCahce, ContactsCache.OnContactsChangeListener listener, List<ContactsInfo> list) {
        mContext = context;
        onContactsChangeListener = listener;
        contactsList = list;
        mContactsCache = contactsCahce;
    }

    @Override
    public void run() {
        // Ascending SORT_KEY_PRIMARY with localized collation, so non-recommended entries appended
        // below arrive in display order.
        Cursor phones = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER,
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.SORT_KEY_PRIMARY,
                        ContactsContract.Contacts._ID,
                },
                null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");

        // Counts contacts that pass the phone and null checks, not numbers added; it only paces
        // progress callbacks.
        int index = 0;

        while (phones != null && phones.moveToNext()) {
            if (phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) <= 0) {
                continue;
            }

            String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String sortKey = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.Contacts.SORT_KEY_PRIMARY));
            String _id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));

            if (name == null || _id == null) {
                continue;
            }

            // The "#" fallback is the symbol SideBar uses for anything outside A-Z, so these
            // contacts group under that section.
            if (TextUtils.isEmpty(sortKey)) {
                sortKey = "#";
            }

            // Each non-empty number in these rows yields its own ContactsInfo, sharing this
            // contact's name, sort key and uri.
            Cursor phoneCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + _id, null, null);

            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, _id);

            while (phoneCursor != null && phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                phoneNumber = ContactsCache.formatPhoneNumber(phoneNumber);

                ContactsInfo contactsInfo = new ContactsInfo(name, sortKey, uri, phoneNumber);
                // indexOf uses ContactsInfo.equals; an entry that compares equal is updated in
                // place rather than added again, so repeated reloads into the same list do not
                // duplicate it.
                int i = contactsList.indexOf(contactsInfo);

                if (i >= 0 && i < contactsList.size()) {
                    ContactsInfo infoExisted = contactsList.get(i);
                    infoExisted.update(contactsInfo);

                } else if (mContactsCache.checkRecommended(contactsInfo)) {

                    contactsInfo.setRecommended(true);
                    // recommended contacts stay at the head of the list, sorted by sort key
                    int insert = contactsList.size();
                    // Stops at the first non-recommended entry, or at the first recommended one
                    // whose key is not smaller ignoring case. Head keys "A","C" plus a new "B"
                    // stop at index 1, giving "A","B","C"; if every entry is a smaller recommended
                    // one, it goes at the end.
                    for (int j = 0; j < contactsList.size(); j++) {
                        if (!contactsList.get(j).isRecommended()) {
                            insert = j;
                            break;
                        } else if (contactsList.get(j).isRecommended() && contactsList.get(j).getSortKey().compareToIgnoreCase(contactsInfo.getSortKey()) >= 0) {
                            insert = j;
                            break;
                        }
                    }

                    contactsList.add(insert, contactsInfo);
                } else {
                    contactsInfo.setRecommended(false);
                    contactsList.add(contactsInfo);
                }
            }

            if (phoneCursor != null) {
                phoneCursor.close();
            }

            // Skips index 0 and then fires at indexes 10, 20, 30 and so on, where index 10 is the
            // eleventh counted contact; each call passes the same live list.
            if (index != 0 && index % 10 == 0) {
                if (mContactsCache != null) {
                    mContactsCache.onLoadMore(contactsList, false);
                }
            }
            index += 1;
        }

        if (phones != null) {
            phones.close();
        }

        // Sent even when the cursor was null or empty, so listeners always get a final finish
        // true.
        if (mContactsCache != null) {
            mContactsCache.onLoadMore(contactsList, true);
        }
    }
}
