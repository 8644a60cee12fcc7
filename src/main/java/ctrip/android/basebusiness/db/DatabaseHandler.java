/*
 * Base for per-database handlers: each instance pairs a DbManage.DBType with a file name and
 * registers it through DbManage.configDB when constructed. Subclasses override the upgrade and
 * cache-clean hooks, whose defaults report success without doing anything. The existence checks
 * resolve a file the same way the common handler does: the application database path on SDK 16 and
 * later, DBToolsUtil.DB_PATH before that.
 */
package ctrip.android.basebusiness.db;

import android.content.Context;

import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

import java.io.File;

public abstract class DatabaseHandler {

	private String dbFileName;
	private DbManage.DBType dbType;

	public DatabaseHandler(DbManage.DBType dbType, String dbFileName) {
		this.dbFileName = dbFileName;
		this.dbType = dbType;
		// Registration happens in the constructor, so the pair is known to DbManage as soon as the
		// handler exists.
		DbManage.configDB(dbType, dbFileName);
	}

	public String getDbFileName() {
		return dbFileName;
	}

	public DbManage.DBType getDbType() {
		return dbType;
	}
	
	
	
	

	//更新数据库
	@SuppressWarnings("unused")
	public boolean upgradeDatabase(Context context){
		// The default reports success without changing anything; CommonDataBaseHandler overrides
		// this to copy its bundled file.
		return true;
	}
	
	//清理被标为缓存的数据
	@SuppressWarnings("unused")
    public boolean cleanDatabaseCache(Context context){
		return true;
	}
	
	/**
	 * 当前数据库文件路径  已经存在为true 不存在为false
	 */
	public boolean isDbFileExist() {
		File databases = null;
		if (DeviceUtil.getSDKVersionInt() >= 16) {
			databases = FoundationContextHolder.getApplication().getDatabasePath(dbFileName);
		} else {
			databases = new File(DBToolsUtil.DB_PATH + File.separator + dbFileName);
		}
		if (databases != null && databases.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Registers each type with the file name at the same index; if the array lengths differ,
	 * nothing is registered and no error is raised. The single-name fields are left unset by this
	 * constructor.
	 */
	public DatabaseHandler (DbManage.DBType[] dbType, String[] dbFileName){
		if (dbType.length == dbFileName.length) {
			for (int i = 0; i < dbFileName.length; i++) {
				DbManage.configDB(dbType[i], dbFileName[i]);
			}
		}
		
	}
	
	
	 public boolean isDbFileExist(String dbFileName){
	     File databses =null;
	     if (DeviceUtil.getSDKVersionInt() >= 16) {
             databses = FoundationContextHolder.getApplication().getDatabasePath(dbFileName);
         } else {
             databses = new File(DBToolsUtil.DB_PATH+File.separator+dbFileName);
         }
	     
	        if (databses!=null &&databses.exists()) {
	            return true;
	        }
	        return false;
	    }
	 /**
     * 所有数据库文件都已经存在为true 否则为false
     */
    public boolean isDbFileExist(String[] dbFileName){
         
         // Returns false at the first file that does not exist; an empty array returns true.
         for (int i = 0; i < dbFileName.length; i++) {
             File databses =null;
             if (DeviceUtil.getSDKVersionInt() >= 16) {
                 databses = FoundationContextHolder.getApplication().getDatabasePath(dbFileName[i]);
             } else {
                 databses = new File(DBToolsUtil.DB_PATH+File.separator+dbFileName[i]);
             }
             if (databses==null || !databses.exists()) {
                     return false;
                 }
         }
         return true;
       
        
        
    }
	public  static File fileUserinfoDb;
	public static DB getUserInfoDB(Context context){
	    return null;
	}
}
