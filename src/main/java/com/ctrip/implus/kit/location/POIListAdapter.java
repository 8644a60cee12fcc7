/*
 * RecyclerView adapter that lists POIInfo rows and shows a check mark on currentSelected. setData
 * replaces the list and picks the selection by index, while updateSelection sets it by object.
 * Both trigger a rebind, in which each row compares itself with currentSelected through equals. A
 * row tap calls the listener with callback false; setData calls it with true when asked.
 */
package com.ctrip.implus.kit.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;

import java.util.ArrayList;
import java.util.List;

public class POIListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private POIClickListener poiClickListener;
    private List<POIInfo> poiListInfos;
    /**
     * POIInfo has no equals override, so the selection only matches when it is the same object
     * held in the list.
     */
    public POIInfo currentSelected;
    private LayoutInflater inflater;

    public void clearData (){
        // A new list is assigned instead of calling clear(), so a list passed earlier to setData
        // or returned by getData is left intact.
        poiListInfos = new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<POIInfo> getData() {
        return poiListInfos;
    }

    public POIListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list becomes empty, so poiListInfos is non-null afterwards. A select outside 0 to
     * size-1, e.g. -1, clears the selection. With callback true, a listener must already be set.
     */
    public void setData(List<POIInfo> infos, int select, boolean needNotify, boolean callback) {
        if (infos == null) {
            infos = new ArrayList<>();
        }
        poiListInfos = infos;

        if (poiListInfos != null) {
            if (select >= 0 && select < poiListInfos.size()) {
                currentSelected = poiListInfos.get(select);
            } else {
                currentSelected = null;
            }
        } else {
            currentSelected = null;
        }

        // With needNotify false, the caller is responsible for refreshing the views later.
        if (needNotify && poiListInfos != null)
            notifyDataSetChanged();

        // The listener receives the new selection, which may be null.
        if (callback)
            poiClickListener.onClick(currentSelected, callback);
    }

    public void updateSelection(POIInfo f) {
        currentSelected = f;
        notifyDataSetChanged();
    }

    public void setPoiClickListener(POIClickListener listener) {
        poiClickListener = listener;
    }

    @Override
    public POIListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.implus_recycle_item_location_poi, parent, false);
        POIListViewHolder mHolder = new POIListViewHolder(view);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        POIInfo info = poiListInfos.get(position);
        ((POIListViewHolder) holder).onBind(info, info.equals(currentSelected), poiClickListener);
    }

    @Override
    public int getItemCount() {
        // Reports 0 before the first setData, while the list is still null.
        return poiListInfos == null ? 0 : poiListInfos.size();
    }

    public interface POIClickListener {
        void onClick(POIInfo info, boolean callback);
    }

    static class POIListViewHolder extends RecyclerView.ViewHolder {

        private TextView poiName;
        private TextView poiDetail;
        private ImageView poiSelected;

        public POIListViewHolder(View itemView) {
            super(itemView);
            poiName = itemView.findViewById(R.id.poi_name);
            poiDetail = itemView.findViewById(R.id.poi_detail);
            poiSelected = itemView.findViewById(R.id.poi_select);
        }

        public void onBind(final POIInfo poi, boolean selection, final POIClickListener listener) {
            poiName.setText(poi.title);
            // The detail line is hidden when the subtitle is empty, so the title stands alone.
            if (TextUtils.isEmpty(poi.subTitle)) {
                poiDetail.setVisibility(View.GONE);
            } else {
                poiDetail.setText(poi.subTitle);
                poiDetail.setVisibility(View.VISIBLE);
            }

            if (selection) {
                poiSelected.setVisibility(View.VISIBLE);
            } else {
                poiSelected.setVisibility(View.GONE);
            }

            // The listener is captured at bind time, so a listener set later only reaches rows
            // that are bound again.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(poi, false);
                }
            });
        }

    }

}
