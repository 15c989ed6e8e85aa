/*
 * Keeps one shared, lazily created list of phone contacts in memory and refreshes it off the main
 * thread. The constructor registers a ContactsObserver on the contacts provider, so a provider
 * change calls updateContactsInfo. That method submits a GetContactsInfoRunnable to a
 * single-thread executor, which fills the list object in place and reports through onLoadMore to
 * the registered OnContactsChangeListener. Name lookups by phone number run on the same executor
 * as a Callable, and a second task waits on its Future. Display names equal to a relation string
 * from BabyMemberUtil are flagged as recommended.
 */
package us.renbenix.baby360.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import us.renbenix.baby360.utils.BabyMemberUtil;

public class ContactsCache {

    /**
     * Created by the first getInstance call; the Context from that call is the one kept, and later
     * calls ignore their argument.
     */
    private static ContactsCache mInstance;
    private Context mContext;
    /**
     * Created on demand by checkThreadPool; with one thread, reloads and lookups run one at a time
     * in submission order.
     */
    private ExecutorService mThreadPool;
    /**
     * A contact is recommended when its display name equals one of these exactly; this is an empty
     * array, not null, when BabyMemberUtil returns null.
     */
    private String[] mRecommends;
    /**
     * getContactsList returns this live object while a load may still be mutating it, not a
     * snapshot.
     */
    private List<ContactsInfo> mContactsList = new ArrayList<>();
    private OnContactsChangeListener onContactsChangeListener;

    private ContactsCache(Context context) {
        mContext = context;

        ContactsObserver observer = new ContactsObserver(this, mContext);
        // The observer posts onChange on the main looper, and true also watches descendant URIs,
        // so edits to single contacts trigger a reload.
        mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);

