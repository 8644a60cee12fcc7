package ctrip.business.pic.edit.filter;

/**
 * Position data of the selected filter
 *
 */
public class CTFilterPositionModel {

    //The index in the recyclerView of the selected filter
    public int index;
    //path of the selected filter
    public String path;
    //The current selected menu Category Name
    public String categoryName;

}
