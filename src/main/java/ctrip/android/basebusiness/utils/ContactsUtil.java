/*
 * Static helpers that read Android's contacts provider through a ContentResolver and return plain
 * values, lists or small arrays. Most lookups select ContactsContract.Data rows by contact_id and
 * mimetype, read columns by their position in the projection, and close the cursor in a finally
 * block. The "primary" lookups first gather every row into a map keyed by the type column, then
 * take the first type present in a fixed priority order. Each method signals absence in its own
 * way: null, an empty map or list, "", or -1. Email and Phone are plain holders filled from the
 * data1, data2 and data3 columns.
 */
package ctrip.android.basebusiness.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Define contact util
 */
public class ContactsUtil {
    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private ContactsUtil() {

    }

    /**
     * Reads only the first row of the query on uri. On a hit the map holds "username" and "tel";
     * with no row, a null cursor or a failure it comes back empty, never null. The cursor is
     * closed on every path.
     */
    public static Map<String, String> getConstactNameAndNum(Context context, Uri uri) {

        Map<String, String> contactsMap = new HashMap<String, String>();
        ContentResolver cr = context.getContentResolver();

        Cursor phoneCursor = null;
        try {
            // Columns are later found by name with getColumnIndex, so the order of this projection
            // does not matter here, unlike the position-based reads elsewhere in the class.
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

            phoneCursor = cr.query(uri, projection, null, null, null);
            if (phoneCursor != null) {
                // Only the first row counts; any further rows in the result are ignored.
                if (phoneCursor.moveToFirst()) {
                    int phoneColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String phoneNumber = phoneCursor.getString(phoneColumn);
                    String display_name = phoneCursor.getString(nameColumn);
                    // Callers must read the values back under the fixed keys "username" and "tel";
                    // either value can be null when the provider stores none for that row.
                    contactsMap.put("username", display_name);
                    contactsMap.put("tel", phoneNumber);
                }
            }
        } catch (Exception ex) {
        } finally {
            // Closing sits in the finally block, so every path closes phoneCursor.
            if (phoneCursor != null) {
                try {
                    phoneCursor.close();
                } catch (Exception e) {
                }
            }
        }

        return contactsMap;
    }

    /**
     * get phone number from android Contact
     */
    public static String getContactPhoneNumberV2(Context context, String contactUri) {
        // Delegates to getContactContent, so contactUri is matched against the _id of
        // Phone.CONTENT_URI rows, and the NUMBER column of the first match is returned, or null.
        return getContactContent(context, contactUri, ContactsContract.CommonDataKinds.Phone.NUMBER);
    }

    /**
     * Shared by getContactPhoneNumberV2 and getContactsNameV2: queries Phone.CONTENT_URI for the
     * row whose _id equals contactUri and returns that row's contentType column. It returns null
     * for a null context, an empty contactUri, a null cursor, no matching row, or any exception.
     * Despite its name, contactUri is compared as the row's _id value and is not parsed as a Uri.
     */
    private static String getContactContent(Context context, String contactUri, String contentType) {
        String returnContent = null;
        if (context == null || TextUtils.isEmpty(contactUri)) {
            return returnContent;
        }
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            // contentType is placed second, after _id, which is why the value is read below with
            // getString(1).
            String[] projection = new String[]{"_id", contentType};
            // The id goes in through the ? placeholder and the selection args, so it is bound as a
            // value and not spliced into the SQL.
            String selection = "_id = ? ";
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection,
                    new String[]{contactUri}, null);

            // A null cursor leaves nothing to close, so the method returns null straight away.
            if (cursor == null) {
                return returnContent;
            }

