/*
 * Builds the navigation actions that leave the clue list. Each static factory returns a
 * NavDirections object that keeps its arguments in a HashMap until getArguments copies them into a
 * Bundle for the navigation controller. Values needed up front come through the constructor, and
 * optional values come through setters that return this so calls can chain. getArguments writes a
 * default for each optional key that was never set. Every action also reports its own fixed action
 * id, and equals and hashCode fold that id in together with the stored arguments.
 */
package app.client.clue;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.fenlenex.hxxfapp.R;
import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel.FilterType;
import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel.OrderType;

import java.io.Serializable;
import java.util.HashMap;

public class ClueListFragmentDirections {
    /**
     * Starts with an empty map. Unless setIsClue is chained, getArguments sends isClue as false
     * and defaultData as null.
     */
    public static ActionClueListFragmentToClueFilterFragment toClueFilterFragment() {
        return new ActionClueListFragmentToClueFilterFragment();
    }

    /**
     * Starts with an empty map, like the filter action, and getArguments supplies the same
     * defaults: isClue false and defaultData null.
     */
    public static ActionClueListFragmentToClueOrderFragment toClueOrderFragment() {
        return new ActionClueListFragmentToClueOrderFragment();
    }

    /**
     * The constructor rejects a null id. needRefresh stays unset and is sent as true unless
     * setNeedRefresh is chained.
     */
    public static ActionClueListFragmentToClueDetailsFragment toClueDetailsFragment(String id) {
        return new ActionClueListFragmentToClueDetailsFragment(id);
    }

    /**
     * Same contract as the clue details factory: the id must be non-null, and needRefresh defaults
     * to true in the Bundle.
     */
    public static ActionClueListFragmentToClientDetailsFragment toClientDetailsFragment(String id) {
        return new ActionClueListFragmentToClientDetailsFragment(id);
    }

    /**
     * All three strings are stored as given, including nulls, because this constructor does no
     * null checks.
     */
    public static ActionClueListFragmentToClientMarkClueFragment toClientMarkClueFragment(String id, String customerLeaveInfoId, String defaultPhone) {
        return new ActionClueListFragmentToClientMarkClueFragment(id, customerLeaveInfoId, defaultPhone);
    }

    /**
     * The phone string is stored under "phone", the same key
     * OutgoingCallSettingFragmentArgs.fromBundle requires on the receiving side.
     */
    public static ActionClueListFragmentToOutgoingCallSettingFragment toOutgoingCallSettingFragment(String phone) {
        return new ActionClueListFragmentToOutgoingCallSettingFragment(phone);
    }

    /**
     * Carries a single phone string to the outgoing call settings screen.
     */
    public static class ActionClueListFragmentToOutgoingCallSettingFragment implements NavDirections {
        /**
         * Keys match the Bundle keys written by getArguments. The constructor always puts "phone",
         * even when the value is null.
         */
        public final HashMap arguments = new HashMap<>();

        public ActionClueListFragmentToOutgoingCallSettingFragment(String phone) {
            this.arguments.put("phone", phone);
        }

        @Override
        public String toString() {
            // Reads through the getters, so the text shows exactly what equals compares.
            return "ActionClueListFragmentToOutgoingCallSettingFragment(actionId=" + getActionId() + "){phone=" + getPhone() + "}";

        }

        public String getPhone() {
            return (String) this.arguments.get("phone");
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Because the constructor always stores "phone", this branch always runs and a null
            // phone is written as a null string.
            if (this.arguments.containsKey("phone")) {
                String phone = (String) this.arguments.get("phone");
                __result.putString("phone", phone);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Fixed for this action. It is what the navigation controller uses to pick the
            // destination, and equals and hashCode both include it.
            return R.id.action_clueListFragment_to_outgoingCallSettingFragment;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ActionClueListFragmentToOutgoingCallSettingFragment.class != o.getClass()) {
                return false;
            }
            ActionClueListFragmentToOutgoingCallSettingFragment that = (ActionClueListFragmentToOutgoingCallSettingFragment) o;
            // Presence is compared first, then the value, with null matching only null, and
            // finally the action id.
            if (this.arguments.containsKey("phone") != that.arguments.containsKey("phone")) {
                return false;
            }
            if (getPhone() != null) {
                if (!getPhone().equals(that.getPhone())) {
                    return false;
                }
            } else if (that.getPhone() != null) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            // Example: a null phone gives (31 + 0) * 31 + actionId = 961 + actionId.
            int result = 1 * 31;
            int getPhone = getPhone() != null ? getPhone().hashCode() : 0;
            return ((result + getPhone) * 31) + getActionId();
        }
    }

