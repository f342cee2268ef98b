/*
 * A hub request naming one image; two are equal only when class, hub ID and image ID all match.
 */
package app.device.control;

import java.util.Objects;

public class ImageRequest extends Request {
    protected String imageId;

    public ImageRequest(String hubId, String imageId) {
        super(hubId);
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ImageRequest.class != o.getClass()) return false;
        // Request.equals checks the hub ID and, through getClass, the exact class as well.
        if (!super.equals(o)) return false;

        ImageRequest that = (ImageRequest) o;
        return Objects.equals(imageId, that.imageId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (imageId != null ? imageId.hashCode() : 0);
        return result;
    }
}
