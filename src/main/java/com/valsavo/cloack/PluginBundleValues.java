package com.valsavo.cloack;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.twofortyfouram.assertion.Assertions;
import com.twofortyfouram.spackle.AppBuildInfo;

import net.jcip.annotations.ThreadSafe;

/**
 * Class for managing the Bundle's contents.  This is for convenience and clarity.  This also serves
 * to document the Bundle's structure.
 */
@ThreadSafe
public final class PluginBundleValues
{
	/**
	 * Method to verify the content of the bundle are correct.
	 * <p/>
	 * This method will not mutate {@code bundle}.
	 *
 * @param bundle bundle to verify. May be null, which will always return false.
 * @return true if the Bundle is valid, false if the bundle is invalid.
	 */
	public static boolean isBundleValid(@Nullable final Bundle bundle)
	{
        // Only null is rejected. The version code and message are not inspected, so any non-null
        // bundle counts as valid.
        if (bundle == null)
			return false;


		return true;
	}

	/**
	 * @param context application context.
	 * @param message   clock visibility value to store.
 * @return A plugin bundle.
	 */
	@NonNull
	public static Bundle generateBundle(@NonNull final Context context, @NonNull final String message)
	{
		Assertions.assertNotNull(context, "context"); //$NON-NLS-1$

		// The key strings must not change, because bundles the host has already saved are read
		// back by these exact keys.
		final Bundle result = new Bundle();
		// Records which build of the plug-in saved this bundle.
		result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, AppBuildInfo.getVersionCode(context));

		// The clock-state string chosen in PluginActivity; getBlacklist reads it back unchanged.
		result.putString(BUNDLE_EXTRA_STRING_MESSAGE, message);

		return result;
	}

    @NonNull
    public static String getBlacklist(@NonNull final Bundle bundle)
    {
        return bundle.getString(BUNDLE_EXTRA_STRING_MESSAGE);
    }

	/**
	 * Type: {@code int}.
	 * <p/>
	 * versionCode of the plug-in that saved the Bundle.
	 */
	@NonNull
	public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.twofortyfouram.locale.example.setting.toast.extra.INT_VERSION_CODE"; //$NON-NLS-1$

	/**
	 * Type: {@code String}.
	 * <p/>
	 * Clock visibility value.
	 */
	@NonNull
	public static final String BUNDLE_EXTRA_STRING_MESSAGE = "com.twofortyfouram.locale.example.setting.toast.extra.STRING_MESSAGE"; //$NON-NLS-1$

	/**
	 * Private constructor prevents instantiation
	 *
	 * @throws UnsupportedOperationException because this class cannot be instantiated.
	 */
	private PluginBundleValues()
	{
		// Throwing here also blocks creation through reflection.
		throw new UnsupportedOperationException("This class is non-instantiable"); //$NON-NLS-1$
	}
}
