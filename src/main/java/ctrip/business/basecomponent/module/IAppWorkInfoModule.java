/*
 * Supplies a session value, gray release version and ST filter data.
 */
package ctrip.business.basecomponent.module;

public interface IAppWorkInfoModule {

    String getLoginSessionForKey();

    int getGrayReleaseVersion();

    boolean hasSTFilterFeature();
    String loadSTFilterRes();
}
