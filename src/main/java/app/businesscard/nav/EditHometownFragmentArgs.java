/*
 * Holds the navigation arguments for the hometown editing screen. fromBundle reads four string
 * entries, WebId, Token, TenantId and Hometown, each defaulting to a single space when absent and
 * rejected when present but null. It also reads the required ExtraData into the public arguments
 * map. Any object it returns has all five keys set. equals, hashCode and toString all go through
 * the same getters.
 */
package app.businesscard.nav;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class EditHometownFragmentArgs implements NavArgs {
  /**
   * Values are stored as Object and cast back in the getters. Since the map is public, a
   * wrong-typed value put from outside fails in the getter rather than here.
   */
  public final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  public EditHometownFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static EditHometownFragmentArgs fromBundle(@NonNull Bundle bundle) {
    EditHometownFragmentArgs __result = new EditHometownFragmentArgs();
    // Needed before ExtraData is read, so the Bundle can find that class while unmarshalling it.
    bundle.setClassLoader(EditHometownFragmentArgs.class.getClassLoader());
    // Same rule for each string: an absent key gives " ", a present non-null value is copied, and
    // a present null throws.
    if (bundle.containsKey("WebId")) {
      String WebId;
      WebId = bundle.getString("WebId");
      if (WebId == null) {
        throw new IllegalArgumentException("Argument \"WebId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("WebId", WebId);
    } else {
      __result.arguments.put("WebId",  " ");
    }
    if (bundle.containsKey("Token")) {
      String Token;
      Token = bundle.getString("Token");
      if (Token == null) {
        throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("Token", Token);
    } else {
      __result.arguments.put("Token",  " ");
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
    // Hometown also defaults to a single space, so an unset hometown is non-empty and must be
    // compared against " " rather than tested with isEmpty().
    if (bundle.containsKey("Hometown")) {
      String Hometown;
      Hometown = bundle.getString("Hometown");
      if (Hometown == null) {
        throw new IllegalArgumentException("Argument \"Hometown\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("Hometown", Hometown);
    } else {
      __result.arguments.put("Hometown",  " ");
    }
    if (bundle.containsKey("ExtraData")) {
      CurrentBusinessCardInfoResult ExtraData;
      // Depends only on the declared class, so the outcome is the same on every call.
      if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
        // A null entry is accepted here without a check, and a value of another class throws
        // ClassCastException.
        ExtraData = (CurrentBusinessCardInfoResult) bundle.get("ExtraData");
      } else {
        throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("ExtraData", ExtraData);
    } else {
      // A missing ExtraData is fatal, because the key has no default.
      throw new IllegalArgumentException("Required argument \"ExtraData\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public CurrentBusinessCardInfoResult getExtraData() {
    return (CurrentBusinessCardInfoResult) arguments.get("ExtraData");
  }

  public String getHometown() {
    return (String) arguments.get("Hometown");
  }

  public String getTenantId() {
    return (String) arguments.get("TenantId");
  }

  public String getToken() {
    return (String) arguments.get("Token");
  }

  public String getWebId() {
    return (String) arguments.get("WebId");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    // Exact class comparison, so subclasses never compare equal to this class.
    if (object == null || EditHometownFragmentArgs.class != object.getClass()) {
        return false;
    }
    EditHometownFragmentArgs that = (EditHometownFragmentArgs) object;
    // Each key is compared first by presence, then by value, in the same order as the Bundle
    // reads. An absent key and a key mapped to null count as different.
    if (arguments.containsKey("WebId") != that.arguments.containsKey("WebId")) {
      return false;
    }
    if (getWebId() != null ? !getWebId().equals(that.getWebId()) : that.getWebId() != null) {
      return false;
    }
    if (arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
      return false;
    }
    if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
      return false;
    }
    if (arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
      return false;
    }
    if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
      return false;
    }
    if (arguments.containsKey("Hometown") != that.arguments.containsKey("Hometown")) {
      return false;
    }
    if (getHometown() != null ? !getHometown().equals(that.getHometown()) : that.getHometown() != null) {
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

  @Override
  public int hashCode() {
    // Five-step fold with multiplier 31, with null counted as 0. With every value null the result
    // is 31^5 = 28629151, which still fits in an int.
    int result = 1;
    result = 31 * result + (getWebId() != null ? getWebId().hashCode() : 0);
    result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
    result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
    result = 31 * result + (getHometown() != null ? getHometown().hashCode() : 0);
    result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the five values in fixed order. Absent and null values both print as "null".
    return "EditHometownFragmentArgs{"
        + "WebId=" + getWebId()
        + ", Token=" + getToken()
        + ", TenantId=" + getTenantId()
        + ", Hometown=" + getHometown()
        + ", ExtraData=" + getExtraData()
        + "}";
  }

}
