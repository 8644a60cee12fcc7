/*
 * A plain holder of a filter's strings, filled through the five-argument constructor or field by
 * field. imageUrl, modelName and path are never set by the constructor. category, version and path
 * have getters but no setters, so they change only by writing the public fields directly, and
 * modelName has no accessor at all.
 */
package ctrip.business.pic.album.filter;

/**
 * A camera filter: its category and model version, its name in the SenseTime model files and the
 * name shown, a sample image and a line about it; once its model file is found, the model's name
 * and path.
 */
public class FilterModel {
    public int id;
    public String category;
    public String version;
    public String senseName;
    public String ctripName;
    public String info;
    public String imageUrl;
    public String modelName;
    public String path;

    public FilterModel() {
    }

    public FilterModel(String category, String version, String senseName, String ctripName, String info) {
        this.category = category;
        this.version = version;
        this.senseName = senseName;
        this.ctripName = ctripName;
        this.info = info;
    }

    public String getCategory() {
        return category;
    }

    public String getVersion() {
        return version;
    }

    public String getSenseName() {
        return senseName;
    }

    public void setSenseName(String senseName) {
        this.senseName = senseName;
    }

    public String getCtripName() {
        return ctripName;
    }

    public void setCtripName(String ctripName) {
        this.ctripName = ctripName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPath() {
        return path;
    }
}
