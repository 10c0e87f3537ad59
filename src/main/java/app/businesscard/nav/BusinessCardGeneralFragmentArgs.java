/*
 * Holds the navigation arguments of a general business-card screen in one string-keyed map.
 * fromBundle reads six optional string arguments (Token, WXAppId, TenantId, MpId, MpType,
 * TenantName) from a Bundle in that order, then requires ExtraData. Each absent string gets a
 * fixed default, and each string present with a null value is rejected. Getters read the map back,
 * and equals, hashCode and toString walk the same seven values in the order fromBundle stores
 * them. No getter exists for WXAppId or Token before equals, but both are declared further down
 * and used there.
 */
package app.businesscard.nav;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult;

import java.io.Serializable;
import java.util.HashMap;

public class BusinessCardGeneralFragmentArgs implements NavArgs {
    /**
     * Sole state of the instance, keyed by argument name. The reference is final but the contents
     * are public and mutable. Getters cast on read, so a value of the wrong type under a key
     * causes ClassCastException in that getter, and a missing key yields null.
     */
    public final HashMap values = new HashMap();

    /**
     * Reads each argument in a fixed sequence and stops at the first failure. A null Token is
     * reported before a missing ExtraData even when both are wrong, and nothing is returned on any
     * throw.
     */
    public static BusinessCardGeneralFragmentArgs fromBundle(Bundle bundle) {
        BusinessCardGeneralFragmentArgs businessCardGeneralFragmentArgs = new BusinessCardGeneralFragmentArgs();
        // Must run before the reads below, so the ExtraData object, if it is an app Parcelable or
        // Serializable class, can be unpacked with this class's loader.
        bundle.setClassLoader(BusinessCardGeneralFragmentArgs.class.getClassLoader());

        if (bundle.containsKey("Token")) {
            String string = bundle.getString("Token");
            // Present-but-null is rejected rather than defaulted. The same rule is repeated for
            // every string argument below.
            if (string == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            } else {
                businessCardGeneralFragmentArgs.values.put("Token", string);
            }
        } else {
            // Token, WXAppId, TenantId and MpId default to a single space rather than null or an
            // empty value, so their getters return non-null after fromBundle.
            businessCardGeneralFragmentArgs.values.put("Token", " ");
        }

        if (bundle.containsKey("WXAppId")) {
            String string2 = bundle.getString("WXAppId");
            if (string2 == null) {
                throw new IllegalArgumentException("Argument \"WXAppId\" is marked as non-null but was passed a null value.");
            } else {
                businessCardGeneralFragmentArgs.values.put("WXAppId", string2);
            }
        } else {
            businessCardGeneralFragmentArgs.values.put("WXAppId", " ");
        }

        if (bundle.containsKey("TenantId")) {
            String string3 = bundle.getString("TenantId");
            if (string3 == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            } else {
                businessCardGeneralFragmentArgs.values.put("TenantId", string3);
            }
        } else {
            businessCardGeneralFragmentArgs.values.put("TenantId", " ");
        }

        if (bundle.containsKey("MpId")) {
            String string4 = bundle.getString("MpId");
            if (string4 == null) {
                throw new IllegalArgumentException("Argument \"MpId\" is marked as non-null but was passed a null value.");
            } else {
                businessCardGeneralFragmentArgs.values.put("MpId", string4);
            }
        } else {
            businessCardGeneralFragmentArgs.values.put("MpId", " ");
        }

        if (bundle.containsKey("MpType")) {
            String string5 = bundle.getString("MpType");
            if (string5 == null) {
                throw new IllegalArgumentException("Argument \"MpType\" is marked as non-null but was passed a null value.");
            } else {
                businessCardGeneralFragmentArgs.values.put("MpType", string5);
            }
        } else {
            // MpType is the only argument here whose default is a readable word, "TEST". Any
            // caller that omits MpType gets that value.
            businessCardGeneralFragmentArgs.values.put("MpType", "TEST");
        }

        if (bundle.containsKey("TenantName")) {
            String string6 = bundle.getString("TenantName");
            if (string6 == null) {
                throw new IllegalArgumentException("Argument \"TenantName\" is marked as non-null but was passed a null value.");
            } else {
                businessCardGeneralFragmentArgs.values.put("TenantName", string6);
            }
        } else {
            // Fallback TenantName is a fixed non-ASCII string, the same default used for
            // TenantName by the edit screen's arguments.
            businessCardGeneralFragmentArgs.values.put("TenantName", "\u4f18\u63a8");
        }

        // ExtraData alone is required: a missing key throws IllegalArgumentException after all six
        // strings have already been read.
        if (!bundle.containsKey("ExtraData")) {
            throw new IllegalArgumentException("Required argument \"ExtraData\" is missing and does not have an android:defaultValue");
        } else if (!Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) && !Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
            throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        } else {
            // No null check here, so ExtraData may end up stored as null when the key is present
            // with a null value. A value of another type throws ClassCastException on this cast.
            CurrentBusinessCardInfoResult currentBusinessCardInfoResult = (CurrentBusinessCardInfoResult) bundle.get("ExtraData");
            businessCardGeneralFragmentArgs.values.put("ExtraData", currentBusinessCardInfoResult);
            return businessCardGeneralFragmentArgs;
        }
    }

    /**
     * Returns the stored ExtraData, which can be null as noted in fromBundle.
     */
    public CurrentBusinessCardInfoResult getExtraData() {
        return (CurrentBusinessCardInfoResult) this.values.get("ExtraData");
    }

    /**
     * Non-null after fromBundle: either the caller's value or the single-space default.
     */
    public String getMpId() {
        return (String) this.values.get("MpId");
    }

    /**
     * Returns "TEST" when MpType was not in the Bundle.
     */
    public String getMpType() {
        return (String) this.values.get("MpType");
    }

    public String getTenantId() {
        return (String) this.values.get("TenantId");
    }

    public String getTenantName() {
        return (String) this.values.get("TenantName");
    }

    /**
     * Compares seven arguments in the order Token, WXAppId, TenantId, MpId, MpType, TenantName,
     * ExtraData. For each, key presence must match, and the values must be equal or both null. The
     * first difference returns false.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            // Exact class match via getClass, so a subclass instance is never equal even with
            // identical values.
            if (BusinessCardGeneralFragmentArgs.class == obj.getClass()) {
                BusinessCardGeneralFragmentArgs businessCardGeneralFragmentArgs = (BusinessCardGeneralFragmentArgs) obj;
                // A Token presence mismatch skips the whole nested block and reaches the trailing
                // return false. Every later mismatch returns false from its own else branch
                // instead.
                if (this.values.containsKey("Token") == businessCardGeneralFragmentArgs.values.containsKey("Token")) {
                    if (getToken() != null) {
                        if (!getToken().equals(businessCardGeneralFragmentArgs.getToken())) {
                            return false;
                        }
                    } else if (businessCardGeneralFragmentArgs.getToken() != null) {
                        return false;
                    }

                    if (this.values.containsKey("WXAppId") == businessCardGeneralFragmentArgs.values.containsKey("WXAppId")) {
                        if (getWXAppId() != null) {
                            if (!getWXAppId().equals(businessCardGeneralFragmentArgs.getWXAppId())) {
                                return false;
                            }
                        } else if (businessCardGeneralFragmentArgs.getWXAppId() != null) {
                            return false;
                        }

                        if (this.values.containsKey("TenantId") == businessCardGeneralFragmentArgs.values.containsKey("TenantId")) {
                            if (getTenantId() != null) {
                                if (!getTenantId().equals(businessCardGeneralFragmentArgs.getTenantId())) {
                                    return false;
                                }
                            } else if (businessCardGeneralFragmentArgs.getTenantId() != null) {
                                return false;
                            }

                            if (this.values.containsKey("MpId") == businessCardGeneralFragmentArgs.values.containsKey("MpId")) {
                                if (getMpId() != null) {
                                    if (!getMpId().equals(businessCardGeneralFragmentArgs.getMpId())) {
                                        return false;
                                    }
                                } else if (businessCardGeneralFragmentArgs.getMpId() != null) {
                                    return false;
                                }

                                if (this.values.containsKey("MpType") == businessCardGeneralFragmentArgs.values.containsKey("MpType")) {
                                    if (getMpType() != null) {
                                        if (!getMpType().equals(businessCardGeneralFragmentArgs.getMpType())) {
                                            return false;
                                        }
                                    } else if (businessCardGeneralFragmentArgs.getMpType() != null) {
                                        return false;
                                    }

                                    if (this.values.containsKey("TenantName") == businessCardGeneralFragmentArgs.values.containsKey("TenantName")) {
                                        if (getTenantName() != null) {
                                            if (!getTenantName().equals(businessCardGeneralFragmentArgs.getTenantName())) {
                                                return false;
                                            }
                                        } else if (businessCardGeneralFragmentArgs.getTenantName() != null) {
                                            return false;
                                        }

                                        // ExtraData is compared with its own equals, so the result
                                        // depends on how CurrentBusinessCardInfoResult defines
                                        // equality.
                                        if (this.values.containsKey("ExtraData") == businessCardGeneralFragmentArgs.values.containsKey("ExtraData")) {
                                            if (getExtraData() != null) {
                                                if (!getExtraData().equals(businessCardGeneralFragmentArgs.getExtraData())) {
                                                    return false;
                                                }
                                            } else if (businessCardGeneralFragmentArgs.getExtraData() != null) {
                                                return false;
                                            }

                                            // Reached only when all seven presences match and all
                                            // seven values are equal or both null.
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }

        // Reached for null, for a different class, or for a Token presence mismatch.
        return false;
    }

    /**
     * Non-null after fromBundle, because a missing Token becomes a single space.
     */
    public String getToken() {
        return (String) this.values.get("Token");
    }

    public String getWXAppId() {
        return (String) this.values.get("WXAppId");
    }

    /**
     * Folds the same seven values as equals, in the same order, as (previous*31)+h with null
     * counted as 0, starting from 31 + h(Token). With every getter null the value is 31 to the 7th
     * power, 27512614111. That wraps in int arithmetic to 1742810335.
     */
    public int hashCode() {
        return (((((((((((((getToken() != null ? getToken().hashCode() : 0) + 31) * 31) + (getWXAppId() != null ? getWXAppId().hashCode() : 0)) * 31) + (getTenantId() != null ? getTenantId().hashCode() : 0)) * 31) + (getMpId() != null ? getMpId().hashCode() : 0)) * 31) + (getMpType() != null ? getMpType().hashCode() : 0)) * 31) + (getTenantName() != null ? getTenantName().hashCode() : 0)) * 31) + (getExtraData() != null ? getExtraData().hashCode() : 0);
    }

    /**
     * Prints the values in the same order as equals and hashCode, through the getters, so null
     * appears as "null".
     */
    public String toString() {
        return "BusinessCardGeneralFragmentArgs{Token=" + getToken() + ", WXAppId=" + getWXAppId() + ", TenantId=" + getTenantId() + ", MpId=" + getMpId() + ", MpType=" + getMpType() + ", TenantName=" + getTenantName() + ", ExtraData=" + getExtraData() + "}";
    }
}
