/*
 * Stores user profiles, converting between the IMUserInfo model and the UserInfo entity and
 * attaching contact data kept by IMContactInfoDbStore. User ids are lower-cased before each write
 * and each user lookup, so ids that differ only in case refer to the same row. A write builds an
 * entity in insertionRecordForUserInfo, which unpacks a JSON extend string into separate type,
 * home and extend columns, then upserts it by id in insertUserInfoWithEntity. A read repacks those
 * columns into JSON in userInfoWithEntity. It then attaches the stored contact info, or, when none
 * is stored, one built from the user's id, nickname and avatar. The store is a lazily created
 * singleton and swallows database exceptions.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.constant.GenderType;
import ctrip.android.imlib.nodb.sdk.db.dao.UserInfoDao;
import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.UserInfo;
import ctrip.android.imlib.nodb.sdk.model.IMUserInfo;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.json.JSONObject;

public class CTChatUserInfoDbStore extends CTChatDbStoreTool{

    private static CTChatUserInfoDbStore userInfoDbStore = null;

    private void insertUserInfoWithEntity(UserInfo userInfo){
        if(userInfo!=null) {
            try {
                // The lookup uses the lower-cased id, matching how insertionRecordForUserInfo
                // stores it. An entity passed straight in has its id lower-cased before writing,
                // so later lookups match it.
                String userID = StringUtil.toLowerCase(userInfo.getUserID());
                userInfo.setUserID(userID);
                UserInfo oldUserInfo = getOpenReadableDb().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.UserID.eq(userID)).build().unique();
                AbstractDao userInfoDao = getOpenWritableDb().getUserInfoDao();
                if(oldUserInfo != null){
                    userInfo.setId(oldUserInfo.getId());
                    userInfoDao.update(userInfo);
                }else {
                    userInfoDao.insert(userInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Example: an extend of {"type":2,"home":"","extend":"x"} sets userType 2 and extend "x", and
     * leaves home unset because it is empty. Invalid JSON is printed, and the fields set before
     * parsing are kept. A null gender is stored as 0, and bizID is always written as 0.
     */
    private UserInfo insertionRecordForUserInfo(IMUserInfo user){
        UserInfo userInfo = null;

        if(TextUtils.isEmpty(user.getUserID())){
            return userInfo;
        }

        String userID = StringUtil.toLowerCase(user.getUserID());
        int gender = Integer.valueOf(user.getGender()==null?0:user.getGender().getValue());
        userInfo = new UserInfo();
        userInfo.setUserID(userID);
        userInfo.setAge(user.getAge());
        userInfo.setAvatar(user.getPortraitUrl());
        userInfo.setBizID(0);
        userInfo.setBizType(user.getBizType());
        userInfo.setGender(gender);
        userInfo.setLcoation(user.getLocation());
        userInfo.setNickName(user.getNick());

        if(!TextUtils.isEmpty(user.getExtend())){
            try {
                JSONObject jsonObject = new JSONObject(user.getExtend());

                if(jsonObject.has("type")){
                    userInfo.setUserType(jsonObject.optInt("type",0));
                }
                if(jsonObject.has("home")&&!TextUtils.isEmpty(jsonObject.optString("home",""))){
                    userInfo.setHome(jsonObject.optString("home",""));
                }
                if(jsonObject.has("extend")&&!TextUtils.isEmpty(jsonObject.optString("extend",""))){
                    userInfo.setExtend(jsonObject.optString("extend",""));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * Created once under the class lock; after the first call the outer check skips the locking.
     */
    public static CTChatUserInfoDbStore instance() {
        if (userInfoDbStore == null) {
            synchronized (CTChatUserInfoDbStore.class) {
                if (userInfoDbStore == null) {
                    userInfoDbStore = new CTChatUserInfoDbStore();
                }
            }
        }
        return userInfoDbStore;
    }

    /**
     * Gender 0 reads back as MALE and any other value as FEMALE, so a user stored with a null
     * gender reads back as MALE. The extend string is rebuilt from the type, home and extend
     * columns, and a JSON failure leaves it unset without notice. Each call also runs a separate
     * contact lookup.
     */
    private IMUserInfo userInfoWithEntity(UserInfo userEntity){
        if(userEntity == null){
            return null;
        }
        IMUserInfo user = new IMUserInfo();
        user.setUserID(userEntity.getUserID());
        user.setAge(userEntity.getAge());
        user.setPortraitUrl(userEntity.getAvatar());
        user.setBizType(userEntity.getBizType());
        user.setGender(userEntity.getGender()==0?GenderType.MALE:GenderType.FEMALE);
        user.setLocation(userEntity.getLcoation());
        user.setNick(userEntity.getNickName());

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type",userEntity.getUserType());
            jsonObject.put("home",userEntity.getHome());
            jsonObject.put("extend",userEntity.getExtend());
            user.setExtend(jsonObject.toString());
        }catch (Exception e){
        }
        //add contactInfo
        ContactInfo contactInfo = IMContactInfoDbStore.instance().contactInfoForId(userEntity.getUserID());
        if(contactInfo == null){

            contactInfo = new ContactInfo();
            contactInfo.setContactId(userEntity.getUserID());
            contactInfo.setNickName(userEntity.getNickName());
            contactInfo.setAvatar(userEntity.getAvatar());
        }
        user.setContactInfo(contactInfo);

        return  user;
    }

    /**
     * Does a full read, including the contact lookup, just to test whether the user exists; false
     * for an empty id, a missing row or any error.
     */
    public boolean containUser(String userId){

        if(userForID(userId)!=null){
            return true;
        }
        return false;
    }

    /**
     * Writes the user and then, if present, its contact info as two separate upserts. The return
     * value reflects only the id check; write errors are printed, not reported.
     */
    public  boolean insertUserInfo(IMUserInfo userInfo){

        if(TextUtils.isEmpty(userInfo.getUserID())){
            return false;
        }

        insertUserInfoWithEntity(insertionRecordForUserInfo(userInfo));

        if(userInfo.getContactInfo()!=null){
            IMContactInfoDbStore.instance().insertContactInfo(userInfo.getContactInfo());
        }
        return true;
    }

    /**
     * Unlike insertUserInfo, this does not write the attached contact infos; each item is upserted
     * on its own, and items with empty ids are skipped.
     */
    public void insertUserInfos(List<IMUserInfo> userInfos){

        if(userInfos == null||userInfos.size()==0){
            return;
        }

        int leng = userInfos.size();
        for (int i=0;i<leng;i++){
            insertUserInfoWithEntity(insertionRecordForUserInfo(userInfos.get(i)));
        }

    }

    /**
     * Same lookup as userForID, but takes the id from a model; a null model or an empty id gives
     * null.
     */
    public IMUserInfo recordForUser(IMUserInfo userInfo){

        if (userInfo==null||TextUtils.isEmpty(userInfo.getUserID())){
            return null;
        }

        try{
            String userID = StringUtil.toLowerCase(userInfo.getUserID());
            UserInfo user = getOpenReadableDb().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.UserID.eq(userID)).build().unique();

            if(user != null){
                return userInfoWithEntity(user);
            }else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for an empty id, when no row matches, or when the query throws.
     */
    public IMUserInfo userForID(String userID){
        if(TextUtils.isEmpty(userID)){
            return null;
        }

        try{
            userID = StringUtil.toLowerCase(userID);
            UserInfo user = getOpenReadableDb().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.UserID.eq(userID)).build().unique();

            if(user != null){
                return userInfoWithEntity(user);
            }else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * get userInfo for local entity not the result after transform
     */
    public UserInfo userInfoForID(String userID){
        if(TextUtils.isEmpty(userID)){
            return null;
        }

        try{
            String lowerUserID = StringUtil.toLowerCase(userID);
            UserInfo user = getOpenReadableDb().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.UserID.eq(lowerUserID)).build().unique();

            if(user != null){
                // When no contact is stored, a fallback is built from the stored user's id,
                // nickname and avatar and set on the returned entity without being written.
                ContactInfo contactInfo = IMContactInfoDbStore.instance().contactInfoForId(userID);
                if(contactInfo == null){

                    contactInfo = new ContactInfo();
                    contactInfo.setContactId(user.getUserID());
                    contactInfo.setNickName(user.getNickName());
                    contactInfo.setAvatar(user.getAvatar());
                }

                user.setContactInfo(contactInfo);

                return user;
            }else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The entity is written with its id lower-cased.
     */
    public boolean insertUserInfo(UserInfo imUserInfo){
        if(TextUtils.isEmpty(imUserInfo.getUserID())){
            return false;
        }

        // The caller's entity is changed in place: on an update its primary id is set to the
        // existing row's.
        insertUserInfoWithEntity(imUserInfo);

        // The contact info is upserted separately, keyed by its own contact id, which
        // IMContactInfoDbStore does not lower-case.
        if(imUserInfo.getContactInfo()!=null){
            IMContactInfoDbStore.instance().insertContactInfo(imUserInfo.getContactInfo());
        }
        return true;
    }
}
