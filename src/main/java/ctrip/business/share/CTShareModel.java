/*
 * Immutable value handed from the data source to CTShare. The title becomes the subject and the
 * chooser title, while the message, web page url and image url are joined into the shared text.
 * Any of the four may be null.
 */
package ctrip.business.share;

/**
 * Stand-in for the app's share component (ctrip.business.share): what one share sends, its
 * title, message, web page address and image address.
 */
public class CTShareModel {
    private final String title;
    private final String message;
    private final String webpageUrl;
    private final String imageUrl;

    public CTShareModel(String title, String message, String webpageUrl, String imageUrl) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
