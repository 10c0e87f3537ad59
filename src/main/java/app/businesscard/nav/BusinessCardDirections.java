/*
 * Builds the navigation actions that lead from one business-card screen to seven editing
 * destinations, each action carrying its arguments. A static factory creates an action seeded with
 * the card info under the key ExtraData. Optional fluent setters add Token, TenantId or, for one
 * action, TenantName to the same public map. The androidx navigation component then calls
 * getActionId to pick the destination and getArguments to turn that map into a Bundle, filling
 * each absent string with a default. equals, hashCode and toString read the same map entries plus
 * the action id, so two actions built with the same arguments compare equal.
 */
package app.businesscard.nav;

import android.os.Bundle;
import android.os.Parcelable;

import com.fenlenex.hxxfapp.R;
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult;

import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Directions for BusinessCard
 */
public class BusinessCardDirections {

    /**
     * Returns a new action on each call. extraData is stored without checks, so a null value is
     * accepted and later reaches the bundle as a null parcelable. Chain setToken and setTenantId
     * on the result before navigating.
     */
    public static ActionToEditPhotoFragment actionToEditPhotoFragment(CurrentBusinessCardInfoResult extraData) {
        return new ActionToEditPhotoFragment(extraData);
    }

    /**
     * Same pattern as the other factories: a new self-intro action whose map starts with ExtraData
     * only. Token and TenantId stay unset until their setters are called.
     */
    public static ActionToSelfIntroFragment actionToSelfIntroFragment(CurrentBusinessCardInfoResult extraData) {
        return new ActionToSelfIntroFragment(extraData);
    }

    /**
     * Creates the video-editing action seeded with the card info. The returned object is mutable,
     * so setters called later change the arguments it will produce.
     */
    public static ActionToEditVideoFragment actionToEditVideoFragment(CurrentBusinessCardInfoResult extraData) {
        return new ActionToEditVideoFragment(extraData);
    }

    /**
     * Creates the audio-recording action. Like every factory here, it puts ExtraData into the map
     * even when the value is null, so the key is always present.
     */
    public static ActionToRecordAudioFragment actionToRecordAudioFragment(CurrentBusinessCardInfoResult extraData) {
        return new ActionToRecordAudioFragment(extraData);
    }

    /**
     * Creates the education-editing action holding only ExtraData. Unset strings become a single
     * space when the bundle is built.
     */
    public static ActionToEditEducationFragment actionToEditEducationFragment(CurrentBusinessCardInfoResult extraData) {
        return new ActionToEditEducationFragment(extraData);
    }

    /**
     * Creates the hometown action. This factory has no way to supply WebId or Hometown, so those
     * start absent.
     */
    public static ActionToEditHometownFragment actionToEditHometownFragment(CurrentBusinessCardInfoResult extraData) {
        return new ActionToEditHometownFragment(extraData);
    }

    /**
     * Creates the action toward the card-editing screen. It is the only action that accepts
     * TenantName, and its default for that key differs from the other defaults.
     */
    public static ActionToBusinessCardEditFragment actionToBusinessCardEditFragment(CurrentBusinessCardInfoResult extraData) {
        return new ActionToBusinessCardEditFragment(extraData);
    }

    /**
     * Action toward the hometown editor; it carries up to five arguments: WebId, Token, TenantId,
     * Hometown and ExtraData. Only Token and TenantId have setters. The map is public, so WebId
     * and Hometown can only come from direct writes to it; otherwise the bundle receives the
     * single-space default for them.
     */
    @SuppressWarnings("unused")
    public static class ActionToEditHometownFragment implements NavDirections {

        /**
         * Raw map from argument name to value, and the single source for getArguments, the
         * getters, equals, hashCode and toString. The reference is final but the contents stay
         * mutable. A key's presence matters as well as its value.
         */
        public final HashMap arguments = new HashMap();

        /**
         * Stores the card info under ExtraData before any setter runs, so that key is present from
         * construction onward.
         */
        public ActionToEditHometownFragment(CurrentBusinessCardInfoResult extraData) {
            arguments.put("ExtraData", extraData);
        }

