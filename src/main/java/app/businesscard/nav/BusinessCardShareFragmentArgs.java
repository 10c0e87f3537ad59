/*
 * Holds the navigation arguments for the business card share screen. fromBundle copies six string
 * entries and one CurrentBusinessCardInfoResult entry out of a Bundle into the public arguments
 * map, and the getters cast them back out of that map. A missing string gets a default, while a
 * string that is present but null, or a missing ExtraData, makes it throw. So any object
 * fromBundle returns has all seven keys set. equals, hashCode and toString all read through the
 * getters, so they see the same map state.
 */
package app.businesscard.nav;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class BusinessCardShareFragmentArgs implements NavArgs {
  /**
   * Keyed by the same names as the Bundle entries. Values are stored as Object and cast back in
   * each getter, so a wrong type put here by outside code only fails later, as a
   * ClassCastException in that getter. The map is public and mutable, so the no-arg constructor
   * yields an object with no keys until someone fills it.
   */
  public final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  public BusinessCardShareFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static BusinessCardShareFragmentArgs fromBundle(@NonNull Bundle bundle) {
    BusinessCardShareFragmentArgs __result = new BusinessCardShareFragmentArgs();
    // Sets the loader that will unmarshal ExtraData. Without it, reading a custom Parcelable or
    // Serializable class from a Bundle that came through a parcel can fail to find the class.
    bundle.setClassLoader(BusinessCardShareFragmentArgs.class.getClassLoader());
    // Each string follows the same three-way rule. An absent key takes a default, a present
    // non-null value is copied, and a present key holding null throws. So passing null explicitly
    // is treated differently from leaving the key out.
    if (bundle.containsKey("Token")) {
      String Token;
      Token = bundle.getString("Token");
      if (Token == null) {
        throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("Token", Token);
    } else {
      // The default is a single space, not an empty string, so callers testing isEmpty() on a
      // defaulted value get false.
      __result.arguments.put("Token",  " ");
    }
    if (bundle.containsKey("WXAppId")) {
      String WXAppId;
      WXAppId = bundle.getString("WXAppId");
      if (WXAppId == null) {
        throw new IllegalArgumentException("Argument \"WXAppId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("WXAppId", WXAppId);
    } else {
      __result.arguments.put("WXAppId",  " ");
    }
    if (bundle.containsKey("TenantId")) {
      String TenantId;
      TenantId = bundle.getString("TenantId");
      if (TenantId == null) {
        throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("TenantId", TenantId);
    } else {
      __result.arguments.put("TenantId",  " ");
    }
    if (bundle.containsKey("MpId")) {
      String MpId;
      MpId = bundle.getString("MpId");
      if (MpId == null) {
        throw new IllegalArgumentException("Argument \"MpId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("MpId", MpId);
    } else {
      __result.arguments.put("MpId",  " ");
    }
    if (bundle.containsKey("MpType")) {
      String MpType;
      MpType = bundle.getString("MpType");
      if (MpType == null) {
        throw new IllegalArgumentException("Argument \"MpType\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("MpType", MpType);
    } else {
      // MpType is the one string with a plain-word default, "TEST", instead of a single space.
      __result.arguments.put("MpType",  "TEST");
    }
    if (bundle.containsKey("TenantName")) {
      String TenantName;
      TenantName = bundle.getString("TenantName");
      if (TenantName == null) {
        throw new IllegalArgumentException("Argument \"TenantName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("TenantName", TenantName);
    } else {
      // TenantName defaults to a fixed two-character non-ASCII string rather than a space.
      __result.arguments.put("TenantName",  "\u4f18\u63a8");
    }
    if (bundle.containsKey("ExtraData")) {
      CurrentBusinessCardInfoResult ExtraData;
      // This test depends only on the declared class, so it gives the same answer on every call:
      // either every read passes it or every read throws.
      if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
        // Unlike the strings, ExtraData is not null-checked. A key stored with a null value gives
        // a null ExtraData, while a value of another type fails here with a ClassCastException.
        ExtraData = (CurrentBusinessCardInfoResult) bundle.get("ExtraData");
      } else {
        throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("ExtraData", ExtraData);
    } else {
      // ExtraData is the only required argument. A Bundle without it cannot be turned into an args
      // object at all.
      throw new IllegalArgumentException("Required argument \"ExtraData\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public CurrentBusinessCardInfoResult getExtraData() {
    return (CurrentBusinessCardInfoResult) arguments.get("ExtraData");
  }

  public String getMpId() {
    return (String) arguments.get("MpId");
  }

  public String getMpType() {
    return (String) arguments.get("MpType");
  }

  public String getTenantId() {
    return (String) arguments.get("TenantId");
  }

  public String getTenantName() {
    return (String) arguments.get("TenantName");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    // Compares exact classes rather than instanceof, so a subclass instance never equals a plain
    // instance.
    if (object == null || BusinessCardShareFragmentArgs.class != object.getClass()) {
        return false;
    }
    BusinessCardShareFragmentArgs that = (BusinessCardShareFragmentArgs) object;
    // Key presence is compared before value. Otherwise an absent key and a key mapped to null
    // would look equal, since both make the getter return null.
    if (arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
      return false;
    }
    // Null-safe value comparison: two nulls match, one null against a value does not, and
    // otherwise String.equals, or ExtraData's own equals, decides.
    if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
      return false;
    }
    if (arguments.containsKey("WXAppId") != that.arguments.containsKey("WXAppId")) {
      return false;
    }
    if (getWXAppId() != null ? !getWXAppId().equals(that.getWXAppId()) : that.getWXAppId() != null) {
      return false;
    }
    if (arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
      return false;
    }
    if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
      return false;
    }
    if (arguments.containsKey("MpId") != that.arguments.containsKey("MpId")) {
      return false;
    }
    if (getMpId() != null ? !getMpId().equals(that.getMpId()) : that.getMpId() != null) {
      return false;
    }
    if (arguments.containsKey("MpType") != that.arguments.containsKey("MpType")) {
      return false;
    }
    if (getMpType() != null ? !getMpType().equals(that.getMpType()) : that.getMpType() != null) {
      return false;
    }
    if (arguments.containsKey("TenantName") != that.arguments.containsKey("TenantName")) {
      return false;
    }
    if (getTenantName() != null ? !getTenantName().equals(that.getTenantName()) : that.getTenantName() != null) {
      return false;
    }
    if (arguments.containsKey("ExtraData") != that.arguments.containsKey("ExtraData")) {
      return false;
    }
    if (getExtraData() != null ? !getExtraData().equals(that.getExtraData()) : that.getExtraData() != null) {
      return false;
    }
    return true;
  }

  public String getToken() {
    return (String) arguments.get("Token");
  }

  public String getWXAppId() {
    return (String) arguments.get("WXAppId");
  }

  @Override
  public int hashCode() {
    // Folds the seven values in a fixed order with multiplier 31, and a null counts as 0.
    // Reordering these lines changes every hash. With all values null the result is 31^7, which
    // overflows int and wraps; that is harmless for a hash. Key presence is not hashed, which
    // keeps this consistent with equals, since equal objects also have equal values.
    int result = 1;
    result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
    result = 31 * result + (getWXAppId() != null ? getWXAppId().hashCode() : 0);
    result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
    result = 31 * result + (getMpId() != null ? getMpId().hashCode() : 0);
    result = 31 * result + (getMpType() != null ? getMpType().hashCode() : 0);
    result = 31 * result + (getTenantName() != null ? getTenantName().hashCode() : 0);
    result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // ExtraData is rendered with its own toString. Absent and null entries both print as "null".
    return "BusinessCardShareFragmentArgs{"
        + "Token=" + getToken()
        + ", WXAppId=" + getWXAppId()
        + ", TenantId=" + getTenantId()
        + ", MpId=" + getMpId()
        + ", MpType=" + getMpType()
        + ", TenantName=" + getTenantName()
        + ", ExtraData=" + getExtraData()
        + "}";
  }
}
