/*
 * Stands in for a real fix. startLocating checks the coordinate given at construction and either
 * reports a clone of it as a success or reports a coordinate failure. Callbacks from the Baidu SDK
 * are ignored.
 */
package ctrip.android.location;

import android.content.Context;

import com.baidu.location.BDLocation;

/**
 * Location client that reports a set coordinate instead of locating.
 */
class CTMockLocationClient extends CTBaseLocationClient {
    private final CTCoordinate2D mMockCoordinate;

    CTMockLocationClient(Context context, CTCoordinate2D coordinate) {
        // Passes MOCK_INTERNAL_PROVIDER as the provider.
        super(context, MOCK_INTERNAL_PROVIDER);
        this.mMockCoordinate = coordinate;
    }

    @Override
    public void startLocating() {
        if (CTLocationUtil.isValidLocation(mMockCoordinate)) {
            notifyCoordinateSuccess(mMockCoordinate.clone(), false);
        } else {
            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
    }
}