        /**
         * Rejects null with IllegalArgumentException and leaves the map unchanged in that case.
         * Otherwise it replaces any earlier Token and returns this, so calls can be chained.
         */
        @SuppressWarnings("unchecked")
        public ActionToEditHometownFragment setToken(String Token) {
            if (Token == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("Token", Token);
            return this;
        }

        /**
         * Same null rule as setToken: a null value throws and changes nothing. A repeated call
         * overwrites the previous TenantId.
         */
        @SuppressWarnings("unchecked")
        public ActionToEditHometownFragment setTenantId(String TenantId) {
            if (TenantId == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("TenantId", TenantId);
            return this;
        }

        /**
         * Builds a fresh Bundle on every call from the current map contents. Each string key is
         * always written, so the destination never finds one missing.
         */
        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            // Default rule for every string argument here: if the key is absent, the bundle gets a
            // string of one space instead of null or an empty string. For example, an action
            // created with only card info yields WebId, Token, TenantId and Hometown all equal to
            // " ".
            if (this.arguments.containsKey("WebId")) {
                String WebId = (String) this.arguments.get("WebId");
                __outBundle.putString("WebId", WebId);
            } else {
                __outBundle.putString("WebId", " ");
            }
            // Token falls back to one space when setToken was never called. A set value is copied
            // into the bundle as is.
            if (this.arguments.containsKey("Token")) {
                String Token = (String) this.arguments.get("Token");
                __outBundle.putString("Token", Token);
            } else {
                __outBundle.putString("Token", " ");
            }
            // Same absent-key fallback for TenantId.
            if (this.arguments.containsKey("TenantId")) {
                String TenantId = (String) this.arguments.get("TenantId");
                __outBundle.putString("TenantId", TenantId);
            } else {
                __outBundle.putString("TenantId", " ");
            }
            // Hometown has no setter in this class, so this branch only copies a value that was
            // written directly into the public map.
            if (this.arguments.containsKey("Hometown")) {
                String Hometown = (String) this.arguments.get("Hometown");
                __outBundle.putString("Hometown", Hometown);
            } else {
                __outBundle.putString("Hometown", " ");
            }
            // ExtraData is present whenever the constructor ran, so this block normally executes.
            // Its value may still be null.
            if (this.arguments.containsKey("ExtraData")) {
                CurrentBusinessCardInfoResult ExtraData = (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
                // The test checks the declared type, not the instance, so it gives the same answer
                // on every call. A null value always takes this branch because Class.cast(null)
                // returns null, so a null parcelable is stored. A non-null value goes to the
                // Serializable branch only if the type is not Parcelable.
                if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || ExtraData == null) {
                    __outBundle.putParcelable("ExtraData", Parcelable.class.cast(ExtraData));
                } else if (Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
                    __outBundle.putSerializable("ExtraData", Serializable.class.cast(ExtraData));
                } else {
                    // Thrown only when the type is neither Parcelable nor Serializable and the
                    // value is non-null. The failure then surfaces when the bundle is built at
                    // navigation time, not when the action is constructed.
                    throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must" +
                            " be an Enum.");
                }
            }
            return __outBundle;
        }

        /**
         * Fixed resource id that selects this destination in the navigation graph. The id is the
         * same for every instance of this class.
         */
        @Override
        public int getActionId() {
            return R.id.action_businessCardGeneralFragment_to_editHometownFragment;
        }

        /**
         * Reads the map directly, so this returns null for an unset key, while getArguments
         * substitutes a single space. Code that inspects the action before navigating sees null,
         * not " ".
         */
        @SuppressWarnings("WeakerAccess")
        public String getWebId() {
            return (String) this.arguments.get("WebId");
        }

        @SuppressWarnings("WeakerAccess")
        public String getToken() {
            return (String) this.arguments.get("Token");
        }

        @SuppressWarnings("WeakerAccess")
        public String getTenantId() {
            return (String) this.arguments.get("TenantId");
        }

        /**
         * Returns null unless a Hometown value was put straight into the map, because no setter in
         * this class writes it.
         */
        @SuppressWarnings("WeakerAccess")
        public String getHometown() {
            return (String) this.arguments.get("Hometown");
        }