    /**
     * Carries an id, a leave-info id and a default phone, plus an optional refresh flag, to the
     * mark-clue screen.
     */
    public static class ActionClueListFragmentToClientMarkClueFragment implements NavDirections {
        public final HashMap arguments = new HashMap<>();

        public ActionClueListFragmentToClientMarkClueFragment(String id, String customerLeaveInfoId, String defaultPhone) {
            this.arguments.put("id", id);
            this.arguments.put("customerLeaveInfoId", customerLeaveInfoId);
            this.arguments.put("defaultPhone", defaultPhone);
        }

        /**
         * Overwrites any earlier value and returns this so the call can chain from the factory.
         */
        public ActionClueListFragmentToClientMarkClueFragment setNeedRefresh(boolean needRefresh) {
            this.arguments.put("needRefresh", Boolean.valueOf(needRefresh));
            return this;
        }

        @Override
        public String toString() {
            // Reads needRefresh through its getter, so the flag shown is the stored one and not
            // the true that getArguments would substitute.
            return "ActionClueListFragmentToClientMarkClueFragment(actionId=" + getActionId() + "){id=" + getId() + ", needRefresh=" + getNeedRefresh() + ", customerLeaveInfoId=" + getCustomerLeaveInfoId() + ", defaultPhone=" + getDefaultPhone() + "}";

        }
        public String getId() {
            return (String) this.arguments.get("id");
        }

        public boolean getNeedRefresh() {
            return (Boolean) this.arguments.get("needRefresh");
        }

        public String getCustomerLeaveInfoId() {
            return (String) this.arguments.get("customerLeaveInfoId");
        }

        public String getDefaultPhone() {
            return (String) this.arguments.get("defaultPhone");
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The constructor stores "id", "customerLeaveInfoId" and "defaultPhone" every time, so
            // these three string branches always run.
            if (this.arguments.containsKey("id")) {
                String id = (String) this.arguments.get("id");
                __result.putString("id", id);
            }
            // An unset needRefresh is sent as true, so the target gets true unless
            // setNeedRefresh(false) was called.
            if (this.arguments.containsKey("needRefresh")) {
                boolean needrefresh = ((Boolean) this.arguments.get("needRefresh")).booleanValue();
                __result.putBoolean("needRefresh", needrefresh);
            } else {
                __result.putBoolean("needRefresh", true);
            }
            if (this.arguments.containsKey("customerLeaveInfoId")) {
                String customerLeaveInfoId = (String) this.arguments.get("customerLeaveInfoId");
                __result.putString("customerLeaveInfoId", customerLeaveInfoId);
            }
            if (this.arguments.containsKey("defaultPhone")) {
                String defaultPhone = (String) this.arguments.get("defaultPhone");
                __result.putString("defaultPhone", defaultPhone);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_clueListFragment_to_clientMarkClueFragment;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ActionClueListFragmentToClientMarkClueFragment.class != o.getClass()) {
                return false;
            }
            ActionClueListFragmentToClientMarkClueFragment that = (ActionClueListFragmentToClientMarkClueFragment) o;
            // The string arguments are compared one by one: presence first, then equals, with null
            // matching only null.
            if (this.arguments.containsKey("id") != that.arguments.containsKey("id")) {
                return false;
            }
            if (getId() != null) {
                if (!getId().equals(that.getId())) {
                    return false;
                }
            } else if (that.getId() != null) {
                return false;
            }
            // This one condition checks needRefresh presence and value, then customerLeaveInfoId
            // presence, so the first mismatch ends the comparison early.
            if (this.arguments.containsKey("needRefresh") != that.arguments.containsKey("needRefresh") || getNeedRefresh() != that.getNeedRefresh() || this.arguments.containsKey("customerLeaveInfoId") != that.arguments.containsKey("customerLeaveInfoId")) {
                return false;
            }
            if (getCustomerLeaveInfoId() != null) {
                if (!getCustomerLeaveInfoId().equals(that.getCustomerLeaveInfoId())) {
                    return false;
                }
            } else if (that.getCustomerLeaveInfoId() != null) {
                return false;
            }
            if (this.arguments.containsKey("defaultPhone") != that.arguments.containsKey("defaultPhone")) {
                return false;
            }
            if (getDefaultPhone() != null) {
                if (!getDefaultPhone().equals(that.getDefaultPhone())) {
                    return false;
                }
            } else if (that.getDefaultPhone() != null) {
                return false;
            }
            // Two actions with equal arguments still differ if their action ids differ.
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1 * 31;
            int getId = getId() != null ? getId().hashCode() : 0;
            // Fields are folded in with a factor of 31 in this order: id, needRefresh,
            // customerLeaveInfoId, defaultPhone, then the action id. A null adds 0, and true adds
            // 1.
            int hashCode = (((result + getId) * 31) + (!getNeedRefresh() ? 0 : 1)) * 31;
            int hashCode2 = getCustomerLeaveInfoId() != null ? getCustomerLeaveInfoId().hashCode() : 0;
            int hashCode3 = (((hashCode + hashCode2) * 31) + (getDefaultPhone() == null ? 0 : getDefaultPhone().hashCode())) * 31;
            // Example with every string null and needRefresh set to true: ((31 * 31 + 1) * 31 + 0)
            // * 31 + 0 = 924482, then 924482 * 31 = 28658942, plus the action id.
            int i = getActionId();
            return hashCode3 + i;
        }
    }

