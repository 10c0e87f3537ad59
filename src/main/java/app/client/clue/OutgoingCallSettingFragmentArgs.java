/*
 * Reads the outgoing call screen's single required argument, "phone", from a navigation Bundle
 * into a map. Args are compared, hashed and printed by that one value.
 */
package app.client.clue;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class OutgoingCallSettingFragmentArgs implements NavArgs {
    public final HashMap arguments = new HashMap<>();

    public static OutgoingCallSettingFragmentArgs fromBundle(Bundle bundle) {
        OutgoingCallSettingFragmentArgs args = new OutgoingCallSettingFragmentArgs();
        bundle.setClassLoader(OutgoingCallSettingFragmentArgs.class.getClassLoader());
        // Only the key's presence is checked, so a key holding null passes and getPhone then
        // returns null.
        if (bundle.containsKey("phone")) {
            args.arguments.put("phone", bundle.getString("phone"));
            return args;
        }
        // phone has no default, so a Bundle without the key fails here instead of yielding args
        // without a number.
        throw new IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue");
    }

    public String getPhone() {
        return (String) this.arguments.get("phone");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || OutgoingCallSettingFragmentArgs.class != object.getClass()) {
            return false;
        }
        OutgoingCallSettingFragmentArgs that = (OutgoingCallSettingFragmentArgs) object;
        // Presence is compared before the value, with null matching only null.
        if (this.arguments.containsKey("phone") != that.arguments.containsKey("phone")) {
            return false;
        }
        return getPhone() == null ? that.getPhone() == null : getPhone().equals(that.getPhone());
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Example: a null phone hashes to 1 * 31 + 0 = 31.
        return (1 * 31) + (getPhone() != null ? getPhone().hashCode() : 0);
    }

    @Override
    public String toString() {
        return "OutgoingCallSettingFragmentArgs{phone=" + getPhone() + "}";
    }
}
