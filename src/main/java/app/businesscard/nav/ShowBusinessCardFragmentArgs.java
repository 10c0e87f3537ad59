/*
 * Read-only accessors over the Bundle passed to the card display screen. fromBundle keeps that
 * Bundle rather than copying it, and each getter returns the stored string, or its default when
 * the key is absent or null.
 */
package app.businesscard.nav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * Arguments of fragmentShowBusinessCard (nav_business_card)
 */
public class ShowBusinessCardFragmentArgs implements NavArgs {
    private final Bundle arguments;

    private ShowBusinessCardFragmentArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static ShowBusinessCardFragmentArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(ShowBusinessCardFragmentArgs.class.getClassLoader());
        return new ShowBusinessCardFragmentArgs(bundle);
    }

    @NonNull
    public String getWxAppId() {
        return arguments.getString("wxAppId", " ");
    }

    @NonNull
    public String getCompanyName() {
        return arguments.getString("companyName", "\u4f18\u63a8");
    }

    @NonNull
    public String getCardTemplate() {
        return arguments.getString("cardTemplate", "1");
    }

    @NonNull
    public String getCardStyle() {
        return arguments.getString("cardStyle", "1");
    }

    @NonNull
    public String getMpId() {
        return arguments.getString("mpId", " ");
    }

    @NonNull
    public String getMpType() {
        // An absent mpType reads as TEST, while the other free-text arguments default to a single
        // space.
        return arguments.getString("mpType", "TEST");
    }
}
