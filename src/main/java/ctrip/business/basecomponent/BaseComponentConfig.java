/*
 * Bundles six module implementations that the base component calls into, assembled through the
 * nested Builder. Callers set the modules they have on a Builder and then call build. build fills
 * each unset module with a built-in implementation that does nothing or returns constant values,
 * then passes the Builder to the private constructor. Because of this, every getter on a config
 * made by build returns a non-null module. Such a config is what BaseComponent.init stores and
 * BaseComponent.getConfig hands back.
 */
package ctrip.business.basecomponent;

import android.app.Activity;
import android.content.Context;

import ctrip.business.basecomponent.module.IAppWorkInfoModule;
import ctrip.business.basecomponent.module.ICityMappingModule;
import ctrip.business.basecomponent.module.ILocationPermissionModule;
import ctrip.business.basecomponent.module.IRouterModule;
import ctrip.business.basecomponent.module.IShareModule;
import ctrip.business.basecomponent.module.ISharkModule;
import ctrip.foundation.ProguardKeep;

import org.json.JSONArray;

@ProguardKeep
public class BaseComponentConfig {

    public IAppWorkInfoModule getAppWorkInfoModule() {
        return mAppWorkInfoModule;
    }

    public ICityMappingModule getCityMappingModule() {
        return mCityMappingModule;
    }

    public ILocationPermissionModule getLocationPermissionModule() {
        return mLocationPermissionModule;
    }

    public IRouterModule getRouterModule() {
        return mRouterModule;
    }

    public IShareModule getShareModule() {
        return mShareModule;
    }


    public ISharkModule getSharkModule() {
        return mSharkModule;
    }



    /**
     * Final references fixed at construction; none is null when the object comes from
     * Builder.build.
     */
    private final IRouterModule mRouterModule;

    private final ILocationPermissionModule mLocationPermissionModule;

    private final ICityMappingModule mCityMappingModule;

    private final IShareModule mShareModule;

    private final IAppWorkInfoModule mAppWorkInfoModule;

    private final ISharkModule mSharkModule;

    /**
     * Private, so the only way to get an instance is Builder.build, which guarantees all six
     * fields are non-null.
     */
    private BaseComponentConfig(Builder builder){
        mRouterModule=builder.mRouterModule;
        mLocationPermissionModule=builder.mLocationPermissionModule;
        mCityMappingModule=builder.mCityMappingModule;
        mShareModule= builder.mShareModule;
        mAppWorkInfoModule= builder.mAppWorkInfoModule;
        mSharkModule= builder.mSharkModule;
    }

    /**
     * Mutable, chainable collector. Setters may be called in any order, and a later call replaces
     * an earlier value. Setting null is allowed, and build then substitutes the default.
     */
    public static class Builder{

        private IRouterModule mRouterModule;

        private ILocationPermissionModule mLocationPermissionModule;

        private ICityMappingModule mCityMappingModule;

        private IShareModule mShareModule;

        private IAppWorkInfoModule mAppWorkInfoModule;

        private ISharkModule mSharkModule;

        public Builder setAppWorkInfoModule(IAppWorkInfoModule appWorkInfoModule) {
            mAppWorkInfoModule = appWorkInfoModule;
            return this;
        }

        public Builder setCityMappingModule(ICityMappingModule cityMappingModule) {
            mCityMappingModule = cityMappingModule;
            return this;
        }

        public Builder setLocationPermissionModule(ILocationPermissionModule locationPermissionModule) {
            mLocationPermissionModule = locationPermissionModule;
            return this;
        }

        public Builder setRouterModule(IRouterModule routerModule) {
            mRouterModule = routerModule;
            return this;
        }

        public Builder setShareModule(IShareModule shareModule) {
            mShareModule = shareModule;
            return this;
        }
        public Builder setSharkModule(ISharkModule sharkModule) {
            mSharkModule = sharkModule;
            return this;
        }

        /**
         * The Builder is not reset afterwards, so a second build returns a config that shares the
         * same module instances, including any defaults created by the first call.
         */
        public BaseComponentConfig build(){

            if(mRouterModule==null){
                // The default router ignores both navigation methods, so navigation requests
                // silently do nothing.
                mRouterModule=new IRouterModule() {
                    @Override
                    public void goToH5AdvContainer(Context context, String url, String urlSchemeEncode, String advTraceLogCode, boolean isHorizontalScreen) {

                    }

                    @Override
                    public void openUrl(Context context, String url, String schemeType) {

                    }
                };
            }

            if(mLocationPermissionModule==null){
                // The default reports the permission as granted at once, without prompting and
                // whatever the interval. It skips the callback only when the listener is null.
                mLocationPermissionModule=new ILocationPermissionModule() {
                    @Override
                    public void handleLocationPermissionWithTimeRestrict(Activity activity, boolean needNowPermissonState, int intervalDays, OnHandleLocationPermissionWithTimeRestrictListener onHandleLocationPermissionWithTimeRestrictListener) {
                        if(onHandleLocationPermissionWithTimeRestrictListener!=null){
                            onHandleLocationPermissionWithTimeRestrictListener.onPermissionGranted();
                        }
                    }
                };
            }

            if(mCityMappingModule==null){
                // The default returns two fixed city type strings.
                mCityMappingModule=new ICityMappingModule() {
                    @Override
                    public String getCityBaseType() {
                        return "base";
                    }

                    @Override
                    public String getCityGsType() {
                        return "gs_district";
                    }
                };
            }

            if(mShareModule==null){
                // The default share action does nothing, so share requests are dropped.
                mShareModule=new IShareModule() {
                    @Override
                    public void callShareAction(Context context, Object shareModel, JSONArray activityTypes, String channelType, boolean needDefaultMsg, String module) {

                    }
                };
            }

            if(mAppWorkInfoModule==null){
                // The default returns constant values: an empty session string, gray release
                // version 0, the ST filter feature off, and a null resource, so callers of
                // loadSTFilterRes must handle null.
                mAppWorkInfoModule=new IAppWorkInfoModule() {
                    @Override
                    public String getLoginSessionForKey() {
                        return "";
                    }

                    @Override
                    public int getGrayReleaseVersion() {
                        return 0;
                    }

                    @Override
                    public boolean hasSTFilterFeature() {
                        return false;
                    }

                    @Override
                    public String loadSTFilterRes() {
                        return null;
                    }
                };
            }

            if(mSharkModule==null){
                // The default returns null rather than the supplied default string, so callers
                // must fall back themselves.
                mSharkModule=new ISharkModule() {
                    @Override
                    public String getStringWithAppid(String key, String def, Object[] formatParams) {
                        return null;
                    }
                };
            }

            // The constructor copies the fields from this Builder, all of them non-null by now.
            return new BaseComponentConfig(this);

        }
    }
}
