/*
 * Content provider that serves the UncatchedException table through the generic
 * SQLTableContentProvider, with no behaviour of its own.
 */
package com.pelnovel.pricelessbook.common;

import com.pelnovel.pricelessbook.model.UncatchedException;
import com.dalvoro.frameworkxt.android.model.provider.SQLTableContentProvider;

public class ProviderUnCatchedException extends SQLTableContentProvider<UncatchedException> {
}
