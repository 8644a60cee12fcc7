/*
 * Carries a service result and extra arguments from one business step to the next. Only the
 * builder is Parcelable, so the builder is what goes into fragment arguments. create() turns it
 * into the model on the receiving side. Server interfaces are added to the model afterwards and
 * are never part of the parcel.
 */
package ctrip.business.sotp;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;

/**
 * What a service page hands on to the business flow (BaseUIConfig's goNext/getTargetNow): the
 * result of its request, the service interfaces to run next and the extra arguments of the next
 * page. It travels in a fragment's arguments as its Parcelable builder.
 */
public class CtripBussinessExchangeModel {
    private final SenderResultModel resultModel;
    private final Bundle extraBundle;
    /**
     * Filled only by addServerInterfaces after creation. Null lists are ignored, and the same
     * interface may be added twice.
     */
    private final ArrayList<BaseServerInterface> serverInterfaces = new ArrayList<>();

    private CtripBussinessExchangeModel(BussinessSendModelBuilder builder) {
        this.resultModel = builder.resultModel;
        this.extraBundle = builder.extraBundle;
    }

    public SenderResultModel getResultModel() {
        return resultModel;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public void addServerInterfaces(ArrayList<BaseServerInterface> interfaces) {
        if (interfaces != null) {
            serverInterfaces.addAll(interfaces);
        }
    }

    public static class BussinessSendModelBuilder implements Parcelable {
        private final SenderResultModel resultModel;
        private final Bundle extraBundle;

        public BussinessSendModelBuilder(SenderResultModel resultModel, Bundle extraBundle) {
            this.resultModel = resultModel;
            this.extraBundle = extraBundle;
        }

        public CtripBussinessExchangeModel create() {
            return new CtripBussinessExchangeModel(this);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the answer is 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the result model's token is written, then the bundle; createFromParcel must
            // read them back in this same order.
            dest.writeString(resultModel == null ? null : resultModel.getToken());
            dest.writeBundle(extraBundle);
        }

        public static final Creator<BussinessSendModelBuilder> CREATOR = new Creator<BussinessSendModelBuilder>() {
            @Override
            public BussinessSendModelBuilder createFromParcel(Parcel source) {
                String token = source.readString();
                // A null token gives a null result model. Otherwise a new SenderResultModel is
                // built from the token alone, so nothing else the sender's model held survives the
                // parcel. The Creator's class loader lets the bundle rebuild the app's own
                // Parcelable values.
                return new BussinessSendModelBuilder(token == null ? null : new SenderResultModel(token), source.readBundle(getClass().getClassLoader()));
            }

            @Override
            public BussinessSendModelBuilder[] newArray(int size) {
                return new BussinessSendModelBuilder[size];
            }
        };
    }
}
