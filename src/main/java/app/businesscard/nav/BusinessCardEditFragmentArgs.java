/*
 * Holds the navigation arguments of a business-card edit screen in one string-keyed map.
 * fromBundle reads TenantName, Token and TenantId from a Bundle, gives a default to each that is
 * absent and rejects any that is present but null, then requires ExtraData. The typed getters read
 * back from that same map. equals, hashCode and toString each go through the getters, so the map
 * is the whole state of an instance.
 */
package app.businesscard.nav;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult;

import java.io.Serializable;
import java.util.HashMap;

public class BusinessCardEditFragmentArgs implements NavArgs {
    /**
     * The only field. Keys are argument names; values are Strings or the ExtraData object. The
     * reference is final but the map is public and mutable, and each getter casts what it finds. A
     * value of another type under a key therefore makes that getter throw ClassCastException, and
     * a removed key makes it return null.
     */
    public final HashMap values = new HashMap();

    /**
     * Builds an instance in a fixed order: the three optional strings first, then the required
     * ExtraData. A failure at any step throws, and no instance is returned.
     */
    public static BusinessCardEditFragmentArgs fromBundle(Bundle bundle) {
        BusinessCardEditFragmentArgs businessCardEditFragmentArgs = new BusinessCardEditFragmentArgs();
        // Sets the Bundle's class loader before any read, so a Parcelable or Serializable
        // ExtraData of an app class can be unpacked by the get further down.
        bundle.setClassLoader(BusinessCardEditFragmentArgs.class.getClassLoader());

        if (bundle.containsKey("TenantName")) {
            String string = bundle.getString("TenantName");
            // A key that is present but mapped to null is an error, not a reason to fall back.
            // Only a missing key gets the default.
            if (string == null) {
                throw new IllegalArgumentException("Argument \"TenantName\" is marked as non-null but was passed a null value.");
            } else {
                businessCardEditFragmentArgs.values.put("TenantName", string);
            }
        } else {
            // Default used when no TenantName was passed: a fixed non-ASCII string.
            businessCardEditFragmentArgs.values.put("TenantName", "\u4f18\u63a8");
        }

        if (bundle.containsKey("Token")) {
            String string2 = bundle.getString("Token");
            if (string2 == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            } else {
                businessCardEditFragmentArgs.values.put("Token", string2);
            }
        } else {
            // Token and TenantId default to a single space rather than null, so their getters
            // return non-null after fromBundle.
            businessCardEditFragmentArgs.values.put("Token", " ");
        }

        if (bundle.containsKey("TenantId")) {
            String string3 = bundle.getString("TenantId");
            if (string3 == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            } else {
                businessCardEditFragmentArgs.values.put("TenantId", string3);
            }
        } else {
            businessCardEditFragmentArgs.values.put("TenantId", " ");
        }

        // ExtraData has no default, so a Bundle without this key is rejected with
        // IllegalArgumentException.
        if (!bundle.containsKey("ExtraData")) {
            throw new IllegalArgumentException("Required argument \"ExtraData\" is missing and does not have an android:defaultValue");
        } else if (!Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) && !Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
            throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        } else {
            // Unlike the strings, this value is not null-checked, so a key present with a null
            // value is stored as null. A value of another type makes this cast throw
            // ClassCastException.
            CurrentBusinessCardInfoResult currentBusinessCardInfoResult = (CurrentBusinessCardInfoResult) bundle.get("ExtraData");
            businessCardEditFragmentArgs.values.put("ExtraData", currentBusinessCardInfoResult);
            return businessCardEditFragmentArgs;
        }
    }

    public CurrentBusinessCardInfoResult getExtraData() {
        return (CurrentBusinessCardInfoResult) this.values.get("ExtraData");
    }

    public String getTenantId() {
        return (String) this.values.get("TenantId");
    }

    public String getTenantName() {
        return (String) this.values.get("TenantName");
    }

    public String getToken() {
        return (String) this.values.get("Token");
    }

    /**
     * Equal only to an object of exactly this class, since getClass excludes subclasses. The other
     * object must have the same key presence and equal values for TenantName, Token, TenantId and
     * ExtraData, compared in that order. A null value equals only null.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (BusinessCardEditFragmentArgs.class == obj.getClass()) {
                BusinessCardEditFragmentArgs businessCardEditFragmentArgs = (BusinessCardEditFragmentArgs) obj;
                // If TenantName presence differs, the nested branch is skipped and control falls
                // to the final return false.
                if (this.values.containsKey("TenantName") == businessCardEditFragmentArgs.values.containsKey("TenantName")) {
                    if (getTenantName() != null) {
                        if (!getTenantName().equals(businessCardEditFragmentArgs.getTenantName())) {
                            return false;
                        }
                    } else if (businessCardEditFragmentArgs.getTenantName() != null) {
                        return false;
                    }

                    if (this.values.containsKey("Token") == businessCardEditFragmentArgs.values.containsKey("Token")) {
                        if (getToken() != null) {
                            if (!getToken().equals(businessCardEditFragmentArgs.getToken())) {
                                return false;
                            }
                        } else if (businessCardEditFragmentArgs.getToken() != null) {
                            return false;
                        }

                        if (this.values.containsKey("TenantId") == businessCardEditFragmentArgs.values.containsKey("TenantId")) {
                            if (getTenantId() != null) {
                                if (!getTenantId().equals(businessCardEditFragmentArgs.getTenantId())) {
                                    return false;
                                }
                            } else if (businessCardEditFragmentArgs.getTenantId() != null) {
                                return false;
                            }

                            if (this.values.containsKey("ExtraData") == businessCardEditFragmentArgs.values.containsKey("ExtraData")) {
                                if (getExtraData() != null) {
                                    if (!getExtraData().equals(businessCardEditFragmentArgs.getExtraData())) {
                                        return false;
                                    }
                                } else if (businessCardEditFragmentArgs.getExtraData() != null) {
                                    return false;
                                }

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
        }

        // Reached for null, for a different class, or for a TenantName presence mismatch.
        return false;
    }

    /**
     * Hashes the same four values as equals, in the same order, with null counting as 0, so equal
     * instances hash equally. The first step is 31 + h(TenantName). When every getter returns
     * null, the result is 31*31*31*31 = 923521.
     */
    public int hashCode() {
        return (((((((getTenantName() != null ? getTenantName().hashCode() : 0) + 31) * 31) + (getToken() != null ? getToken().hashCode() : 0)) * 31) + (getTenantId() != null ? getTenantId().hashCode() : 0)) * 31) + (getExtraData() != null ? getExtraData().hashCode() : 0);
    }

    /**
     * Prints through the getters, so a null shows as "null" and a space default shows as a blank
     * after the equals sign.
     */
    public String toString() {
        return "BusinessCardEditFragmentArgs{TenantName=" + getTenantName() + ", Token=" + getToken() + ", TenantId=" + getTenantId() + ", ExtraData=" + getExtraData() + "}";
    }
}
