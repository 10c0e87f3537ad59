/*
 * Reads the mark-clue screen's four arguments from a Bundle. id, customerLeaveInfoId and
 * defaultPhone must be present as keys but may hold null, while needRefresh defaults to true when
 * it is absent. All values go into one map that the getters, equals, hashCode and toString read.
 * The mark-clue actions in the two details screens' directions put all of these keys into their
 * bundles, writing needRefresh as true when it is not set.
 */
package app.client.clue;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ClientMarkClueFragmentArgs implements NavArgs {
  public final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  public ClientMarkClueFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ClientMarkClueFragmentArgs fromBundle(Bundle bundle) {
    ClientMarkClueFragmentArgs __result = new ClientMarkClueFragmentArgs();
    bundle.setClassLoader(ClientMarkClueFragmentArgs.class.getClassLoader());
    // id is required as a key, but unlike the details screens a null value is accepted and stored.
    if (bundle.containsKey("id")) {
      String id;
      id = bundle.getString("id");
      __result.arguments.put("id", id);
    } else {
      throw new IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("needRefresh")) {
      boolean needRefresh;
      needRefresh = bundle.getBoolean("needRefresh");
      __result.arguments.put("needRefresh", needRefresh);
    } else {
      // A missing flag is stored as true, so the getter can always unbox it after fromBundle.
      __result.arguments.put("needRefresh", true);
    }
    // Checked after needRefresh. A bundle missing both customerLeaveInfoId and defaultPhone fails
    // on customerLeaveInfoId first.
    if (bundle.containsKey("customerLeaveInfoId")) {
      String customerLeaveInfoId;
      customerLeaveInfoId = bundle.getString("customerLeaveInfoId");
      __result.arguments.put("customerLeaveInfoId", customerLeaveInfoId);
    } else {
      throw new IllegalArgumentException("Required argument \"customerLeaveInfoId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("defaultPhone")) {
      String defaultPhone;
      defaultPhone = bundle.getString("defaultPhone");
      __result.arguments.put("defaultPhone", defaultPhone);
    } else {
      throw new IllegalArgumentException("Required argument \"defaultPhone\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getId() {
    return (String) arguments.get("id");
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public boolean getNeedRefresh() {
    // Unboxes the stored flag, so it relies on fromBundle having put it.
    return (boolean) arguments.get("needRefresh");
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getCustomerLeaveInfoId() {
    return (String) arguments.get("customerLeaveInfoId");
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getDefaultPhone() {
    return (String) arguments.get("defaultPhone");
  }

  @Override
  @SuppressWarnings({"unchecked","RedundantIfStatement"})
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || ClientMarkClueFragmentArgs.class != object.getClass()) {
        return false;
    }
    ClientMarkClueFragmentArgs that = (ClientMarkClueFragmentArgs) object;
    // Presence is compared before the value, so an absent key and a key mapped to null are not
    // treated as equal.
    if (arguments.containsKey("id") != that.arguments.containsKey("id")) {
      return false;
    }
    if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) {
      return false;
    }
    if (arguments.containsKey("needRefresh") != that.arguments.containsKey("needRefresh")) {
      return false;
    }
    if (getNeedRefresh() != that.getNeedRefresh()) {
      return false;
    }
    if (arguments.containsKey("customerLeaveInfoId") != that.arguments.containsKey("customerLeaveInfoId")) {
      return false;
    }
    if (getCustomerLeaveInfoId() != null ? !getCustomerLeaveInfoId().equals(that.getCustomerLeaveInfoId()) : that.getCustomerLeaveInfoId() != null) {
      return false;
    }
    if (arguments.containsKey("defaultPhone") != that.arguments.containsKey("defaultPhone")) {
      return false;
    }
    if (getDefaultPhone() != null ? !getDefaultPhone().equals(that.getDefaultPhone()) : that.getDefaultPhone() != null) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings({"unchecked","EqualsHashCodeCalledOnUrl"})
  public int hashCode() {
    int result = 1;
    // Example: id "a", needRefresh true, and the other two null give 128, then 3969, then 3969·31
    // = 123039, then 123039·31 = 3814209.
    result = 31 * result + (getId() != null ? getId().hashCode() : 0);
    result = 31 * result + (getNeedRefresh() ? 1 : 0);
    result = 31 * result + (getCustomerLeaveInfoId() != null ? getCustomerLeaveInfoId().hashCode() : 0);
    result = 31 * result + (getDefaultPhone() != null ? getDefaultPhone().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Null strings print as "null".
    return "ClientMarkClueFragmentArgs{"
        + "id=" + getId()
        + ", needRefresh=" + getNeedRefresh()
        + ", customerLeaveInfoId=" + getCustomerLeaveInfoId()
        + ", defaultPhone=" + getDefaultPhone()
        + "}";
  }
}
