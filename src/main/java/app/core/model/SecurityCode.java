/*
 * Mutable bean pairing a name and a numeric code with a USER or ADMIN access level.
 */
package app.core.model;

public class SecurityCode {

    public enum AccessLevel {
        USER,
        ADMIN;
    }

    protected String name;
    protected long code;
    protected AccessLevel access;

    /**
     * Leaves name and access null and code 0 until the setters run.
     */
    public SecurityCode() {
    }

    /**
     * Goes through the same setters that later changes use.
     */
    public SecurityCode(String name, long code, AccessLevel access) {
        setName(name);
        setCode(code);
        setAccess(access);
    }

    public long getCode() {
        return code;
    }

    public AccessLevel getAccess() {
        return access;
    }

    public String getName() {
        return name;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public void setAccess(AccessLevel access) {
        this.access = access;
    }

    public void setName(String name) {
        this.name = name;
    }
}