    /**
     * Carries a required client id and an optional refresh flag to the client details screen.
     */
    public static class ActionClueListFragmentToClientDetailsFragment implements NavDirections {
        public final HashMap arguments = new HashMap<>();

        public ActionClueListFragmentToClientDetailsFragment(String id) {
            // A null id fails here, so an instance built through this constructor never returns
            // null from getId.
            if (id == null) {
                throw new IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("id", id);
        }

        public ActionClueListFragmentToClientDetailsFragment setNeedRefresh(boolean needRefresh) {
            this.arguments.put("needRefresh", Boolean.valueOf(needRefresh));
            return this;
        }

        @Override
        public String toString() {
            return "ActionClueListFragmentToClientDetailsFragment(actionId=" + getActionId() + "){id=" + getId() + ", needRefresh=" + getNeedRefresh() + "}";
        }

        public String getId() {
            return (String) this.arguments.get("id");
        }

        public boolean getNeedRefresh() {
            return (Boolean) this.arguments.get("needRefresh");
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("id")) {
                String id = (String) this.arguments.get("id");
                __result.putString("id", id);
            }
            // Only this branch writes a caller-chosen flag. When setNeedRefresh was never called,
            // the else branch sends true.
            if (this.arguments.containsKey("needRefresh")) {
                boolean needrefresh = ((Boolean) this.arguments.get("needRefresh")).booleanValue();
                __result.putBoolean("needRefresh", needrefresh);
            } else {
                __result.putBoolean("needRefresh", true);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_clueListFragment_to_clientDetailsFragment;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ActionClueListFragmentToClientDetailsFragment.class != o.getClass()) {
                return false;
            }
            ActionClueListFragmentToClientDetailsFragment that = (ActionClueListFragmentToClientDetailsFragment) o;
            if (this.arguments.containsKey("id") != that.arguments.containsKey("id")) {
                return false;
            }
            if (getId() != null) {
                if (!getId().equals(that.getId())) {
                    return false;
                }
            } else if (that.getId() != null) {
                return false;
            }
            // needRefresh is compared by presence and then by value, after the id check has
            // passed.
            if (this.arguments.containsKey("needRefresh") != that.arguments.containsKey("needRefresh") || getNeedRefresh() != that.getNeedRefresh()) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1 * 31;
            int getId = getId() != null ? getId().hashCode() : 0;
            // Example: id "a" (hash 97) with needRefresh true gives ((31 + 97) * 31 + 1) * 31 =
            // 123039, plus the action id.
            return ((((result + getId) * 31) + (!getNeedRefresh() ? 0 : 1)) * 31) + getActionId();
        }
    }

    /**
     * Same shape as the client details action: a required id and an optional refresh flag, sent to
     * the clue details screen.
     */
    public static class ActionClueListFragmentToClueDetailsFragment implements NavDirections {
        public final HashMap arguments = new HashMap<>();

