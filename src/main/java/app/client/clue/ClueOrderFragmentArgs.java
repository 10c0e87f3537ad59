/*
 * Rebuilds the order screen's arguments from a navigation Bundle into one map with the keys
 * "isClue" and "defaultData", filling in false or null for an absent key. Typed getters read that
 * map, and equals, hashCode and toString are built from the getters. fromBundle is the only path
 * shown that fills the map, so it must run before any getter is used.
 */
package app.client.clue;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel;
import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel.OrderType;

import java.io.Serializable;
import java.util.HashMap;

public class ClueOrderFragmentArgs implements NavArgs {
    /**
     * Holds both arguments despite its name: "isClue" maps to a Boolean and "defaultData" maps to
     * an OrderType or null.
     */
    public final HashMap defaultData = new HashMap<>();

    public static ClueOrderFragmentArgs fromBundle(Bundle bundle) {
        ClueOrderFragmentArgs args = new ClueOrderFragmentArgs();
        // The app's class loader lets the Bundle rebuild OrderType instances when bundle.get reads
        // them.
        bundle.setClassLoader(ClueOrderFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("isClue")) {
            boolean isclue = bundle.getBoolean("isClue");
            args.defaultData.put("isClue", Boolean.valueOf(isclue));
        } else {
            // An absent flag becomes false, so getIsClue always has a Boolean to unbox.
            args.defaultData.put("isClue", Boolean.valueOf(false));
        }
        if (!bundle.containsKey("defaultData")) {
            // An absent value is stored as an explicit null rather than left out, keeping both
            // keys present for equals.
            args.defaultData.put("defaultData", null);
        } else {
            // The value is read only when OrderType is Parcelable or Serializable. Otherwise
            // fromBundle throws instead of returning args.
            if (Parcelable.class.isAssignableFrom(ClientSearchSettingViewModel.OrderType.class) || Serializable.class.isAssignableFrom(ClientSearchSettingViewModel.OrderType.class)) {
                OrderType defaultdata = (OrderType) bundle.get("defaultData");
                args.defaultData.put("defaultData", defaultdata);
            } else {
                throw new UnsupportedOperationException(ClientSearchSettingViewModel.OrderType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        return args;
    }

    public OrderType getDefaultData() {
        return (OrderType) defaultData.get("defaultData");
    }

    public boolean getIsClue() {
        return (Boolean) defaultData.get("isClue");
    }

    @Override // java.lang.Object
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || ClueOrderFragmentArgs.class != object.getClass()) {
            return false;
        }
        ClueOrderFragmentArgs that = (ClueOrderFragmentArgs) object;
        // Key presence is compared ahead of values, so a missing key never matches a key stored as
        // null.
        if (this.defaultData.containsKey("isClue") != that.defaultData.containsKey("isClue") || getIsClue() != that.getIsClue() || this.defaultData.containsKey("defaultData") != that.defaultData.containsKey("defaultData")) {
            return false;
        }
        return getDefaultData() == null ? that.getDefaultData() == null : getDefaultData().equals(that.getDefaultData());
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Example: isClue false with a null defaultData gives (0 + 31) * 31 + 0 = 961.
        return (((getIsClue() ? 1 : 0) + 31) * 31) + (getDefaultData() != null ? getDefaultData().hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ClueOrderFragmentArgs{isClue=" + getIsClue() + ", defaultData=" + getDefaultData() + "}";
    }
}
