/*
 * Feeds a RecyclerView from a DataSource by rendering each cell as a ReactRootView that runs a
 * React Native module, with optional section header cells rendered by a second module. Each cell
 * is created once as a FrameLayout holding one root view. On bind, the cell is sized from the data
 * source's heights or from the fixed fallbacks. The module is then started, or, once started,
 * rerun on the same root tag with new section and row props. During a fast settling fling, reruns
 * are parked in cachedParams by root tag, and setScrollState flushes them once the state stops
 * being settling.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.appregistry.AppRegistry;

import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

public class CRNRecyclerAdapter extends RecyclerView.Adapter<CRNRecyclerAdapter.ViewHolder> {

    /**
     * View type for section header slots; every other position uses the base class default type,
     * 0.
     */
    public static final int TYPE_HEADER = 8888;

    public int scrollState = 0;
    /**
     * Pending rerun arguments keyed by root tag as a double; a later bind of the same tag replaces
     * its entry, so a flush sends only the newest props for each cell.
     */
    public ArrayMap<Double, WritableNativeMap> cachedParams = new ArrayMap<>();
    public ReactInstanceManager mReactInstanceManager;
    public DataSource dataSource;
    public String moduleName;
    private String sectionHeaderViewModule;
    /**
     * 每个item的高度
     */
    private float itemHeight, sectionHeaderHeight = 0;
    private CRNRecyclerViewLayout viewLayout;
    private OnCRNScrollListener listener;
    private View.OnClickListener onClickListener;

    public CRNRecyclerAdapter(ReactInstanceManager reactInstanceManager, String moduleName) {
        mReactInstanceManager = reactInstanceManager;
        this.moduleName = moduleName;
    }

    /**
     * False when no layout has been set, which leaves fling deferral enabled.
     */
    private boolean hasAlphabetList() {
        if (viewLayout != null) {
            return viewLayout.hasAlphabetList();
        }
        return false;
    }

    /**
     * Header cells take their section index with header slots counted. Their height is the
     * section's own value, or sectionHeaderHeight when the data source gives -1, converted from dp
     * to pixels.
     */
    private void renderSectionView(ViewHolder holder, int position) {
        Bundle param = new Bundle();
        param.putInt("section", dataSource.getSectionPosition(position, true));

        ReactRootView reactRootView = (ReactRootView) ((FrameLayout) holder.itemView).getChildAt(0);
        int height = dataSource.getSectionHeaderHeight(position);
        if (height == -1) {
            height = (int) sectionHeaderHeight;
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getPixelFromDip(height));
        holder.itemView.setLayoutParams(lp);
        // A root view that has rendered and still has a nonzero tag is reused by rerunning the
        // header module on that tag. Otherwise any attached app is unmounted and the module is
        // started fresh.
        if (holder.hasRendered && reactRootView.getId() != 0) {

            final WritableMap parms = Arguments.fromBundle(param);
            WritableNativeMap appParams = new WritableNativeMap();
            appParams.putDouble("rootTag", reactRootView.getId());
            appParams.putMap("initialProps", parms);
            AppRegistry appRegistry = mReactInstanceManager.getCatalystInstance().getJSModule(AppRegistry.class);
            appRegistry.runApplication(sectionHeaderViewModule, appParams);
        } else {
            if (reactRootView.getReactInstanceManager() != null) {
                reactRootView.unmountReactApplication();
            }
            reactRootView.startReactApplication(mReactInstanceManager, sectionHeaderViewModule, param);
            holder.hasRendered = true;
        }
    }

    @Override
    public int getItemCount() {
        // Header slots are counted only when headers will be rendered; for example, sections of 2
        // and 3 rows give 7 with headers and 5 without.
        return dataSource == null ? 0 : dataSource.getCount(needRenderHeader());
    }

    @Override
    public int getItemViewType(int position) {
        // The header type is reported only when a header module is set; onBindViewHolder still
        // checks needRenderHeader before binding the cell as a header.
        if (!StringUtil.isEmpty(sectionHeaderViewModule)) {
            if (dataSource.isHeaderView(position)) {
                return TYPE_HEADER;
            }
        }
        return super.getItemViewType(position);
    }

    public boolean needRenderHeader() {
        // Headers need a module name and a height source: either a positive fixed height or
        // per-section heights kept by the data source. dataSource is read only when the fixed
        // height is not positive.
        return !StringUtil.isEmpty(sectionHeaderViewModule) && ((sectionHeaderHeight > 0) || (dataSource.sectionHeights != null));
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public void setItemHeight(float height) {
        itemHeight = height;
    }

    /**
     * set event listener
     */
    public void setOnCRNScrollListener(OnCRNScrollListener listener) {
        this.listener = listener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
        // Idle or dragging flushes every deferred rerun, then empties the map so none runs twice.
        if (this.scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
            for (Double position : cachedParams.keySet()) {
                AppRegistry appRegistry = mReactInstanceManager.getCatalystInstance().getJSModule(AppRegistry.class);
                appRegistry.runApplication(moduleName, cachedParams.get(position));
            }
            cachedParams.clear();
        }
    }

    public void setSectionView(String viewName, float height) {

        // -1 keeps the previously set header height; the module name is replaced on every call.
        if (height != -1) {
            sectionHeaderHeight = height;
        }
        this.sectionHeaderViewModule = viewName;
    }

    public void setViewLayout(CRNRecyclerViewLayout viewLayout) {
        this.viewLayout = viewLayout;
    }

    @Override
    public void onBindViewHolder(CRNRecyclerAdapter.ViewHolder holder, int position) {
        // A header-typed holder goes down the row path when headers are not being rendered.
        if (holder.getItemViewType() == TYPE_HEADER && needRenderHeader()) {
            renderSectionView(holder, position);
            return;
        }

        Bundle param = new Bundle();
        // Section and row use the same header mode as getItemCount, so the props match the adapter
        // position.
        param.putInt("section", dataSource.getSectionPosition(position, needRenderHeader()));
        param.putInt("row", dataSource.getRowPosition(position, needRenderHeader()));

        ReactRootView reactRootView = (ReactRootView) ((FrameLayout) holder.itemView).getChildAt(0);
        // A height of 0 or less, meaning no per-row height or a failed lookup, falls back to
        // itemHeight truncated to whole dp; for example, 44.7 becomes 44.
        double height = dataSource.getItemHeight(position, needRenderHeader());
        if (height <= 0) {
            height = (int) itemHeight;
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getPixelFromDip((float) height));
        holder.itemView.setLayoutParams(lp);

        // A root view with no id (View.NO_ID) is swapped for a fresh one and marked unrendered, so
        // the module is started again below.
        if (reactRootView.getId() == -1) {
            ((ViewGroup) holder.itemView).removeAllViews();
            reactRootView = new ReactRootView(holder.itemView.getContext());
            ((ViewGroup) holder.itemView).addView(reactRootView);
            holder.hasRendered = false;
        }
        reactRootView.setOnClickListener(onClickListener);
        reactRootView.setClickable(true);

        if (holder.hasRendered) {
            final int rootTag = reactRootView.getId();
            final WritableMap parms = Arguments.fromBundle(param);
            WritableNativeMap appParams = new WritableNativeMap();
            appParams.putDouble("rootTag", rootTag);
            appParams.putMap("initialProps", parms);

            // While flinging fast, defer re-rendering until the scroll settles
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && Math.abs(listener.getSpeed()) > 7 && !hasAlphabetList()) {
                cachedParams.put((double) reactRootView.getId(), appParams);
            } else {
                // Dropping a pending entry stops an older deferred rerun from overwriting these
                // props at the next flush.
                cachedParams.remove((double) reactRootView.getId());
                AppRegistry appRegistry = mReactInstanceManager.getCatalystInstance().getJSModule(AppRegistry.class);
                appRegistry.runApplication(moduleName, appParams);
            }
        } else {
            reactRootView.startReactApplication(mReactInstanceManager, moduleName, param);
            holder.hasRendered = true;
        }
    }

    @Override
    public CRNRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share this layout, and binding reads child 0 of the FrameLayout as the
        // root view.
        FrameLayout cellView = new FrameLayout(parent.getContext());
        ReactRootView view = new ReactRootView(parent.getContext());
        cellView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(cellView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set once the root view has started a module and cleared when the root view is replaced;
         * it decides between starting and rerunning.
         */
        boolean hasRendered = false;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
