/*
 * A single hook that takes an experiment code and its parameter map and may hand back a result
 * model.
 */
package ctrip.android.service.abtest;

import ctrip.android.service.abtest.CtripABTestingManager.CtripABTestResultModel;

import java.util.Map;

/** Lets the app answer an experiment itself; a null answer leaves it to the fetched results. */
public interface ABTestFilter {
    CtripABTestResultModel extABTestfilter(String expCode, Map<String, Object> params);
}
