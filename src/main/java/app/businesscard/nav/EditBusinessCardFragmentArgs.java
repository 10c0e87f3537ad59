/*
 * A read-only view over the navigation Bundle for the card editing screen. fromBundle wraps the
 * given Bundle itself, and each getter reads one key on demand, falling back to a default when the
 * key is absent or holds null.
 */
package app.businesscard.nav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * Arguments of fragmentEditBusinessCard (nav_business_card)
 */
public class EditBusinessCardFragmentArgs implements NavArgs {
    private final Bundle arguments;

    private EditBusinessCardFragmentArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static EditBusinessCardFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // Setting the class loader before any read lets the Bundle unparcel its values using this
        // app's classes.
        bundle.setClassLoader(EditBusinessCardFragmentArgs.class.getClassLoader());
        return new EditBusinessCardFragmentArgs(bundle);
    }

    public long getId() {
        // A missing id reads as -1.
        return arguments.getLong("id", -1L);
    }

    @NonNull
    public String getName() {
        // A missing string reads as a single space rather than empty, which keeps the NonNull
        // contract. companyName, cardTemplate and cardStyle have their own defaults.
        return arguments.getString("name", " ");
    }

    @NonNull
    public String getPosition() {
        return arguments.getString("position", " ");
    }

    @NonNull
    public String getPhone() {
        return arguments.getString("phone", " ");
    }

    @NonNull
    public String getEmail() {
        return arguments.getString("email", " ");
    }

    @NonNull
    public String getWxId() {
        return arguments.getString("wxId", " ");
    }

    @NonNull
    public String getAddress() {
        return arguments.getString("address", " ");
    }

    @NonNull
    public String getTenantId() {
        return arguments.getString("tenantId", " ");
    }

    @NonNull
    public String getHeadImg() {
        return arguments.getString("headImg", " ");
    }

    @NonNull
    public String getCompanyName() {
        return arguments.getString("companyName", "\u4f18\u63a8");
    }

    @NonNull
    public String getToken() {
        return arguments.getString("token", " ");
    }

    @NonNull
    public String getCardTemplate() {
        // Template and style both default to "1".
        return arguments.getString("cardTemplate", "1");
    }

    @NonNull
    public String getCardStyle() {
        return arguments.getString("cardStyle", "1");
    }
}
