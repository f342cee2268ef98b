package app.device.control;

import java.util.Objects;

/**
 * A request queued for a hub: the base of the update, image and command requests.
 */
public abstract class Request {
    /** ID of the hub that handles the request */
    protected String hubId;

    public Request(String id) {
        hubId = id;
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String id) {
        hubId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Request that = (Request) o;
        return Objects.equals(hubId, that.hubId);
    }

    @Override
    public int hashCode() {
        return hubId != null ? hubId.hashCode() : 0;
    }
}
