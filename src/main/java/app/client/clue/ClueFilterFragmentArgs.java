/*
 * Rebuilds the filter screen's arguments from a navigation Bundle into one map with the keys
 * "isClue" and "defaultData", filling in a default for each key that is absent. Typed getters read
 * that map. The equals, hashCode and toString methods are built from those getters. fromBundle is
 * the only path shown that fills the map, so it must run before any getter is used.
 */
package app.client.clue;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel;
import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel.FilterType;

import java.io.Serializable;
import java.util.HashMap;

public class ClueFilterFragmentArgs implements NavArgs {
    /**
     * Holds every argument, not only the default data: "isClue" maps to a Boolean and
     * "defaultData" maps to a FilterType or null. fromBundle puts both keys on each of its
     * non-throwing paths.
     */
    public final HashMap defaultData = new HashMap<>();

    public static ClueFilterFragmentArgs fromBundle(Bundle bundle) {
        ClueFilterFragmentArgs args = new ClueFilterFragmentArgs();
        // The Bundle needs the app's class loader to unmarshal app classes such as FilterType when
        // bundle.get reads them further down.
        bundle.setClassLoader(ClueFilterFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("isClue")) {
            boolean isclue = bundle.getBoolean("isClue");
            args.defaultData.put("isClue", Boolean.valueOf(isclue));
        } else {
            // An absent "isClue" becomes false, so getIsClue always has a Boolean to unbox after
            // fromBundle.
            args.defaultData.put("isClue", Boolean.valueOf(false));
        }
        if (!bundle.containsKey("defaultData")) {
            // An absent "defaultData" is stored as an explicit null, so getDefaultData returns
            // null and the key-presence check in equals still matches.
            args.defaultData.put("defaultData", null);
        } else {
            // The value is read only when FilterType can travel in a Bundle. Otherwise fromBundle
            // throws UnsupportedOperationException and no args object is returned.
            if (Parcelable.class.isAssignableFrom(ClientSearchSettingViewModel.FilterType.class) || Serializable.class.isAssignableFrom(ClientSearchSettingViewModel.FilterType.class)) {
                FilterType defaultdata = (FilterType) bundle.get("defaultData");
                args.defaultData.put("defaultData", defaultdata);
            } else {
                throw new UnsupportedOperationException(ClientSearchSettingViewModel.FilterType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        return args;
    }

    public FilterType getDefaultData() {
        return (FilterType) defaultData.get("defaultData");
    }

    public boolean getIsClue() {
        return (Boolean) defaultData.get("isClue");
    }

    @Override // java.lang.Object
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || ClueFilterFragmentArgs.class != object.getClass()) {
            return false;
        }
        ClueFilterFragmentArgs that = (ClueFilterFragmentArgs) object;
        // Key presence is compared before values, so a map lacking a key never equals one that
        // holds that key mapped to null.
        if (this.defaultData.containsKey("isClue") != that.defaultData.containsKey("isClue") || getIsClue() != that.getIsClue() || this.defaultData.containsKey("defaultData") != that.defaultData.containsKey("defaultData")) {
            return false;
        }
        return getDefaultData() == null ? that.getDefaultData() == null : getDefaultData().equals(that.getDefaultData());
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Example: isClue true with a null defaultData gives (1 + 31) * 31 + 0 = 992.
        return (((getIsClue() ? 1 : 0) + 31) * 31) + (getDefaultData() != null ? getDefaultData().hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ClueFilterFragmentArgs{isClue=" + getIsClue() + ", defaultData=" + getDefaultData() + "}";
    }
}
