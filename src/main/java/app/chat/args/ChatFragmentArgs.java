/*
 * Reads five string arguments for a chat screen out of a Bundle and exposes them through typed
 * getters. fromBundle is the only code here that fills the arguments map. It requires every key to
 * be present, stores whatever string it finds there, including null, and throws on the first key
 * that is missing. The getters, equals, hashCode and toString all read back from that one map, so
 * two instances are equal when the same keys are present and hold equal strings.
 */
package app.chat.args;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ChatFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name, with String or null values. It is public and final, but its contents
   * can still be changed, so entries can be added that fromBundle would have rejected.
   */
  public final HashMap arguments = new HashMap();

  /**
   * Leaves the map empty, so every getter returns null until entries are put; only fromBundle
   * fills it.
   */
  @SuppressWarnings("unchecked")
  public ChatFragmentArgs() {
  }

  /**
   * Keys are checked in a fixed order: conversationId, cusMemberId, cusMemberName,
   * cusMemberHeaderUrl, then headerUrl. The first missing one throws, and the keys after it are
   * never examined.
   */
  @SuppressWarnings("unchecked")
  public static ChatFragmentArgs fromBundle(Bundle bundle) {
    ChatFragmentArgs __result = new ChatFragmentArgs();
    // Set before the first lookup, so that any unparcelling of the bundle's contents uses this
    // class's loader.
    bundle.setClassLoader(ChatFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("conversationId")) {
      String conversationId;
      // A key that is present with a null value passes, because getString returns null and null is
      // stored. Only the presence of the key is enforced.
      conversationId = bundle.getString("conversationId");
      __result.arguments.put("conversationId", conversationId);
    } else {
      throw new IllegalArgumentException("Required argument \"conversationId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("cusMemberId")) {
      String cusMemberId;
      cusMemberId = bundle.getString("cusMemberId");
      __result.arguments.put("cusMemberId", cusMemberId);
    } else {
      throw new IllegalArgumentException("Required argument \"cusMemberId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("cusMemberName")) {
      String cusMemberName;
      cusMemberName = bundle.getString("cusMemberName");
      __result.arguments.put("cusMemberName", cusMemberName);
    } else {
      throw new IllegalArgumentException("Required argument \"cusMemberName\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("cusMemberHeaderUrl")) {
      String cusMemberHeaderUrl;
      cusMemberHeaderUrl = bundle.getString("cusMemberHeaderUrl");
      __result.arguments.put("cusMemberHeaderUrl", cusMemberHeaderUrl);
    } else {
      throw new IllegalArgumentException("Required argument \"cusMemberHeaderUrl\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("headerUrl")) {
      String headerUrl;
      headerUrl = bundle.getString("headerUrl");
      __result.arguments.put("headerUrl", headerUrl);
    } else {
      throw new IllegalArgumentException("Required argument \"headerUrl\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getConversationId() {
    // Casts the stored value back to String. It yields null both for a key mapped to null and for
    // a key that was never put.
    return (String) arguments.get("conversationId");
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getCusMemberId() {
    return (String) arguments.get("cusMemberId");
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getCusMemberName() {
    return (String) arguments.get("cusMemberName");
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getCusMemberHeaderUrl() {
    return (String) arguments.get("cusMemberHeaderUrl");
  }

  @SuppressWarnings({"unchecked","GetterOnBuilder"})
  public String getHeaderUrl() {
    return (String) arguments.get("headerUrl");
  }

  @Override
  @SuppressWarnings({"unchecked","RedundantIfStatement"})
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || ChatFragmentArgs.class != object.getClass()) {
        return false;
    }
    ChatFragmentArgs that = (ChatFragmentArgs) object;
    // Presence is compared before the value. A key mapped to null and a key that is absent both
    // read back as null, and this check still tells them apart.
    if (arguments.containsKey("conversationId") != that.arguments.containsKey("conversationId")) {
      return false;
    }
    // Null-safe comparison: two nulls match, and a null never matches a non-null string.
    if (getConversationId() != null ? !getConversationId().equals(that.getConversationId()) : that.getConversationId() != null) {
      return false;
    }
    if (arguments.containsKey("cusMemberId") != that.arguments.containsKey("cusMemberId")) {
      return false;
    }
    if (getCusMemberId() != null ? !getCusMemberId().equals(that.getCusMemberId()) : that.getCusMemberId() != null) {
      return false;
    }
    if (arguments.containsKey("cusMemberName") != that.arguments.containsKey("cusMemberName")) {
      return false;
    }
    if (getCusMemberName() != null ? !getCusMemberName().equals(that.getCusMemberName()) : that.getCusMemberName() != null) {
      return false;
    }
    if (arguments.containsKey("cusMemberHeaderUrl") != that.arguments.containsKey("cusMemberHeaderUrl")) {
      return false;
    }
    if (getCusMemberHeaderUrl() != null ? !getCusMemberHeaderUrl().equals(that.getCusMemberHeaderUrl()) : that.getCusMemberHeaderUrl() != null) {
      return false;
    }
    if (arguments.containsKey("headerUrl") != that.arguments.containsKey("headerUrl")) {
      return false;
    }
    if (getHeaderUrl() != null ? !getHeaderUrl().equals(that.getHeaderUrl()) : that.getHeaderUrl() != null) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings({"unchecked","EqualsHashCodeCalledOnUrl"})
  public int hashCode() {
    // Starts at 1 and folds in each field in declaration order with multiplier 31, counting null
    // as 0. With all five fields null the result is 31⁵ = 28629151. Presence is not hashed, which
    // keeps the hash consistent with equals.
    int result = 1;
    result = 31 * result + (getConversationId() != null ? getConversationId().hashCode() : 0);
    result = 31 * result + (getCusMemberId() != null ? getCusMemberId().hashCode() : 0);
    result = 31 * result + (getCusMemberName() != null ? getCusMemberName().hashCode() : 0);
    result = 31 * result + (getCusMemberHeaderUrl() != null ? getCusMemberHeaderUrl().hashCode() : 0);
    result = 31 * result + (getHeaderUrl() != null ? getHeaderUrl().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Absent and null values both print as "null".
    return "ChatFragmentArgs{"
        + "conversationId=" + getConversationId()
        + ", cusMemberId=" + getCusMemberId()
        + ", cusMemberName=" + getCusMemberName()
        + ", cusMemberHeaderUrl=" + getCusMemberHeaderUrl()
        + ", headerUrl=" + getHeaderUrl()
        + "}";
  }
}
