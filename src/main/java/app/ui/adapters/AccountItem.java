/*
 * Wraps an account with a platform label for list display; equality and hash follow the account
 * alone, so the label is ignored.
 */
package app.ui.adapters;

import app.core.model.Account;

import java.util.Objects;

public class AccountItem {
    protected Account account;
    protected String platform;

    public AccountItem(Account account, String platform) {
        this.account = account;
        this.platform = platform;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountItem that = (AccountItem) o;
        return Objects.equals(account, that.account);
    }

    @Override
    public int hashCode() {
        return account != null ? account.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Falls back to the uuid when the username is null or empty; for example, username "user1"
        // with platform "x" gives "user1 (x)". A null account throws NullPointerException here.
        String name = account.getUuid();

        if ( account.getUsername() != null && !account.getUsername().isEmpty() ){
            name = account.getUsername();
        }

        return name + " (" + platform +")";
    }
}
