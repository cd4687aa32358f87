package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.ServiceDescriptionAccessor;

/**
 * Hands the SDK's other package the package-private isValid of SAServiceDescription.
 */
final class ServiceDescriptionAccessorImpl extends ServiceDescriptionAccessor {

    @Override
    public boolean isValid(SAServiceDescription description) {
        return description.isValid();
    }
}
