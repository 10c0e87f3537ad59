/*
 * Builds the single action from the client search screen to client details. The action carries a
 * non-null id and a needRefresh flag. getArguments always writes needRefresh, falling back to
 * true, which is the same default the details screen's argument reader applies when the key is
 * missing.
 */
package app.client.clue;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fenlenex.hxxfapp.R;

import java.util.HashMap;

public class ClientSearchFragmentDirections {
  public ClientSearchFragmentDirections() {
  }

  @NonNull
  public static ActionClientSearchToClientDetails actionClientSearchToClientDetails(
      @NonNull String id) {
    return new ActionClientSearchToClientDetails(id);
  }

  public static class ActionClientSearchToClientDetails implements NavDirections {
    public final HashMap arguments = new HashMap();

    /**
     * Rejected here rather than later, so a null id never reaches the map.
     */
    @SuppressWarnings("unchecked")
    public ActionClientSearchToClientDetails(@NonNull String id) {
      if (id == null) {
        throw new IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("id", id);
    }

    @SuppressWarnings({"unchecked","WeakerAccess"})
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("id")) {
        String id = (String) arguments.get("id");
        __outBundle.putString("id", id);
      }
      // This class has no setter for needRefresh, so unless the public map is changed directly
      // this branch takes the default of true.
      if (arguments.containsKey("needRefresh")) {
        boolean needRefresh = (boolean) arguments.get("needRefresh");
        __outBundle.putBoolean("needRefresh", needRefresh);
      } else {
        __outBundle.putBoolean("needRefresh", true);
      }
      return __outBundle;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_clientSearchFragment_to_clientDetailsFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getId() {
      return (String) arguments.get("id");
    }

    @SuppressWarnings("unchecked")
    public boolean getNeedRefresh() {
      // Returns true when the key is absent, the same default getArguments writes, so reading the
      // flag does not depend on it having been put.
      if (!arguments.containsKey("needRefresh")) {
        return true;
      }
      return (boolean) arguments.get("needRefresh");
    }

    @Override
    @SuppressWarnings({"unchecked","RedundantIfStatement"})
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || ActionClientSearchToClientDetails.class != object.getClass()) {
          return false;
      }
      ActionClientSearchToClientDetails that = (ActionClientSearchToClientDetails) object;
      if (arguments.containsKey("id") != that.arguments.containsKey("id")) {
        return false;
      }
      if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) {
        return false;
      }
      // An absent flag and a flag explicitly put as true read the same through the getter, but
      // this presence check still makes the two actions unequal.
      if (arguments.containsKey("needRefresh") != that.arguments.containsKey("needRefresh")) {
        return false;
      }
      if (getNeedRefresh() != that.getNeedRefresh()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings({"unchecked","EqualsHashCodeCalledOnUrl"})
    public int hashCode() {
      int result = 1;
      // Example: id "a" with the default flag gives 128, then 3969, then 31·3969 plus the action
      // id, which is 123039 plus the action id.
      result = 31 * result + (getId() != null ? getId().hashCode() : 0);
      result = 31 * result + (getNeedRefresh() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // needRefresh prints true when it was never put, because the getter applies the default.
      return "ActionClientSearchFragmentToClientDetailsFragment(actionId=" + getActionId() + "){"
          + "id=" + getId()
          + ", needRefresh=" + getNeedRefresh()
          + "}";
    }
  }
}