            if (cursor.moveToFirst()) {
                returnContent = cursor.getString(1);
            }
            // There is no finally here, so the normal path closes the cursor itself; the catch
            // below closes it only when a read throws after the cursor was obtained.
            cursor.close();
            return returnContent;
        } catch (Exception ex) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return returnContent;
    }

    /**
     * get contacter's vnd.android.cursor.item/contact_event items
     */
    public static String getContacterBirthday(Context context, long contacterId) {
        String birthday = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor ce = null;
        try {
            ce = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract
                            .CommonDataKinds.Event.START_DATE,
                    ContactsContract.CommonDataKinds.Event.TYPE}, "contact_id=?" + " AND " + "mimetype=?",
                    new String[]{String.valueOf(contacterId), ContactsContract.CommonDataKinds.Event
                            .CONTENT_ITEM_TYPE}, null);

            if (ce != null && ce.moveToFirst()) {
                while (!ce.isAfterLast()) {
                    // Index 1 is TYPE and index 0 is START_DATE, following the order of the
                    // projection above.
                    int type = ce.getInt(1);
                    if (ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY == type) {
                        birthday = ce.getString(0);
                        // The cursor only advances in the else branch, so each pass either stops
                        // at the first birthday row or moves on, and the loop ends at isAfterLast.
                        break;
                    } else {
                        ce.moveToNext();
                    }
                }
            }
        } finally {
            if (ce != null) {
                ce.close();
            }
        }

        return birthday;
    }

    /**
     * get contacter's email items.
     *
     * @return a list of {@link Email}
     */
    public static List<Email> getContacterEmails(Context context, long contacterId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor ce = null;
        // The capacity of 20 only sizes the initial backing array; the list grows past it as
        // needed.
        List<Email> emailList = new ArrayList<Email>(20);
        try {
            // For email rows data1 is the address, data2 the type and data3 the custom label, read
            // below as indexes 0, 1 and 2.
            ce = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"data1", "data2", "data3"},
                    "contact_id=?" + " AND " + "mimetype=?", new String[]{String.valueOf(contacterId), ContactsContract
                            .CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);

            if (ce != null && ce.moveToFirst()) {
                while (!ce.isAfterLast()) {
                    Email email = new Email();

                    email.TYPE = ce.getInt(1);
                    email.DATA = ce.getString(0);
                    email.LABEL = ce.getString(2);

                    emailList.add(email);

                    ce.moveToNext();
                }
            }
        } finally {
            if (ce != null) {
                ce.close();
            }
        }

        return emailList;
    }

    /**
     * Returns FAMILY_NAME from the contact's first StructuredName row, or null when there is no
     * such row; any exception is printed and also yields null, and the cursor is closed in
     * finally.
     */
    public static String getContacterFamilyName(Context context, long contacterId) {
        String familyName = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
                    "contact_id=?" + " AND " + "mimetype=?",
                    new String[]{String.valueOf(contacterId), ContactsContract.CommonDataKinds.StructuredName
                            .CONTENT_ITEM_TYPE}, null);

            if (cursor != null && cursor.moveToFirst()) {
                familyName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return familyName;
    }

    /**
     * Same lookup as getContacterFamilyName, but it reads GIVEN_NAME.
     */
    public static String getContacterGivenName(Context context, long contacterId) {
        String givenName = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME},
                    "contact_id=?" + " AND " + "mimetype=?",
                    new String[]{String.valueOf(contacterId), ContactsContract.CommonDataKinds.StructuredName
                            .CONTENT_ITEM_TYPE}, null);

            if (cursor != null && cursor.moveToFirst()) {
                givenName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return givenName;
    }

    /**
     * Same StructuredName lookup as getContacterFamilyName, reading that row's DISPLAY_NAME
     * column; null if it is absent or the query fails.
     */
    public static String getContacterName(Context context, long contacterId) {
        String name = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME},
                    "contact_id=?" + " AND " + "mimetype=?",
                    new String[]{String.valueOf(contacterId), ContactsContract.CommonDataKinds.StructuredName
                            .CONTENT_ITEM_TYPE}, null);

            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * get contacter's phone items.
     *
     * @return a list of {@link Phone}
     */
    public static List<Phone> getContacterPhoneNumbers(Context context, long contacterId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor ce = null;
        List<Phone> p = new ArrayList<Phone>(20);
        try {
            // For phone rows data1 is the number, data2 the type and data3 the custom label, read
            // below as indexes 0, 1 and 2.
            String[] projection = new String[]{"data1", "data2", "data3"};
            String selection = "contact_id=?" + " AND " + "mimetype=?";
            String[] selectionArgs = new String[]{String.valueOf(contacterId), ContactsContract
                    .CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            // A null sort order leaves the row order to the provider, and that order decides which
            // row wins when types repeat in the lookups below.
            String sortOrder = null;

            ce = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
                    sortOrder);

            if (ce != null && ce.moveToFirst()) {
                while (!ce.isAfterLast()) {
                    Phone phone = new Phone();

                    phone.TYPE = ce.getInt(1);
                    phone.NUMBER = ce.getString(0);
                    phone.LABEL = ce.getString(2);

                    p.add(phone);

                    ce.moveToNext();
                }
            }
        } finally {
            if (ce != null) {
                ce.close();
            }
        }

        return p;
    }

    /**
     * query contacter's address and post code..
     *
     * @return string array, [0] is address, [1] post code.
     */
    public static String[] getContacterPrimaryAddressAndPostCode(Context context, long contacterId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor ce = null;
        String[] primaryAddressAndPostcode = null;
        try {
            // data1 is the formatted address, data2 the type and data9 the postcode, so the
            // postcode is read from index 2 but stored at [1] of the returned array.
            String[] projection = new String[]{"data1", "data2", "data9"};
            String selection = "contact_id=?" + " AND " + "mimetype=?";
            String[] selectionArgs = new String[]{String.valueOf(contacterId), ContactsContract
                    .CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
            String sortOrder = null;

            ce = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
                    sortOrder);

            if (ce != null && ce.moveToFirst()) {
                Map<Integer, String[]> typeToAddress = new HashMap<Integer, String[]>(6);
                while (!ce.isAfterLast()) {
                    int type = ce.getInt(1);
                    String address = ce.getString(0);
                    String postCode = ce.getString(2);

                    // A later row of the same type replaces an earlier one. Example: rows HOME
                    // "A", WORK "B", WORK "C" leave {HOME→A, WORK→C}, so the method returns the
                    // array for "C".
                    typeToAddress.put(type, new String[]{address, postCode});

                    ce.moveToNext();
                }

                // When both WORK and HOME exist, WORK wins no matter which row came first.
                if (typeToAddress.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)) {
                    primaryAddressAndPostcode = typeToAddress.get(ContactsContract.CommonDataKinds.StructuredPostal
                            .TYPE_WORK);
                } else if (typeToAddress.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)) {
                    primaryAddressAndPostcode = typeToAddress.get(ContactsContract.CommonDataKinds.StructuredPostal
                            .TYPE_HOME);
                } else if (typeToAddress.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)) {
                    primaryAddressAndPostcode = typeToAddress.get(ContactsContract.CommonDataKinds.StructuredPostal
                            .TYPE_OTHER);
                } else if (typeToAddress.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM)) {
                    primaryAddressAndPostcode = typeToAddress.get(ContactsContract.CommonDataKinds.StructuredPostal
                            .TYPE_CUSTOM);
                }
            }
        } finally {
            if (ce != null) {
                ce.close();
            }
        }

        return primaryAddressAndPostcode;
    }

    /**
     * query contacter's primary email address
     *
     * @return contacter's primary email address
     */
    public static String getContacterPrimaryEmail(Context context, long contacterId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor ce = null;
        String primaryEmail = null;
        try {
            String[] projection = new String[]{"data1", "data2"};
            String selection = "contact_id=?" + " AND " + "mimetype=?";
            String[] selectionArgs = new String[]{String.valueOf(contacterId), ContactsContract
                    .CommonDataKinds.Email.CONTENT_ITEM_TYPE};
            String sortOrder = null;

            ce = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
                    sortOrder);

            if (ce != null && ce.moveToFirst()) {
                Map<Integer, String> typeToEmail = new HashMap<Integer, String>(6);
                while (!ce.isAfterLast()) {
                    int type = ce.getInt(1);
                    String email = ce.getString(0);

                    typeToEmail.put(type, email);

                    ce.moveToNext();
                }

                // Example: rows MOBILE "a" and HOME "b" give "b", because HOME is checked before
                // MOBILE.
                if (typeToEmail.containsKey(ContactsContract.CommonDataKinds.Email.TYPE_WORK)) {
                    primaryEmail = typeToEmail.get(ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                } else if (typeToEmail.containsKey(ContactsContract.CommonDataKinds.Email.TYPE_HOME)) {
                    primaryEmail = typeToEmail.get(ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                } else if (typeToEmail.containsKey(ContactsContract.CommonDataKinds.Email.TYPE_OTHER)) {
                    primaryEmail = typeToEmail.get(ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                } else if (typeToEmail.containsKey(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)) {
                    primaryEmail = typeToEmail.get(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
                } else if (typeToEmail.containsKey(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)) {
                    primaryEmail = typeToEmail.get(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
                }
            }
        } finally {
            if (ce != null) {
                ce.close();
            }
        }

        return primaryEmail;
    }

    /**
     * query contacter's primary phone number.
     *
     * @return a string represents contacter's primary phone number.
     */
    public static String getContacterPrimaryPhoneNumber(Context context, long contacterId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor ce = null;
        String primaryPhoneNumber = null;
        try {
            String[] projection = new String[]{"data1", "data2"};
            String selection = "contact_id=?" + " AND " + "mimetype=?";
            String[] selectionArgs = new String[]{String.valueOf(contacterId), ContactsContract
                    .CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            String sortOrder = null;

            ce = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
                    sortOrder);

            if (ce != null && ce.moveToFirst()) {
                Map<Integer, String> typeToNumber = new HashMap<Integer, String>(10);
                while (!ce.isAfterLast()) {
                    int phoneType = ce.getInt(1);
                    String phoneNumber = ce.getString(0);

                    // Duplicate types overwrite each other, so with two MOBILE rows the later one
                    // in cursor order is returned.
                    typeToNumber.put(phoneType, phoneNumber);

                    ce.moveToNext();
                }

                // use mobile first, then work, home, work mobile, other
                if (typeToNumber.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) {
                    // Example: rows HOME "1" and MOBILE "2" give "2", since MOBILE is checked
                    // first.
                    primaryPhoneNumber = typeToNumber.get(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                } else if (typeToNumber.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)) {
                    primaryPhoneNumber = typeToNumber.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                } else if (typeToNumber.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)) {
                    primaryPhoneNumber = typeToNumber.get(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                } else if (typeToNumber.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)) {
                    primaryPhoneNumber = typeToNumber.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
                } else if (typeToNumber.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)) {
                    primaryPhoneNumber = typeToNumber.get(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                }
            }
        } finally {
            if (ce != null) {
                ce.close();
            }
        }

        return primaryPhoneNumber;
    }

    /**
     * get user's name from android Contact
     */
    public static String getContactsNameV2(Context context, String contactUri) {
        // Delegates to getContactContent with Contacts.DISPLAY_NAME as the column, still querying
        // Phone.CONTENT_URI by _id, so it returns the display name on the matching phone row, or
        // null.
        return getContactContent(context, contactUri, ContactsContract.Contacts.DISPLAY_NAME);
    }

    /**
     * Returns the _ID of the first row from uri, or -1 when there is no row, the cursor is null or
     * the query fails; failures are printed, and the cursor is closed in finally.
     */
    public static long getCurrentContacterId(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        long currentId = -1;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                currentId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentId;
    }

    /**
     * get contact_id and _id from android Contact by Uri
     */
    public static long[] getCurrentContacterIdV2(Context context, Uri uri) {
        // Both slots start at -1 and keep it unless a row is read: [0] receives the Data _ID and
        // [1] the CONTACT_ID.
        long[] ids = {-1, -1};
        if (context == null || uri == null) {
            return ids;
        }

        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(uri, new String[]{ContactsContract.Data._ID,
                    ContactsContract.Data.CONTACT_ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ids[0] = cursor.getLong(0);
                    ids[1] = cursor.getLong(1);
                }
                // No finally here either, so the normal path closes the cursor; the catch closes
                // it only when something throws first.
                cursor.close();
                cursor = null;
            }
        } catch (Exception ex) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return ids;
    }

    /**
     * Returns data1 of the first row, or "" (not null) when there is no row or the query fails.
     * The cursor is closed on every path.
     */
    public static String getPhoneNum(Context context, Uri uri) {
        String result = "";
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[]{"data1"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // data1 is looked up by name here, not taken as index 0.
                result = cursor.getString(cursor.getColumnIndex("data1"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Holder for one email row filled by getContacterEmails: DATA comes from data1, TYPE from
     * data2 and LABEL from data3.
     */
    public static class Email {
        public String DATA;
        public String LABEL;
        public int TYPE;

        @Override
        public String toString() {
            // Shows all three fields; LABEL prints as null when the row has no label.
            return "TYPE:" + TYPE + " LABEL:" + LABEL + " DATA:" + DATA;
        }
    }

    /**
     * Holder for one phone row filled by getContacterPhoneNumbers: NUMBER comes from data1, TYPE
     * from data2 (a ContactsContract Phone type constant) and LABEL from data3.
     */
    public static class Phone {
        public String LABEL;
        public String NUMBER;
        public int TYPE;

        @Override
        public String toString() {
            return "TYPE:" + TYPE + " LABEL:" + LABEL + " NUMBER:" + NUMBER;
        }
    }
}