        initRecommendStr();
    }

    public static ContactsCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ContactsCache(context);
        }
        return mInstance;
    }

    private void initRecommendStr() {
        List<String> relationList = BabyMemberUtil.getRelationStrList();
        if (relationList!=null){
            mRecommends = new String[relationList.size()];
            relationList.toArray(mRecommends);
        }else {
            mRecommends = new String[0];
        }
    }

    /**
     * The runnable keeps the list reference current at submit time, so a list swapped in later by
     * setContactsList is not the one an already queued load fills.
     */
    public void updateContactsInfo() {
        checkThreadPool();

        GetContactsInfoRunnable runnable = new GetContactsInfoRunnable(mContext,this,onContactsChangeListener,mContactsList);
        mThreadPool.submit(runnable);
    }

    /**
     * Every submit path calls this first, so an executor that was never made or has been shut down
     * is replaced.
     */
    private void checkThreadPool() {
        if (mThreadPool == null || mThreadPool.isShutdown()) {
            mThreadPool = Executors.newSingleThreadExecutor();
        }
    }

    public List<ContactsInfo> getContactsList() {
        return mContactsList;
    }

    /**
     * Reports the new list as finished (true); loads queued earlier keep filling the old list.
     */
    public void setContactsList(List<ContactsInfo> contactsList) {
        mContactsList = contactsList;
        if (onContactsChangeListener != null) {
            onContactsChangeListener.onContactsChange(contactsList, true);
        }
    }

    public void setOnContactsChangeListener(OnContactsChangeListener onContactsChangeListener) {
        this.onContactsChangeListener = onContactsChangeListener;
    }

    /**
     * Exact, case-sensitive match of the display name against each relation string, so the same
     * text with an extra space does not match. Null info, a null name or no relation strings give
     * false.
     */
    public boolean checkRecommended(ContactsInfo contactsInfo) {
        boolean result = false;
        if (contactsInfo != null && contactsInfo.getName() != null && mRecommends != null && mRecommends.length != 0) {
            for (String recommend : mRecommends) {
                if (contactsInfo.getName().equals(recommend)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Called by GetContactsInfoRunnable on the executor thread, so the listener runs off the main
     * thread.
     */
    void onLoadMore(List<ContactsInfo> _contactsList, boolean finish) {
        if (onContactsChangeListener != null) {
            onContactsChangeListener.onContactsChange(_contactsList, finish);
        }
    }

    /**
     * Two entries share a section when both are recommended, or when neither is and their sort
     * keys start with the same char, case-sensitive: "Li" and "Liu" group together, "li" and "Liu"
     * do not. The same reference, including two nulls, counts as same; one null or an empty sort
     * key does not.
     */
    public static boolean isSameGroup(ContactsInfo info1, ContactsInfo info2) {
        boolean same = true;

        if (info1 != info2) {
            if (info1 == null || info2 == null) {
                same = false;
            } else if (info1.isRecommended() && info2.isRecommended()) {
            } else if (info1.isRecommended() || info2.isRecommended()) {
                same = false;
            } else if (TextUtils.isEmpty(info1.getSortKey()) || TextUtils.isEmpty(info2.getSortKey())) {
                same = false;
            } else if (info1.getSortKey().charAt(0) != info2.getSortKey().charAt(0)) {
                same = false;
            }
        }
        return same;
    }

    /**
     * Strips one leading "+86": "+86123" becomes "123". Null, empty and other numbers are returned
     * unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring("+86".length());
        }
        return phoneNumber;
    }

    /**
     * onContactsChange gets the live list, with finish false for progress and true when a load
     * ends or the list is replaced.
     */
    public interface OnContactsChangeListener {

        void onContactsChange(List<ContactsInfo> _contactsList, boolean finish);

        void onContactsLoaded(ContactsInfo info);
    }


    /**
     * The listener gets the number-to-name map, or null when the wait is interrupted or the lookup
     * threw; either way it is called on the executor thread.
     */
    public void queryNameByPhoneNumber(String[] phoneNumbers, final OnNameQueriedListener onNameQueriedListener) {
        // The lookup has to be submitted before the waiting task: on the single thread, a waiter
        // queued first would block the very thread the lookup needs.
        Future<Map<String, String>> future = queryNameByPhoneNumber(phoneNumbers);
        checkThreadPool();
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = future.get();
                    if (onNameQueriedListener != null) {
                        onNameQueriedListener.OnNameQueried(map);
                    }
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                if (onNameQueriedListener != null) {
                    onNameQueriedListener.OnNameQueried(null);
                }
            }
        });
    }

    /**
     * Builds one "NUMBER like ?" clause per input, joined by "or", with each argument prefixed by
     * "%" so it matches stored numbers ending in that string. Inputs "123" and "456" give two
     * clauses with the arguments "%123" and "%456". Contact ids from the matching rows are
     * resolved to display names by an _ID in (...) query. The map is empty for null or empty
     * input, or when nothing matches.
     */
    private Future<Map<String, String>> queryNameByPhoneNumber(final String[] phoneNumbers) {

        Callable<Map<String,String>> callable  = new Callable<Map<String, String>>() {
            /**
             * Computes a result, or throws an exception if unable to do so.
             *
             * @return computed result
             * @throws Exception if unable to compute a result
             */
            @Override
            public Map<String,String> call() throws Exception {
                HashMap<String,String> map = new HashMap<>();
                if(phoneNumbers!=null&&phoneNumbers.length!=0){

                    StringBuilder sb = new StringBuilder();
                    String[] selectionArgs = new String[phoneNumbers.length];
                    for(int i=0;i<phoneNumbers.length;i++){
                        if(i>0){
                            sb.append(' ').append("or").append(' ');
                        }
                        // match numbers ending with the given one, passed as a bound argument
                        sb
                                .append(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                .append(" like ")
                                .append('?');
                        selectionArgs[i] = "%" + phoneNumbers[i];
                    }

                    Cursor phoneCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                    }, sb.toString(), selectionArgs,null);
                    if(phoneCursor!=null&&phoneCursor.getCount()!=0){
                        List<Integer> ids = new ArrayList<Integer>();
                        // Keyed by contact id, so when one contact has several matching numbers
                        // only the last one read is kept.
                        SparseArray<String> idToNumber = new SparseArray<String>();
                        while (phoneCursor.moveToNext()){
                            int id = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            idToNumber.put(id,number);
                            ids.add(id);
                        }
                        // Gives " in (id1,id2,...)" to append after Contacts._ID; ids has at least
                        // one entry, since the cursor was non-empty.
                        StringBuilder selection = new StringBuilder(" in (");
                        for(int i=0;i<ids.size();i++){
                            if(i>0){
                                selection.append(',');
                            }
                            selection.append(ids.get(i));
                        }
                        selection.append(')');

                        Cursor contactsCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts._ID,
                        }, ContactsContract.Contacts._ID+selection, null, null);
                        if(contactsCursor!=null&&contactsCursor.getCount()!=0){
                            while (contactsCursor.moveToNext()){
                                int id = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                                String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                String number = idToNumber.get(id);
                                // Keys are numbers as stored by the provider, which may be
                                // formatted differently from the caller's input.
                                map.put(number,name);
                            }
                        }
                        if(contactsCursor!=null){
                            contactsCursor.close();
                        }
                    }
                    if(phoneCursor!=null){
                        phoneCursor.close();
                    }
                }
                return map;
            }
        };
        checkThreadPool();
        return mThreadPool.submit(callable);
    }



    public interface OnNameQueriedListener {
        public void OnNameQueried(Map<String,String> map);
    }
}
