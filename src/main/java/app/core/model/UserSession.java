package app.core.model;

public class UserSession {

    public enum AccessLevel {
        USER,
        ADMIN;
    }

    protected String username;
    protected long timestamp;
    protected AccessLevel access;

    public UserSession() {
    }

    public UserSession(String username, long timestamp, AccessLevel access) {
        setUsername(username);
        setTimestamp(timestamp);
        setAccess(access);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AccessLevel getAccess() {
        return access;
    }

    public String getUsername() {
        return username;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAccess(AccessLevel access) {
        this.access = access;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
