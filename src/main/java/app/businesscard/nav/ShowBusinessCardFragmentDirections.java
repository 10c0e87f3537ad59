/*
 * Builds the navigation action from the card display screen to the card editing screen. The
 * factory returns an empty action, callers chain setters that write into its Bundle, and the
 * navigator reads getActionId and getArguments. The keys written here are the ones
 * EditBusinessCardFragmentArgs reads, so any value left unset falls back to that class's defaults,
 * such as id -1.
 */
package app.businesscard.nav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fenlenex.hxxfapp.R;

/**
 * Directions from fragmentShowBusinessCard (nav_business_card)
 */
public class ShowBusinessCardFragmentDirections {

    @NonNull
    public static ActionShowBusinessCardFragmentToFragmentEditBusinessCard actionShowBusinessCardFragmentToFragmentEditBusinessCard() {
        // Each call returns a new action with its own Bundle, so arguments set for one navigation
        // do not carry over to the next.
        return new ActionShowBusinessCardFragmentToFragmentEditBusinessCard();
    }

    public static class ActionShowBusinessCardFragmentToFragmentEditBusinessCard implements NavDirections {
        /**
         * Starts empty, and only the keys whose setters were called are present.
         */
        private final Bundle arguments = new Bundle();

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setId(long id) {
            arguments.putLong("id", id);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setName(@NonNull String name) {
            arguments.putString("name", name);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setPosition(@NonNull String position) {
            arguments.putString("position", position);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setPhone(@NonNull String phone) {
            arguments.putString("phone", phone);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setEmail(@NonNull String email) {
            arguments.putString("email", email);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setWxId(@NonNull String wxId) {
            arguments.putString("wxId", wxId);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setAddress(@NonNull String address) {
            arguments.putString("address", address);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setTenantId(@NonNull String tenantId) {
            arguments.putString("tenantId", tenantId);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setHeadImg(@NonNull String headImg) {
            arguments.putString("headImg", headImg);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setCompanyName(@NonNull String companyName) {
            arguments.putString("companyName", companyName);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setToken(@NonNull String token) {
            arguments.putString("token", token);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setCardTemplate(@NonNull String cardTemplate) {
            arguments.putString("cardTemplate", cardTemplate);
            return this;
        }

        @NonNull
        public ActionShowBusinessCardFragmentToFragmentEditBusinessCard setCardStyle(@NonNull String cardStyle) {
            arguments.putString("cardStyle", cardStyle);
            return this;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // Returns the live Bundle, not a copy, so setter calls made later are visible through
            // it.
            return arguments;
        }

        @Override
        public int getActionId() {
            return R.id.actionShowBusinessCardFragmentToFragmentEditBusinessCard;
        }
    }
}
