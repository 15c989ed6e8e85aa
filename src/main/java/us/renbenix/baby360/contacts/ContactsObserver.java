/*
 * Watches the contacts provider and asks the owning ContactsCache to reload on each change
 * notification; the main-looper Handler makes onChange run on the main thread.
 */
package us.renbenix.baby360.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class ContactsObserver extends ContentObserver {

    private ContactsCache mContactsCache;
    private Context mContext;


    public ContactsObserver(ContactsCache contactsCache, Context context) {
        super(new Handler(context.getMainLooper()));
        mContactsCache = contactsCache;
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (mContactsCache != null) {
            mContactsCache.updateContactsInfo();
        }
    }
}