        public ActionClueListFragmentToClueDetailsFragment(String id) {
            // As with client details, a null id is rejected before anything is stored.
            if (id == null) {
                throw new IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("id", id);
        }

        public ActionClueListFragmentToClueDetailsFragment setNeedRefresh(boolean needRefresh) {
            this.arguments.put("needRefresh", Boolean.valueOf(needRefresh));
            return this;
        }

        @Override
        public String toString() {
            return "ActionClueListFragmentToClueDetailsFragment(actionId=" + getActionId() + "){id=" + getId() + ", needRefresh=" + getNeedRefresh() + "}";
        }

        public String getId() {
            return (String) this.arguments.get("id");
        }

        public boolean getNeedRefresh() {
            return (Boolean) this.arguments.get("needRefresh");
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("id")) {
                String id = (String) this.arguments.get("id");
                __result.putString("id", id);
            }
            if (this.arguments.containsKey("needRefresh")) {
                boolean needrefresh = ((Boolean) this.arguments.get("needRefresh")).booleanValue();
                __result.putBoolean("needRefresh", needrefresh);
            } else {
                // Defaults to true when setNeedRefresh was never chained.
                __result.putBoolean("needRefresh", true);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_clueListFragment_to_clueDetailsFragment;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ActionClueListFragmentToClueDetailsFragment.class != o.getClass()) {
                return false;
            }
            ActionClueListFragmentToClueDetailsFragment that = (ActionClueListFragmentToClueDetailsFragment) o;
            if (this.arguments.containsKey("id") != that.arguments.containsKey("id")) {
                return false;
            }
            if (getId() != null) {
                if (!getId().equals(that.getId())) {
                    return false;
                }
            } else if (that.getId() != null) {
                return false;
            }
            if (this.arguments.containsKey("needRefresh") != that.arguments.containsKey("needRefresh") || getNeedRefresh() != that.getNeedRefresh()) {
                return false;
            }
            // Compared last, so two actions with the same id and flag still differ if they lead to
            // different destinations.
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1 * 31;
            int getId = getId() != null ? getId().hashCode() : 0;
            // Example: id "1" (hash 49) with needRefresh false gives ((31 + 49) * 31 + 0) * 31 =
            // 76880, plus the action id.
            return ((((result + getId) * 31) + (!getNeedRefresh() ? 0 : 1)) * 31) + getActionId();
        }
    }

    /**
     * Carries an isClue flag and an OrderType under "defaultData" to the order screen.
     * ClueOrderFragmentArgs reads both keys back.
     */
    public static class ActionClueListFragmentToClueOrderFragment implements NavDirections {
        public final HashMap arguments = new HashMap<>();

        /**
         * Returns this so the call can chain from toClueOrderFragment().
         */
        public ActionClueListFragmentToClueOrderFragment setIsClue(boolean isClue) {
            this.arguments.put("isClue", Boolean.valueOf(isClue));
            return this;
        }

        @Override
        public String toString() {
            return "ActionClueListFragmentToClueOrderFragment(actionId=" + getActionId() + "){isClue=" + getIsClue() + ", defaultData=" + getDefaultData() + "}";

        }
        public boolean getIsClue() {
            return (Boolean) this.arguments.get("isClue");
        }