        /**
         * Returns whatever the constructor received, possibly null. No copy is made.
         */
        @SuppressWarnings("WeakerAccess")
        public CurrentBusinessCardInfoResult getExtraData() {
            return (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
        }

        /**
         * Compares key presence first and then values for each argument. An action whose map holds
         * a key mapped to null is therefore unequal to one lacking the key, although the getters
         * return null for both. Because the setters refuse null, that case arises only through
         * ExtraData or direct map writes.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // Requires the exact same class, so an instance of a subclass never equals an instance
            // of this class, even with identical arguments.
            if (object == null || ActionToEditHometownFragment.class != object.getClass()) {
                return false;
            }
            ActionToEditHometownFragment that = (ActionToEditHometownFragment) object;
            if (this.arguments.containsKey("WebId") != that.arguments.containsKey("WebId")) {
                return false;
            }
            // Null-safe value comparison: two nulls match, and a null never matches a non-null
            // value. Strings are compared with String.equals, so the test is case-sensitive.
            if (getWebId() != null ? !getWebId().equals(that.getWebId()) : that.getWebId() != null) {
                return false;
            }
            if (this.arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
                return false;
            }
            if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
                return false;
            }
            if (this.arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
                return false;
            }
            if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
                return false;
            }
            if (this.arguments.containsKey("Hometown") != that.arguments.containsKey("Hometown")) {
                return false;
            }
            if (getHometown() != null ? !getHometown().equals(that.getHometown()) : that.getHometown() != null) {
                return false;
            }
            if (this.arguments.containsKey("ExtraData") != that.arguments.containsKey("ExtraData")) {
                return false;

            }
            // ExtraData equality relies on equals of the card-info type. If that type does not
            // override equals, only the same object matches.
            if (getExtraData() != null ? !getExtraData().equals(that.getExtraData()) : that.getExtraData() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Folds each getter value with multiplier 31 in the same order equals checks them, and
         * adds the action id last. With all five values null the result runs 1, 31, 961, 29791,
         * 923521, 28629151, then 887503681 plus the action id, and int overflow wraps silently.
         * Key presence is not hashed, so actions that differ only by presence may collide. Every
         * hashed value is also compared in equals, so equal actions always share a hash.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getWebId() != null ? getWebId().hashCode() : 0);
            result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
            result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
            result = 31 * result + (getHometown() != null ? getHometown().hashCode() : 0);
            result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Uses the getters, not the bundle defaults, so unset arguments print as null. Token and
         * TenantId values appear in full in the output.
         */
        @Override
        public String toString() {
            return "ActionBusinessCardGeneralFragmentToEditHometownFragment(actionId=" + getActionId() + "){"
                    + "WebId=" + getWebId()
                    + ", Token=" + getToken()
                    + ", TenantId=" + getTenantId()
                    + ", Hometown=" + getHometown()
                    + ", ExtraData=" + getExtraData()
                    + "}";
        }
    }


    /**
     * Action toward the card-editing screen. It carries TenantName, Token, TenantId and ExtraData,
     * each of which has a setter or a constructor slot.
     */
    @SuppressWarnings("unused")
    public static class ActionToBusinessCardEditFragment implements NavDirections {

        /**
         * Same role as the other actions' maps: it holds only the keys set so far, and every other
         * member of this class reads from it.
         */
        public final HashMap arguments = new HashMap();

        /**
         * Puts ExtraData into the map at construction, even when the value is null.
         */
        public ActionToBusinessCardEditFragment(CurrentBusinessCardInfoResult extraData) {
            arguments.put("ExtraData", extraData);
        }

