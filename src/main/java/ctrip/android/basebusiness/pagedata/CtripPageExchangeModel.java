/*
 * Passes a CacheBean between pages by keeping the object in a static in-memory map and carrying
 * only its string key through a Parcel. setViewData builds the key and registers the bean; after
 * the model is parceled and recreated, getViewData looks the key up in that same map. The map is
 * shared by every instance and static method and keeps each bean until removePageCacheBean is
 * called.
 */
package ctrip.android.basebusiness.pagedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * @goal:页面传递的数据模型
 * 
 */
public class CtripPageExchangeModel implements Parcelable {

	/**
	 * 存放于内存里的页面缓存对象
	 */
	private static HashMap<String, CacheBean> pageBeanMap = new HashMap<String, CacheBean>();


	/**
	 * @param pageCacheBean
	 *           CacheBean希望界面能够缓存的数据对象
	 * @return void
	 */
	public static void addPageCacheBean(CacheBean pageCacheBean) {
		if (pageCacheBean != null) {
			// The key is hashCode, then '#', then class name, e.g. 12345#SomeBean; two beans of
			// one class with equal hashCodes share a key, so the later put replaces the earlier
			// bean.
			String key = pageCacheBean.hashCode() + "#" + pageCacheBean.getClass().getName();
			CtripPageExchangeModel.pageBeanMap.put(key, pageCacheBean);
		}
	}

	/**
	 * @param keyword
	 *           页面缓存对象的关键字
	 * @return CacheBean 获取页面缓存对象,以关键字为索引
	 */
	public static CacheBean getPageCacheBean(String keyword) {
		return CtripPageExchangeModel.pageBeanMap.get(keyword);
	}
	
	/**
	 * @param pageCacheBean
	 *           移除Map中CacheBean对象
	 * @return void 
	 */
	public static void removePageCacheBean(CacheBean pageCacheBean) {
		if (pageCacheBean != null) {
			// Rebuilds the key the same way, so removal only works if the bean's hashCode has not
			// changed since it was added.
			String key = pageCacheBean.hashCode() + "#" + pageCacheBean.getClass().getName();
			CtripPageExchangeModel.pageBeanMap.remove(key);
		}
	}


	/**
	 * 页面传递的数据对象的关键字
	 */
	public String key;


	/**
	 * @return CacheBean 
	 */
	public CacheBean getViewData() {
		// Returns null if key was never set or the bean has been removed from the map.
		return CtripPageExchangeModel.getPageCacheBean(key);
	}
	
	/**
	 * @param myObject
	 *           CacheBean希望传递的数据对象
	 * @return void
	 */
	public void setViewData(CacheBean myObject) {
		if (myObject != null) {
			this.key = myObject.hashCode() + "#" + myObject.getClass().getName();
			CtripPageExchangeModel.addPageCacheBean(myObject);
		}
	}

	

	public CtripPageExchangeModel() {
	}

	/**
	 * Parcelable.Creator<T> 返回一个 Parcelable.Creator 实例，该实例可以使用Parcel中的数据来构建 Parcelabled
	 * 类的实例。
	 */
	public static final Creator<CtripPageExchangeModel> CREATOR = new Creator<CtripPageExchangeModel>() {

		/**
		 * 创建一个从Parcel中得到的新的CtripPageExchangeModel实例
		 */
		@Override
		public CtripPageExchangeModel createFromParcel(Parcel source) {
			return new CtripPageExchangeModel(source);
		}

		/**
		 * 创建Parcelable类型Array
		 */
		@Override
		public CtripPageExchangeModel[] newArray(int size) {
			return new CtripPageExchangeModel[size];
		}

	};

	/**
	 * 从序列化后的对象中创建原始对象
	 */
	public CtripPageExchangeModel(Parcel source) {
		// Reads only the key; the read order must match writeToParcel.
		key = source.readString();
	}

	/**
	 * 内容接口描述，默认返回0 即可
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * 写入数据将对象序列化
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
	}


}
