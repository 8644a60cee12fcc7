/*
 * A module the host supplies, giving the two type-name strings used for city mapping.
 */
package ctrip.business.basecomponent.module;

/** The city type names the base component maps cities with. */
public interface ICityMappingModule {
    String getCityBaseType();

    String getCityGsType();
}
