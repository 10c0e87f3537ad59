/*
 * Builds the navigation action from the business card share screen to the general business card
 * screen. actionToBusinessCardGeneralFragment creates the action with its one required
 * CurrentBusinessCardInfoResult. Chained setters then add any of six optional strings to the
 * action's arguments map. getArguments turns that map into a Bundle, substituting defaults for
 * strings that were never set. getActionId names the navigation action the Bundle travels with.
 * equals and hashCode cover both the argument values and that action id.
 */
package app.businesscard.nav;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fenlenex.hxxfapp.R;
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult;

import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

public class BusinessCardShareFragmentDirections {
  public BusinessCardShareFragmentDirections() {
  }

  /**
   * The only way in that supplies the required ExtraData. The optional strings are set afterwards
   * on the returned object.
   */
  @NonNull
  public static ActionBusinessCardShareFragmentToBusinessCardGeneralFragment actionToBusinessCardGeneralFragment(
      CurrentBusinessCardInfoResult ExtraData) {
    return new ActionBusinessCardShareFragmentToBusinessCardGeneralFragment(ExtraData);
  }

  public static class ActionBusinessCardShareFragmentToBusinessCardGeneralFragment implements NavDirections {
    /**
     * Only keys put by the constructor or a setter are present. getArguments uses that presence to
     * decide between the stored value and a default, so an unset getter returns null here even
     * though the Bundle will carry a default.
     */
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public ActionBusinessCardShareFragmentToBusinessCardGeneralFragment(
        CurrentBusinessCardInfoResult ExtraData) {
      // ExtraData is stored without a null check. A null here travels on into the Bundle as a null
      // entry.
      this.arguments.put("ExtraData", ExtraData);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionBusinessCardShareFragmentToBusinessCardGeneralFragment setMpId(@NonNull String MpId) {
      if (MpId == null) {
        throw new IllegalArgumentException("Argument \"MpId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("MpId", MpId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionBusinessCardShareFragmentToBusinessCardGeneralFragment setMpType(@NonNull String MpType) {
      if (MpType == null) {
        throw new IllegalArgumentException("Argument \"MpType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("MpType", MpType);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionBusinessCardShareFragmentToBusinessCardGeneralFragment setTenantId(@NonNull String TenantId) {
      if (TenantId == null) {
        throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("TenantId", TenantId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionBusinessCardShareFragmentToBusinessCardGeneralFragment setTenantName(
        @NonNull String TenantName) {
      if (TenantName == null) {
        throw new IllegalArgumentException("Argument \"TenantName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("TenantName", TenantName);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionBusinessCardShareFragmentToBusinessCardGeneralFragment setToken(@NonNull String Token) {
      if (Token == null) {
        throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("Token", Token);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionBusinessCardShareFragmentToBusinessCardGeneralFragment setWXAppId(@NonNull String WXAppId) {
      if (WXAppId == null) {
        throw new IllegalArgumentException("Argument \"WXAppId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("WXAppId", WXAppId);
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // Always writes all six string keys. Unset strings get the same defaults that
      // BusinessCardShareFragmentArgs.fromBundle applies: a single space, "TEST" for MpType, and a
      // fixed non-ASCII string for TenantName. A receiver therefore never sees a missing string
      // key from this action.
      Bundle __result = new Bundle();
      if (arguments.containsKey("Token")) {
        String Token = (String) arguments.get("Token");
        __result.putString("Token", Token);
      } else {
        __result.putString("Token", " ");
      }
      if (arguments.containsKey("WXAppId")) {
        String WXAppId = (String) arguments.get("WXAppId");
        __result.putString("WXAppId", WXAppId);
      } else {
        __result.putString("WXAppId", " ");
      }
      if (arguments.containsKey("TenantId")) {
        String TenantId = (String) arguments.get("TenantId");
        __result.putString("TenantId", TenantId);
      } else {
        __result.putString("TenantId", " ");
      }
      if (arguments.containsKey("MpId")) {
        String MpId = (String) arguments.get("MpId");
        __result.putString("MpId", MpId);
      } else {
        __result.putString("MpId", " ");
      }
      if (arguments.containsKey("MpType")) {
        String MpType = (String) arguments.get("MpType");
        __result.putString("MpType", MpType);
      } else {
        __result.putString("MpType", "TEST");
      }
      if (arguments.containsKey("TenantName")) {
        String TenantName = (String) arguments.get("TenantName");
        __result.putString("TenantName", TenantName);
      } else {
        __result.putString("TenantName", "\u4f18\u63a8");
      }
      // Always true for objects made through the constructor, since it puts ExtraData. It could
      // only be false if the public map were edited directly.
      if (arguments.containsKey("ExtraData")) {
        CurrentBusinessCardInfoResult ExtraData = (CurrentBusinessCardInfoResult) arguments.get("ExtraData");
        // A null ExtraData takes this branch even when the class is only Serializable.
        // Class.cast(null) returns null, so the Bundle ends up holding a null entry under the key.
        if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || ExtraData == null) {
          __result.putParcelable("ExtraData", (Parcelable) Parcelable.class.cast(ExtraData));
        } else if (Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
          __result.putSerializable("ExtraData", (Serializable) Serializable.class.cast(ExtraData));
        } else {
          // Depends only on the declared class, so if it is ever reached, it is reached on every
          // call with a non-null ExtraData.
          throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The resource id of the navigation action. A NavController looks it up in the navigation
      // graph to find the destination this Bundle is delivered to.
      return R.id.action_businessCardShareFragment_to_businessCardGeneralFragment;
    }

    @SuppressWarnings("unchecked")
    public CurrentBusinessCardInfoResult getExtraData() {
      // Returns exactly what was passed to the constructor, possibly null.
      return (CurrentBusinessCardInfoResult) arguments.get("ExtraData");
    }

    @SuppressWarnings("unchecked")
    public String getMpId() {
      // Returns null until setMpId is called, even though getArguments would send a default. The
      // same holds for the other optional string getters below.
      return (String) arguments.get("MpId");
    }

    @SuppressWarnings("unchecked")
    public String getMpType() {
      return (String) arguments.get("MpType");
    }

    @SuppressWarnings("unchecked")
    public String getTenantId() {
      return (String) arguments.get("TenantId");
    }

    @SuppressWarnings("unchecked")
    public String getTenantName() {
      return (String) arguments.get("TenantName");
    }

    @SuppressWarnings("unchecked")
    public String getToken() {
      return (String) arguments.get("Token");
    }

    @SuppressWarnings("unchecked")
    public String getWXAppId() {
      return (String) arguments.get("WXAppId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // Exact class match, so instances of a subclass never compare equal to this class.
      if (object == null || ActionBusinessCardShareFragmentToBusinessCardGeneralFragment.class != object.getClass()) {
          return false;
      }
      ActionBusinessCardShareFragmentToBusinessCardGeneralFragment that = (ActionBusinessCardShareFragmentToBusinessCardGeneralFragment) object;
      // Presence is checked first, so an action where a string was set and one where it was left
      // to default are unequal, even before values are compared.
      if (arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
        return false;
      }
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
      // Both objects are this class, so the ids always match once this point is reached. The check
      // still keeps equals covering every field that hashCode uses.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Same 31-based fold as the args class, with the action id added last as its own term. Unset
      // strings hash as 0 because their getters return null, not the default.
      int result = 1;
      result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
      result = 31 * result + (getWXAppId() != null ? getWXAppId().hashCode() : 0);
      result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
      result = 31 * result + (getMpId() != null ? getMpId().hashCode() : 0);
      result = 31 * result + (getMpType() != null ? getMpType().hashCode() : 0);
      result = 31 * result + (getTenantName() != null ? getTenantName().hashCode() : 0);
      result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The action id is printed up front. Unset strings print as "null", not as the defaults
      // getArguments would use.
      return "ActionBusinessCardShareFragmentToBusinessCardGeneralFragment(actionId=" + getActionId() + "){"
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
}
