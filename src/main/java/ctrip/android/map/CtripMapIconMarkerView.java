/*
 * Builds the on-map marker view from a marker model. Two static lookups turn the model's icon
 * type, size, flags and colour into a pair of drawable ids, and createOrUpdateMarker clears this
 * layout, inflates one of several marker layouts into it and fills it with an image, a number or a
 * title. Custom icons are loaded by file name, first from a product package's icons directory,
 * then from a local copy under the app files directory that is filled from the MapStyles package
 * and from bundled assets. Loaded bitmaps are scaled, stored in a shared memory cache keyed by
 * file name and reused on later calls. The product name from each model is kept in a field, so the
 * loaders depend on createOrUpdateMarker having set it first.
 */
package ctrip.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.map.util.CTMarkerUtil;
import ctrip.android.map.util.SimpleBitmapMemoryCacheUtil;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

/**
 * Rebuilt in place on each createOrUpdateMarker call: children from an earlier call are removed
 * before new ones are inflated, so one instance can be reused when its model changes.
 */
public class CtripMapIconMarkerView extends FrameLayout {

    /**
     * Product name taken from the last model passed to createOrUpdateMarker. Both file loaders use
     * it to find the product package's icons directory; an empty value makes that lookup return
     * null, and loading falls through to the local copy.
     */
    private String mProductName;

