/*
 * Flattens a sectioned data source sent from JavaScript into adapter positions; the source holds
 * row identities per section, section identities, a _dataBlob and optional height maps. parse must
 * run first: it counts rows and records each section's header slot in headerPositions, which the
 * position, section and header lookups all read. Positions can be counted with or without one
 * header slot per section, so most lookups take a needRenderHeader flag. setItemHeights flattens
 * per-row heights into two lists and also relies on the identities set by parse.
 */
package ctrip.android.reactnative.views.recyclerview;

import androidx.collection.ArrayMap;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DataSource {

    /**
     * Maps each section index to the adapter position of its header when headers are counted; for
     * example, sections of 2 and 3 rows give {0: 0, 1: 3}.
     */
    private ArrayMap<Integer, Integer> headerPositions;
    /**
     * dataCount counts rows only, while dataCountWithHeader adds one slot per section.
     */
    private int dataCount;
    private int dataCountWithHeader;
    public ReadableArray rowIdentities;
    public ReadableArray sectionIdentities;
    public ReadableMap sectionHeights;
    public ReadableMap itemHeights;
    ReadableMap readableMap;
    /**
     * Heights in adapter order: the header list holds -1 at each header slot, and the other list
     * holds rows only.
     */
    private List<Double> itemHeightsList = new ArrayList<>();
    private List<Double> itemHeightsListWhthHeader = new ArrayList<>();

    public DataSource() {
        headerPositions = new ArrayMap<>();
    }

    public static DataSource parse(ReadableMap dataSource) {
        return parse(new DataSource(), dataSource);
    }

    public int getCount(boolean needRenderHeader) {
        return needRenderHeader ? dataCountWithHeader : dataCount;
    }

    /**
     * Returns -1 for a section index that parse did not record.
     */
    public int getHeaderPosition(int index) {
        if (headerPositions.keySet().contains(index)) {
            return headerPositions.get(index);
        }
        return -1;
    }

    /**
     * Any failed lookup returns 0, for example a position past the end or lists never filled
     * because setItemHeights was not called; the adapter then uses its default height.
     */
    public double getItemHeight(int position, boolean needRenderHeader) {
        try {
            Double height = needRenderHeader ? itemHeightsListWhthHeader.get(position) : itemHeightsList.get(position);
            return height;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * rowHeights may be an array indexed by section or a map keyed by section identity. Each
     * section's entry may be an array indexed by row or a map keyed by row identity. A missing key
     * or wrong type ends in -1.
     */
    private double getItemHeight(int section, int position) {
        try {
            if (itemHeights.getType("rowHeights") == ReadableType.Array) {
                if (itemHeights.getArray("rowHeights").getType(section) == ReadableType.Array) {
                    return itemHeights.getArray("rowHeights").getArray(section).getDouble(position);
                } else {
                    return itemHeights.getArray("rowHeights").getMap(section).getDouble(rowIdentities.getArray(section).getString(position));
                }
            } else {
                if (itemHeights.getMap("rowHeights").getType(sectionIdentities.getString(section)) == ReadableType.Array) {
                    return itemHeights.getMap("rowHeights").getArray(sectionIdentities.getString(section)).getDouble(position);
                } else {
                    return itemHeights.getMap("rowHeights").getMap(sectionIdentities.getString(section)).getDouble(rowIdentities.getArray(section).getString(position));
                }
            }
        } catch (Exception e) {
            return -1;
        }

    }

    /**
     * Walks _dataBlob through the same four array and map layouts as the row heights. A row that
     * is an array is returned as its toString, and a row that is a map is converted to JSON text.
     * Unlike the height lookups, a missing entry is not caught here.
     */
    public String getRowData(int section, int row) {
        String rowData = "";
        if (readableMap.getType("_dataBlob") == ReadableType.Array) {
            ReadableArray dataBlob = readableMap.getArray("_dataBlob");
            if (dataBlob.getType(section) == ReadableType.Array) {
                if (dataBlob.getArray(section).getType(row) == ReadableType.Array) {
                    rowData = dataBlob.getArray(section).getArray(row).toString();
                } else {
                    JSONObject jsonObj = ReactNativeJson.convertMapToJson(dataBlob.getArray(section).getMap(row));
                    rowData = jsonObj.toString();
                }
            } else {
                if (dataBlob.getMap(section).getType(rowIdentities.getArray(section).getString(row)) == ReadableType.Array) {
                    rowData = dataBlob.getMap(section).getArray(rowIdentities.getArray(section).getString(row)).toString();
                } else {
                    JSONObject jsonObj = ReactNativeJson.convertMapToJson(dataBlob.getMap(section).getMap(rowIdentities.getArray(section).getString(row)));
                    rowData = jsonObj.toString();
                }
            }
        } else {
            ReadableMap dataBlob = readableMap.getMap("_dataBlob");
            if (dataBlob.getType(sectionIdentities.getString(section)) == ReadableType.Array) {
                if (dataBlob.getArray(sectionIdentities.getString(section)).getType(row) == ReadableType.Array) {
                    rowData = dataBlob.getArray(sectionIdentities.getString(section)).getArray(row).toString();
                } else {
                    JSONObject jsonObj = ReactNativeJson.convertMapToJson(dataBlob.getArray(sectionIdentities.getString(section)).getMap(row));
                    rowData = jsonObj.toString();
                }
            } else {
                if (dataBlob.getMap(sectionIdentities.getString(section)).getType(rowIdentities.getArray(section).getString(row)) == ReadableType.Array) {
                    rowData = dataBlob.getMap(sectionIdentities.getString(section)).getArray(rowIdentities.getArray(section).getString(row)).toString();
                } else {
                    JSONObject jsonObj = ReactNativeJson.convertMapToJson(dataBlob.getMap(sectionIdentities.getString(section)).getMap(rowIdentities.getArray(section).getString(row)));
                    rowData = jsonObj.toString();
                }
            }
        }
        return rowData;
    }

    public int getRowPosition(int index, boolean needRenderHeader) {
        int sectionIndex = getSectionPosition(index, needRenderHeader);
        // Row = index minus the section's header slot minus one: index 5 in section 1 with
        // header at 3 gives row 1. Without headers the section's rows start at its header slot
        // less the headers before it.
        int sectionOffset = headerPositions.get(sectionIndex) - (needRenderHeader ? 0 : sectionIndex + 1);
        return index - sectionOffset - 1;
    }

    /**
     * Returns -1 when the position is not a header slot or the height cannot be read, including
     * when no section heights were kept, since the null access is caught.
     */
    public int getSectionHeaderHeight(int index) {
        int height = -1;
        if (headerPositions.containsValue(index)) {
            int sectionIndex = 0;
            // Reverse lookup from header position to section index; the keys run from 0 to size-1
            // as parse writes them.
            for (int i = 0; i < headerPositions.size(); i++) {
                if (headerPositions.get(i) == index) {
                    sectionIndex = i;
                    break;
                }
            }
            try {
                // sectionHeaders may be an array indexed by section or a map keyed by section
                // identity; fractional heights are truncated.
                if (sectionHeights.getType("sectionHeaders") == ReadableType.Array) {
                    height = (int) sectionHeights.getArray("sectionHeaders").getDouble(sectionIndex);
                } else {
                    height = (int) sectionHeights.getMap("sectionHeaders").getDouble(sectionIdentities.getString(sectionIndex));
                }
            } catch (Exception e) {
                return -1;
            }

        }
        return height;
    }

    /**
     * Scans sections from the last one back and returns the first whose header position (less
     * the headers before it when headers are not counted) is at or before index; gives -1 when
     * there are no sections.
     */
    public int getSectionPosition(int index, boolean needRenderHeader) {
        for (int i = headerPositions.size() - 1; i >= 0; i--) {
            int section = headerPositions.keyAt(i);
            // Without headers, a section's header slot less its index is the flat index of its
            // first row; for example, section 1 with its header at 3 starts at row index 2.
            if (index >= headerPositions.get(section) - (needRenderHeader ? 0 : section)) {
                return section;
            }
        }
        return -1;
    }

    /**
     * Positions are compared as header-counting positions.
     */
    public boolean isHeaderView(int position) {
        for (int index : headerPositions.values()) {
            if (index == position) {
                return true;
            }
        }
        return false;
    }

    public void setItemHeights(ReadableMap itemHeights) {
        this.itemHeights = itemHeights;
        // A null map is stored, and the method returns before the lists are rebuilt.
        if (itemHeights == null) {
            return;
        }
        itemHeightsListWhthHeader.clear();
        itemHeightsList.clear();
        // Each section adds its -1 header placeholder before its rows, so both lists line up with
        // adapter positions; for example, sections of 2 and 3 rows give 7 and 5 entries.
        for (int i = 0; i < sectionIdentities.size(); i++) {
            itemHeightsListWhthHeader.add(-1d);
            for (int j = 0; j < rowIdentities.getArray(i).size(); j++) {
                double height = getItemHeight(i, j);
                itemHeightsListWhthHeader.add(height);
                itemHeightsList.add(height);
            }
        }
    }

    public void setSectionHeights(ReadableMap sectionHeights) {
        // A map without a non-null sectionHeaders leaves the previously kept map, possibly null,
        // in place.
        if (sectionHeights.hasKey("sectionHeaders") && !sectionHeights.isNull("sectionHeaders")) {
            this.sectionHeights = sectionHeights;
        }
    }

    /**
     * Clears headerPositions first, so parsing again into the same source keeps only the
     * sections that still exist.
     */
    public static DataSource parse(DataSource source, ReadableMap dataSource) {
        source.rowIdentities = dataSource.getArray("rowIdentities");
        source.sectionIdentities = dataSource.getArray("sectionIdentities");
        source.readableMap = dataSource;
        // Counts and header slots are reset so that parsing again into the same source does not
        // accumulate.
        source.dataCount = 0;
        source.dataCountWithHeader = 0;
        source.headerPositions.clear();
        for (int i = 0; i < source.sectionIdentities.size(); i++) {
            source.dataCountWithHeader++;
            // The header slot is the position just taken, before the section's rows; with 2 rows
            // in section 0, section 1's header lands at 3.
            source.headerPositions.put(i, source.dataCountWithHeader - 1);
            for (int j = 0; j < source.rowIdentities.getArray(i).size(); j++) {
                source.dataCountWithHeader++;
                source.dataCount++;
            }
        }
        return source;
    }
}
