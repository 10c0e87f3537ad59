/*
 * Holds the navigation arguments of a video-editing screen in one string-keyed map. fromBundle
 * copies Token and TenantId from a Bundle, giving each a default when absent and throwing when it
 * is null, and then insists on ExtraData. Getters read that map back, and equals, hashCode and
 * toString each use those getters, over the three values in the same order.
 */
package app.businesscard.nav;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult;

import java.io.Serializable;
import java.util.HashMap;

public class EditVideoFragmentArgs implements NavArgs {
    /**
     * Sole field and public. The final modifier fixes only the reference, not the contents.
     * Getters cast what they find, so a wrong-typed entry throws ClassCastException and a missing
     * entry returns null.
     */
    public final HashMap values = new HashMap();

    /**
     * Processes Token, TenantId and ExtraData in that order and throws at the first failure, so a
     * bad Token is reported even if ExtraData is also missing.
     */
    public static EditVideoFragmentArgs fromBundle(Bundle bundle) {
        EditVideoFragmentArgs editVideoFragmentArgs = new EditVideoFragmentArgs();
        // Runs before the reads so ExtraData, if it is an app Parcelable or Serializable type, can
        // be unpacked by the get below.
        bundle.setClassLoader(EditVideoFragmentArgs.class.getClassLoader());

        if (bundle.containsKey("Token")) {
            String string = bundle.getString("Token");
            // A present key holding null is rejected; only an absent key falls back to the
            // default.
            if (string == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            } else {
                editVideoFragmentArgs.values.put("Token", string);
            }
        } else {
            // Defaults to a single space, and TenantId below does the same, so both getters return
            // non-null after fromBundle.
            editVideoFragmentArgs.values.put("Token", " ");
        }

        if (bundle.containsKey("TenantId")) {
            String string2 = bundle.getString("TenantId");
            if (string2 == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            } else {
                editVideoFragmentArgs.values.put("TenantId", string2);
            }
        } else {
            editVideoFragmentArgs.values.put("TenantId", " ");
        }

        // No default exists for ExtraData, so a Bundle lacking it is rejected with
        // IllegalArgumentException.
        if (!bundle.containsKey("ExtraData")) {
            throw new IllegalArgumentException("Required argument \"ExtraData\" is missing and does not have an android:defaultValue");
        } else if (!Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) && !Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
            throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        } else {
            // Accepts a null value for a present key without complaint. A value of another type
            // throws ClassCastException on this cast.
            CurrentBusinessCardInfoResult currentBusinessCardInfoResult = (CurrentBusinessCardInfoResult) bundle.get("ExtraData");
            editVideoFragmentArgs.values.put("ExtraData", currentBusinessCardInfoResult);
            return editVideoFragmentArgs;
        }
    }

    public CurrentBusinessCardInfoResult getExtraData() {
        return (CurrentBusinessCardInfoResult) this.values.get("ExtraData");
    }

    public String getTenantId() {
        return (String) this.values.get("TenantId");
    }

    public String getToken() {
        return (String) this.values.get("Token");
    }

    /**
     * Matches only this exact class, with the same key presence and equal or both-null values for
     * Token, TenantId and ExtraData, checked in that order.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (EditVideoFragmentArgs.class == obj.getClass()) {
                EditVideoFragmentArgs editVideoFragmentArgs = (EditVideoFragmentArgs) obj;
                // If Token presence differs, control skips the nested block and returns false at
                // the end.
                if (this.values.containsKey("Token") == editVideoFragmentArgs.values.containsKey("Token")) {
                    if (getToken() != null) {
                        if (!getToken().equals(editVideoFragmentArgs.getToken())) {
                            return false;
                        }
                    } else if (editVideoFragmentArgs.getToken() != null) {
                        return false;
                    }

                    if (this.values.containsKey("TenantId") == editVideoFragmentArgs.values.containsKey("TenantId")) {
                        if (getTenantId() != null) {
                            if (!getTenantId().equals(editVideoFragmentArgs.getTenantId())) {
                                return false;
                            }
                        } else if (editVideoFragmentArgs.getTenantId() != null) {
                            return false;
                        }

                        if (this.values.containsKey("ExtraData") == editVideoFragmentArgs.values.containsKey("ExtraData")) {
                            if (getExtraData() != null) {
                                if (!getExtraData().equals(editVideoFragmentArgs.getExtraData())) {
                                    return false;
                                }
                            } else if (editVideoFragmentArgs.getExtraData() != null) {
                                return false;
                            }

                            // Reached only after all three values pass.
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mirrors equals: the same three values and order, null counted as 0, first step 31 +
     * h(Token). With all three getters null the result is 29791, which is 31 cubed.
     */
    public int hashCode() {
        return (((((getToken() != null ? getToken().hashCode() : 0) + 31) * 31) + (getTenantId() != null ? getTenantId().hashCode() : 0)) * 31) + (getExtraData() != null ? getExtraData().hashCode() : 0);
    }

    /**
     * Goes through the getters, so null values print as "null".
     */
    public String toString() {
        return "EditVideoFragmentArgs{Token=" + getToken() + ", TenantId=" + getTenantId() + ", ExtraData=" + getExtraData() + "}";
    }
}