    /**
     * 根据numberIcon 计算对应资源
     * @param model
     * @return int[0]=圆点图标，int[1]=图标背景，
     */
    public static int[] getDrawableFromNumType(CtripMapMarkerModel model) {
        // Reads the model without a null check, so callers must pass a non-null model. Index 0 is
        // the image shown when a NUMBER-style marker is selected and has
        // showSelectedIconForNumberStyle set; index 1 is the background behind the count text. For
        // example, FOOD with the flag off gives cmap_marker_num_food_default in both slots.
        CtripMapMarkerModel.MarkerIconType mMarkerIconType = model.mIconType;
        CtripMapMarkerModel.MarkerSize mMarkerSize = model.mMarkerSize;
        // A missing icon type yields null, which lets checkMarkerRes substitute the model's own
        // markerRes ids.
        if (mMarkerIconType == null) {
            return null;
        }
        int[] drawables = new int[2];
        if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.HOTEL) {
            // Only HOTEL distinguishes SMALL size. A small hotel ignores
            // showSelectedIconForNumberStyle and always uses cmap_marker_red over the small
            // background.
            if (mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL) {
                drawables[0] = R.drawable.cmap_marker_red;
                drawables[1] = R.drawable.cmap_marker_num_bg_small;
            } else {
                // Larger hotel markers swap the red dot for the selected hotel image only when
                // showSelectedIconForNumberStyle is set.
                drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_hotel_new_s : R.drawable.cmap_marker_red;
                drawables[1] = R.drawable.cmap_marker_num_bg;
            }
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.FOOD) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_food_s : R.drawable.cmap_marker_num_food_default;
            drawables[1] = R.drawable.cmap_marker_num_food_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.PLAY) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_fun : R.drawable.cmap_marker_num_play_default;
            drawables[1] = R.drawable.cmap_marker_num_play_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.SHOPPING) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_shopping_s : R.drawable.cmap_marker_num_shopping_default;
            drawables[1] = R.drawable.cmap_marker_num_shopping_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.SCENIC) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_spot_s : R.drawable.cmap_marker_num_scenic_default;
            drawables[1] = R.drawable.cmap_marker_num_scenic_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TICKET) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_ticket_selected : R.drawable.cmap_marker_num_ticket_default;
            drawables[1] = R.drawable.cmap_marker_num_ticket_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.PARK) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_park_selected : R.drawable.cmap_marker_num_park_default;
            drawables[1] = R.drawable.cmap_marker_num_park_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_transport : R.drawable.cmap_marker_num_traffic_default;
            drawables[1] = R.drawable.cmap_marker_num_traffic_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_PORT) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_transport_port_selected : R.drawable.cmap_marker_num_traffic_default;
            drawables[1] = R.drawable.cmap_marker_num_traffic_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_AIRPLANE) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_transport_airplane_selected : R.drawable.cmap_marker_num_traffic_default;
            drawables[1] = R.drawable.cmap_marker_num_traffic_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_BUS) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_transport_bus_selected : R.drawable.cmap_marker_num_traffic_default;
            drawables[1] = R.drawable.cmap_marker_num_traffic_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_TRAIN) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_transport_train_selected : R.drawable.cmap_marker_num_traffic_default;
            drawables[1] = R.drawable.cmap_marker_num_traffic_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_METRO) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_transport_metro_selected : R.drawable.cmap_marker_num_traffic_default;
            drawables[1] = R.drawable.cmap_marker_num_traffic_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.MINSU) {
            drawables[0] = model.showSelectedIconForNumberStyle ? R.drawable.cmap_marker_minsu : R.drawable.cmap_marker_num_minsu_default;
            drawables[1] = R.drawable.cmap_marker_num_minsu_default;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.RENTALCAR_STORE) {
            // Rental car types use one resource for both slots, so the selected state looks the
            // same as the unselected one.
            drawables[0] = drawables[1] = R.drawable.cmap_marker_rental_car_store_num_bg;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.RENTALCAR_CENTER) {
            drawables[0] = drawables[1] = R.drawable.cmap_marker_rental_car_center_num_bg;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.DEFAULT) {
            // For DEFAULT the cluster type decides. A round red or yellow cluster fills both slots
            // with its circle; any other value, null included, falls back to the red dot on the
            // regular number background.
            CtripMapMarkerModel.ClusterType mClusterType = model.mClusterType;
            if (CtripMapMarkerModel.ClusterType.ROUND_RED == mClusterType) {
                drawables[0] = drawables[1] = R.drawable.cmap_marker_cluster_red;
            } else if (CtripMapMarkerModel.ClusterType.ROUND_YELLOW == mClusterType) {
                drawables[0] = drawables[1] = R.drawable.cmap_marker_cluster_yellow;
            } else {
                drawables[0] = R.drawable.cmap_marker_red;
                drawables[1] = R.drawable.cmap_marker_num_bg;
            }
        } else {
            // Types not listed here, such as CUSTOM or CITY_CENTER, return null rather than a
            // zeroed array, so the caller can tell a missing mapping from a real one.
            return null;
        }
        return drawables;
    }


    /**
     * 得到皮肤资源
     * int[0]点亮资源，int[1]未选择资源
     */
    public static int[] getDrawableFromType(CtripMapMarkerModel model) {
        // Called for DEFAULT-style markers. createOrUpdateMarker shows index 0 when
        // model.isSelected is true and index 1 otherwise. Like getDrawableFromNumType, it reads
        // the model without a null check.
        CtripMapMarkerModel.MarkerIconType mMarkerIconType = model.mIconType;
        CtripMapMarkerModel.MarkerSize mMarkerSize = model.mMarkerSize;
        CtripMapMarkerModel.CustomNumberColor customNumberColor = model.customNumberColor;
        // A null type returns null, which sends the caller to checkMarkerRes for the model's own
        // markerRes ids.
        if (mMarkerIconType == null) {
            return null;
        }
        int[] drawables = new int[2];
        if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.HOTEL) {
            // When isAppTypeIBU is set, the hotel pair ignores marker size. Otherwise SMALL picks
            // the small pair, e.g. SMALL gives [cmap_marker_hotel_small_s,
            // cmap_marker_hotel_small].
            if (!model.isAppTypeIBU) {
                if (mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL) {
                    drawables[0] = R.drawable.cmap_marker_hotel_small_s;
                    drawables[1] = R.drawable.cmap_marker_hotel_small;
                } else {
                    drawables[0] = R.drawable.cmap_marker_hotel_new_s;
                    drawables[1] = R.drawable.cmap_marker_hotel_new;
                }
            } else {
                drawables[0] = R.drawable.ibu_marker_hotel_selected;
                drawables[1] = R.drawable.ibu_marker_hotel;
            }
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.FOOD) {
            // FOOD, SHOPPING and SCENIC keep the same selected image for every size and swap only
            // the unselected one for SMALL.
            if (mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL) {
                drawables[0] = R.drawable.cmap_marker_food_s;
                drawables[1] = R.drawable.cmap_marker_food_small;
            } else {
                drawables[0] = R.drawable.cmap_marker_food_s;
                drawables[1] = R.drawable.cmap_marker_food;
            }
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.PLAY) {
            drawables[0] = R.drawable.cmap_marker_fun;
            drawables[1] = R.drawable.cmap_marker_fun_s;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.SHOPPING) {
            if (mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL) {
                drawables[0] = R.drawable.cmap_marker_shopping_s;
                drawables[1] = R.drawable.cmap_marker_shopping_small;
            } else {
                drawables[0] = R.drawable.cmap_marker_shopping_s;
                drawables[1] = R.drawable.cmap_marker_shopping;
            }
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.SCENIC) {
            if (mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL) {
                drawables[0] = R.drawable.cmap_marker_spot_s;
                drawables[1] = R.drawable.cmap_marker_spot_small;
            } else {
                drawables[0] = R.drawable.cmap_marker_spot_s;
                drawables[1] = R.drawable.cmap_marker_spot;
            }
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC) {
            drawables[0] = R.drawable.cmap_marker_transport;
            drawables[1] = R.drawable.cmap_marker_transport_s;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_AIRPLANE) {
            drawables[0] = R.drawable.cmap_marker_transport_airplane_selected;
            // Each transport sub-type keeps one selected image and picks a small unselected image
            // only when the size is SMALL. Any other size, null included, gets the regular one.
            drawables[1] = mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL ? R.drawable.cmap_marker_transport_airplane_small
                    : R.drawable.cmap_marker_transport_airplane;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_BUS) {
            drawables[0] = R.drawable.cmap_marker_transport_bus_selected;
            drawables[1] = mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL ? R.drawable.cmap_marker_transport_bus_small
                    : R.drawable.cmap_marker_transport_bus;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_METRO) {
            drawables[0] = R.drawable.cmap_marker_transport_metro_selected;
            drawables[1] = mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL ? R.drawable.cmap_marker_transport_metro_small
                    : R.drawable.cmap_marker_transport_metro;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_TRAIN) {
            drawables[0] = R.drawable.cmap_marker_transport_train_selected;
            drawables[1] = mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL ? R.drawable.cmap_marker_transport_train_small
                    : R.drawable.cmap_marker_transport_train;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC_PORT) {
            drawables[0] = R.drawable.cmap_marker_transport_port_selected;
            drawables[1] = mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL ? R.drawable.cmap_marker_transport_port_small : R.drawable.cmap_marker_transport_port;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.CITY_CENTER) {
            // Fixed-position types share one image for both states, so selection has no visible
            // effect on them.
            drawables[0] = drawables[1] = R.drawable.cmap_marker_downtown;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.START_POS) {
            drawables[0] = drawables[1] = R.drawable.cmap_marker_start;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.DEST_POS) {
            drawables[0] = drawables[1] = R.drawable.cmap_marker_end;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TARGET_POS) {
            drawables[0] = drawables[1] = R.drawable.cmap_marker_target;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.CURRENT_POS) {
            drawables[0] = drawables[1] = R.drawable.cmap_marker_location;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.POI) {
            // POI and DEFAULT resolve to the same pair, chosen only by isAppTypeIBU.
            drawables[0] = model.isAppTypeIBU ? R.drawable.ibu_marker_poi : R.drawable.cmap_marker_poi;
            drawables[1] = model.isAppTypeIBU ? R.drawable.ibu_marker_poi : R.drawable.cmap_marker_poi;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.POI_HOTEL) {
            drawables[0] = drawables[1] = R.drawable.cmap_marker_hotel_new_s;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.MINSU) {
            drawables[0] = R.drawable.cmap_marker_minsu;
            drawables[1] = R.drawable.cmap_marker_minsu_s;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.MINSU_LOCATION) {
            drawables[0] = drawables[1] = R.drawable.cmap_marker_minsu_location;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.PARK) {
            drawables[0] = R.drawable.cmap_park_selected;
            drawables[1] = R.drawable.cmap_park;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TICKET) {
            drawables[0] = R.drawable.cmap_ticket_selected;
            drawables[1] = R.drawable.cmap_ticket;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.CURRENTHOTEL) {
            drawables[0] = drawables[1] = R.drawable.ibu_marker_hotel_blue;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.AIRPORT) {
            drawables[0] = model.isAppTypeIBU ? R.drawable.ibu_marker_airport_selected : R.drawable.map_marker_icon_airport_selected;
            drawables[1] = model.isAppTypeIBU ? R.drawable.ibu_marker_airport : R.drawable.map_marker_icon_airport;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.TRAINSTATION) {
            drawables[0] = R.drawable.ibu_marker_train_station_selected;
            drawables[1] = R.drawable.ibu_marker_train_station;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.COMMERICALAREA) {
            drawables[0] = R.drawable.ibu_marker_business_zone_selected;
            drawables[1] = R.drawable.ibu_marker_business_zone;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.METRO) {
            drawables[0] = R.drawable.map_marker_icon_metro_station_selected;
            drawables[1] = R.drawable.ibu_marker_metro_station;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.LANDMARK) {
            drawables[0] = R.drawable.ibu_marker_scenic_spot_selected;
            drawables[1] = R.drawable.ibu_marker_scenic_spot;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.NEARBYHOTEL) {
            drawables[0] = R.drawable.ibu_marker_hotel_selected;
            drawables[1] = R.drawable.ibu_marker_hotel;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.CURRENTPOI) {
            drawables[0] = model.isAppTypeIBU ? R.drawable.ibu_marker_current_poi_selected : R.drawable.cmap_marker_current_poi_selected;
            drawables[1] = model.isAppTypeIBU ? R.drawable.ibu_marker_current_poi : R.drawable.cmap_marker_current_poi;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.DEFAULT) {
            drawables[0] = model.isAppTypeIBU ? R.drawable.ibu_marker_poi : R.drawable.cmap_marker_poi;
            drawables[1] = model.isAppTypeIBU ? R.drawable.ibu_marker_poi : R.drawable.cmap_marker_poi;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.CUSTOMNUMBER) {
            // For CUSTOMNUMBER the colour picks the pair. The four sized green variants share one
            // selected image and differ only in the unselected one. INSPIRE uses a single image,
            // and any other colour, null included, gets the plain custom number pair.
            if (customNumberColor == CtripMapMarkerModel.CustomNumberColor.GREEN) {
                drawables[0] = R.drawable.cmap_marker_custom_number_green_selected;
                drawables[1] = R.drawable.cmap_marker_custom_number_green;
            } else if (customNumberColor == CtripMapMarkerModel.CustomNumberColor.RED) {
                drawables[0] = R.drawable.cmap_marker_custom_number_red_selected;
                drawables[1] = R.drawable.cmap_marker_custom_number_red;
            } else if (customNumberColor == CtripMapMarkerModel.CustomNumberColor.SMALL_GREEN) {
                drawables[0] = R.drawable.cmap_marker_custom_number_total_selected_green;
                drawables[1] = R.drawable.cmap_marker_custom_number_small_green;
            } else if (customNumberColor == CtripMapMarkerModel.CustomNumberColor.MIDDLE_GREEN) {
                drawables[0] = R.drawable.cmap_marker_custom_number_total_selected_green;
                drawables[1] = R.drawable.cmap_marker_custom_number_middle_green;
            } else if (customNumberColor == CtripMapMarkerModel.CustomNumberColor.BIG_GREEN) {
                drawables[0] = R.drawable.cmap_marker_custom_number_total_selected_green;
                drawables[1] = R.drawable.cmap_marker_custom_number_big_green;
            } else if (customNumberColor == CtripMapMarkerModel.CustomNumberColor.BIGGER_GREEN) {
                drawables[0] = R.drawable.cmap_marker_custom_number_total_selected_green;
                drawables[1] = R.drawable.cmap_marker_custom_number_bigger_green;
            } else if (customNumberColor == CtripMapMarkerModel.CustomNumberColor.INSPIRE) {
                drawables[0] = drawables[1] = R.drawable.cmap_marker_custom_number_inspire;
            } else {
                drawables[0] = R.drawable.cmap_marker_custom_number_selected;
                drawables[1] = R.drawable.cmap_marker_custom_number;
            }
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.RENTALCAR_STORE) {
            drawables[0] = R.drawable.cmap_marker_rental_car_store_selected;
            drawables[1] = R.drawable.cmap_marker_rental_car_store;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.RENTALCAR_CENTER) {
            drawables[0] = R.drawable.cmap_marker_rental_car_center_selected;
            drawables[1] = R.drawable.cmap_marker_rental_car_center;
        } else if (mMarkerIconType == CtripMapMarkerModel.MarkerIconType.CITYGUIDE) {
            drawables[0] = R.drawable.cmap_citymap_guide_selected;
            drawables[1] = R.drawable.cmap_citymap_guide;
        } else {
            // CUSTOM and ICON_WITH_WORDS_TEST are not mapped here, so they always reach this null.
            // createOrUpdateMarker relies on that to reach their own branches when the model has
            // no markerRes.
            return null;
        }
        return drawables;
    }

    public CtripMapIconMarkerView(@NonNull Context context) {
        super(context);
    }

    public CtripMapIconMarkerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CtripMapIconMarkerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Convenience overload with no custom child view. It catches only OutOfMemoryError from the
     * bitmap work, leaving the view with whatever children were inflated before the error. Other
     * errors and exceptions still propagate.
     */
    public void createOrUpdateMarker(CtripMapMarkerModel model) {
        try {
            createOrUpdateMarker(model, null);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * 创建marker的view
     * 注意：建议指定图标height、width，不指定将使用默认大小
     *
     * @param model  marker的数据模型
     * @param custom 自定义view，可为null
     */
    public void createOrUpdateMarker(CtripMapMarkerModel model, View custom) {
        // A null model returns before removeAllViews, so the previous marker content stays in
        // place.
        if (model == null) {
            return;
        }
        // Must be set before any loader runs, since loadBitmapByFileName and
        // loadOriginBitmapByFileName read the field to locate the product's icon package.
        mProductName = model.productName;
        // Each call starts from an empty layout. Every inflate below attaches to this view, so
        // without the removal the new layout would stack on top of the old one.
        removeAllViews();
        // Layouts are inflated with the context held by FoundationContextHolder, while the file
        // loaders use this view's own getContext() for assets and the files directory.
        Context context = FoundationContextHolder.context;
        // Holder for the optional custom child view. It is found only in the image layout used by
        // the plain icon and CUSTOM branches, and stays null for the number layouts and
        // ICON_WITH_WORDS_TEST.
        FrameLayout customStyleView = null;
        if (model.mIconStyle == CtripMapMarkerModel.MarkerIconStyle.DEFAULT) {
            int[] redsId = getDrawableFromType(model);
            // When the type lookup gives null, a non-zero markerRes on the model supplies the ids
            // instead. So a model with markerRes set never reaches the CUSTOM branch below.
            redsId = checkMarkerRes(model, redsId);
            if (redsId != null) {
                if (model.mIconType != CtripMapMarkerModel.MarkerIconType.CUSTOMNUMBER) {
                    View view = View.inflate(context, R.layout.cmap_marker_image_view, this);
                    customStyleView = view.findViewById(R.id.customStyleView);
                    ImageView mCustomImg = view.findViewById(R.id.markerImage);
                    // Selection chooses the slot: index 0 when selected, index 1 otherwise.
                    mCustomImg.setImageResource(model.isSelected ? redsId[0] : redsId[1]);
                } else {
                    View view = View.inflate(context, R.layout.cmap_marker_custom_number_view, this);
                    // Selected and unselected numbers use different TextViews of the same layout.
                    // Only the chosen one is made visible; the other keeps its visibility from the
                    // layout file.
                    TextView textViewImage = view.findViewById(model.isSelected ? R.id.markerNumArrowTxt : R.id.markerNumRoundTxt);
                    textViewImage.setVisibility(View.VISIBLE);
                    textViewImage.setBackgroundResource(model.isSelected ? redsId[0] : redsId[1]);
                    // An mCount of -1 means no count, and the title is shown instead, even if it
                    // is empty.
                    if (model.mCount != -1) {
                        textViewImage.setText("" + model.mCount);
                    } else {
                        textViewImage.setText(model.mTitle);
                    }
                    // Base size in dip. The sized green and INSPIRE colours replace it with a size
                    // from CTMarkerUtil and also bold the text.
                    float textSize = 10;
                    if (model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.BIGGER_GREEN
                            || model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.BIG_GREEN
                            || model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.SMALL_GREEN
                            || model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.MIDDLE_GREEN
                            || model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.INSPIRE) {
                        // The bottom padding is 25 raw pixels, not dip, and is applied only when
                        // selected; the unselected state resets it to 0.
                        textViewImage.setPadding(0, 0, 0, model.isSelected ? 25 : 0);
                        textViewImage.getPaint().setFakeBoldText(true);
                        textSize = CTMarkerUtil.getTravelMapIconTextSize(model);
                    }
                    textViewImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                }

            } else if (model.mIconType == CtripMapMarkerModel.MarkerIconType.CUSTOM) {
                // The name for the current state must be present. Otherwise the method returns
                // with the view already emptied by removeAllViews, so the marker shows nothing.
                if (model.isSelected) {
                    if (TextUtils.isEmpty(model.mIconSelectedName)) {
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(model.mIconName)) {
                        return;
                    }
                }
                // Starts true and is cleared once a loaded bitmap has been put in the cache. It
                // stays true when the placeholder resource bitmap is used instead, and is passed
                // to releaseBitmap at the end.
                boolean needReleaseBitmap = true;
                View view = View.inflate(context, R.layout.cmap_marker_image_view, this);
                customStyleView = view.findViewById(R.id.customStyleView);
                ImageView mCustomImageView = view.findViewById(R.id.markerImage);
                TextView textViewTitle = view.findViewById(R.id.markerTitle);
                // The title line is shown only for a non-empty mCustomIconTitle. Its font size and
                // bottom spacing come from the selected or unselected model values.
                if(TextUtils.isEmpty(model.mCustomIconTitle)){
                    textViewTitle.setVisibility(View.GONE);
                }else {
                    textViewTitle.setVisibility(View.VISIBLE);
                    // Color.parseColor throws IllegalArgumentException for an unparseable string.
                    // Catching it keeps the title, but without a shadow.
                    if (!TextUtils.isEmpty(model.mGatherStyleColor)) {
                        try {
                            textViewTitle.setShadowLayer(5f, 2f, 2f, Color.parseColor(model.mGatherStyleColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    textViewTitle.setText(model.mCustomIconTitle);
                    textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, model.isSelected ? model.customIconTitleFontSizeSelected : model.customIconTitleFontSize);
                    // The spacing values are in dip and are converted here, unlike the raw pixel
                    // padding of the number layout.
                    textViewTitle.setPadding(0, 0, 0, model.isSelected ? DeviceUtil.getPixelFromDip(model.customIconSpacingOfIconAndWordsSelected) : DeviceUtil.getPixelFromDip(model.customIconSpacingOfIconAndWords));
                }
                // The image's layout params from the inflated layout are edited in place and
                // applied with setLayoutParams further down.
                ViewGroup.LayoutParams layoutParams = mCustomImageView.getLayoutParams();
                // A 50 by 50 dip box is the default. It is kept whenever no branch below overrides
                // it, as on the sampled path.
                layoutParams.width = DeviceUtil.getPixelFromDip(50f);
                layoutParams.height = DeviceUtil.getPixelFromDip(50f);
                Bitmap bitmapNormal = null;
                Bitmap bitmapSelected = null;
                if (!model.isSelected) {
                    // -1.0f marks an unset dimension. The custom size applies only when both width
                    // and height are set.
                    boolean hasCustomImageSize = model.customMarkerWidth != -1.0f && model.customMarkerHeight != -1.0f;
                    // The cache is keyed by file name, so a bitmap made earlier for the same name
                    // is reused and skips loading and scaling.
                    bitmapNormal = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(model.mIconName);
                    // Names containing BigDateRoute or citymap, and any icon with a custom size,
                    // are decoded at full resolution. All others are sampled down to about 80 by
                    // 80 before scaling.
                    if ((noNeedSampleSize(model.mIconName) || hasCustomImageSize)) {
                        if (bitmapNormal == null) {
                            bitmapNormal = loadOriginBitmapByFileName(model.mIconName);
                            if (!hasCustomImageSize) {
                                // Without a custom size, the full bitmap is enlarged 1.75 times
                                // and the box is derived from it. A 40 by 40 file becomes 70 by 70
                                // pixels, and 70 / 4 in integer division gives 17 dip per side.
                                bitmapNormal = resizeBitmap(bitmapNormal, 0, 1.75f, 1.75f);
                            }
                        }
                        // This sizing runs even on a cache hit, so a cached bitmap is measured the
                        // same way as a fresh one.
                        if (hasCustomImageSize) {
                            layoutParams.width = DeviceUtil.getPixelFromDip(model.customMarkerWidth);
                            layoutParams.height = DeviceUtil.getPixelFromDip(model.customMarkerHeight);
                        } else {
                            if (bitmapNormal != null) {
                                // The integer division by 4 happens before the dip conversion and
                                // drops the remainder.
                                layoutParams.width = DeviceUtil.getPixelFromDip(bitmapNormal.getWidth() / 4);
                                layoutParams.height = DeviceUtil.getPixelFromDip(bitmapNormal.getHeight() / 4);
                            }
                        }
                    } else {
                        if (bitmapNormal == null) {
                            // Sampled path: decode to about 80 by 80, then scale by 1.95. The box
                            // stays at the 50 dip default whatever the bitmap size.
                            bitmapNormal = loadBitmapByFileName(model.mIconName, 80, 80);
                            bitmapNormal = resizeBitmap(bitmapNormal, 0, 1.95f, 1.95f);
                        }
                    }

                    if (bitmapNormal != null) {
                        // Putting the bitmap in the cache under its name keeps it for the next
                        // marker with the same icon. On a cache hit this stores the same bitmap
                        // again.
                        SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(model.mIconName, bitmapNormal);
                        needReleaseBitmap = false;
                    } else {
                        // If nothing could be loaded, the generic POI drawable is used. It is not
                        // cached, and needReleaseBitmap remains true.
                        bitmapNormal = getBitmapFromResourceId(R.drawable.cmap_marker_poi);
                    }
                } else {
                    // Mirrors the unselected path, using mIconSelectedName and the selected custom
                    // dimensions.
                    boolean hasCustomSelectedImageSize = (model.customMarkerWidthSelected != -1.0f && model.customMarkerHeightSelected != -1.0f);
                    bitmapSelected = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(model.mIconSelectedName);
                    if ((noNeedSampleSize(model.mIconSelectedName) || hasCustomSelectedImageSize)) {
                        if (bitmapSelected == null) {
                            bitmapSelected = loadOriginBitmapByFileName(model.mIconSelectedName);
                            if (!hasCustomSelectedImageSize) {
                                bitmapSelected = resizeBitmap(bitmapSelected, 0, 1.75f, 1.75f);
                            }
                        }
                        if (hasCustomSelectedImageSize) {
                            layoutParams.width = DeviceUtil.getPixelFromDip(model.customMarkerWidthSelected);
                            layoutParams.height = DeviceUtil.getPixelFromDip(model.customMarkerHeightSelected);
                        } else {
                            if (bitmapSelected != null) {
                                layoutParams.width = DeviceUtil.getPixelFromDip(bitmapSelected.getWidth() / 4);
                                layoutParams.height = DeviceUtil.getPixelFromDip(bitmapSelected.getHeight() / 4);
                            }
                        }
                    } else {
                        if (bitmapSelected == null) {
                            bitmapSelected = loadBitmapByFileName(model.mIconSelectedName, 80, 80);
                            bitmapSelected = resizeBitmap(bitmapSelected, 0, 1.95f, 1.95f);
                        }
                    }

                    if (bitmapSelected != null) {
                        SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(model.mIconSelectedName, bitmapSelected);
                        needReleaseBitmap = false;
                    } else {
                        bitmapSelected = getBitmapFromResourceId(R.drawable.cmap_marker_poi);
                    }
                }
                // && binds tighter than ||, so either name starting with Travelmap switches the
                // image to CENTER_INSIDE. Otherwise the layout's scale type is kept.
                if (!StringUtil.emptyOrNull(model.mIconName) && model.mIconName.startsWith("Travelmap")
                        || !StringUtil.emptyOrNull(model.mIconSelectedName) && model.mIconSelectedName.startsWith("Travelmap")) {
                    mCustomImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                mCustomImageView.setLayoutParams(layoutParams);
                // Only the bitmap for the current state is non-null; the other one stays null.
                mCustomImageView.setImageBitmap(model.isSelected ? bitmapSelected : bitmapNormal);
                // Both names are passed. releaseBitmap skips the null bitmap, and when the flag is
                // true it returns without touching either.
                releaseBitmap(model.mIconName, bitmapNormal, needReleaseBitmap);
                releaseBitmap(model.mIconSelectedName, bitmapSelected, needReleaseBitmap);
            } else if (model.mIconType == CtripMapMarkerModel.MarkerIconType.ICON_WITH_WORDS_TEST) {
                // Same name checks, cache use and scaling as CUSTOM, but with its own layout, no
                // title line and no custom child holder.
                if (model.isSelected) {
                    if (TextUtils.isEmpty(model.mIconSelectedName)) {
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(model.mIconName)) {
                        return;
                    }
                }
                boolean needReleaseBitmap = true;
                View view = View.inflate(context, R.layout.cmap_marker_icon_with_words_test, this);
                ImageView mCustomImageView = view.findViewById(R.id.markerImage);
                ViewGroup.LayoutParams layoutParams = mCustomImageView.getLayoutParams();
                layoutParams.width = DeviceUtil.getPixelFromDip(50f);
                layoutParams.height = DeviceUtil.getPixelFromDip(50f);
                Bitmap bitmapNormal = null;
                Bitmap bitmapSelected = null;
                if (!model.isSelected) {
                    boolean hasCustomImageSize = model.customMarkerWidth != -1.0f && model.customMarkerHeight != -1.0f;
                    bitmapNormal = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(model.mIconName);
                    if ((noNeedSampleSize(model.mIconName) || hasCustomImageSize)) {
                        // Unlike CUSTOM, the box is resized only when the bitmap is freshly
                        // loaded. On a cache hit it stays at 50 dip, even if a custom size is set.
                        if (bitmapNormal == null) {
                            bitmapNormal = loadOriginBitmapByFileName(model.mIconName);
                            if (hasCustomImageSize) {
                                layoutParams.width = DeviceUtil.getPixelFromDip(model.customMarkerWidth);
                                layoutParams.height = DeviceUtil.getPixelFromDip(model.customMarkerHeight);
                            } else {
                                bitmapNormal = resizeBitmap(bitmapNormal, 0, 1.75f, 1.75f);
                                if (bitmapNormal != null) {
                                    layoutParams.width = DeviceUtil.getPixelFromDip(bitmapNormal.getWidth() / 4);
                                    layoutParams.height = DeviceUtil.getPixelFromDip(bitmapNormal.getHeight() / 4);
                                }
                            }
                        }
                    } else {
                        if (bitmapNormal == null) {
                            bitmapNormal = loadBitmapByFileName(model.mIconName, 80, 80);
                            bitmapNormal = resizeBitmap(bitmapNormal, 0, 1.95f, 1.95f);
                        }
                    }

                    if (bitmapNormal != null) {
                        SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(model.mIconName, bitmapNormal);
                        needReleaseBitmap = false;
                    } else {
                        bitmapNormal = getBitmapFromResourceId(R.drawable.cmap_marker_poi);
                    }
                } else {
                    boolean hasCustomSelectedImageSize = (model.customMarkerWidthSelected != -1.0f && model.customMarkerHeightSelected != -1.0f);
                    bitmapSelected = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(model.mIconSelectedName);
                    if ((noNeedSampleSize(model.mIconSelectedName) || hasCustomSelectedImageSize)) {
                        if (bitmapSelected == null) {
                            bitmapSelected = loadOriginBitmapByFileName(model.mIconSelectedName);
                            if (hasCustomSelectedImageSize) {
                                layoutParams.width = DeviceUtil.getPixelFromDip(model.customMarkerWidthSelected);
                                layoutParams.height = DeviceUtil.getPixelFromDip(model.customMarkerHeightSelected);
                            } else {
                                bitmapSelected = resizeBitmap(bitmapSelected, 0, 1.75f, 1.75f);
                                if (bitmapSelected != null) {
                                    layoutParams.width = DeviceUtil.getPixelFromDip(bitmapSelected.getWidth() / 4);
                                    layoutParams.height = DeviceUtil.getPixelFromDip(bitmapSelected.getHeight() / 4);
                                }
                            }
                        }
                    } else {
                        if (bitmapSelected == null) {
                            bitmapSelected = loadBitmapByFileName(model.mIconSelectedName, 80, 80);
                            bitmapSelected = resizeBitmap(bitmapSelected, 0, 1.95f, 1.95f);
                        }
                    }

                    if (bitmapSelected != null) {
                        SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(model.mIconSelectedName, bitmapSelected);
                        needReleaseBitmap = false;
                    } else {
                        bitmapSelected = getBitmapFromResourceId(R.drawable.cmap_marker_poi);
                    }
                }
                mCustomImageView.setLayoutParams(layoutParams);
                mCustomImageView.setImageBitmap(model.isSelected ? bitmapSelected : bitmapNormal);
                releaseBitmap(model.mIconName, bitmapNormal, needReleaseBitmap);
                releaseBitmap(model.mIconSelectedName, bitmapSelected, needReleaseBitmap);
            }
        } else if (model.mIconStyle == CtripMapMarkerModel.MarkerIconStyle.NUMBER) {
            // NUMBER style uses the number lookup, with the same markerRes fallback: index 1 is
            // the background, index 0 the image for the selected state.
            int[] redsId = getDrawableFromNumType(model);
            redsId = checkMarkerRes(model, redsId);
            if (null != redsId) {
                View view = View.inflate(context, R.layout.cmap_marker_color_view, this);
                TextView textViewImage = view.findViewById(R.id.markerNumRoundTxt);
                textViewImage.setVisibility(View.VISIBLE);
                // The text always gets the background first; the selected-image swap below may
                // then hide it.
                textViewImage.setBackgroundResource(redsId[1]);


                // Both flags are needed to swap the number for the index 0 image. A selected
                // marker without showSelectedIconForNumberStyle still shows its number.
                if (model.showSelectedIconForNumberStyle && model.isSelected) {
                    textViewImage.setVisibility(View.GONE);
                    ImageView mCustomImg = view.findViewById(R.id.markerImage);
                    mCustomImg.setVisibility(View.VISIBLE);
                    mCustomImg.setImageResource(redsId[0]);
                }
                // Any non-null cluster type, not only the round red or yellow ones, forces a 40
                // dip square with 1.5 dip bottom padding.
                if (model.mClusterType != null) {
                    // The cast to FrameLayout params relies on the TextView's parent in
                    // cmap_marker_color_view being a FrameLayout; any other parent would throw
                    // ClassCastException.
                    FrameLayout.LayoutParams layoutParams = (LayoutParams) textViewImage.getLayoutParams();
                    layoutParams.width = ResoucesUtils.getPixelFromDip(40f);
                    layoutParams.height = ResoucesUtils.getPixelFromDip(40f);
                    textViewImage.setLayoutParams(layoutParams);
                    textViewImage.setPadding(0, 0, 0, ResoucesUtils.getPixelFromDip(1.5f));
                }
                // The title replaces the count only when mCount is -1 and the title is non-empty.
                // A count of -1 with an empty title shows the text -1, and any other count, e.g.
                // 12, shows 12.
                if (model.mCount == -1 && !TextUtils.isEmpty(model.mTitle)) {
                    textViewImage.setText(model.mTitle);
                }else {
                    textViewImage.setText("" + model.mCount);
                }
            }
        }

        // 自定义View放这里
        if (customStyleView != null) {
            // A supplied custom view fills the holder. Without one, the holder is set to GONE so
            // it takes no layout space.
            if (custom != null) {
                customStyleView.setVisibility(View.VISIBLE);
                customStyleView.addView(custom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                customStyleView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Resolves an icon inside a product package. It first calls PackageInstallManager for the
     * product, then builds icons/fileName under the module's work directory. It returns the file
     * only if it exists; an empty product name, a missing file or any exception gives null.
     */
    static File getMapIconFileWithModule(String fileName, String productName) {
        if (TextUtils.isEmpty(productName)) {
            return null;
        }
        PackageInstallManager.installPackageForProduct(productName);
        String path = null;
        try {
            File file = PackageUtil.getWebappWorkDirByModule(productName);
            // The product name appears twice: once to pick the module work directory and again as
            // a folder inside it.
            path = file.getAbsolutePath() + File.separator + productName + File.separator + "icons" + File.separator
                    + fileName;
            File iconFile = new File(path);
            if (iconFile.exists()) {
                return iconFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subdirectory of the app files directory that holds the local icon copies decoded by both
     * loaders.
     */
    private static final String CUSTOM_ROOT_LOCAL = "customIcons";

    /**
     * Asset folder that is listed, and copied from, when an icon is missing locally.
     */
    private static final String CUSTOM_ICON_ROOT_ASSETS = "customIcons";

    /**
     * Decodes a file, sampling only when both target sides are positive; non-positive values
     * decode at full size. Returns null for a null or missing file, or when decoding throws an
     * Exception. An OutOfMemoryError is an Error and is not caught here.
     */
    static Bitmap getIconFileBitmap(File file, int width, int height) {
        try {
            if (file != null && file.exists()) {
                if (width > 0 && height > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass with inJustDecodeBounds reads only the dimensions into
                    // outWidth and outHeight, without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    float srcWidth = options.outWidth;
                    float srcHeight = options.outHeight;
                    int inSampleSize = 1;

                    // The factor is the shorter side divided by its target. A 400 by 200 image
                    // with an 80 by 80 target gives round(200 / 80) = 3. A long thin 500 by 30
                    // image gives round(30 / 80) = 0, which BitmapFactory treats like 1.
                    if (srcHeight > height || srcWidth > width) {
                        if (srcWidth > srcHeight) {
                            inSampleSize = Math.round(srcHeight / height);
                        } else {
                            inSampleSize = Math.round(srcWidth / width);
                        }
                    }
                    // The flag must be cleared, or the second decode would again return only the
                    // bounds.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;
                    return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } else {
                    return BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载fileName 对应的图片
     */
    private Bitmap loadBitmapByFileName(String fileName, int dW, int dH) {
        // Lookup order: first the product package icon at the requested size; then the local copy
        // under the files directory, refreshed from the MapStyles package and filled from assets.
        // Returns null when neither yields a bitmap.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // mProductName comes from the current model. When it is empty this returns null, and
            // loading moves on to the local copy.
            File mapIconFile = getMapIconFileWithModule(fileName, mProductName);
            Bitmap bitmap = getIconFileBitmap(mapIconFile, dW, dH);
            if (bitmap != null) {
                return bitmap;
            }

            // Listed before copying so that the later check can tell whether the requested name is
            // bundled as an asset.
            String[] names = getContext().getAssets().list(CUSTOM_ICON_ROOT_ASSETS);
            // The local folder is created on first use.
            File iconRoot = new File(getContext().getFilesDir().getAbsolutePath() + File.separator + CUSTOM_ROOT_LOCAL);
            if (!iconRoot.exists()) {
                iconRoot.mkdirs();
            }
            File file = new File(iconRoot, fileName);
            // Every call copies each file from the MapStyles icons directory into the local
            // folder, deleting any existing copy first, so the local folder follows the package
            // contents.
            PackageInstallManager.installPackageForProduct("MapStyles");
            String styleFilePath = PackageUtil.getWebappWorkDirByModule("MapStyles").getAbsolutePath() + File.separator + "MapStyles" + File.separator + "icons";
            File styleFile = new File(styleFilePath);
            if (styleFile.exists() && styleFile.isDirectory() && styleFile.listFiles() != null) {
                File[] files = styleFile.listFiles();
                Objects.requireNonNull(files);
                if (files.length > 0) {
                    File[] styleFiles = styleFile.listFiles();
                    if (styleFiles != null && styleFiles.length > 0) {
                        for (File mStyleFile : styleFiles) {
                            File iconFile = new File(iconRoot, mStyleFile.getName());
                            if (iconFile.exists()) {
                                iconFile.delete();
                            }
                            FileUtil.copyFile(mStyleFile, iconFile);
                        }
                    }
                }
            }
            // The asset is copied only when no local file exists yet. Since the MapStyles copy ran
            // first, a package file with the same name wins over the bundled asset. The copy goes
            // in 1024-byte chunks.
            if (names != null && Arrays.asList(names).contains(fileName) && !file.exists()) {
                in = getContext().getAssets().open(CUSTOM_ICON_ROOT_ASSETS + "/" + fileName);
                // If createNewFile returns false, the asset stream is opened but nothing is
                // written; it is still closed in finally.
                if (file.createNewFile()) {
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // Same bounds-then-decode sampling as getIconFileBitmap, here with dW and dH as the
            // targets.
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                float srcWidth = options.outWidth;
                float srcHeight = options.outHeight;
                int inSampleSize = 1;

                if (srcHeight > dH || srcWidth > dW) {
                    if (srcWidth > srcHeight) {
                        inSampleSize = Math.round(srcHeight / dH);
                    } else {
                        inSampleSize = Math.round(srcWidth / dW);
                    }
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } else {
                return null;
            }
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // The streams are closed in finally, so an exception during the copy does not leave
            // them open.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 加载fileName 对应的原始图片
     */
    private Bitmap loadOriginBitmapByFileName(String fileName) {
        // Same lookup chain as loadBitmapByFileName, but every decode is at full size. The -1
        // targets turn off sampling for the package file, and the local copy is decoded without
        // options.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File mapIconFile = getMapIconFileWithModule(fileName, mProductName);
            Bitmap bitmap = getIconFileBitmap(mapIconFile, -1, -1);
            if (bitmap != null) {
                return bitmap;
            }

            String[] names = getContext().getAssets().list(CUSTOM_ICON_ROOT_ASSETS);
            File iconRoot = new File(getContext().getFilesDir().getAbsolutePath() + File.separator + CUSTOM_ROOT_LOCAL);
            if (!iconRoot.exists()) {
                iconRoot.mkdirs();
            }


            File file = new File(iconRoot, fileName);
            PackageInstallManager.installPackageForProduct("MapStyles");
            String styleFilePath = PackageUtil.getWebappWorkDirByModule("MapStyles").getAbsolutePath() + File.separator + "MapStyles" + File.separator + "icons";
            File styleFile = new File(styleFilePath);
            // Refreshes the local folder from the MapStyles icons on each call, the same way as
            // the sampled loader.
            if (styleFile.exists() && styleFile.isDirectory() && styleFile.listFiles() != null) {
                File[] styleFiles = styleFile.listFiles();
                if (styleFiles != null && styleFiles.length > 0) {
                    for (File mStyleFile : styleFiles) {
                        File iconFile = new File(iconRoot, mStyleFile.getName());
                        if (iconFile.exists()) {
                            iconFile.delete();
                        }
                        FileUtil.copyFile(mStyleFile, iconFile);
                    }
                }
            }
            if (names != null && Arrays.asList(names).contains(fileName) && !file.exists()) {
                in = getContext().getAssets().open(CUSTOM_ICON_ROOT_ASSETS + "/" + fileName);
                if (file.createNewFile()) {
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // No sampling happens here, so a large icon is decoded at full size. The
            // OutOfMemoryError catch below turns that failure into null.
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());

            } else {
                return null;
            }
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * True for a non-empty name containing BigDateRoute or citymap. Such icons skip the 80 by 80
     * sampling and are loaded at full size.
     */
    private boolean noNeedSampleSize(String fileName) {
        return !StringUtil.emptyOrNull(fileName) && (fileName.contains("BigDateRoute") || fileName.contains("citymap"));
    }

    /**
     * Recycles a bitmap only when the flag is false, the bitmap is non-null and the cache has no
     * entry for fileName. A true flag returns at once, and a name with a cache entry also returns
     * without recycling.
     */
    private void releaseBitmap(String fileName, Bitmap bitmap, boolean needRelease) {
        if (needRelease) {
            return;
        }
        if (bitmap != null) {
            if (SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(fileName) != null) {
                return;
            }
            bitmap.recycle();
        }
    }

    /**
     * Returns a new bitmap scaled by the given factors and rotated by degree, without filtering.
     * -1 skips the rotation and 0 rotates by nothing. A 40 by 40 input scaled by 1.95 gives 78 by
     * 78.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, float degree, float scaleWidth, float scaleHeight) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        if (degree != -1) {
            matrix.postRotate(degree);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }


    /**
     * Decodes a drawable resource to a bitmap. Any Throwable, OutOfMemoryError included, is
     * printed and gives null, as does a null or recycled result.
     */
    private Bitmap getBitmapFromResourceId(int id) {
        Bitmap bitmapNormal = null;
        try {
            bitmapNormal = BitmapFactory.decodeResource(getResources(), id);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (bitmapNormal == null || bitmapNormal.isRecycled()) {
            return null;
        }
        return bitmapNormal;
    }

    /**
     * Fallback when a lookup found nothing. A non-zero markerRes gives [markerResSelected or
     * markerRes, markerRes], so a model with only markerRes shows the same image in both states. A
     * non-null input is returned unchanged, and a zero markerRes keeps null.
     */
    private int[] checkMarkerRes(CtripMapMarkerModel model, int[] res) {
        if (res == null) {
            if (model.markerRes != 0) {
                res = new int[2];
                res[0] = model.markerResSelected != 0 ? model.markerResSelected : model.markerRes;
                res[1] = model.markerRes;
            }
        }
        return res;
    }
}