        public OrderType getDefaultData() {
            return (OrderType) this.arguments.get("defaultData");
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("isClue")) {
                boolean isclue = ((Boolean) this.arguments.get("isClue")).booleanValue();
                __result.putBoolean("isClue", isclue);
            } else {
                // An unset isClue is sent as false, the same default
                // ClueOrderFragmentArgs.fromBundle applies when the key is absent.
                __result.putBoolean("isClue", false);
            }
            if (this.arguments.containsKey("defaultData")) {
                OrderType defaultdata = (OrderType) this.arguments.get("defaultData");
                // A null value takes the Parcelable branch, since putParcelable accepts null. A
                // non-null value goes by the interface OrderType implements, with Parcelable
                // checked first.
                if (Parcelable.class.isAssignableFrom(OrderType.class) || defaultdata == null) {
                    __result.putParcelable("defaultData", (Parcelable) Parcelable.class.cast(defaultdata));
                } else if (Serializable.class.isAssignableFrom(OrderType.class)) {
                    __result.putSerializable("defaultData", (Serializable) Serializable.class.cast(defaultdata));
                } else {
                    // Reached only for a non-null value whose type is neither Parcelable nor
                    // Serializable.
                    throw new UnsupportedOperationException(OrderType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // Even with no value set, the key is written as null, so the receiver finds the
                // key and stores null.
                __result.putSerializable("defaultData", null);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_clueListFragment_to_clueOrderFragment;
        }

        @Override // java.lang.Object
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionClueListFragmentToClueOrderFragment.class != object.getClass()) {
                return false;
            }
            ActionClueListFragmentToClueOrderFragment that = (ActionClueListFragmentToClueOrderFragment) object;
            // isClue presence and value are compared, then defaultData presence, before the
            // defaultData values themselves.
            if (this.arguments.containsKey("isClue") != that.arguments.containsKey("isClue") || getIsClue() != that.getIsClue() || this.arguments.containsKey("defaultData") != that.arguments.containsKey("defaultData")) {
                return false;
            }
            if (getDefaultData() != null ? !getDefaultData().equals(that.getDefaultData()) : that.getDefaultData() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override // java.lang.Object
        public int hashCode() {
            // Example: isClue false with a null defaultData gives ((0 + 31) * 31 + 0) * 31 =
            // 29791, plus the action id.
            int result = ((((getIsClue() ? 1 : 0) + 31) * 31) + (getDefaultData() != null ? getDefaultData().hashCode() : 0)) * 31;
            return result + getActionId();
        }
    }

    /**
     * Carries an isClue flag and a FilterType under "defaultData" to the filter screen, whose
     * ClueFilterFragmentArgs reads the same two keys.
     */
    public static class ActionClueListFragmentToClueFilterFragment implements NavDirections {
        public final HashMap arguments = new HashMap<>();

        public ActionClueListFragmentToClueFilterFragment setIsClue(boolean isClue) {
            this.arguments.put("isClue", Boolean.valueOf(isClue));
            return this;
        }

        @Override
        public String toString() {
            return "ActionClueListFragmentToClueFilterFragment(actionId=" + getActionId() + "){isClue=" + getIsClue() + ", defaultData=" + getDefaultData() + "}";

        }
        public boolean getIsClue() {
            return (Boolean) this.arguments.get("isClue");
        }

        public FilterType getDefaultData() {
            return (FilterType) this.arguments.get("defaultData");
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("isClue")) {
                boolean isclue = ((Boolean) this.arguments.get("isClue")).booleanValue();
                __result.putBoolean("isClue", isclue);
            } else {
                // Defaults to false, which matches the default on the receiving side.
                __result.putBoolean("isClue", false);
            }
            if (this.arguments.containsKey("defaultData")) {
                FilterType defaultdata = (FilterType) this.arguments.get("defaultData");
                // Same order as in the order action: null or Parcelable uses putParcelable,
                // otherwise Serializable uses putSerializable, otherwise the method throws.
                if (Parcelable.class.isAssignableFrom(FilterType.class) || defaultdata == null) {
                    __result.putParcelable("defaultData", (Parcelable) Parcelable.class.cast(defaultdata));
                } else if (Serializable.class.isAssignableFrom(FilterType.class)) {
                    __result.putSerializable("defaultData", (Serializable) Serializable.class.cast(defaultdata));
                } else {
                    throw new UnsupportedOperationException(FilterType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // The key is written as null, so ClueFilterFragmentArgs finds it and stores a null
                // default.
                __result.putSerializable("defaultData", null);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_clueListFragment_to_clueFilterFragment;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ActionClueListFragmentToClueFilterFragment.class != o.getClass()) {
                return false;
            }
            ActionClueListFragmentToClueFilterFragment that = (ActionClueListFragmentToClueFilterFragment) o;
            if (this.arguments.containsKey("isClue") != that.arguments.containsKey("isClue") || getIsClue() != that.getIsClue() || this.arguments.containsKey("defaultData") != that.arguments.containsKey("defaultData")) {
                return false;
            }
            if (getDefaultData() != null) {
                if (!getDefaultData().equals(that.getDefaultData())) {
                    return false;
                }
            } else if (that.getDefaultData() != null) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1 * 31;
            int getDefaultData = getDefaultData() != null ? getDefaultData().hashCode() : 0;
            // Example: isClue true with a null defaultData gives ((31 + 1) * 31 + 0) * 31 = 30752,
            // plus the action id.
            return ((((result + (!getIsClue() ? 0 : 1)) * 31) + getDefaultData) * 31) + getActionId();
        }
    }
}
