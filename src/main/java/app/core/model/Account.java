package app.core.model;

import java.util.Objects;
import java.util.UUID;

public class Account{
    protected String platform = "vera";

    protected String uuid = UUID.randomUUID().toString();

    protected String nickname;

    protected String displayName;

    protected boolean enabled = false;

    protected boolean remote = false;

    protected boolean active = true;

    public Account() {
    }

    public Account(String platform) {
        this.platform = platform;
    }

    public Account(String platform, String uuid, String displayName, String nickname, boolean enabled, boolean remote) {
        this.platform = platform;
        this.uuid = uuid;
        this.displayName = displayName;
        this.nickname = nickname;
        this.enabled = enabled;
        this.remote = remote;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isActive() {
        return active;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Account account = (Account) o;
        return Objects.equals(uuid, account.uuid);
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }

    @Override
    public String toString() {
        if (displayName != null) {
            return displayName;
        } else {
            return uuid;
        }
    }
}
