/*
 * Holds image loader settings that are collected through the nested Builder. The builder stores
 * the application context and each optional value. build() fills in default display options and
 * then passes itself to the private constructor, which copies every field across. Size limits left
 * unset stay at -1, and the display options builder, callback and user agent stay null unless set.
 */
package ctrip.business.imageloader;

import android.content.Context;

import android.common.lib.imageloader.fresco.CtripImageLoaderCallback;

public class CtripImageLoaderConfig {
	
	/**
	 * Unlike the display options, this gets no default and may be null.
	 */
	final DisplayImageOptions.Builder defaultDisplayImageOptionsBuilder;
	final DisplayImageOptions defaultDisplayImageOptions;
	Context context;
	CtripImageLoaderCallback ctripImageLoaderCallback;
	String userAgent;
	boolean httpsMode = false;
	final int maxMemCacheSize;
	final int maxDiskCacheSize;
	final int maxMemEntrySize;
	final int maxImagePoolSize;
	
	/**
	 * Reachable only through Builder.build(). Because values are copied, later builder setters
	 * change neither the numbers nor the references held here, although the referenced option
	 * objects are shared.
	 */
	private CtripImageLoaderConfig(Builder builder){
		defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
		defaultDisplayImageOptionsBuilder = builder.defaultDisplayImageOptionsBuilder;
		ctripImageLoaderCallback = builder.ctripImageLoaderCallback;
		context = builder.context;
		userAgent = builder.userAgent;
		httpsMode = builder.httpsMode;
		maxMemCacheSize = builder.maxMemCacheSize;
		maxDiskCacheSize = builder.maxDiskCacheSize;
		maxMemEntrySize = builder.maxMemEntrySize;
		maxImagePoolSize = builder.maxImagePoolSize;
	}
	
	public static class Builder{
		private Context context;
		private DisplayImageOptions.Builder defaultDisplayImageOptionsBuilder;
		private DisplayImageOptions defaultDisplayImageOptions;
		private CtripImageLoaderCallback ctripImageLoaderCallback;
		private String userAgent;
		private boolean httpsMode = false;

		// -1 表示未设置
		int maxImagePoolSize = -1;
		int maxDiskCacheSize = -1;

		int maxMemCacheSize = -1;
		int maxMemEntrySize = -1;

		public Builder(Context context){
			// Only the application context is kept, so the config does not hold a shorter-lived
			// context such as an Activity. A null context throws here.
			this.context = context.getApplicationContext();
		}
		
		public Builder defaultDisplayImageOptionsBuilder(DisplayImageOptions.Builder builder){
			defaultDisplayImageOptionsBuilder = builder;
			return this;
		}
		
		public Builder defaultDisplayImageOptions(DisplayImageOptions defaultDisplayImageOptions){
			this.defaultDisplayImageOptions = defaultDisplayImageOptions;
			return this;
		}
		
		public Builder setImageLoaderCallBack(CtripImageLoaderCallback callback){
			ctripImageLoaderCallback = callback;
			return this;
		}

		public Builder userAgent(String userAgent){
			this.userAgent = userAgent;
			return this;
		}

		public Builder httpsMode(boolean httpsMode){
			this.httpsMode = httpsMode;
			return this;
		}

		/**
		 * Stored without checks. This and the other size setters accept any int.
		 */
		public Builder maxImagePoolSize(int maxImagePoolSize) {
			this.maxImagePoolSize = maxImagePoolSize;
			return this;
		}

		public Builder maxDiskCacheSize(int maxDiskCacheSize) {
			this.maxDiskCacheSize = maxDiskCacheSize;
			return this;
		}

		public Builder maxMemCacheSize(int maxMemCacheSize) {
			this.maxMemCacheSize = maxMemCacheSize;
			return this;
		}

		public Builder maxMemEntrySize(int maxMemEntrySize) {
			this.maxMemEntrySize = maxMemEntrySize;
			return this;
		}

		/**
		 * Only the display options get a default. Every other field keeps whatever was set, or its
		 * initial value.
		 */
		private void initEmptyFieldsWithDefaultValues(){
			if(defaultDisplayImageOptions == null){
				defaultDisplayImageOptions = DisplayImageOptions.createSimple();
			}
		}
		
		/**
		 * Each call returns a new config. A default filled in by one call stays in the builder for
		 * later calls.
		 */
		public CtripImageLoaderConfig build(){
			initEmptyFieldsWithDefaultValues();
			return new CtripImageLoaderConfig(this);
		}
	}
}
