/*
 * Turns a Bundle into a required, non-null id and a needRefresh flag that defaults to true, both
 * held in one map. The getters, equals, hashCode and toString read their values from that map.
 */
package app.client.clue;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ClueDetailsFragmentArgs implements NavArgs {
  public final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  public ClueDetailsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ClueDetailsFragmentArgs fromBundle(Bundle bundle) {
    ClueDetailsFragmentArgs __result = new ClueDetailsFragmentArgs();
    bundle.setClassLoader(ClueDetailsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("id")) {
      String id;
      id = bundle.getString("id");
      // A key that is present but holds null is rejected just as a missing key is, with its own
      // message.
      if (id == null) {
        throw new IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("id", id);
    } else {
      throw new IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("needRefresh")) {
      boolean needRefresh;
      needRefresh = bundle.getBoolean("needRefresh");
      __result.arguments.put("needRefresh", needRefresh);
    } else {
      // A missing flag is stored as true, so the getter can unbox it without a presence check.
      __result.arguments.put("needRefresh", true);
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

  @Override
  @SuppressWarnings({"unchecked","RedundantIfStatement"})
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || ClueDetailsFragmentArgs.class != object.getClass()) {
        return false;
    }
    ClueDetailsFragmentArgs that = (ClueDetailsFragmentArgs) object;
    // Presence is compared before the value for each key, in the same order that fromBundle reads
    // them.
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
    return true;
  }

  @Override
  @SuppressWarnings({"unchecked","EqualsHashCodeCalledOnUrl"})
  public int hashCode() {
    int result = 1;
    // Example: id "a" with needRefresh false gives 31+97 = 128, then 31·128+0 = 3968.
    result = 31 * result + (getId() != null ? getId().hashCode() : 0);
    result = 31 * result + (getNeedRefresh() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the id and the flag as they are stored.
    return "ClueDetailsFragmentArgs{"
        + "id=" + getId()
        + ", needRefresh=" + getNeedRefresh()
        + "}";
  }
}