        /**
         * Null throws IllegalArgumentException. A non-null name replaces any earlier one, and the
         * method returns this for chaining.
         */
        @SuppressWarnings("unchecked")
        public ActionToBusinessCardEditFragment setTenantName(String TenantName) {
            if (TenantName == null) {
                throw new IllegalArgumentException("Argument \"TenantName\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("TenantName", TenantName);
            return this;
        }

        /**
         * Same contract as the other Token setters: non-null only, last call wins.
         */
        @SuppressWarnings("unchecked")
        public ActionToBusinessCardEditFragment setToken(String Token) {
            if (Token == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("Token", Token);
            return this;
        }

        /**
         * Non-null only; overwrites the previous TenantId and returns this.
         */
        @SuppressWarnings("unchecked")
        public ActionToBusinessCardEditFragment setTenantId(String TenantId) {
            if (TenantId == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("TenantId", TenantId);
            return this;
        }

        /**
         * Builds a new Bundle from the map on every call. All three string keys are always present
         * in the result.
         */
        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("TenantName")) {
                String TenantName = (String) this.arguments.get("TenantName");
                __outBundle.putString("TenantName", TenantName);
            } else {
                // Unlike the one-space defaults used for Token and TenantId, an absent TenantName
                // gets a fixed non-blank literal. The destination therefore sees different
                // fallbacks depending on the key.
                __outBundle.putString("TenantName", "\u4f18\u63a8");
            }
            if (this.arguments.containsKey("Token")) {
                String Token = (String) this.arguments.get("Token");
                __outBundle.putString("Token", Token);
            } else {
                // Absent Token becomes a single space, as in every action in this class.
                __outBundle.putString("Token", " ");
            }
            if (this.arguments.containsKey("TenantId")) {
                String TenantId = (String) this.arguments.get("TenantId");
                __outBundle.putString("TenantId", TenantId);
            } else {
                // Absent TenantId also becomes a single space.
                __outBundle.putString("TenantId", " ");
            }
            if (this.arguments.containsKey("ExtraData")) {
                CurrentBusinessCardInfoResult ExtraData = (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
                // Null or Parcelable card info is stored as a parcelable, otherwise as
                // Serializable; a type that is neither throws UnsupportedOperationException here.
                if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || ExtraData == null) {
                    __outBundle.putParcelable("ExtraData", Parcelable.class.cast(ExtraData));
                } else if (Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
                    __outBundle.putSerializable("ExtraData", Serializable.class.cast(ExtraData));
                } else {
                    throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __outBundle;
        }

        /**
         * Constant destination id for the card-editing screen.
         */
        @Override
        public int getActionId() {
            return R.id.action_businessCardGeneralFragment_to_businessCardEditFragment;
        }

        /**
         * Returns null when TenantName is unset, even though getArguments would supply the literal
         * default.
         */
        @SuppressWarnings("WeakerAccess")
        public String getTenantName() {
            return (String) this.arguments.get("TenantName");
        }

        @SuppressWarnings("WeakerAccess")
        public String getToken() {
            return (String) this.arguments.get("Token");
        }

        @SuppressWarnings("WeakerAccess")
        public String getTenantId() {
            return (String) this.arguments.get("TenantId");
        }

        @SuppressWarnings("WeakerAccess")
        public CurrentBusinessCardInfoResult getExtraData() {
            return (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
        }

        /**
         * Checks presence, then value, for TenantName, Token, TenantId and ExtraData, in that
         * order, after an exact-class check.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionToBusinessCardEditFragment.class != object.getClass()) {
                return false;
            }
            ActionToBusinessCardEditFragment that = (ActionToBusinessCardEditFragment) object;
            // A key present in one map and absent in the other makes the actions unequal before
            // their values are compared.
            if (this.arguments.containsKey("TenantName") != that.arguments.containsKey("TenantName")) {
                return false;
            }
            if (getTenantName() != null ? !getTenantName().equals(that.getTenantName()) : that.getTenantName() != null) {
                return false;
            }
            if (this.arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
                return false;
            }
            if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
                return false;
            }
            if (this.arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
                return false;
            }
            if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
                return false;
            }
            if (this.arguments.containsKey("ExtraData") != that.arguments.containsKey("ExtraData")) {
                return false;

            }
            if (getExtraData() != null ? !getExtraData().equals(that.getExtraData()) : that.getExtraData() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Four values plus the action id, combined with multiplier 31. With everything null the
         * result is 1, 31, 961, 29791, 923521, then 28629151 plus the action id.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getTenantName() != null ? getTenantName().hashCode() : 0);
            result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
            result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
            result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Prints getter values, so an unset TenantName shows as null rather than the bundle
         * default.
         */
        @Override
        public String toString() {
            return "ActionBusinessCardGeneralFragmentToBusinessCardEditFragment(actionId=" + getActionId() + "){"
                    + "TenantName=" + getTenantName()
                    + ", Token=" + getToken()
                    + ", TenantId=" + getTenantId()
                    + ", ExtraData=" + getExtraData()
                    + "}";
        }
    }


    /**
     * Action toward the education editor with Token, TenantId and ExtraData. Its structure matches
     * the self-intro, video, audio and photo actions; only the destination id and the printed name
     * differ.
     */
    @SuppressWarnings("unused")
    public static class ActionToEditEducationFragment implements NavDirections {

        /**
         * Holds at most the three keys Token, TenantId and ExtraData. ExtraData is present from
         * construction.
         */
        public final HashMap arguments = new HashMap();

        /**
         * The constructor does not validate extraData; a null value is stored and later bundled as
         * a null parcelable.
         */
        public ActionToEditEducationFragment(CurrentBusinessCardInfoResult extraData) {
            arguments.put("ExtraData", extraData);
        }

        /**
         * Throws on null without touching the map; otherwise it stores the token and returns this.
         */
        @SuppressWarnings("unchecked")
        public ActionToEditEducationFragment setToken(String Token) {
            if (Token == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("Token", Token);
            return this;
        }

        /**
         * Same null rejection and overwrite behaviour as setToken.
         */
        @SuppressWarnings("unchecked")
        public ActionToEditEducationFragment setTenantId(String TenantId) {
            if (TenantId == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("TenantId", TenantId);
            return this;
        }

        /**
         * Produces a bundle in which Token and TenantId are always present, defaulting to one
         * space, and ExtraData is present because the constructor put it in the map.
         */
        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("Token")) {
                String Token = (String) this.arguments.get("Token");
                __outBundle.putString("Token", Token);
            } else {
                __outBundle.putString("Token", " ");
            }
            if (this.arguments.containsKey("TenantId")) {
                String TenantId = (String) this.arguments.get("TenantId");
                __outBundle.putString("TenantId", TenantId);
            } else {
                __outBundle.putString("TenantId", " ");
            }
            if (this.arguments.containsKey("ExtraData")) {
                CurrentBusinessCardInfoResult ExtraData = (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
                // The parcelable branch is chosen by the declared type or by a null value; the
                // Serializable branch is used only for a non-null value of a non-Parcelable type.
                if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || ExtraData == null) {
                    __outBundle.putParcelable("ExtraData", Parcelable.class.cast(ExtraData));
                } else if (Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
                    __outBundle.putSerializable("ExtraData", Serializable.class.cast(ExtraData));
                } else {
                    throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must" +
                            " be an Enum.");
                }
            }
            return __outBundle;
        }

        /**
         * Fixed id that routes this action to the education destination.
         */
        @Override
        public int getActionId() {
            return R.id.action_businessCardGeneralFragment_to_editEducationFragment;
        }

        @SuppressWarnings("WeakerAccess")
        public String getToken() {
            return (String) this.arguments.get("Token");
        }

        @SuppressWarnings("WeakerAccess")
        public String getTenantId() {
            return (String) this.arguments.get("TenantId");
        }

        @SuppressWarnings("WeakerAccess")
        public CurrentBusinessCardInfoResult getExtraData() {
            return (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
        }

        /**
         * Equality requires the same class, matching key presence and equal values for all three
         * arguments.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionToEditEducationFragment.class != object.getClass()) {
                return false;
            }
            ActionToEditEducationFragment that = (ActionToEditEducationFragment) object;
            if (this.arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
                return false;
            }
            if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
                return false;
            }
            if (this.arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
                return false;
            }
            if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
                return false;
            }
            if (this.arguments.containsKey("ExtraData") != that.arguments.containsKey("ExtraData")) {
                return false;

            }
            if (getExtraData() != null ? !getExtraData().equals(that.getExtraData()) : that.getExtraData() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Worked case with all values null: 1, then 31, 961 and 29791, then 923521 plus the action
         * id.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
            result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
            result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Unset values print as null because the getters are used.
         */
        @Override
        public String toString() {
            return "ActionBusinessCardGeneralFragmentToEditEducationFragment(actionId=" + getActionId() + "){"
                    + "Token=" + getToken()
                    + ", TenantId=" + getTenantId()
                    + ", ExtraData=" + getExtraData()
                    + "}";
        }
    }


    /**
     * Action toward the audio-recording destination; it carries the same three arguments and
     * follows the same rules as the education action.
     */
    @SuppressWarnings("unused")
    public static class ActionToRecordAudioFragment implements NavDirections {

        /**
         * Argument map shared by every member of this class; its contents can change after
         * construction through the setters or direct writes.
         */
        public final HashMap arguments = new HashMap();

        public ActionToRecordAudioFragment(CurrentBusinessCardInfoResult extraData) {
            arguments.put("ExtraData", extraData);
        }

        /**
         * Rejects a null token with IllegalArgumentException; otherwise it stores the value and
         * returns this.
         */
        @SuppressWarnings("unchecked")
        public ActionToRecordAudioFragment setToken(String Token) {
            if (Token == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("Token", Token);
            return this;
        }

        /**
         * Rejects a null tenant id; the last value set is the one that gets bundled.
         */
        @SuppressWarnings("unchecked")
        public ActionToRecordAudioFragment setTenantId(String TenantId) {
            if (TenantId == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("TenantId", TenantId);
            return this;
        }

        /**
         * Each call builds a new bundle, so setters called after an earlier call affect only later
         * bundles.
         */
        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("Token")) {
                String Token = (String) this.arguments.get("Token");
                __outBundle.putString("Token", Token);
            } else {
                __outBundle.putString("Token", " ");
            }
            if (this.arguments.containsKey("TenantId")) {
                String TenantId = (String) this.arguments.get("TenantId");
                __outBundle.putString("TenantId", TenantId);
            } else {
                __outBundle.putString("TenantId", " ");
            }
            if (this.arguments.containsKey("ExtraData")) {
                CurrentBusinessCardInfoResult ExtraData = (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
                // A null card-info value always takes this parcelable path regardless of its type.
                if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || ExtraData == null) {
                    __outBundle.putParcelable("ExtraData", Parcelable.class.cast(ExtraData));
                } else if (Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
                    __outBundle.putSerializable("ExtraData", Serializable.class.cast(ExtraData));
                } else {
                    throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must" +
                            " be an Enum.");
                }
            }
            return __outBundle;
        }

        /**
         * Constant destination id for audio recording.
         */
        @Override
        public int getActionId() {
            return R.id.action_businessCardGeneralFragment_to_recordAudioFragment;
        }

        @SuppressWarnings("WeakerAccess")
        public String getToken() {
            return (String) this.arguments.get("Token");
        }

        @SuppressWarnings("WeakerAccess")
        public String getTenantId() {
            return (String) this.arguments.get("TenantId");
        }

        @SuppressWarnings("WeakerAccess")
        public CurrentBusinessCardInfoResult getExtraData() {
            return (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
        }

        /**
         * Compares class, then presence and value for Token, TenantId and ExtraData.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionToRecordAudioFragment.class != object.getClass()) {
                return false;
            }
            ActionToRecordAudioFragment that = (ActionToRecordAudioFragment) object;
            if (this.arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
                return false;
            }
            if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
                return false;
            }
            if (this.arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
                return false;
            }
            if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
                return false;
            }
            if (this.arguments.containsKey("ExtraData") != that.arguments.containsKey("ExtraData")) {
                return false;

            }
            if (getExtraData() != null ? !getExtraData().equals(that.getExtraData()) : that.getExtraData() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Same 31-based fold as the other three-argument actions. It yields 923521 plus the action
         * id when every value is null.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
            result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
            result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionBusinessCardGeneralFragmentToRecordAudioFragment(actionId=" + getActionId() + "){"
                    + "Token=" + getToken()
                    + ", TenantId=" + getTenantId()
                    + ", ExtraData=" + getExtraData()
                    + "}";
        }
    }


    /**
     * Action toward the video editor; its argument handling matches the audio and education
     * actions.
     */
    @SuppressWarnings("unused")
    public static class ActionToEditVideoFragment implements NavDirections {

        /**
         * Map of argument names to values; getters return null for keys not yet put.
         */
        public final HashMap arguments = new HashMap();

        /**
         * Seeds ExtraData; Token and TenantId remain absent until set.
         */
        public ActionToEditVideoFragment(CurrentBusinessCardInfoResult extraData) {
            arguments.put("ExtraData", extraData);
        }

        /**
         * Null is refused with an exception; a valid token overwrites any earlier one.
         */
        @SuppressWarnings("unchecked")
        public ActionToEditVideoFragment setToken(String Token) {
            if (Token == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("Token", Token);
            return this;
        }

        /**
         * Null is refused; a valid id overwrites any earlier one and the same object is returned.
         */
        @SuppressWarnings("unchecked")
        public ActionToEditVideoFragment setTenantId(String TenantId) {
            if (TenantId == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("TenantId", TenantId);
            return this;
        }

        /**
         * Writes Token and TenantId with one-space defaults, then ExtraData using the
         * parcelable-or-serializable rule.
         */
        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("Token")) {
                String Token = (String) this.arguments.get("Token");
                __outBundle.putString("Token", Token);
            } else {
                __outBundle.putString("Token", " ");
            }
            if (this.arguments.containsKey("TenantId")) {
                String TenantId = (String) this.arguments.get("TenantId");
                __outBundle.putString("TenantId", TenantId);
            } else {
                __outBundle.putString("TenantId", " ");
            }
            if (this.arguments.containsKey("ExtraData")) {
                CurrentBusinessCardInfoResult ExtraData = (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
                // The type test gives the same answer on every call. Only a non-null value of a
                // non-Parcelable type reaches the other branches.
                if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || ExtraData == null) {
                    __outBundle.putParcelable("ExtraData", Parcelable.class.cast(ExtraData));
                } else if (Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
                    __outBundle.putSerializable("ExtraData", Serializable.class.cast(ExtraData));
                } else {
                    throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must" +
                            " be an Enum.");
                }
            }
            return __outBundle;
        }

        /**
         * Constant destination id for video editing.
         */
        @Override
        public int getActionId() {
            return R.id.action_businessCardGeneralFragment_to_editVideoFragment;
        }

        @SuppressWarnings("WeakerAccess")
        public String getToken() {
            return (String) this.arguments.get("Token");
        }

        @SuppressWarnings("WeakerAccess")
        public String getTenantId() {
            return (String) this.arguments.get("TenantId");
        }

        @SuppressWarnings("WeakerAccess")
        public CurrentBusinessCardInfoResult getExtraData() {
            return (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
        }

        /**
         * Exact-class check, then presence and value checks for each argument.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionToEditVideoFragment.class != object.getClass()) {
                return false;
            }
            ActionToEditVideoFragment that = (ActionToEditVideoFragment) object;
            if (this.arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
                return false;
            }
            if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
                return false;
            }
            if (this.arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
                return false;
            }
            if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
                return false;
            }
            if (this.arguments.containsKey("ExtraData") != that.arguments.containsKey("ExtraData")) {
                return false;

            }
            if (getExtraData() != null ? !getExtraData().equals(that.getExtraData()) : that.getExtraData() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Hash is consistent with equals because it uses exactly the compared values plus the
         * constant id.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
            result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
            result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionBusinessCardGeneralFragmentToEditVideoFragment(actionId=" + getActionId() + "){"
                    + "Token=" + getToken()
                    + ", TenantId=" + getTenantId()
                    + ", ExtraData=" + getExtraData()
                    + "}";
        }
    }


    /**
     * Action toward the self-introduction editor, with the same three arguments and defaults as
     * the video action.
     */
    @SuppressWarnings("unused")
    public static class ActionToSelfIntroFragment implements NavDirections {

        /**
         * Mutable argument map read by every other member of this class.
         */
        public final HashMap arguments = new HashMap();

        /**
         * Stores extraData unchecked under ExtraData.
         */
        public ActionToSelfIntroFragment(CurrentBusinessCardInfoResult extraData) {
            arguments.put("ExtraData", extraData);
        }

        /**
         * Throws on null; otherwise it records the token and returns this for chaining.
         */
        @SuppressWarnings("unchecked")
        public ActionToSelfIntroFragment setToken(String Token) {
            if (Token == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("Token", Token);
            return this;
        }

        /**
         * Throws on null; otherwise it records the tenant id.
         */
        @SuppressWarnings("unchecked")
        public ActionToSelfIntroFragment setTenantId(String TenantId) {
            if (TenantId == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("TenantId", TenantId);
            return this;
        }

        /**
         * An action that was never given a token still produces a bundle whose Token is one space.
         */
        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("Token")) {
                String Token = (String) this.arguments.get("Token");
                __outBundle.putString("Token", Token);
            } else {
                __outBundle.putString("Token", " ");
            }
            if (this.arguments.containsKey("TenantId")) {
                String TenantId = (String) this.arguments.get("TenantId");
                __outBundle.putString("TenantId", TenantId);
            } else {
                __outBundle.putString("TenantId", " ");
            }
            if (this.arguments.containsKey("ExtraData")) {
                CurrentBusinessCardInfoResult ExtraData = (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
                // A null card-info value is stored as a null parcelable; a non-null value follows
                // the declared type's interface.
                if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || ExtraData == null) {
                    __outBundle.putParcelable("ExtraData", Parcelable.class.cast(ExtraData));
                } else if (Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
                    __outBundle.putSerializable("ExtraData", Serializable.class.cast(ExtraData));
                } else {
                    throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must" +
                            " be an Enum.");
                }
            }
            return __outBundle;
        }

        /**
         * Constant destination id for the self-introduction screen.
         */
        @Override
        public int getActionId() {
            return R.id.action_businessCardGeneralFragment_to_selfIntroFragment;
        }

        @SuppressWarnings("WeakerAccess")
        public String getToken() {
            return (String) this.arguments.get("Token");
        }

        @SuppressWarnings("WeakerAccess")
        public String getTenantId() {
            return (String) this.arguments.get("TenantId");
        }

        @SuppressWarnings("WeakerAccess")
        public CurrentBusinessCardInfoResult getExtraData() {
            return (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
        }

        /**
         * Two self-intro actions are equal when they agree on key presence and values for all
         * three arguments.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionToSelfIntroFragment.class != object.getClass()) {
                return false;
            }
            ActionToSelfIntroFragment that = (ActionToSelfIntroFragment) object;
            if (this.arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
                return false;
            }
            if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
                return false;
            }
            if (this.arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
                return false;
            }
            if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
                return false;
            }
            if (this.arguments.containsKey("ExtraData") != that.arguments.containsKey("ExtraData")) {
                return false;

            }
            if (getExtraData() != null ? !getExtraData().equals(that.getExtraData()) : that.getExtraData() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * With all values null the hash is 923521 plus the action id, computed as in the other
         * three-argument actions.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
            result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
            result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionBusinessCardGeneralFragmentToSelfIntroFragment(actionId=" + getActionId() + "){"
                    + "Token=" + getToken()
                    + ", TenantId=" + getTenantId()
                    + ", ExtraData=" + getExtraData()
                    + "}";
        }
    }


    /**
     * Action toward the photo editor; it carries Token, TenantId and ExtraData under the same
     * default and serialization rules as its siblings.
     */
    @SuppressWarnings("unused")
    public static class ActionToEditPhotoFragment implements NavDirections {

        /**
         * Argument map whose key presence and values drive the bundle, the getters and equality.
         */
        public final HashMap arguments = new HashMap();

        /**
         * ExtraData is put at construction, so its key is present even when the value is null.
         */
        public ActionToEditPhotoFragment(CurrentBusinessCardInfoResult extraData) {
            arguments.put("ExtraData", extraData);
        }

        /**
         * A null token throws IllegalArgumentException before anything is stored.
         */
        @SuppressWarnings("unchecked")
        public ActionToEditPhotoFragment setToken(String Token) {
            if (Token == null) {
                throw new IllegalArgumentException("Argument \"Token\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("Token", Token);
            return this;
        }

        /**
         * A null tenant id throws; a valid one replaces the previous value.
         */
        @SuppressWarnings("unchecked")
        public ActionToEditPhotoFragment setTenantId(String TenantId) {
            if (TenantId == null) {
                throw new IllegalArgumentException("Argument \"TenantId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("TenantId", TenantId);
            return this;
        }

        /**
         * Builds the bundle with one-space fallbacks for absent strings.
         */
        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("Token")) {
                String Token = (String) this.arguments.get("Token");
                __outBundle.putString("Token", Token);
            } else {
                __outBundle.putString("Token", " ");
            }
            if (this.arguments.containsKey("TenantId")) {
                String TenantId = (String) this.arguments.get("TenantId");
                __outBundle.putString("TenantId", TenantId);
            } else {
                __outBundle.putString("TenantId", " ");
            }
            if (this.arguments.containsKey("ExtraData")) {
                CurrentBusinessCardInfoResult ExtraData = (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
                // The first test depends only on the declared type, so its result is the same on
                // every call.
                if (Parcelable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class) || ExtraData == null) {
                    __outBundle.putParcelable("ExtraData", Parcelable.class.cast(ExtraData));
                } else if (Serializable.class.isAssignableFrom(CurrentBusinessCardInfoResult.class)) {
                    __outBundle.putSerializable("ExtraData", Serializable.class.cast(ExtraData));
                } else {
                    throw new UnsupportedOperationException(CurrentBusinessCardInfoResult.class.getName() + " must implement Parcelable or Serializable or must" +
                            " be an Enum.");
                }
            }
            return __outBundle;
        }

        /**
         * Constant destination id for photo editing.
         */
        @Override
        public int getActionId() {
            return R.id.action_businessCardGeneralFragment_to_editPhotoFragment;
        }

        @SuppressWarnings("WeakerAccess")
        public String getToken() {
            return (String) this.arguments.get("Token");
        }

        @SuppressWarnings("WeakerAccess")
        public String getTenantId() {
            return (String) this.arguments.get("TenantId");
        }

        @SuppressWarnings("WeakerAccess")
        public CurrentBusinessCardInfoResult getExtraData() {
            return (CurrentBusinessCardInfoResult) this.arguments.get("ExtraData");
        }

        /**
         * Exact class and per-argument presence and value must all match for equality.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionToEditPhotoFragment.class != object.getClass()) {
                return false;
            }
            ActionToEditPhotoFragment that = (ActionToEditPhotoFragment) object;
            if (this.arguments.containsKey("Token") != that.arguments.containsKey("Token")) {
                return false;
            }
            if (getToken() != null ? !getToken().equals(that.getToken()) : that.getToken() != null) {
                return false;
            }
            if (this.arguments.containsKey("TenantId") != that.arguments.containsKey("TenantId")) {
                return false;
            }
            if (getTenantId() != null ? !getTenantId().equals(that.getTenantId()) : that.getTenantId() != null) {
                return false;
            }
            if (this.arguments.containsKey("ExtraData") != that.arguments.containsKey("ExtraData")) {
                return false;

            }
            if (getExtraData() != null ? !getExtraData().equals(that.getExtraData()) : that.getExtraData() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        /**
         * Combines the three values and the action id with multiplier 31; arithmetic overflow
         * wraps without error.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
            result = 31 * result + (getTenantId() != null ? getTenantId().hashCode() : 0);
            result = 31 * result + (getExtraData() != null ? getExtraData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Unset Token or TenantId prints as null, unlike the one-space values placed in the
         * bundle.
         */
        @Override
        public String toString() {
            return "ActionBusinessCardGeneralFragmentToEditPhotoFragment(actionId=" + getActionId() + "){"
                    + "Token=" + getToken()
                    + ", TenantId=" + getTenantId()
                    + ", ExtraData=" + getExtraData()
                    + "}";
        }
    }
}
