/*
 * Jackson model of the pay account that ignores unknown JSON fields. isActive, isEnabled and
 * isAvailable all return active; getBalance and getAmount both return balance.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The user's pay account: whether it is open, and its balance in cents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayState implements Serializable {
    @JsonProperty("active")
    public boolean active;
    @JsonProperty("balance")
    public int balance;

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return active;
    }

    public boolean isAvailable() {
        return active;
    }

    public boolean hasBalance() {
        // A zero or negative balance counts as none.
        return balance > 0;
    }

    public int getBalance() {
        return balance;
    }

    public int getAmount() {
        return balance;
    }
}
