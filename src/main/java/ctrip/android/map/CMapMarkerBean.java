/*
 * Holds one marker request for the united map view. The two models are fixed at construction,
 * while the callbacks and the three display flags are set through chained setters that return
 * this, so a bean can be built in one expression. All flags start false and both callbacks start
 * null until they are set.
 */
package ctrip.android.map;

/**
 * One marker to add through CtripUnitedMapView.addMarkersWithBubbles: its model, an optional
 * bubble, their callbacks and how they are shown.
 */
public class CMapMarkerBean {
    private CtripMapMarkerModel markerModel;
    private CtripMapMarkerModel bubbleModel;
    private CMapMarkerCallback markerCallback;
    private CMapMarkerCallback bubbleCallback;
    /**
     * The three flags are plain switches read by whoever adds the bean; nothing here checks them
     * or combines them.
     */
    private boolean addWithAnimation;
    private boolean needShowBubbleImmediately;
    private boolean disableResetBubbleWhileMarkerUpdate;

    /**
     * Takes only the models; everything else keeps its default until a setter is chained after the
     * constructor.
     */
    public CMapMarkerBean(CtripMapMarkerModel markerModel, CtripMapMarkerModel bubbleModel) {
        this.markerModel = markerModel;
        this.bubbleModel = bubbleModel;
    }

    public CtripMapMarkerModel getMarkerModel() {
        return markerModel;
    }

    public CtripMapMarkerModel getBubbleModel() {
        return bubbleModel;
    }

    public CMapMarkerCallback getMarkerCallback() {
        return markerCallback;
    }

    /**
     * Returns this so calls chain, e.g. new CMapMarkerBean(m,
     * b).setMarkerCallback(c).setAddWithAnimation(true).
     */
    public CMapMarkerBean setMarkerCallback(CMapMarkerCallback markerCallback) {
        this.markerCallback = markerCallback;
        return this;
    }

    public CMapMarkerCallback getBubbleCallback() {
        return bubbleCallback;
    }

    public CMapMarkerBean setBubbleCallback(CMapMarkerCallback bubbleCallback) {
        this.bubbleCallback = bubbleCallback;
        return this;
    }

    public boolean isAddWithAnimation() {
        return addWithAnimation;
    }

    public CMapMarkerBean setAddWithAnimation(boolean addWithAnimation) {
        this.addWithAnimation = addWithAnimation;
        return this;
    }

    public boolean isNeedShowBubbleImmediately() {
        return needShowBubbleImmediately;
    }

    public CMapMarkerBean setNeedShowBubbleImmediately(boolean needShowBubbleImmediately) {
        this.needShowBubbleImmediately = needShowBubbleImmediately;
        return this;
    }

    public boolean isDisableResetBubbleWhileMarkerUpdate() {
        return disableResetBubbleWhileMarkerUpdate;
    }

    public CMapMarkerBean setDisableResetBubbleWhileMarkerUpdate(boolean disable) {
        this.disableResetBubbleWhileMarkerUpdate = disable;
        return this;
    }
}
