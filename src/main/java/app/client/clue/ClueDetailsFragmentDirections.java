/*
 * Builds the two navigation actions that leave the clue details screen, one to add a record and
 * one to mark a clue. Each action keeps its arguments in a map and converts them to a Bundle in
 * getArguments. The static factories create them. The mark-clue action can also take needRefresh
 * through a setter that returns the same action, so the call can be chained. needRefresh defaults
 * to true both in the getter and in the Bundle, so an action that never had it set behaves the
 * same everywhere except in equals.
 */
package app.client.clue;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.fenlenex.hxxfapp.R;

import java.util.HashMap;

public class ClueDetailsFragmentDirections {
  public ClueDetailsFragmentDirections() {
  }

  /**
   * Passes the id on to the constructor, which rejects null.
   */
  @NonNull
  public static ActionClueDetailsToAddClueRecord actionClueDetailsToAddClueRecord(
      @NonNull String id) {
    return new ActionClueDetailsToAddClueRecord(id);
  }

  /**
   * The two nullable strings are stored as given, null included.
   */
  @NonNull
  public static ActionClueDetailsToClientMarkClue actionClueDetailsToClientMarkClue(
      @NonNull String id, @Nullable String customerLeaveInfoId, @Nullable String defaultPhone) {
    return new ActionClueDetailsToClientMarkClue(id, customerLeaveInfoId, defaultPhone);
  }

  public static class ActionClueDetailsToAddClueRecord implements NavDirections {
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public ActionClueDetailsToAddClueRecord(@NonNull String id) {
      // Checked at run time, because the annotation alone does not stop a null argument.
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
      // The constructor always puts id, so it is copied unless the public map was changed
      // afterwards.
      if (arguments.containsKey("id")) {
        String id = (String) arguments.get("id");
        __outBundle.putString("id", id);
      }
      return __outBundle;
    }

    @Override
    @IdRes
    public int getActionId() {
      // The same resource id on every call.
      return R.id.action_clueDetailsFragment_to_addClueRecordFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getId() {
      return (String) arguments.get("id");
    }

    @Override
    @SuppressWarnings({"unchecked","RedundantIfStatement"})
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || ActionClueDetailsToAddClueRecord.class != object.getClass()) {
          return false;
      }
      ActionClueDetailsToAddClueRecord that = (ActionClueDetailsToAddClueRecord) object;
      if (arguments.containsKey("id") != that.arguments.containsKey("id")) {
        return false;
      }
      if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) {
        return false;
      }
      // Equal ids are not enough; the action ids must match as well.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings({"unchecked","EqualsHashCodeCalledOnUrl"})
    public int hashCode() {
      int result = 1;
      // Example: id "a" gives 128, then 3968 plus the action id.
      result = 31 * result + (getId() != null ? getId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Shows the action id first, then the id.
      return "ActionClueDetailsFragmentToAddClueRecordFragment(actionId=" + getActionId() + "){"
          + "id=" + getId()
          + "}";
    }
  }

  public static class ActionClueDetailsToClientMarkClue implements NavDirections {
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public ActionClueDetailsToClientMarkClue(@NonNull String id, @Nullable String customerLeaveInfoId,
        @Nullable String defaultPhone) {
      // All three values are put even when null, so getArguments writes all three keys.
      this.arguments.put("id", id);
      this.arguments.put("customerLeaveInfoId", customerLeaveInfoId);
      this.arguments.put("defaultPhone", defaultPhone);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionClueDetailsToClientMarkClue setNeedRefresh(boolean needRefresh) {
      this.arguments.put("needRefresh", needRefresh);
      return this;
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
      // An unset flag is written as true, which the mark-clue screen's reader would also use as
      // its default.
      if (arguments.containsKey("needRefresh")) {
        boolean needRefresh = (boolean) arguments.get("needRefresh");
        __outBundle.putBoolean("needRefresh", needRefresh);
      } else {
        __outBundle.putBoolean("needRefresh", true);
      }
      if (arguments.containsKey("customerLeaveInfoId")) {
        String customerLeaveInfoId = (String) arguments.get("customerLeaveInfoId");
        __outBundle.putString("customerLeaveInfoId", customerLeaveInfoId);
      }
      // A null defaultPhone is still written under its key.
      if (arguments.containsKey("defaultPhone")) {
        String defaultPhone = (String) arguments.get("defaultPhone");
        __outBundle.putString("defaultPhone", defaultPhone);
      }
      return __outBundle;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_clueDetailsFragment_to_clientMarkClueFragment;
    }

    @SuppressWarnings("unchecked")
    public String getId() {
      return (String) arguments.get("id");
    }

    @SuppressWarnings("unchecked")
    public boolean getNeedRefresh() {
      // Falls back to true when the flag was never set, the same default getArguments writes.
      return arguments.containsKey("needRefresh") ? (boolean) arguments.get("needRefresh") : true;
    }

    @SuppressWarnings("unchecked")
    public String getCustomerLeaveInfoId() {
      return (String) arguments.get("customerLeaveInfoId");
    }

    @SuppressWarnings("unchecked")
    public String getDefaultPhone() {
      return (String) arguments.get("defaultPhone");
    }

    @Override
    @SuppressWarnings({"unchecked","RedundantIfStatement"})
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || ActionClueDetailsToClientMarkClue.class != object.getClass()) {
          return false;
      }
      ActionClueDetailsToClientMarkClue that = (ActionClueDetailsToClientMarkClue) object;
      if (arguments.containsKey("id") != that.arguments.containsKey("id")) {
        return false;
      }
      if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) {
        return false;
      }
      // An unset flag and a flag explicitly set to true give the same getter value, but this
      // presence check makes them unequal.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings({"unchecked","EqualsHashCodeCalledOnUrl"})
    public int hashCode() {
      int result = 1;
      // Example: id "a", flag unset (true), and both strings null give 128, 3969, 123039, 3814209,
      // then 31·3814209 = 118240479 plus the action id, wrapping on int overflow.
      result = 31 * result + (getId() != null ? getId().hashCode() : 0);
      result = 31 * result + (getNeedRefresh() ? 1 : 0);
      result = 31 * result + (getCustomerLeaveInfoId() != null ? getCustomerLeaveInfoId().hashCode() : 0);
      result = 31 * result + (getDefaultPhone() != null ? getDefaultPhone().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // needRefresh prints true when it was never set, because the getter applies the default.
      return "ActionClueDetailsFragmentToClientMarkClueFragment(actionId=" + getActionId() + "){"
          + "id=" + getId()
          + ", needRefresh=" + getNeedRefresh()
          + ", customerLeaveInfoId=" + getCustomerLeaveInfoId()
          + ", defaultPhone=" + getDefaultPhone()
          + "}";
    }
  }
}
