// Part of the stand-in for Google Play services (see GoogleApiClient): an API a client is built with.
package com.google.android.gms.common.api;

public final class Api {
}
