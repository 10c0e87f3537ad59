/*
 * Holds the navigation arguments of a self-introduction screen in one string-keyed map. fromBundle
 * reads Token and TenantId from a Bundle, supplying a default when either is missing and rejecting
 * either when null, and then requires ExtraData. Getters fetch from that map, and equals, hashCode
 * and toString work through the getters over the three values in one fixed order.
 */
package app.businesscard.nav;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult;

import java.io.Serializable;
import java.util.HashMap;

public class SelfIntroFragmentArgs implements NavArgs {
    /**
     * The instance's whole state. The reference is final, but the public map can still be changed.
     * Each getter casts, so a wrong-typed entry throws ClassCastException, and an absent entry
     * gives null.
     */
    public final HashMap values = new HashMap();

    /**
     * Steps through Token, TenantId and ExtraData in turn and throws at the first failure,
     * returning nothing in that case.
     */
    public static SelfIntroFragmentArgs fromBundle(Bundle bundle) {
        SelfIntroFragmentArgs selfIntroFragmentArgs = new SelfIntroFragmentArgs();
        // Must precede the reads, so that a Parcelable or Serializable ExtraData of an app class
        // can be unpacked by the get below.
        bundle.setClassLoader(SelfIntroFragmentArgs.class.getClassLoader());

        if (bundle.containsKey("Token")) {
            String string = bundle.getString("Token");
            // Present-but-null is an error here; only a missing key is filled with the default.
            if (string == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            } else {
                selfIntroFragmentArgs.values.put("Token", string);
            }
        } else {
            // A single-space fallback, also used for TenantId below, keeps both getters non-null
            // after fromBundle.
            selfIntroFragmentArgs.values.put("Token", " ");
        }

        if (bundle.containsKey("TenantId")) {
            String string2 = bundle.getString("TenantId");
            if (string2 == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            } else {
                selfIntroFragmentArgs.values.put("TenantId", string2);
            }
        } else {
            selfIntroFragmentArgs.values.put("TenantId", " ");
        }

        // No fallback for ExtraData: a Bundle without it throws IllegalArgumentException.
        if (!bundle.containsKey("ExtraData")) {
            throw new IllegalArgumentException("Required argument \"ExtraData\" is missing and does not have an android:defaultValue");
        } else if (!Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) && !Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
            throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        } else {
            // A present key mapped to null passes through as null, since this value is not
            // null-checked. A value of the wrong type throws ClassCastException on the cast.
            CurrentBusinessCardInfoResult currentBusinessCardInfoResult = (CurrentBusinessCardInfoResult) bundle.get("ExtraData");
            selfIntroFragmentArgs.values.put("ExtraData", currentBusinessCardInfoResult);
            return selfIntroFragmentArgs;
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
     * Accepts only this exact class, then requires matching key presence and equal or both-null
     * values for Token, TenantId and ExtraData, in that order.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (SelfIntroFragmentArgs.class == obj.getClass()) {
                SelfIntroFragmentArgs selfIntroFragmentArgs = (SelfIntroFragmentArgs) obj;
                // When Token presence differs, the nested checks are skipped and control ends at
                // return false.
                if (this.values.containsKey("Token") == selfIntroFragmentArgs.values.containsKey("Token")) {
                    if (getToken() != null) {
                        if (!getToken().equals(selfIntroFragmentArgs.getToken())) {
                            return false;
                        }
                    } else if (selfIntroFragmentArgs.getToken() != null) {
                        return false;
                    }

                    if (this.values.containsKey("TenantId") == selfIntroFragmentArgs.values.containsKey("TenantId")) {
                        if (getTenantId() != null) {
                            if (!getTenantId().equals(selfIntroFragmentArgs.getTenantId())) {
                                return false;
                            }
                        } else if (selfIntroFragmentArgs.getTenantId() != null) {
                            return false;
                        }

                        if (this.values.containsKey("ExtraData") == selfIntroFragmentArgs.values.containsKey("ExtraData")) {
                            if (getExtraData() != null) {
                                if (!getExtraData().equals(selfIntroFragmentArgs.getExtraData())) {
                                    return false;
                                }
                            } else if (selfIntroFragmentArgs.getExtraData() != null) {
                                return false;
                            }

                            // Reached only after all three checks pass.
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
     * Same values and order as equals, null as 0, starting at 31 + h(Token). With every getter
     * null the result is 31 cubed, 29791.
     */
    public int hashCode() {
        return (((((getToken() != null ? getToken().hashCode() : 0) + 31) * 31) + (getTenantId() != null ? getTenantId().hashCode() : 0)) * 31) + (getExtraData() != null ? getExtraData().hashCode() : 0);
    }

    /**
     * Uses the getters, so nulls print as "null" and space defaults print as a blank.
     */
    public String toString() {
        return "SelfIntroFragmentArgs{Token=" + getToken() + ", TenantId=" + getTenantId() + ", ExtraData=" + getExtraData() + "}";
    }
}
