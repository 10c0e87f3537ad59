/*
 * Holds the single required string argument, id, for the clue record screen in a map. fromBundle
 * copies it out of the Bundle and rejects a missing or null value. Equality, hash and text form
 * all derive from that one value.
 */
package app.client.clue;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class AddClueRecordFragmentArgs implements NavArgs {
  public final HashMap arguments = new HashMap();

  /**
   * The public no-argument constructor leaves the map empty, so getId returns null until an id is
   * put into arguments.
   */
  @SuppressWarnings("unchecked")
  public AddClueRecordFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static AddClueRecordFragmentArgs fromBundle(Bundle bundle) {
    AddClueRecordFragmentArgs __result = new AddClueRecordFragmentArgs();
    bundle.setClassLoader(AddClueRecordFragmentArgs.class.getClassLoader());
    // Both a missing key and a key mapped to null throw IllegalArgumentException, so an instance
    // built by fromBundle always has a non-null id.
    if (bundle.containsKey("id")) {
      String id;
      id = bundle.getString("id");
      if (id == null) {
        throw new IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("id", id);
    } else {
      throw new IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getId() {
    return (String) arguments.get("id");
  }

  @Override
  @SuppressWarnings({"unchecked","RedundantIfStatement"})
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || AddClueRecordFragmentArgs.class != object.getClass()) {
        return false;
    }
    AddClueRecordFragmentArgs that = (AddClueRecordFragmentArgs) object;
    // Comparing key presence first separates an empty instance from one holding an id. The next
    // check then compares the values, treating two nulls as equal.
    if (arguments.containsKey("id") != that.arguments.containsKey("id")) {
      return false;
    }
    if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings({"unchecked","EqualsHashCodeCalledOnUrl"})
  public int hashCode() {
    int result = 1;
    // The hash starts at 1 and mixes in the id's hash with a factor of 31, so a null id gives 31.
    result = 31 * result + (getId() != null ? getId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AddClueRecordFragmentArgs{"
        + "id=" + getId()
        + "}";
  }
}
