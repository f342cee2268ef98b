/*
 * Models a login account for a platform, with a username, a password and flags for manual
 * definition, local-only use and active status. Identity rests on uuid alone: equals compares only
 * it and hashCode hashes only it, so two accounts with different usernames but the same uuid are
 * equal. toString shows the username when one is set and falls back to the uuid.
 */
package app.core.model;

import java.util.Objects;
import java.util.UUID;

public class Account{
    protected String platform = "vera";

    /**
     * Each instance gets a fresh random UUID string unless the full constructor or setUuid
     * replaces it.
     */
    protected String uuid = UUID.randomUUID().toString();

    protected String password;

    protected String username;

    protected boolean manualDefined = false;

    protected boolean localOnly = false;

    /**
     * Starts true and is not among the full constructor's arguments; only setActive changes it.
     */
    protected boolean active = true;

    /**
     * Keeps the default platform string and a random uuid; username and password stay null.
     */
    public Account() {
    }

    public Account(String platform) {
        this.platform = platform;
    }

    /**
     * Takes uuid as given, so null is accepted; two accounts with null uuids are then equal and
     * hash to 0.
     */
    public Account(String platform, String uuid, String username, String password, boolean manualDefined, boolean localOnly) {
        this.platform = platform;
        this.uuid = uuid;
        this.username = username;
        this.password = password;
        this.manualDefined = manualDefined;
        this.localOnly = localOnly;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public boolean isManualDefined() {
        return manualDefined;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Equality and hash follow the uuid, so changing it on an account already stored in a
     * hash-based set or map key leaves it filed under the old hash.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setManualDefined(boolean manualDefined) {
        this.manualDefined = manualDefined;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUsername(String username) {
        this.username = username;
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
        if (username != null) {
            return username;
        } else {
            return uuid;
        }
    }
}
