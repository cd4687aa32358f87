package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAServiceDescription;

/**
 * Stand-in for the accessory SDK's way into the package-private members of SAServiceDescription
 * (the SDK's package is not here). SAServiceDescription's static initializer sets instance.
 */
public abstract class ServiceDescriptionAccessor {

	public static ServiceDescriptionAccessor instance;

	static {
		// Loading SAServiceDescription runs its static initializer, which sets instance.
		try {
			Class.forName(SAServiceDescription.class.getName());
		} catch (ClassNotFoundException e) {
		}
	}

	public abstract boolean isValid(SAServiceDescription description);

}
