package ctrip.android.map.model;

/** The map chooser's entry under the name the newer navigation helper uses: a MapModel. */
public class CMapModel extends MapModel {
}
